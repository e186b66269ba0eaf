/*
 * Runs the screen where a logged-in user applies to a job. It restores the job from a data
 * fragment or from ScDataHolder, asks the user to log in when needed, prefills the contact fields
 * from the logged-in user, and hosts three dynamic fragments for extra form fields, schedules and
 * terms. Control runs from onCreate to setUpLayout, which attaches the validating text watchers,
 * and then on every onResume to setUpData, which builds either the group-count step or the
 * application form once per login change. The apply button checks four contact flags and each
 * fragment's validity before doJobApply posts the request. The outcome dialog may wait behind a
 * link-account flow, kept as a callback that onActivityResult resumes, and it ends by returning to
 * the main activity on its planner tab.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Fragments.ScDynamicScheduleFragment;
import org.ralretor.volngo.dev.Fragments.ScDynamicTermsFragment;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSettingsAPI;
import org.ralretor.volngo.dev.Interfaces.ScOnBringChildrenInterface;
import org.ralretor.volngo.dev.Interfaces.ScSimpleCallback;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScApplicationsAddRequestModel;
import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScFormFieldModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

/**
 * Implements ScOnBringChildrenInterface so the dynamic form fragment can report the user's "bring
 * children" answer through onBringChildrenClick, which shows or hides the children section.
 */
