/*
 * On the first creation the application comes from ScDataHolder; on a recreation it comes from the
 * ScDataFragment found by tag. onDestroy writes it back there. setUpData fills the read-only
 * sections, and any section with nothing to show is hidden. At the same time a background request
 * loads the user's active applications for the job. The only thing that reads that list is
 * cancelApplicationOnClick, which uses it to decide whether one application or all of them are
 * cancelled.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScSessionItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScApplicationsCancelRequestModel;
import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * Shows a pending application of a job without schedule tabs as it was sent: the contact details,
 * the extra details, the children and the chosen sessions, none of them editable. The application
 * can be cancelled from here. It comes from ScDataHolder on first creation and from the retained
 * ScDataFragment afterwards.
 */
public class ScSessionEditPendingActivity extends ScBaseActivity {

    /**
     * Tag under which the cancel-reason dialog is shown.
     */
    final String CANCEL_APP_DIALOG = "CANCEL_APP_DIALOG";

    @BindView(R.id.activity_sc_session_edit_pending_toolbar) Toolbar sessionEditToolbar;
    @BindView(R.id.widget_job_apply_info) LinearLayout contactInfoLinearLayout;
    @BindView(R.id.widget_job_apply_tv_contact_info) TextView contactInfoTextView;
    @BindView(R.id.widget_job_apply_til_last_name) TextInputLayout lastNameTextInputLayout;
    @BindView(R.id.widget_job_apply_et_last_name) TextInputEditText lastNameEditText;
    @BindView(R.id.widget_job_apply_til_first_name) TextInputLayout firstNameTextInputLayout;
    @BindView(R.id.widget_job_apply_et_first_name) TextInputEditText firstNameEditText;
    @BindView(R.id.widget_job_apply_til_email) TextInputLayout emailTextInputLayout;
    @BindView(R.id.widget_job_apply_et_email) TextInputEditText emailEditText;
    @BindView(R.id.widget_job_apply_til_phone) TextInputLayout phoneTextInputLayout;
    @BindView(R.id.widget_job_apply_et_phone) TextInputEditText phoneEditText;
    @BindView(R.id.widget_job_apply_ll_extra_details) LinearLayout extraDetailsLinearLayout;
    @BindView(R.id.widget_job_apply_tv_extra_detail_title) TextView extraDetailTitleTextView;
    @BindView(R.id.widget_job_apply_ll_add_children) LinearLayout addChildrenLinearLayout;
    @BindView(R.id.widget_job_apply_btn_add_children) Button addChildrenButton;
    @BindView(R.id.widget_job_apply_tl_children) TableLayout childrenTableLayout;
    @BindView(R.id.widget_job_apply_ll_schedules) LinearLayout schedulesLinearLayout;
    @BindView(R.id.activity_sc_session_edit_pending_btn_cancel) Button cancelButton;

