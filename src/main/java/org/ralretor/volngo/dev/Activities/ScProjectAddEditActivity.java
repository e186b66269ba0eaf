package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScDynamicFormEvent;
import org.ralretor.volngo.dev.Events.ScProjectEvent;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScProjectsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApprovalModel;
import org.ralretor.volngo.dev.Models.ScApprovalRuleModel;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.Models.ScProjectSettingsModel;
import org.ralretor.volngo.dev.Models.ScProjectsRequestModel;
import org.ralretor.volngo.dev.Models.ScProjectsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDataUtils;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * The activity class of the application form page.
 */
public class ScProjectAddEditActivity extends ScBaseActivity {

    // Butterknife BindView
    @BindView(R.id.activity_sc_project_add_edit_nv) NestedScrollView nestedScrollView;
    @BindView(R.id.activity_sc_project_add_edit_root) View rootView;
    @BindView(R.id.activity_sc_project_add_edit_toolbar) Toolbar projectAddEditToolbar;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_project_add_edit_cv_status) CardView statusCardView;
    @BindView(R.id.activity_sc_project_add_edit_tv_status) TextView statusTextView;
    @BindView(R.id.activity_sc_project_add_edit_tv_received_by) TextView receivedByTextView;
    @BindView(R.id.activity_sc_project_add_edit_ll_approval_records) LinearLayout approvalRecordsLinearLayout;
    @BindView(R.id.activity_sc_project_add_edit_tv_approval_records) TextView approvalRecordsTextView;
    @BindView(R.id.activity_sc_project_add_edit_ll_note) LinearLayout noteLinearLayout;
    @BindView(R.id.activity_sc_project_add_edit_tv_note) TextView noteTextView;
    @BindView(R.id.activity_sc_project_add_edit_ll_actions) LinearLayout actionsLinearLayout;
    @BindView(R.id.activity_sc_project_add_edit_ll_sign_container) LinearLayout signContainerLinearLayout;
    @BindView(R.id.activity_sc_project_add_edit_ll_sign) LinearLayout signLinearLayout;
    @BindView(R.id.activity_sc_project_add_edit_til_sign) TextInputLayout signTextInputLayout;
    @BindView(R.id.activity_sc_project_add_edit_cb_sign) CheckBox signCheckBox;
    @BindView(R.id.activity_sc_project_add_edit_et_sign) TextInputEditText signEditText;
    @BindView(R.id.activity_sc_project_add_edit_btn_apply) Button submitButton;


    // Dynamic fragment settings
    private ScDynamicFormFragment dynamicFormFragment;
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";

    // Other data variables
    private boolean isEdit;  // Check whether adding or editing
    private ScProjectSettingsModel projectSetting;  // For project setting's data
    private ScProjectModel project;  // For project's data
    private String requesterSignDate;

    // Other variables
    private Context context;
    private AlertDialog progressDialog;
    private boolean isDirty;
    private boolean isSignatureChecked;
    private ScDataFragment dataFragment;

    /* Activity lifecycle and views setup */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_project_add_edit);
        ButterKnife.bind(ScProjectAddEditActivity.this);

        // Create link to context
        context = ScProjectAddEditActivity.this;

        // Prepare progress dialog
        progressDialog = ScPromptUtils.getProgressDialog(context);

        // Check for savedInstanceState
        if(savedInstanceState!=null){
            // On recreation the form fragment is taken back from the saved state, so the fields
            // already entered are kept rather than rebuilt empty.
            dynamicFormFragment = (ScDynamicFormFragment) getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }

        // If dynamicFormFragment is null, then create a new one.
        if(dynamicFormFragment == null){
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        // Retain data
        FragmentManager fm = getSupportFragmentManager();
        // The tagged fragment is found only when the activity is being recreated. On a first
        // launch it is null and the data comes from ScDataHolder instead.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // If the fragment is null, then create it and add it then get data from ScDataHolder instance.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();

            //Clear  database , remove all saved object
            dataFragment.clearDatabase() ;
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // Get from ScDataHolder instance
            projectSetting = ScDataHolder.getInstance().getHolderProjectSetting();
            project = ScDataHolder.getInstance().getHolderProject();
            isEdit = ScDataHolder.getInstance().getHolderBoolean();

            // Save to ScDataFragment instance
            dataFragment.setSavedProjectSetting(projectSetting);
            dataFragment.setSavedProject(project);
            dataFragment.setSavedBoolean(isEdit);
        } else {
            // Get from ScDataFragment instance
            projectSetting = dataFragment.getSavedProjectSetting();
            project = dataFragment.getSavedProject();
            isEdit = dataFragment.getSavedBoolean();
        }

        // Set corresponding title to toolbar.
        setSupportActionBar(projectAddEditToolbar);
        // The form name is picked by the user's language, so projectSetting must be set by this
        // point.
        setTitle(projectSetting.formName.get(ScConstants.getUserLanguage()));

        // Show the 'Up' arrow in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Then set up external variables and layout
        setUpData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDynamicFormEvent(ScDynamicFormEvent event) {
        switch (event.getType()) {
            case TYPE_DATA_CHANGED:
                // If there is no dirty change yet, then handle dirty changes.
                if(!isDirty) {
                    // If there is at least one change, then the form is dirty.
                    isDirty = true;

                    // Hide the approval actions while there are unsaved changes.
                    if(ScConstants.isNgoLoggedIn() && project!=null && project.can_approve){
                        // Approval actions stay hidden while there are unsaved changes. After an
                        // NGO save they are shown again and isDirty is reset, so the next change
                        // hides them once more.
                        actionsLinearLayout.setVisibility(View.GONE);
                    }

                    // Show save button in the toolbar
                    // The save button is not shown when editing a project that cannot be edited.
                    if(!isEdit || project==null || project.can_edit) {
                        // Show save button
                        showMenuItem(R.id.menu_sc_save_btn);
                    }
                }
                break;
        }
    }


    /* Prepare views based on variables */
    private void setUpData(){
        // If there is project data:
        // - Projects view to get the newest data of the project.
        // - After processing API request, then set up the views.
        // Else:
        // - Directly set up the views.
        if(project!=null){
            // The edit flag passed to the view call is empty when editing and "1" when viewing
            // only.
            String checkEditable = "";  // Blank when editing
            if(!isEdit){
                checkEditable = "1";  // "1" when only viewing
            }

            doView(project.id, project.source, checkEditable, new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                @Override
                public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                    // Update reference to the project
                    project = scProjectsResponseModel.project;

                    // After get data, here comes setting up views.
                    setUpLayout();
                }

                @Override
                public void scOnError(Throwable e) {
                    nestedScrollView.setVisibility(View.VISIBLE);
                    progressLinearLayout.setVisibility(View.GONE);
                }

                @Override
                public void scOnCustomError(String message) {
                    if(!TextUtils.isEmpty(message)){
                        // The retry action runs setUpData again, which repeats the view call from
                        // the start.
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), v -> ScProjectAddEditActivity.this.setUpData(), false);
                    }
                }
            });
        } else {
            setUpLayout();
        }
    }

    /*
    Sets up the views of the application form: sign, note, actions, the dynamic form and, when
    editing, status, received by and approval records. Views that cannot be edited are disabled.
     */
    private void setUpLayout() {
        // Sign, note and actions
        // ---------------------------------------------------------------------------------------------
        if(ScConstants.isNgoLoggedIn()) {
            // Hide, because directly view only.
            signContainerLinearLayout.setVisibility(View.GONE);

            // Show action only for ngo approvers.
            if(project.can_approve){
                actionsLinearLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // Show, because the user can edit and submit.
            signContainerLinearLayout.setVisibility(View.VISIBLE);

            // Set up note
            if(projectSetting.applicationFormSettings.extraNotes!=null){
                noteLinearLayout.setVisibility(View.VISIBLE);
                // Each note line is followed by a break, so ["A","B"] becomes "A<br />B<br />".
                // The link movement method makes links in the note clickable.
                ArrayList<String> listNote = projectSetting.applicationFormSettings.extraNotes.get(ScConstants.getUserLanguage());
                StringBuilder note = new StringBuilder();
                for (int i=0; i<listNote.size(); i++){
                    note.append(listNote.get(i)).append("<br />");
                }
                noteTextView.setText(ScDataManager.getSpannedFromHtmlString(note.toString()));
                noteTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }


        // Dynamic Fragment
        // ---------------------------------------------------------------------------------------------
        // For form data
        dynamicFormFragment.setFormData(projectSetting.applicationFormSettings.extraFields);

        // For header and footer
        dynamicFormFragment.setHeaderAndFooter(projectSetting.applicationFormSettings.header, projectSetting.applicationFormSettings.footer);

        // Show form data
        boolean isAddOrRejectedOrDraft = true;
        if(project!=null && project.form!=null){
            // Form
            // If record exists, then fill the data, which 'restore' draft's data.
            dynamicFormFragment.setApplicationData(new LinkedHashMap<>(project.form));

            if(isEdit) {
                // Status card is shown only to non-ngo users
                if (!ScConstants.isNgoLoggedIn()) {
                    statusCardView.setVisibility(View.VISIBLE);
                }

                // Status
                // Since the status by backend is in UPPERCASE, then make it as string and get the
                // string resource name.
                String statusKey = "STATUS_PROJECT_" + project.status.toUpperCase(Locale.ROOT);
                String statusResourceName = ScStringManager.getStringResourceByKey(context, statusKey);
                statusTextView.setText(statusResourceName);

                // Received by
                if (project.receiver != null) {
                    receivedByTextView.setVisibility(View.VISIBLE);
                    String received = getString(R.string.PROJECT_RECEIVED) + ": " + project.receiver.display_name + " " + ScDateTimeManager.localDateTime(context, project.received);
                    receivedByTextView.setText(received);
                }

                // Approval status
                // Build one text from the approval records, ordered by the approval rules,
                // one line per record.
                if(project.approval!=null){
                    String approval = "";
                    // Records are listed in the order of the approval rules, and within a rule in
                    // list order. Roles with no records add nothing.
                    for(ScApprovalRuleModel scApprovalRuleModel : projectSetting.approvalSettings.rule){
                        // Get the approval records of this rule's approval role
                        ArrayList<ScApprovalModel> listApproverApproval = project.approval.get(scApprovalRuleModel.approval_role);
                        if(listApproverApproval!=null && listApproverApproval.size()>0){
                            // If data exists, then add it to the variable
                            for(ScApprovalModel scApprovalModel : listApproverApproval){
                                // The template
                                String result;
                                String whoApproved = getString(R.string.PROJECT_APPROVED_BY);
                                // Any response other than exactly "APPROVE" is shown with the
                                // rejected template.
                                if(!scApprovalModel.response.equals("APPROVE")){
                                    whoApproved = getString(R.string.PROJECT_REJECTED_BY);
                                }

                                String approvedBy = scApprovalModel.response_by_name + " (" + scApprovalRuleModel.description.get(ScConstants.getUserLanguage()) + ")";
                                String approvedTime = ScDateTimeManager.localDateTime(context, scApprovalModel.response_time);

                                String approveReason = "";
                                if(!TextUtils.isEmpty(scApprovalModel.reason)){
                                    approveReason = getString(R.string.PROJECT_APPROVE_COMMENT) + ": " + scApprovalModel.reason;
                                }

                                // The template placeholders {{approver}}, {{date}} and {{reason}}
                                // are filled in. {{reason}} becomes empty when the record has no
                                // reason.
                                result = whoApproved.replace("{{approver}}", approvedBy).replace("{{date}}", approvedTime).replace("{{reason}}", approveReason);

                                // A newline goes only between records, so two records give
                                // "first\nsecond" with no trailing break.
                                if(!TextUtils.isEmpty(approval)){
                                    approval += "\n";
                                }
                                approval += result;
                            }
                        }
                    }

                    // The records block stays hidden when no rule matched any record.
                    if(!TextUtils.isEmpty(approval)){
                        approvalRecordsLinearLayout.setVisibility(View.VISIBLE);
                        approvalRecordsTextView.setText(approval);
                    }
                }

                // Sign
                // Restore the signature and its date from the saved form.
                Boolean isSigned = (Boolean) project.form.get("signature");

                isSignatureChecked = (isSigned!=null && isSigned);

                if(isSignatureChecked){
                    // The sign date is kept in its stored string form, so a later save sends it
                    // back unchanged.
                    requesterSignDate = (String) project.form.get("requester_sign_date");
                    signCheckBox.setChecked(isSignatureChecked);
                    signEditText.setText(ScDateTimeManager.localDate(context, requesterSignDate));

                    // Show submit button if can reach sign
                    if(project.can_edit && !ScConstants.isNgoLoggedIn()){
                        submitButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Add: Automatically fill in data based on the autofill settings
            // Trace the provided field fields from backend. If value is not null,
            // then put it in the variable to pass it to the dynamicFragment.
            if(!isEdit && projectSetting.applicationFormSettings.autofill!=null) {

                LinkedHashMap<String, Object> autofillData = new LinkedHashMap<>();
                // Each autofill entry maps a form field to a dot-separated path in the logged-in
                // user. Paths that resolve to null are skipped.
                for (Map.Entry<String, String> field : projectSetting.applicationFormSettings.autofill.entrySet()) {
                    // Destructuring
                    String fieldToEdit = field.getKey();
                    String userModelField = field.getValue();
                    Object value = ScDataUtils.getValueForDotSeparatedSyntax(ScConstants.getLoggedInUser(), userModelField);

                    // If value exists, then put it in the map
                    if(value!=null) {
                        autofillData.put(fieldToEdit, value);
                    }
                }

                // Send the generated data
                if(!autofillData.isEmpty()){
                    dynamicFormFragment.setApplicationData(autofillData);
                }

            }
        }

        // If the project cannot be edited,
        // - disable layouts.
        // - put it after setting everything.
        if(isEdit && (project!=null && !project.can_edit)){
            // Sign linear layout
            signLinearLayout.setBackground(null);
            signCheckBox.setEnabled(false);

            // Dynamic Fragment
            dynamicFormFragment.setEnabled(false);
        }

        // Sign
        // The sign date field is for display only.
        signTextInputLayout.setEnabled(false);

        // The form is new when adding, or when the project is a draft or has been rejected.
        if(project!=null && !project.status.equals("DRAFT") && !project.status.equals("REJECTED") && isEdit){
            isAddOrRejectedOrDraft = false;
        }
        dynamicFormFragment.setIsNew(isAddOrRejectedOrDraft);


        // Replace existing thing
        // ---------------------------------------------------------------------------------------------
        FragmentManager fm = getSupportFragmentManager();
        // The commit allows state loss because setUpLayout can run from a network callback after
        // the activity state has been saved.
        fm.beginTransaction().replace(R.id.activity_sc_project_add_edit_fragment_form, dynamicFormFragment).commitAllowingStateLoss();


        // Set layout:
        // Make the layout shown
        nestedScrollView.setVisibility(View.VISIBLE);
        progressLinearLayout.setVisibility(View.GONE);
    }


    /* View API Call */
    private void doView(int projectId, String source, String doEdit, ScDisposableSingleObserver<ScProjectsResponseModel> observer){
        ScProjectsAPI projectsAPI = ScRetrofitClient.getClient().create(ScProjectsAPI.class);
        // Work runs on the io scheduler and results arrive on the main thread. The subscription is
        // added to compositeDisposable.
        compositeDisposable.add(projectsAPI.scProjectsView(projectId, doEdit, source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }


    /* Save API Call */
    private void doSave(){
        // Get the data
        HashMap<String, Object> extraDetail = dynamicFormFragment.getExtraDetailData();
        // The signature flag and sign date are added to the form data on every save, including
        // when they are false and null.
        extraDetail.put("signature", isSignatureChecked);
        extraDetail.put("requester_sign_date", requesterSignDate);

        // Set the request model for add/edit
        ScProjectsRequestModel scProjectsRequestModel = new ScProjectsRequestModel();
        scProjectsRequestModel.setProjectsAddEdit(projectSetting.ngo_id, extraDetail);

        // Do the stuff
        doAddOrEdit(scProjectsRequestModel, new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
            @Override
            public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                // Notify list to refresh automatically.
                ScProjectEvent scProjectEvent = new ScProjectEvent("TYPE_UPDATED_LIST");
                EventBus.getDefault().post(scProjectEvent);

                // Create toast that informs the data has been saved
                Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.COMMON_IS_SAVED), Toast.LENGTH_SHORT).show();

                // Do the magic based on the user
                if(ScConstants.isNgoLoggedIn()){
                    // Set view only
                    dynamicFormFragment.setApplicationData(new LinkedHashMap<>(extraDetail));

                    // Show actions if can approve
                    if(project.can_approve) {
                        actionsLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // Hide save button
                    hideMenuItem(R.id.menu_sc_save_btn);

                    isDirty = false;

                } else {
                    // Close activity
                    closeActivity();
                }
            }

            @Override
            public void scOnError(Throwable e) {  }
        });
    }


    /* Add/Edit API Call */
    private void doAddOrEdit(ScProjectsRequestModel scProjectsRequestModel, ScDisposableSingleObserver<ScProjectsResponseModel> observer){
        // Editing sends the current project's id and source. Adding creates a new project from the
        // request alone.
        if(isEdit){
            // Edit application
            ScProjectsAPI projectsAPI = ScRetrofitClient.getClient().create(ScProjectsAPI.class);
            compositeDisposable.add(projectsAPI.scProjectsEdit(project.id, project.source, scProjectsRequestModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
        } else {
            // Add application
            ScProjectsAPI projectsAPI = ScRetrofitClient.getClient().create(ScProjectsAPI.class);
            compositeDisposable.add(projectsAPI.scProjectsAdd(scProjectsRequestModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
        }
    }


    /* Submit API Call */
    private void doSubmit(int projectId, String source, ScDisposableSingleObserver<ScProjectsResponseModel> observer){
        ScProjectsAPI projectsAPI = ScRetrofitClient.getClient().create(ScProjectsAPI.class);
        compositeDisposable.add(projectsAPI.scProjectsSubmit(projectId, source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer));
    }

    /* Projects Reject API Call */
    @OnClick(R.id.activity_sc_project_add_edit_btn_reject)
    public void rejectOnClick(){
        ScTextInputDialogFragment dialogFragment = new ScTextInputDialogFragment();
        dialogFragment.addData(getString(R.string.REJECT_PROJECT_TOP_PANEL), getString(R.string.REJECT_PROJECT_MESSAGE), getString(R.string.REJECT_REASON), null, getString(R.string.COMMON_CLOSE), null, (dialog, which) -> {
            String rejectReason = dialogFragment.getText();

            ScProjectsRequestModel scProjectsRequestModel = new ScProjectsRequestModel();
            scProjectsRequestModel.setRejectReason(rejectReason);

            ScProjectsAPI projectsAPI = ScRetrofitClient.getClient().create(ScProjectsAPI.class);
            compositeDisposable.add(projectsAPI.scProjectsReject(project.id, scProjectsRequestModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
                // Reject and approve both refresh the list and close the page on success.
                @Override
                public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                    // Notify list to refresh automatically.
                    ScProjectEvent scProjectEvent = new ScProjectEvent("TYPE_UPDATED_LIST");
                    EventBus.getDefault().post(scProjectEvent);

                    // Close activity
                    closeActivity();
                }

                @Override
                public void scOnError(Throwable e) {  }
            }));
        });
        // A reject reason must be 3 to 200 characters long.
        dialogFragment.setMaxLength(200);
        dialogFragment.setMinLength(ScTextInputDialogFragment.MIN_LENGTH_IF_REJECTION);
        dialogFragment.show(getFragmentManager(), "");
    }


    /* Projects Approve API Call */
    @OnClick(R.id.activity_sc_project_add_edit_btn_accept)
    public void acceptOnClick(){
        ScTextInputDialogFragment dialogFragment = new ScTextInputDialogFragment();
        dialogFragment.addData(getString(R.string.APPROVE_PROJECT_TOP_PANEL), getString(R.string.APPROVE_PROJECT_MESSAGE), getString(R.string.APPROVE_REASON), null, getString(R.string.COMMON_CLOSE), null, (dialog, which) -> {
            String approveReason = dialogFragment.getText();

            ScProjectsRequestModel scProjectsRequestModel = new ScProjectsRequestModel();
            scProjectsRequestModel.setApproveReason(approveReason);

            ScProjectsAPI projectsAPI = ScRetrofitClient.getClient().create(ScProjectsAPI.class);
            compositeDisposable.add(projectsAPI.scProjectsApprove(project.id, scProjectsRequestModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
                @Override
                public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                    // Notify list to refresh automatically.
                    ScProjectEvent scProjectEvent = new ScProjectEvent("TYPE_UPDATED_LIST");
                    EventBus.getDefault().post(scProjectEvent);

                    // Close activity
                    closeActivity();
                }

                @Override
                public void scOnError(Throwable e) {  }
            }));
        });
        // An approve reason may be up to 200 characters and has no minimum, unlike a reject
        // reason.
        dialogFragment.setMaxLength(200);
        dialogFragment.show(getFragmentManager(), "");
    }


    /* Sign settings to view buttons */
    @OnClick(R.id.activity_sc_project_add_edit_ll_sign)
    public void signOnClick(){
        // Taps are ignored once the check box has been disabled for a project that cannot be
        // edited.
        if(!signCheckBox.isEnabled()){
            return;
        }

        if(signCheckBox.isChecked()){
            signCheckBox.setChecked(false);
            // Unchecking clears the stored date and hides submit, so submitOnClick refuses until
            // the user signs again.
            signCheckBox.setError("SIGN");
            isSignatureChecked = false;
            requesterSignDate = null;
            signEditText.setText("");

            submitButton.setVisibility(View.GONE);
        } else {
            signCheckBox.setChecked(true);
            signCheckBox.setError(null);
            isSignatureChecked = true;

            DateTime presentDate = new DateTime();

            // The stored date uses the pattern "yyyy-MM-dd HH:mm:ss", while the field shows the
            // same moment as a local date.
            requesterSignDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(presentDate, "yyyy-MM-dd HH:mm:ss");
            signEditText.setText(ScDateTimeManager.localDate(context, presentDate));

            // Show submit button when signed
            submitButton.setVisibility(View.VISIBLE);
        }
    }


    /* Submit API Call */
    @OnClick(R.id.activity_sc_project_add_edit_btn_apply)
    public void submitOnClick(){

        // Validate the form fields first
        if (!dynamicFormFragment.selectedExtrasAreValid()){
            // If invalid, then automatically return.
            return;
        }

        // Submit only when signed, otherwise focus the sign check box.
        if(isSignatureChecked){
            // Show progress dialog so that the user knows that it is loading to process data.
            progressDialog.show();

            // Database update
            HashMap<String, Object> extraDetail = dynamicFormFragment.getExtraDetailData();
            extraDetail.put("signature", isSignatureChecked);
            extraDetail.put("requester_sign_date", requesterSignDate);

            // Set the request model for add/edit
            ScProjectsRequestModel scProjectsRequestModel = new ScProjectsRequestModel();
            scProjectsRequestModel.setProjectsAddEdit(projectSetting.ngo_id, extraDetail);

            // Add the data and continue
            doAddOrEdit(scProjectsRequestModel, new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                @Override
                public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                    // Once added, keep the new project so that a later retry edits it.
                    if(!isEdit){
                        project = scProjectsResponseModel.project;
                        isEdit = true;
                    }

                    // Get the save's id and source
                    int projectId = scProjectsResponseModel.project.id;
                    // Id and source come from the save response, not from project, because when
                    // adding there was no project before this save.
                    String projectSource = scProjectsResponseModel.project.source;

                    // View the saved project
                    doView(projectId, projectSource, "", new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {

                            // After you get the data, handle by submitting it
                            doSubmit(projectId, projectSource, new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                                @Override
                                public void scOnSuccess(ScProjectsResponseModel scProjectsResponseModel) {
                                    // Notify list to refresh automatically.
                                    ScProjectEvent scProjectEvent = new ScProjectEvent("TYPE_UPDATED_LIST");
                                    EventBus.getDefault().post(scProjectEvent);

                                    // Creates a toast that informs the project has been submitted.
                                    Toast.makeText(ScApplication.getInstance().getApplicationContext(), getString(R.string.SUBMITTED), Toast.LENGTH_SHORT).show();

                                    // Close activity
                                    closeActivity();
                                }

                                @Override
                                public void scOnError(Throwable e) {
                                    // Notify list to refresh automatically.
                                    ScProjectEvent scProjectEvent = new ScProjectEvent("TYPE_UPDATED_LIST");
                                    EventBus.getDefault().post(scProjectEvent);

                                    // Restore the entered data
                                    dynamicFormFragment.setApplicationData(new LinkedHashMap<>(extraDetail));

                                    // Disable loading
                                    progressDialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            progressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void scOnError(Throwable e) {
                    progressDialog.dismiss();
                }
            });
        } else {
            // Frame in focus for sign
            signCheckBox.setError("");
            ViewParent parent = signCheckBox.getParent();
            parent.requestChildFocus(signCheckBox, signCheckBox);
            signCheckBox.requestFocus();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Add dynamic fragment if exists
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Save to ScDataFragment instance
        dataFragment.setSavedProjectSetting(projectSetting);
        dataFragment.setSavedProject(project);
        dataFragment.setSavedBoolean(isEdit);

        // Dismiss the progress dialog if it is still showing
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sc_save, menu);
        this.menu = menu;
        // Save stays hidden until the form reports its first change.
        hideMenuItem(R.id.menu_sc_save_btn);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            closeActivity();
        } else if (id == R.id.menu_sc_save_btn) {
            doSave();
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeActivity(){
        finish();
    }
}