public class ScJobApplyActivity extends ScBaseActivity
        implements ScOnBringChildrenInterface {

    /**
     * Request code for picking a child from ScSingleSelectUsersListActivity. onActivityResult
     * matches it, reads the returned person and adds it to the children table.
     */
    public static final int REQUEST_ADD_VOLUNTEER = 1;

    @BindView(R.id.activity_sc_job_apply_toolbar) Toolbar jobApplyToolbar;
    @BindView(R.id.widget_job_apply_info) LinearLayout contactInfoLinearLayout;
    @BindView(R.id.widget_job_apply_tv_contact_info) TextView contactInfoTextView;
    @BindView(R.id.widget_job_apply_til_last_name) TextInputLayout lastNameTextInputLayout;
    @BindView(R.id.widget_job_apply_til_first_name) TextInputLayout firstNameTextInputLayout;
    @BindView(R.id.widget_job_apply_et_last_name) TextInputEditText lastNameEditText;
    @BindView(R.id.widget_job_apply_et_first_name) TextInputEditText firstNameEditText;
    @BindView(R.id.widget_job_apply_til_email) TextInputLayout emailTextInputLayout;
    @BindView(R.id.widget_job_apply_et_email) TextInputEditText emailEditText;
    @BindView(R.id.widget_job_apply_til_phone) TextInputLayout phoneTextInputLayout;
    @BindView(R.id.widget_job_apply_et_phone) TextInputEditText phoneEditText;
    @BindView(R.id.widget_job_apply_ll_schedules) LinearLayout schedulesLinearLayout;
    @BindView(R.id.widget_job_apply_ll_extra_details) LinearLayout extraDetailsLinearLayout;
    @BindView(R.id.widget_job_apply_tv_extra_detail_title) TextView extraDetailTitleTextView;
    @BindView(R.id.widget_job_apply_ll_add_children) LinearLayout addChildrenLinearLayout;
    @BindView(R.id.widget_job_apply_tl_children) TableLayout childrenTableLayout;
    @BindView(R.id.widget_job_apply_btn_add_children) Button addChildrenButton;
    @BindView(R.id.activity_sc_job_apply_ll_group_count) LinearLayout groupCountLinearLayout;
    @BindView(R.id.activity_sc_job_apply_tv_group_count_title) TextView groupCountTitleTextView;
    @BindView(R.id.activity_sc_job_apply_np_group_count) NumberPicker groupCountNumberPicker;
    @BindView(R.id.activity_sc_job_apply_btn_group_count) Button groupCountButton;
    @BindView(R.id.activity_sc_job_apply_ll_application) LinearLayout applicationLinearLayout;

    /**
     * The working job. In onCreate it is replaced by the result of ScSerializationUtils.clone.
     * setUpGroupCountForm and setUpApplicationForm then edit its custom_settings field lists in
     * place, and onDestroy writes it back to the data fragment.
     */
    ScJobModel job;
    /**
     * Read from the holder or the data fragment and used only as an analytics parameter.
     */
    boolean isFromBookmarksList;
    Context context;
    /**
     * Found by the tag "SC_DATA_FRAGMENT_TAG". It carries the job and the bookmarks flag from one
     * activity instance to the next, so a recreated activity does not depend on ScDataHolder
     * again.
     */
    ScDataFragment dataFragment;
    /**
     * Login state seen at the last check. onResume compares it with ScConstants.isLoggedIn() to
     * detect that the user logged in or out in between.
     */
    boolean isPreviouslyLoggedIn;
    AlertDialog loginDialog;
    /**
     * Starts true so that the first setUpData of an already logged-in user builds the form.
     * setUpData clears it after building, and onResume sets it again when the login state flips.
     */
    boolean isLoggedInChanged = true;

    /**
     * Each string caches the text last seen by its watcher, and each flag is that watcher's
     * verdict. The apply button reads the flags, and setUpData and setUpApplicationForm reuse the
     * strings to refill the fields.
     */
    private String lastNameString;
    private boolean lastNameIsValid = true;

    private String firstNameString;
    private boolean firstNameIsValid = true;

    private String emailString;
    private boolean emailIsValid = true;

    private String phoneString;
    /**
     * Starts false, unlike the other three flags. Apply stays blocked until the phone watcher has
     * seen exactly eight characters, so an untouched empty phone field cannot pass.
     */
    private boolean phoneIsValid = false;

    ScDynamicFormFragment dynamicFormFragment;
    /**
     * Bundle keys under which onSaveInstanceState stores the three fragments and the children
     * flag, and under which onCreate reads them back.
     */
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";

    private ArrayList<ScUserModel> children = new ArrayList<>();

    ScDynamicScheduleFragment dynamicScheduleFragment;
    private final String DYNAMIC_SCHEDULE_FRAGMENT = "DYNAMIC_SCHEDULE_FRAGMENT";

    ScDynamicTermsFragment dynamicTermsFragment;
    private final String DYNAMIC_TERMS_FRAGMENT = "DYNAMIC_TERMS_FRAGMENT";

    /**
     * Set by the form fragment through onBringChildrenClick and saved in the instance state.
     * Together with job.max_children it decides whether the children section is shown.
     */
    private boolean isBringChildren;
    private final String IS_BRING_CHILDREN = "IS_BRING_CHILDREN";

    /**
     * Member count for group applications. It is only updated by the picker's change listener, so
     * it stays 1 if the user never moves the picker.
     */
    private int groupCount = 1;

    /**
     * Outcome dialog waiting behind the link-account screen. It is stored just before that screen
     * is launched with request code 10 and run when the screen returns. When it is null, the
     * return goes straight to closeActivityStack.
     */
    private ScSimpleCallback linkAccountJobApplyCallback;

    // region lifecycle methods


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.context = this;

        // On recreation, gets back the fragment instances that onSaveInstanceState put into the
        // bundle. Only fragments that were added at save time were stored, so any of these can
        // still be null here.
        if (savedInstanceState!=null) {

            dynamicFormFragment = (ScDynamicFormFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);

            dynamicScheduleFragment = (ScDynamicScheduleFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, DYNAMIC_SCHEDULE_FRAGMENT);

            dynamicTermsFragment = (ScDynamicTermsFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, DYNAMIC_TERMS_FRAGMENT);

            isBringChildren = savedInstanceState.getBoolean(IS_BRING_CHILDREN);

        }

        // A fragment that was not restored, either on first launch or because it had never been
        // added, gets a fresh instance, so later code can call it without null checks.
        if (dynamicFormFragment==null) {
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        if (dynamicScheduleFragment==null) {
            dynamicScheduleFragment = new ScDynamicScheduleFragment();
        }

        if (dynamicTermsFragment==null) {
            dynamicTermsFragment = new ScDynamicTermsFragment();
        }

        // fetch the saved job (in case screen rotates)
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The lookup by tag tells a first launch (null) apart from a recreation, where the
        // fragment added earlier is still registered with the manager.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // if the fragment is null, then it hasn't been created yet
        if (dataFragment == null) {

            // First launch: create the data fragment, clear it and register it under the tag. Then
            // seed it with the job and flag that the opening screen left in ScDataHolder.
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();

            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // get job from holder
            job = ScDataHolder.getInstance().getHolderJob();

            isFromBookmarksList = (boolean) ScDataHolder.getInstance().getHolderBoolean();

            dataFragment.setSavedJob(job);
            dataFragment.setSavedBoolean(isFromBookmarksList);

        } else {

            // Recreation path. The job and flag come from the data fragment, which onDestroy
            // refreshed, instead of from the holder.
            job = dataFragment.getSavedJob();
            isFromBookmarksList = dataFragment.getSavedBoolean();

        }

        // Without a job there is nothing to apply to, so the activity finishes. The return stops
        // the layout from being inflated and bound.
        if (this.job == null) {
            this.closeActivity();
            return;
        }

        this.job = ScSerializationUtils.clone(job);

        // update activity theme
        if (job.theme != null) {

            // The theme must be set before setContentView so that the inflated views use it. A
            // result of zero or less means no matching theme was found, and the default theme
            // stays.
            int themeId = ScStringManager.getThemeResourceByNgoTheme(this.context, job.theme);

            if (themeId > 0) {
                this.setTheme(themeId);
            }
        }

        // Records the screen opening for analytics and puts the job id into the Crashlytics log,
        // so a later crash report shows which job was open.
        ScAnalyticsUtils.track("applyJob", "job", "open", job.id, isFromBookmarksList);
        FirebaseCrashlytics.getInstance().log(Integer.toString(job.id));

        setContentView(R.layout.activity_sc_job_apply);

        // bind butter knife
        ButterKnife.bind(this);

        // rootView is a field of ScBaseActivity. It can only be looked up after the layout has
        // been set.
        rootView = findViewById(R.id.activity_sc_job_apply_root);

        setSupportActionBar(this.jobApplyToolbar);
        setTitle(getResources().getString(R.string.DETAILS_APPLY));

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // set up flag to know if we logged in
        isPreviouslyLoggedIn = ScConstants.isLoggedIn();

        // Attaches the watchers once. Filling the fields waits until onResume, so the watchers
        // already validate the values that setUpData and setUpApplicationForm put in.
        setUpLayout();

    }

    /**
     * Group jobs first show a member-count picker limited to 1–20 and hide the application form
     * until its button is pressed. Other jobs hide the picker section. The watchers are attached
     * in both cases.
     */
    private void setUpLayout() {

        if (this.job.apply_by_group) {

            applicationLinearLayout.setVisibility(View.GONE);

            groupCountNumberPicker.setMinValue(1);
            groupCountNumberPicker.setMaxValue(20);
            // Keeps groupCount in step with the picker. The button handler reads the value from
            // here and not from the picker.
            groupCountNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> this.groupCount = newVal);

        } else groupCountLinearLayout.setVisibility(View.GONE);

        handleEmailInput();
        handlePhoneInput();
        handleLastNameInput();
        handleFirstNameInput();

    }

    /**
     * Runs on every text change, including setText calls made by code. It stores the text and sets
     * the flag: any non-empty text is valid, and clearing the field shows the missing-last-name
     * error and makes the flag false.
     */
    private void handleLastNameInput() {
        lastNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                lastNameString = s.toString();
                if (s.length() > 0) {
                    lastNameTextInputLayout.setError(null);
                    lastNameIsValid = true;
                } else {
                    lastNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_LAST_NAME));
                    lastNameIsValid = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Same rule as the last name: non-empty is valid, and empty shows the missing-first-name error
     * and makes firstNameIsValid false.
     */
    private void handleFirstNameInput() {
        firstNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                firstNameString = s.toString();

                if (s.length() > 0) {
                    firstNameTextInputLayout.setError(null);
                    firstNameIsValid = true;
                } else {
                    firstNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_FIRST_NAME));
                    firstNameIsValid = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void handleEmailInput() {
        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                emailString = s.toString();

                if (s.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    emailTextInputLayout.setError(getString(R.string.ERROR_MISSING_EMAIL));
                    emailIsValid = false;
                } else {
                    emailTextInputLayout.setError(null);
                    emailIsValid = true;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void handlePhoneInput() {
        phoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                phoneString = s.toString();

                // The test counts characters only. Exactly 8 is valid; any other non-empty length,
                // such as 7 or 9, shows the invalid-number error; an empty field shows the
                // missing-phone error. Both failures set phoneIsValid to false.
                if (s.length() > 0 && s.length() == 8) {
                    phoneTextInputLayout.setError(null);
                    phoneIsValid = true;
                } else if (s.length() > 0 && s.length() != 8) {
                    phoneTextInputLayout.setError(getString(R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER));
                    phoneIsValid = false;
                } else {
                    phoneTextInputLayout.setError(getString(R.string.ERROR_MISSING_PHONE));
                    phoneIsValid = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Coming back from the login screen changes ScConstants.isLoggedIn(). Raising the flag
        // makes setUpData build the form for the newly logged-in user.
        if (ScConstants.isLoggedIn() != isPreviouslyLoggedIn) {

            isLoggedInChanged = true;
            isPreviouslyLoggedIn = ScConstants.isLoggedIn();

        }

        // Runs on every resume, not only the first, because this is where the login prompt and the
        // form react to a login done elsewhere.
        setUpData();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Stores the current state of the job, including changes made to its field lists, so the
        // next instance finds it in the data fragment.
        dataFragment.setSavedJob(job);
        dataFragment.setSavedBoolean(isFromBookmarksList);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar up arrow only finishes this activity. The call still falls through to
            // super.
            case android.R.id.home:
                this.closeActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    // endregion lifecycle methods

    // region user interface methods

    private void setUpData() {

        // Writing the cached strings back through setText runs the watchers again, so the validity
        // flags match the text shown after each resume.
        if (!TextUtils.isEmpty(emailString))
            emailEditText.setText(emailString);

        if (!TextUtils.isEmpty(phoneString))
            phoneEditText.setText(phoneString);

        // The form is built only once per login change. Building it again would rerun the group
        // prefill and the field-list edits on a job that has already been changed.
        if (ScConstants.isLoggedIn() && isLoggedInChanged) {

            // Reset status
            isLoggedInChanged = false;

            if (job.apply_by_group) {
                setUpGroupCountForm();
            } else {
                setUpApplicationForm();
            }
        }

        // The check on loginDialog keeps repeated resumes from stacking login prompts. The dialog
        // cannot be cancelled, so the user must either go to login or leave through Cancel, which
        // finishes the activity.
        if (!ScConstants.isLoggedIn() && (loginDialog == null || !loginDialog.isShowing())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setTitle(R.string.APPLY_LOGIN_REQUEST)
                    .setMessage(R.string.ERROR_LOGIN_BEFORE_APPLY)
                    .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, (dialog, which) -> {
                        Intent loginSignupIntent = new Intent(context, ScLoginSignupActivity.class);
                        // Sets a holder status before starting the login screen. The value is left
                        // for that screen to read.
                        ScDataHolder.getInstance().setHolderStatus("JA");
                        startActivity(loginSignupIntent);
                    })
                    .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, which) -> this.closeActivity())
                    .setCancelable(false);

            loginDialog = builder.create();
            loginDialog.show();
        }

        // The schedules fragment is filled and placed on every resume, even before login. replace
        // reuses the same instance, and commitAllowingStateLoss lets the commit go through after
        // the state has been saved.
        schedulesLinearLayout.setVisibility(View.VISIBLE);

        dynamicScheduleFragment.setScheduleData(
                this.job.schedule_groups_order,
                this.job.schedules_display,
                this.job.schedule_groups,
                this.job.schedule_rules
        );

        dynamicScheduleFragment.setJobSettings(job.jobSettings);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.widget_job_apply_fragment_container_schedules, dynamicScheduleFragment)
                .commitAllowingStateLoss();
    }

    /**
     * Prepares the "apply_by_group" field and wires the picker's button. The first group member is
     * prefilled from the logged-in user before the member count is known.
     */
    private void setUpGroupCountForm() {

        // Prefill the first group member with the logged-in user's details
        ScFormFieldModel applyByGroupExtraFields = job.custom_settings.ApplicationSettings.extraFields.Fields.get("apply_by_group");

        ArrayList<LinkedHashMap<String, Object>> user = new ArrayList<>();
        // Each dependency key minus the "group_sc_" prefix is read, through reflection, as a
        // public field of the logged-in user. For example "group_sc_first_name" reads first_name.
        // Keys with no such field, or with a field that cannot be read, are skipped without a
        // trace.
        for (String grpUserKey : applyByGroupExtraFields.dependencies) {
            String userKey = grpUserKey.replace("group_sc_", "");
            try {
                ScUserModel currentUser = ScConstants.getLoggedInUser();
                Object value = currentUser.getClass().getField(userKey).get(currentUser);
                // All values found go into one map at index 0: the first key found creates it, and
                // the later ones are added to it. user therefore holds at most one entry, which is
                // the applicant.
                if (user.size() > 0) {
                    LinkedHashMap<String, Object> tmpMap = user.get(0);
                    tmpMap.put(grpUserKey, value);
                    user.set(0, tmpMap);
                } else {
                    LinkedHashMap<String, Object> tmpMap = new LinkedHashMap<>();
                    tmpMap.put(grpUserKey, value);
                    user.add(tmpMap);
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) { }
        }
        // The map stores the same object that was taken from it, so this object is the one the
        // button handler later reads through Fields.get("apply_by_group").
        applyByGroupExtraFields.defaultValue = user;
        this.job.custom_settings.ApplicationSettings.extraFields.Fields.put("apply_by_group", applyByGroupExtraFields);

        // Pressing the button fixes the member count and swaps the picker for the application
        // form. Each press rebuilds the form data from the groupCount in effect at that moment.
        groupCountButton.setOnClickListener(view -> {

            groupCountLinearLayout.setVisibility(View.GONE);
            applicationLinearLayout.setVisibility(View.VISIBLE);

            if (groupCount > 1) {

                // For real groups, "child_volunteer_work" is removed from the group dependencies.
                // Because applyByGroupExtraFields is that same object, the loop below no longer
                // produces the key either.
                int childVolunteerWorkPosition = this.job.custom_settings.ApplicationSettings.extraFields.Fields.get("apply_by_group").dependencies.indexOf("child_volunteer_work");
                if (childVolunteerWorkPosition >= 0)
                    this.job.custom_settings.ApplicationSettings.extraFields.Fields.get("apply_by_group").dependencies.remove(childVolunteerWorkPosition);

                // Builds one map per member. Index 0 is a copy of the applicant's prefilled map.
                // Members 2 to groupCount each get the default of every dependency field. The copy
                // at 522 reads user.get(0), so at least one dependency must have matched a user
                // field above.
                ArrayList<Object> additionalApplicantDetails = new ArrayList<>();
                LinkedTreeMap<String, Object> applicantFields = new LinkedTreeMap<>();
                for(String key : user.get(0).keySet()) {
                    applicantFields.put(key, user.get(0).get(key));
                }
                additionalApplicantDetails.add(applicantFields);
                for (int i = 2; i <= groupCount; i++) {

                    LinkedTreeMap<String, Object> extraDetail = new LinkedTreeMap<>();
                    for (String key : applyByGroupExtraFields.dependencies) {

                        ScFormFieldModel extraField = this.job.custom_settings.ApplicationSettings.extraFields.Fields.get(key);
                        Object defaultValue = extraField.defaultValue;

                        // Fields whose default is null are left out of the member's map entirely,
                        // rather than being stored as null.
                        if (defaultValue != null) {

                            // Only a String default of the last-name key is changed, so that
                            // members can be told apart. With groupCount 3 and a default of
                            // "Member", the extra members get "Member#2" and "Member#3", and three
                            // maps are sent in total.
                            if (ScStringUtils.equalsIgnoreCase(key, "group_sc_last_name") && defaultValue instanceof String) {

                                String fixedDefaultValue = (String) defaultValue;
                                fixedDefaultValue += "#" + i;
                                defaultValue = fixedDefaultValue;

                            }

                            extraDetail.put(key, defaultValue);
                        }

                    }
                    additionalApplicantDetails.add(extraDetail);

                }

                // The member list is given to the form fragment as preset data under the
                // "apply_by_group" key, next to the fields it will draw.
                LinkedHashMap<String, Object> extraDetailData = new LinkedHashMap<>();
                extraDetailData.put("apply_by_group", additionalApplicantDetails);
                dynamicFormFragment.setApplicationData(extraDetailData);

            } else {

                // A single applicant keeps only the individual fields. The first display list is
                // replaced by the dependencies without the "group_sc_" prefix. For example
                // [group_sc_first_name, child_volunteer_work] becomes [child_volunteer_work].
                this.job.custom_settings.ApplicationSettings.extraFields.DisplaySettings.get(0).fields.clear();

                for (String key : applyByGroupExtraFields.dependencies) {
                    if (!key.startsWith("group_sc_")) {
                        this.job.custom_settings.ApplicationSettings.extraFields.DisplaySettings.get(0).fields.add(key);
                    }
                }
            }
            setUpApplicationForm();
        });

    }

    private void setUpApplicationForm() {
        // Text the user already typed wins over the profile. setText runs the watchers, so the
        // prefilled profile values are checked at once and the flags follow them.
        if (TextUtils.isEmpty(lastNameString)) {
            lastNameEditText.setText(ScConstants.getLoggedInUser().last_name);
        } else {
            lastNameEditText.setText(lastNameString);
        }

        if (TextUtils.isEmpty(firstNameString)) {
            firstNameEditText.setText(ScConstants.getLoggedInUser().first_name);
        } else {
            firstNameEditText.setText(firstNameString);
        }

        // Email is taken from the typed text if there is any, otherwise from email, otherwise from
        // other_email. If all are empty, nothing is set and emailIsValid stays true.
        if (TextUtils.isEmpty(emailString)
                && !TextUtils.isEmpty(ScConstants.getLoggedInUser().email)) {
            emailEditText.setText(ScConstants.getLoggedInUser().email);
        } else if (TextUtils.isEmpty(emailString)
                && !TextUtils.isEmpty(ScConstants.getLoggedInUser().other_email)) {
            emailEditText.setText(ScConstants.getLoggedInUser().other_email);
        }

        // Phone follows the same order: typed text, then phone, then other_phone. If all are
        // empty, phoneIsValid keeps its false start, so apply stops at the phone check.
        if (TextUtils.isEmpty(phoneString)
                && !TextUtils.isEmpty(ScConstants.getLoggedInUser().phone)) {
            phoneEditText.setText(ScConstants.getLoggedInUser().phone);
        } else if (TextUtils.isEmpty(phoneString)
                && !TextUtils.isEmpty(ScConstants.getLoggedInUser().other_phone)) {
            phoneEditText.setText(ScConstants.getLoggedInUser().other_phone);
        }

        // Only groups with more than one member switch the contact block to group wording and the
        // group background colour.
        if (job.apply_by_group && groupCount > 1) {
            contactInfoLinearLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.sc_background_color));
            contactInfoTextView.setText(R.string.PROVIDE_GROUP_CONTACT_INFO);
            extraDetailTitleTextView.setText(R.string.GROUP_APPLY_TEAM_INFO_TITLE);
        }

        // The extra-details section and its fragment are shown only when the first display list
        // has at least one field.
        if (this.job.custom_settings.ApplicationSettings.extraFields.DisplaySettings.get(0).fields != null
                && this.job.custom_settings.ApplicationSettings.extraFields.DisplaySettings.get(0).fields.size() > 0) {

            extraDetailsLinearLayout.setVisibility(View.VISIBLE);

            // When needsParentalConsent returns true for the logged-in user, the first occurrence
            // of "parental_consent" is removed from the displayed list before the fragment gets
            // the fields.
            if (ScUserUtils.needsParentalConsent(ScConstants.getLoggedInUser())) {
                int parentalConsentFieldIndex = this.job.custom_settings.ApplicationSettings.extraFields.DisplaySettings.get(0).fields.indexOf("parental_consent");
                if (parentalConsentFieldIndex >= 0)
                    this.job.custom_settings.ApplicationSettings.extraFields.DisplaySettings.get(0).fields.remove(parentalConsentFieldIndex);
            }

            // The fragment receives the full extra-field settings. This activity is registered as
            // its listener so that the bring-children answer reaches toggleChildrenLayout.
            dynamicFormFragment.setFormData(
                    this.job.custom_settings.ApplicationSettings.extraFields
            );
            dynamicFormFragment.setOnBringChildrenListener(this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.widget_job_apply_fragment_container_extra_details,
                            dynamicFormFragment
                    )
                    .commitAllowingStateLoss();

        }

        // Applies the current isBringChildren, which may have been restored from the bundle, so
        // the children section is correct once the form is rebuilt.
        this.toggleChildrenLayout();

        // terms settings
        ArrayList<HashMap<String, String>> extraTermsModels = new ArrayList<>(ScArrayUtils.emptyIfNull(job.custom_settings.TermsSettings));

        // add job fee terms if applicable
        if (!job.is_free) {
            String jobFeeTerm = getString(R.string.TERMS_AND_CONDITION_JOB_FEE);
            // The placeholder becomes " (details)" when fee_details is set and is removed
            // otherwise. For example, fee_details "10" gives "... (10)".
            jobFeeTerm = (job.fee_details != null)
                    ? jobFeeTerm.replace("{{fee_details}}", " (" + job.fee_details + ")")
                    : jobFeeTerm.replace("{{fee_details}}", "");
            extraTermsModels.add(0, getTermMap(jobFeeTerm));
        }

        // Add privacy
        extraTermsModels.add(0, getTermMap(getString(R.string.APP_SINGUP_TERMS_AND_CONDITION_PRIVACY)));

        // Add default and start creation of views
        extraTermsModels.add(0, getTermMap(getString(R.string.APPLY_TERMS_AND_CONDITION_INFO)));

        dynamicTermsFragment.setTermsData(extraTermsModels, false);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.activity_sc_job_apply_container_terms,
                        dynamicTermsFragment
                )
                .commitAllowingStateLoss();

        // The click handler is set again on every call, replacing the one before. Only the last
        // form built decides what apply checks.
        Button applyButton = findViewById(R.id.activity_sc_job_apply_btn_apply);

        applyButton.setOnClickListener(view -> {

            this.dismissKeyboard();

            // The checks run in order, and only the first failure is reported: the field gets its
            // error again and takes focus. The three fragment checks show their own errors, and
            // doJobApply runs only when every check passes.
            if (!lastNameIsValid) {
                lastNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_LAST_NAME));
                lastNameEditText.requestFocus();
            } else if (!firstNameIsValid) {
                firstNameTextInputLayout.setError(getString(R.string.ERROR_MISSING_FIRST_NAME));
                firstNameEditText.requestFocus();
            } else if (!emailIsValid) {
                emailTextInputLayout.setError(getString(R.string.ERROR_MISSING_EMAIL));
                emailEditText.requestFocus();
            } else if (!phoneIsValid) {
                phoneTextInputLayout.setError(getString(R.string.ERROR_MISSING_PHONE));
                phoneEditText.requestFocus();
            } else if (!this.dynamicFormFragment.selectedExtrasAreValid()) {
                // error should be set in the form used
            } else if (!this.dynamicScheduleFragment.selectedSchedulesAreValid()) {
                // error should be set in the form used
            } else if (!dynamicTermsFragment.areExtraTermsValid()) {
                // error should be set in the form used
            } else {
                // do apply
                doJobApply();
            }

        });

    }

    /**
     * Wraps a term text in the same HashMap<String,String> element type as TermsSettings, storing
     * it under the current user language key.
     */
    private HashMap<String, String> getTermMap(String value) {
        HashMap<String, String> terms = new HashMap<>();
        terms.put(ScConstants.getUserLanguage(), value);
        return terms;
    }

    /**
     * The section appears only when the job allows children (max_children above zero) and the user
     * answered yes. Otherwise the listener is removed and any chosen children are discarded, so
     * they are not sent with the application.
     */
    private void toggleChildrenLayout() {

        if (this.job.max_children > 0 && isBringChildren) {

            this.addChildrenLinearLayout.setVisibility(View.VISIBLE);

            this.addChildrenButton.setOnClickListener(v -> {

                // When the list is at or above max_children, only an information dialog is shown.
                // For example, with max_children 2 and two children chosen, the picker is not
                // opened.
                if (this.children != null && this.children.size() >= job.max_children) {

                    ScPromptUtils.showSimpleOkDialog(
                            context,
                            getString(R.string.APPLICANT_CHILDREN),
                            getString(R.string.MAX_CHILDREN_REACHED),
                            (dialogInterface, i) -> {
                            });

                } else {

                    Intent intent = new Intent(context, ScSingleSelectUsersListActivity.class);
                    startActivityForResult(intent, REQUEST_ADD_VOLUNTEER);

                }

            });

        } else {

            this.addChildrenLinearLayout.setVisibility(View.GONE);
            this.addChildrenButton.setOnClickListener(null);

            if (this.children != null && this.children.size() > 0) {

                // removeViews removes children.size() views starting at index 2, leaving the
                // table's first two views. For example, three children remove the views at indexes
                // 2, 3 and 4.
                this.childrenTableLayout.removeViews(2, this.children.size());
                this.children.clear();

            }

            this.childrenTableLayout.setVisibility(View.GONE);

        }

    }

    @Override
    public void onBringChildrenClick(boolean isYes) {
        // Called by the form fragment. The answer is kept in the field so that onSaveInstanceState
        // can save it and later rebuilds can apply it again.
        isBringChildren = isYes;
        toggleChildrenLayout();
    }

    /**
     * Builds one table row for a child. The delete icon's handler captures both the child and this
     * row, so removeChild can drop the matching list entry and row together.
     */
    private TableRow getChildrenTableRowWithData(ScUserModel child) {

        TableRow tr = (TableRow) View.inflate(this.context, R.layout.table_row_sc_custom_user_list_item, null);
        ImageView avatarImageView = tr.findViewById(R.id.custom_user_iv_avatar);
        TextView nameTextView = tr.findViewById(R.id.custom_user_tv_name);
        ImageView deleteImageView = tr.findViewById(R.id.custom_user_iv_delete);

        ScMediaManager.setAvatar(avatarImageView, child);
        nameTextView.setText(ScStringManager.getUserFullName(child.first_name, child.last_name));

        // Handle clicking on the cancel image view
        deleteImageView.setOnClickListener(v -> this.removeChild(child, tr));

        return tr;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The returned person arrives as JSON in the "ADDED_PERSON" extra. A person whose id is
        // already in the list is ignored. For example, with ids [5, 9], a returned id 9 changes
        // nothing, though the table is made visible.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_ADD_VOLUNTEER) {

                Gson gson = new GsonBuilder().create();
                ScUserModel person = gson.fromJson(data.getStringExtra("ADDED_PERSON"), ScUserModel.class);

                this.childrenTableLayout.setVisibility(View.VISIBLE);

                boolean isDuplicate = false;

                for (int i = 0; i < children.size(); i++) {

                    if (children.get(i).id == person.id) {

                        isDuplicate = true;
                        break;

                    }

                }

                if (!isDuplicate) {

                    this.children.add(person);

                    TableRow childrenTableRow = this.getChildrenTableRowWithData(person);
                    childrenTableLayout.addView(childrenTableRow);

                }

            }

        }

        // returning from the link account screen
        if (requestCode == 10) {

            if (this.linkAccountJobApplyCallback != null) {

                this.linkAccountJobApplyCallback.result("");

            } else {

                // close activity stack
                closeActivityStack();

            }

        }
    }

    // endregion user interface methods

    // region actions

    private void removeChild(ScUserModel child, View tr) {

        // List.remove(Object) removes the first element that equals child. The table is hidden
        // once no children are left.
        children.remove(child);
        childrenTableLayout.removeView(tr);

        if (this.children == null || this.children.size() <= 0) {
            childrenTableLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Gathers the applicant data: field text read from the edit texts and not from the cached
     * strings, profile ids, fragment selections and chosen children. It posts them to
     * scApplicationsAdd for job.source and turns the response into analytics and a final dialog.
     */
    private void doJobApply() {

        ScAnalyticsUtils.track("applyJob", "job", "submit", job.id, isFromBookmarksList);

        AlertDialog progressDialog = ScPromptUtils.getProgressDialog(context);
        progressDialog.show();

        final ArrayList<Integer> childrenIds = new ArrayList<>();

        for (int i = 0; i < children.size(); i++) {
            childrenIds.add(children.get(i).id);
        }

        int userId = ScConstants.getLoggedInUser().user_id;
        int jobId = job.id;
        String fN = (firstNameEditText.getText() != null) ? firstNameEditText.getText().toString() : null;
        String lN = (lastNameEditText.getText() != null) ? lastNameEditText.getText().toString() : null;
        String p = (phoneEditText.getText() != null) ? phoneEditText.getText().toString() : null;
        String e = (emailEditText.getText() != null) ? emailEditText.getText().toString() : null;
        String lang = ScConstants.getUserLanguage();
        Boolean isNew = ScConstants.getLoggedInUser().is_new;
        ArrayList<Integer> schedules = dynamicScheduleFragment.getScheduleData();
        HashMap<String, Object> extras = dynamicFormFragment.getExtraDetailData();
        ArrayList<String> termsIds = dynamicTermsFragment.getExtraTerms();

        ScApplicationsAddRequestModel applicationAddRequestModel
                = new ScApplicationsAddRequestModel();

        applicationAddRequestModel
                .addModel(userId, jobId, fN, lN, p, e, lang, isNew, extras, schedules, termsIds);

        // The children ids are attached only when at least one child was chosen. Otherwise the
        // request is sent without them.
        if (childrenIds.size() > 0) {
            applicationAddRequestModel.addChildren(childrenIds);
        }

        // The call runs on the IO scheduler and delivers on the main thread so the dialogs can be
        // shown. compositeDisposable, from the base activity, holds the subscription.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScApplicationsAPI.class)
                .scApplicationsAdd(job.source, applicationAddRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(
                        this.context,
                        ScErrorFeedbackEnum.CUSTOM) {


                    @Override
                    public void scOnSuccess(ScApplicationsResponseModel scApplicationsResponseModel) {
                        progressDialog.dismiss();

                        // A failed response is tracked under one of three labels. If
                        // errors.application exists, its status is used, or "UNKNOWN" when the
                        // status is null. If errors.application is missing, "SYSTEM_ERROR" is used
                        // and a plain error dialog is shown that stays on this screen.
                        if (!scApplicationsResponseModel.success) {

                            if (scApplicationsResponseModel.errors.application != null) {

                                String applicationStatus = scApplicationsResponseModel.errors.application.status;

                                if (applicationStatus != null) {

                                    ScAnalyticsUtils
                                            .track(
                                                    "applyJob",
                                                    "job",
                                                    "fail",
                                                    job.id,
                                                    job.tags_causes,
                                                    job.tags_roles,
                                                    job.tags_recipients,
                                                    isFromBookmarksList,
                                                    applicationStatus
                                            );

                                    // ONHOLD appends the job's after-apply message in the user's
                                    // language, when one exists, to the not-activated text. It is
                                    // shown as HTML, and OK returns to the main screen.
                                    if (applicationStatus.equalsIgnoreCase("ONHOLD")) {

                                        String resultMessage = (job.custom_settings.ApplicationSettings != null
                                                && job.custom_settings.ApplicationSettings.afterApplyMessage != null
                                                && job.custom_settings.ApplicationSettings.afterApplyMessage.webapp != null
                                                && job.custom_settings.ApplicationSettings.afterApplyMessage.webapp.get(ScConstants.getUserLanguage()) != null)
                                                ? getString(R.string.APPLY_FAIL_NOT_ACTIVATED_RESEND_LINK_APP) + "\n" + job.custom_settings.ApplicationSettings.afterApplyMessage.webapp.get(ScConstants.getUserLanguage())
                                                : getString(R.string.APPLY_FAIL_NOT_ACTIVATED_RESEND_LINK_APP);

                                        // The dialog is wrapped in a callback so that a required
                                        // link-account prompt can run first. That flow calls the
                                        // callback when it finishes or gives up.
                                        ScSimpleCallback scSimpleCallback = args -> {

                                            ScPromptUtils.showSimpleOkDialogWithHtml(
                                                    context,
                                                    getString(R.string.APPLY_FAIL_NOT_ACTIVATED_TITLE_APP),
                                                    ScDataManager.getSpannedFromHtmlString(resultMessage),
                                                    (dialog1, which) -> {

                                                        closeActivityStack();

                                                    });

                                        };

                                        // show linkAccount dialog if needed
                                        if (showLinkAccountDialog()) {

                                            promptLinkAccount(scSimpleCallback);

                                        } else {

                                            scSimpleCallback.result("");

                                        }

                                    } else {

                                        // Any other status shows the server message, mapped
                                        // through a string-resource lookup by key, in a plain
                                        // dialog whose OK also returns to the main screen.
                                        String resultMessage
                                                = ScStringManager.getStringResourceByKey(
                                                context,
                                                scApplicationsResponseModel.message
                                        );

                                        ScSimpleCallback scSimpleCallback = args ->

                                                ScPromptUtils.showSimpleOkDialog(
                                                        context,
                                                        null,
                                                        resultMessage,
                                                        (dialogInterface, i) -> {

                                                            closeActivityStack();

                                                        });


                                        // show linkAccount dialog if needed
                                        if (showLinkAccountDialog()) {

                                            promptLinkAccount(scSimpleCallback);

                                        } else {

                                            scSimpleCallback.result("");

                                        }

                                    }

                                } else {

                                    ScAnalyticsUtils
                                            .track(
                                                    "applyJob",
                                                    "job",
                                                    "fail",
                                                    job.id,
                                                    job.tags_causes,
                                                    job.tags_roles,
                                                    job.tags_recipients,
                                                    isFromBookmarksList,
                                                    "UNKNOWN"
                                            );

                                    String resultMessage
                                            = ScStringManager.getStringResourceByKey(
                                            context,
                                            scApplicationsResponseModel.message
                                    );

                                    ScSimpleCallback scSimpleCallback = args ->

                                            ScPromptUtils.showSimpleOkDialog(
                                                    context,
                                                    null,
                                                    resultMessage,
                                                    (dialogInterface, i) -> {

                                                        closeActivityStack();

                                                    });


                                    // show linkAccount dialog if needed
                                    if (showLinkAccountDialog()) {

                                        promptLinkAccount(scSimpleCallback);

                                    } else {

                                        scSimpleCallback.result("");

                                    }

                                }

                            } else {

                                ScAnalyticsUtils
                                        .track(
                                                "applyJob",
                                                "job",
                                                "fail",
                                                job.id,
                                                job.tags_causes,
                                                job.tags_roles,
                                                job.tags_recipients,
                                                isFromBookmarksList,
                                                "SYSTEM_ERROR"
                                        );

                                ScPromptUtils.showSimpleOkDialog(
                                        context,
                                        null,
                                        getString(R.string.ERROR_SYSTEM_ERROR),
                                        (dialog1, which) -> {
                                        });
                            }

                        } else {



                            ScAnalyticsUtils
                                    .track("applyJob", "job", "success", job.id, job.tags_causes, job.tags_roles, job.tags_recipients, isFromBookmarksList);

                            // check if job has an 'after apply message', otherwise just use default
                            String resultMessage = (job.custom_settings.ApplicationSettings != null)
                                    ? ((job.custom_settings.ApplicationSettings.afterApplyMessage != null)
                                    ? ((job.custom_settings.ApplicationSettings.afterApplyMessage.webapp != null
                                    && job.custom_settings.ApplicationSettings.afterApplyMessage.webapp.get(ScConstants.getUserLanguage()) != null)
                                    ? job.custom_settings.ApplicationSettings.afterApplyMessage.webapp.get(ScConstants.getUserLanguage())
                                    : getString(R.string.APPLY_SUCCESS_POPUP_CONTENT))
                                    : getString(R.string.APPLY_SUCCESS_POPUP_CONTENT))
                                    : getString(R.string.APPLY_SUCCESS_POPUP_CONTENT);

                            // Same pattern as the failure branches: the success dialog waits in a
                            // callback in case the link-account flow must run first, and OK
                            // returns to the main screen.
                            ScSimpleCallback scSimpleCallback = args -> {

                                ScPromptUtils.showSimpleOkDialogWithHtml(
                                        context,
                                        getString(R.string.APPLY_SUCCESS_POPUP_TITLE),
                                        ScDataManager.getSpannedFromHtmlString(resultMessage),
                                        (dialog1, which) -> {

                                            closeActivityStack();

                                        });

                            };

                            // show linkAccount dialog if needed
                            if (showLinkAccountDialog()) {

                                promptLinkAccount(scSimpleCallback);

                            } else {

                                scSimpleCallback.result("");

                            }

                        }

                    }

                    // This handler itself only dismisses the progress dialog and shows nothing.
                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void scOnCustomError(String errorMsg) {

                        // An empty message is recorded as "UNKNOWN" without a dialog. Any other
                        // message is shown as is. Both are tracked as failures.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "UNKNOWN";
                        } else {
                            ScPromptUtils
                                    .showSimpleOkDialog(
                                            context,
                                            null,
                                            errorMsg,
                                            null
                                    );
                        }

                        ScAnalyticsUtils
                                .track("applyJob", "job", "fail", job.id, job.tags_causes, job.tags_roles, job.tags_recipients, isFromBookmarksList, errorMsg);

                    }
                }));

    }

    /**
     * Sets static flags that tell the main activity to open its planner tab, with the timesheet
     * flag taken from job.need_report_time. FLAG_ACTIVITY_CLEAR_TOP then brings back a running
     * main activity and closes the activities above it, this one included.
     */
    private void closeActivityStack() {
        // set special select tab
        ScConstants.isSpecialSelectTab = true;
        ScConstants.isTimesheetBased = job.need_report_time;
        ScConstants.specialTabString = "PLANNER";

        ScConstants.currentTabId = R.id.action_planner;

        // close activity stack
        Intent lastOpenedActivityIntent = new Intent(this.applicationContext, ScMainActivity.class);
        lastOpenedActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(lastOpenedActivityIntent);

    }

    /**
     * Returns true only when the job requires association membership and none of the user's
     * associations has ngo_id equal to job.ngo.id. For example, association ngo ids [3, 7] with
     * job ngo 7 return false.
     */
    private boolean showLinkAccountDialog() {

        if (job.required_assoc_member) {

            ArrayList<ScAssocsModel> assocsList = ScConstants.getLoggedInUser().assocs;

            for (int i = 0; i < assocsList.size(); i++) {

                if (assocsList.get(i).ngo_id == job.ngo.id) {
                    return false;
                }

            }

            return true;

        } else {

            return false;

        }

    }

    /**
     * The prompt only has an OK button, which starts fetching the settings. The waiting callback
     * passes through to that step.
     */
    private void promptLinkAccount(ScSimpleCallback scSimpleCallback) {

        ScPromptUtils.showSimpleOkDialog(
                context,
                null,
                getString(R.string.JOB_REQUIRED_ASSOC_MEMBER_PROMPT),
                (dialog, which) -> getSettingsConfigAndLaunchLinkAccountActivity(scSimpleCallback));

    }

    /**
     * Needs two responses before the link-account screen can open. Both requests use the job's
     * assoc_member_utm_source, and Single.zip combines them into one Pair. If either request
     * fails, the zipped Single fails and scOnError runs.
     */
    private void getSettingsConfigAndLaunchLinkAccountActivity(ScSimpleCallback scSimpleCallback) {

        // show progress dialog
        AlertDialog progressDialog = ScPromptUtils.getProgressDialog(context);
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("utm_source", job.custom_settings.ApplicationSettings.assoc_member_utm_source);

        final Single<ScSettingsResponseModel> settingsSingle
                = ScRetrofitClient.getClient()
                .create(ScSettingsAPI.class)
                .scSettingsCustomExtra("SignupSettings", params);

        final Single<ScSettingsResponseModel> configSingle
                = ScRetrofitClient.getClient()
                .create(ScSettingsAPI.class)
                .scSettingsCustomConfig(params.get("utm_source"));

        compositeDisposable.add(Single.zip(settingsSingle, configSingle, Pair::new)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<Pair<ScSettingsResponseModel, ScSettingsResponseModel>>(context, ScErrorFeedbackEnum.NOTHING) {

                    @Override
                    public void scOnSuccess(Pair<ScSettingsResponseModel, ScSettingsResponseModel> response) {

                        // The signup settings come from data and the config from config. Either
                        // part stays null when its response or field is missing.
                        ScApplicationSettingsModel settingsModel = (response.first != null && response.first.data != null)
                                ? response.first.data
                                : null;

                        ScConfigModel configModel = null;

                        if (response.second != null && response.second.config != null) {

                            configModel = response.second.config;
                            // linkaccount_redirect is forced to false on the config handed to the
                            // link-account screen.
                            configModel.linkaccount_redirect = false;

                        }

                        progressDialog.dismiss();

                        // The screen opens only when both parts are present. The callback is
                        // stored first, so onActivityResult with code 10 can resume it. Without
                        // both parts, the outcome dialog is shown at once.
                        if (settingsModel != null && configModel != null) {

                            linkAccountJobApplyCallback = scSimpleCallback;

                            Intent intent = new Intent(context, ScLinkAccountActivity.class);
                            // The link-account screen gets its input through ScDataHolder under
                            // these keys rather than through intent extras.
                            ScDataHolder.getInstance().addData("DATA_SETTINGS", settingsModel);
                            ScDataHolder.getInstance().addData("DATA_CONFIG", configModel);
                            ScDataHolder.getInstance().addData("DATA_UTM", params);
                            ScDataHolder.getInstance().addData("DATA_FROM_JOB_APPLICATION", true);

                            startActivityForResult(intent, 10);

                        } else {

                            scSimpleCallback.result("");

                        }

                    }

                    @Override
                    public void scOnError(Throwable e) {

                        // A failed fetch does not block the user: the outcome dialog is shown as
                        // if no link-account step were needed.
                        progressDialog.dismiss();
                        scSimpleCallback.result("");

                    }
                }));

    }

    public void closeActivity() {
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Only fragments that are currently added are put into the bundle, because putFragment
        // requires the fragment to belong to the manager. The others are created fresh in
        // onCreate.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded())
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);

        if (dynamicScheduleFragment != null && dynamicScheduleFragment.isAdded())
            getSupportFragmentManager().putFragment(outState, DYNAMIC_SCHEDULE_FRAGMENT, dynamicScheduleFragment);

        if (dynamicTermsFragment != null && dynamicTermsFragment.isAdded())
            getSupportFragmentManager().putFragment(outState, DYNAMIC_TERMS_FRAGMENT, dynamicTermsFragment);

        // Saves the children answer so that a recreated form shows the children section in the
        // same state.
        outState.putBoolean(IS_BRING_CHILDREN, isBringChildren);

    }

}