    Context context;
    AlertDialog progressDialog;
    ScApplicationModel application;
    ScDataFragment dataFragment;
    /**
     * Starts empty, so a cancel made before the request answers sends only this application's id.
     */
    private ArrayList<ScApplicationModel> pastApplications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        FragmentManager manager = getSupportFragmentManager();
        dataFragment = (ScDataFragment) manager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        // A missing data fragment means a first creation, so the holder is read once and copied in
        // for later recreations.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            manager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            application = ScDataHolder.getInstance().getHolderApplication();
            dataFragment.setSavedApplication(application);
        } else {
            application = dataFragment.getSavedApplication();
        }

        // Without an application there is nothing to show, so the screen closes before inflating
        // its layout.
        if (application == null) {
            closeActivity();
            return;
        }

        setContentView(R.layout.activity_sc_session_edit_pending);
        ButterKnife.bind(this);
        rootView = findViewById(R.id.activity_sc_session_edit_pending_root);
        // Created once and reused by each cancel request.
        progressDialog = ScPromptUtils.getProgressDialog(context);

        // The navigation button reaches onOptionsItemSelected as android.R.id.home and closes the
        // screen.
        sessionEditToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(sessionEditToolbar);
        setTitle(getString(R.string.APPLIED_DETAIL_VIEW_TITLE));

        setUpData();
        // Started after the views are filled. Its result affects only cancelling, not what is
        // displayed.
        getPastApplications();
    }

    private void setUpData() {
        contactInfoTextView.setText(R.string.PERSONAL_INFO);
        lastNameTextInputLayout.setHint(getString(R.string.COMMON_SURNAME));
        firstNameTextInputLayout.setHint(getString(R.string.COMMON_GIVEN_NAME));
        emailTextInputLayout.setHint(getString(R.string.COMMON_EMAIL));
        phoneTextInputLayout.setHint(getString(R.string.COMMON_CONTACT_NO));
        lastNameEditText.setText(application.last_name);
        firstNameEditText.setText(application.first_name);
        emailEditText.setText(application.email);
        phoneEditText.setText(application.phone);
        // The fields keep their text but cannot be edited.
        lastNameEditText.setEnabled(false);
        firstNameEditText.setEnabled(false);
        emailEditText.setEnabled(false);
        phoneEditText.setEnabled(false);

        // The job's extra form, filled with the application's answers and locked.
        if (application.extra_detail != null && application.extra_detail.size() > 0
                && application.job != null && application.job.custom_settings != null
                && application.job.custom_settings.ApplicationSettings != null
                && application.job.custom_settings.ApplicationSettings.extraFields != null) {
            extraDetailsLinearLayout.setVisibility(View.VISIBLE);
            extraDetailTitleTextView.setText(R.string.PROVIDE_ADDITIONAL_INFO);
            ScDynamicFormFragment dynamicFormFragment = new ScDynamicFormFragment();
            dynamicFormFragment.setFormData(application.job.custom_settings.ApplicationSettings.extraFields);
            // setApplicationData fills in the answers, and setEnabled(false) keeps the form
            // read-only.
            dynamicFormFragment.setApplicationData(application.extra_detail);
            dynamicFormFragment.setEnabled(false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.widget_job_apply_fragment_container_extra_details, dynamicFormFragment)
                    .commitAllowingStateLoss();
        } else {
            extraDetailsLinearLayout.setVisibility(View.GONE);
        }

        // Always hidden, since children cannot be added here.
        addChildrenButton.setVisibility(View.GONE);
        if (application.children != null && application.children.size() > 0) {
            addChildrenLinearLayout.setVisibility(View.VISIBLE);
            childrenTableLayout.setVisibility(View.VISIBLE);
            TextView childrenTitleTextView = findViewById(R.id.activity_sc_session_edit_pending_tv_children);
            childrenTitleTextView.setText(R.string.APPLICANT_CHILDREN);
            for (ScUserModel child : application.children) {
                // One table row per child, in list order.
                childrenTableLayout.addView(getChildrenTableRowWithData(child));
            }
        } else {
            addChildrenLinearLayout.setVisibility(View.GONE);
        }

        // Needs a non-empty order list and a sessions map. The order list gives the sequence of
        // the date sections.
        if (application.chosen_sessions_order != null && application.chosen_sessions != null
                && application.chosen_sessions_order.size() > 0) {
            schedulesLinearLayout.setVisibility(View.VISIBLE);
            RecyclerView recyclerView = findViewById(R.id.activity_sc_session_edit_pending_rv);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new ScFlexibleAdapter(processSessionItems()));
        } else {
            schedulesLinearLayout.setVisibility(View.GONE);
        }

        cancelButton.setText(R.string.CANCEL_JOB_APPLICATION_TOP_PANEL);
        cancelButton.setOnClickListener(this::cancelApplicationOnClick);
    }

    private TableRow getChildrenTableRowWithData(ScUserModel child) {
        // Inflated without a parent; the caller adds the row to the table.
        TableRow tr = (TableRow) View.inflate(context, R.layout.table_row_sc_custom_user_list_item, null);
        ImageView avatarImageView = tr.findViewById(R.id.custom_user_iv_avatar);
        TextView nameTextView = tr.findViewById(R.id.custom_user_tv_name);
        // The delete icon is hidden, so the list stays read-only.
        tr.findViewById(R.id.custom_user_iv_delete).setVisibility(View.GONE);

        ScMediaManager.setAvatar(avatarImageView, child);
        nameTextView.setText(ScStringManager.getUserFullName(child.first_name, child.last_name));
        return tr;
    }

    /**
     * One date header per yyyyMMdd-prefixed key, followed by that key's sessions, as on the
     * session edit screen but without the remove action.
     */
    private ArrayList<AbstractFlexibleItem> processSessionItems() {
        ArrayList<AbstractFlexibleItem> sessionItems = new ArrayList<>();
        for (String key : application.chosen_sessions_order) {
            // Each key must be at least eight characters long, and those first eight must form a
            // yyyyMMdd date.
            DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(key.substring(0, 8), "yyyyMMdd");
            ScHeaderItem header = new ScHeaderItem(ScDateTimeManager.getSessionDate(context, dateTime));
            header.setShowDividerView(true);
            sessionItems.add(header);
            // Each key in chosen_sessions_order is expected to be present in chosen_sessions.
            for (ScSessionModel session : application.chosen_sessions.get(key)) {
                ScSessionItem sessionItem = new ScSessionItem(session);
                // Each session is shown without its message, detail view or edit action.
                sessionItem.setShowMessage(false);
                sessionItem.setSessionDetailViewable(false);
                sessionItem.setEdit(false);
                sessionItems.add(sessionItem);
            }
        }
        return sessionItems;
    }

    private void getPastApplications() {
        // Without the job its id is unknown, so no request is made and a cancel sends only this
        // application.
        if (application.job == null) {
            return;
        }
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScApplicationsAPI.class)
                .scApplicationsListActive(Integer.toString(application.job.id), application.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScApplicationsResponseModel model) {
                        // A null list keeps the previous one.
                        if (model.applications != null) {
                            pastApplications = model.applications;
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    public void cancelApplicationOnClick(View view) {
        final ScTextInputDialogFragment fragment = new ScTextInputDialogFragment();
        fragment.addData(getString(R.string.CANCEL_JOB_APPLICATION_TOP_PANEL), getString(R.string.CANCEL_JOB_APPLICATION_MESSAGE), getString(R.string.CANCEL_JOB_APPLICATION_MESSAGE), null, getString(R.string.COMMON_CLOSE), null, (dialogInterface, i) -> {
            String message = fragment.getText();
            // A null or empty reason sends nothing.
            if (message != null && !message.isEmpty()) {
                progressDialog.show();
                ArrayList<Integer> applicationsIdsList = new ArrayList<>();
                // When this is the last of the active applications, cancel all of them
                if (pastApplications.size() > 0 && pastApplications.get(pastApplications.size() - 1).id == application.id) {
                    for (ScApplicationModel model : pastApplications) {
                        applicationsIdsList.add(model.id);
                    }
                } else {
                    applicationsIdsList.add(application.id);
                }
                // The typed reason goes out together with the ids.
                ScApplicationsCancelRequestModel model = new ScApplicationsCancelRequestModel(applicationsIdsList, message);
                compositeDisposable.add(ScRetrofitClient.getClient()
                        .create(ScApplicationsAPI.class)
                        .scApplicationsCancel(application.source, model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScGenericResponseModel model) {
                                progressDialog.dismiss();
                                // On success the app returns to ScMainActivity, and
                                // FLAG_ACTIVITY_CLEAR_TOP clears this screen above it.
                                if (model.success) {
                                    Intent intent = new Intent(applicationContext, ScMainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } else {
                                    // On failure the server's message is used as a key to find a
                                    // string resource, and the screen stays open.
                                    String errorMessage = ScStringManager.getStringResourceByKey(context, model.message);
                                    ScPromptUtils.showSimpleOkDialog(context, null, errorMessage, null);
                                }
                            }

                            @Override
                            public void scOnError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            }
        });
        // Asks the dialog for a reason of at least three characters.
        fragment.setMinLength(3);
        fragment.show(getFragmentManager(), CANCEL_APP_DIALOG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataFragment != null) {
            // Writes the application back so that a recreation reads it from the data fragment.
            dataFragment.setSavedApplication(application);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
