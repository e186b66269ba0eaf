/*
 * Collects an applicant's name, email and phone for a job application, hosts a dynamic form of the
 * job's extra fields, and keeps a list of children who come along with the applicant. The host
 * activity supplies the job, edit and login flags and any earlier application, and setUpData picks
 * which of these fills the form when the view is built. Text watchers update per-field validity
 * flags and remembered input as the user types, and the dynamic form turns the children section on
 * or off through onBringChildrenClick. isDataValid must run before isTabValid reports true, and
 * getData, getChildrenIds and the other getters read the current widgets and the children list
 * when the application is sent.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.GsonBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScJobApplyCalendarActivity;
import org.ralretor.volngo.dev.Activities.ScSingleSelectUsersListActivity;
import org.ralretor.volngo.dev.Events.ScCalendarApplicationEvent;
import org.ralretor.volngo.dev.Interfaces.ScOnBringChildrenInterface;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDynamicFormUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScApplyInfoTabFragment extends ScApplyBaseTabFragment implements ScOnBringChildrenInterface {

    /**
     * Request code for the children picker, matched in onActivityResult to take the chosen person
     * out of the result intent.
     */
    public static final int REQUEST_ADD_VOLUNTEER = 1;

    private ScJobApplyCalendarActivity parentActivity;
    TextView jobNameTextView;
    TextView ngoNameTextView;
    ScDynamicFormFragment dynamicFormFragment;
    private TextInputLayout lastNameTextInputLayout;
    private TextInputEditText lastNameEditText;
    private TextInputLayout firstNameTextInputLayout;
    private TextInputEditText firstNameEditText;
    private TextInputLayout emailTextInputLayout;
    private TextInputEditText emailEditText;
    private TextInputLayout phoneTextInputLayout;
    private TextInputEditText phoneEditText;
    private LinearLayout extraDetailsLinearLayout;
    private LinearLayout addChildrenLinearLayout;
    private Button addChildrenButton;
    private TableLayout childrenTableLayout;
    /**
     * Result of the last isDataValid run; stays false until that method has passed once.
     */
    private boolean isTabValid;
    private boolean lastNameIsValid = true;
    private boolean firstNameIsValid = true;
    private boolean emailIsValid = true;
    /**
     * Phone starts invalid, unlike the other flags, so the tab cannot pass until the phone watcher
     * has seen a valid number, either typed or set by prefilling.
     */
    private boolean phoneIsValid = false;
    /**
     * Whether the applicant brings children; set from the dynamic form callback or from a saved
     * answer, and read by toggleChildrenLayout.
     */
    private boolean isBringChildren;
    /**
     * Mirrors the rows added to childrenTableLayout, one entry per row in the same order; getData
     * and getChildrenIds read from it.
     */
    private ArrayList<ScUserModel> children = new ArrayList<>();

    // hold last inputs per session
    private String lastNameString;
    private String firstNameString;
    private String emailString;
    private String phoneString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be ScJobApplyCalendarActivity; its job, flags and
        // applications are read throughout the fragment.
        parentActivity = (ScJobApplyCalendarActivity) getActivity();
        dynamicFormFragment = new ScDynamicFormFragment();

        // Registered here and unregistered in onDestroy so the subscription spans the whole
        // fragment lifetime; registering the same subscriber twice would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScCalendarApplicationEvent event) {
        // Only the schedule-removal update is handled; every other event type passes through
        // unchanged.
        switch (event.getType()) {
            case "REMOVE_SCHEDULES_UPDATE_INFO": {
                // Refills the fields, extra form and children from the host's current earlier
                // application, on the main thread as the subscription requests.
                setUpPastApplicationData(parentActivity.pastApplication);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sc_apply_info_tab, container, false);

        jobNameTextView = rootView.findViewById(R.id.job_header_tv_job_name);
        ngoNameTextView = rootView.findViewById(R.id.job_header_tv_ngo_name);
        lastNameTextInputLayout = rootView.findViewById(R.id.widget_job_apply_til_last_name);
        lastNameEditText = rootView.findViewById(R.id.widget_job_apply_et_last_name);
        firstNameTextInputLayout = rootView.findViewById(R.id.widget_job_apply_til_first_name);
        firstNameEditText = rootView.findViewById(R.id.widget_job_apply_et_first_name);
        emailTextInputLayout = rootView.findViewById(R.id.widget_job_apply_til_email);
        emailEditText = rootView.findViewById(R.id.widget_job_apply_et_email);
        // Email and phone watchers are attached before setUpData so that prefilled values run
        // through validation and set their flags.
        handleEmailInput();
        phoneTextInputLayout = rootView.findViewById(R.id.widget_job_apply_til_phone);
        phoneEditText = rootView.findViewById(R.id.widget_job_apply_et_phone);
        handlePhoneInput();
        extraDetailsLinearLayout = rootView.findViewById(R.id.fragment_sc_apply_info_ll_extra);
        addChildrenLinearLayout = rootView.findViewById(R.id.fragment_sc_apply_info_ll_add_children);
        addChildrenButton = rootView.findViewById(R.id.fragment_sc_apply_info_btn_add_children);
        childrenTableLayout = rootView.findViewById(R.id.fragment_sc_apply_info_tl_children);

        setUpData();

        return rootView;
    }

    /**
     * Chooses the data source: edit mode reloads the application being edited; otherwise a
     * logged-in user with an earlier application gets that one, and a logged-in user without one
     * gets their profile values. When the user is not logged in and not editing, only the name
     * fields are enabled and wired.
     */
    private void setUpData() {
        jobNameTextView.setText(parentActivity.job.name);
        ngoNameTextView.setText(parentActivity.job.ngo.name);
        lastNameEditText.setEnabled(true);
        // The name watchers are added before any setText below, so prefilled names update the
        // validity flags and remembered strings.
        handleLastNameInput();
        firstNameEditText.setEnabled(true);
        handleFirstNameInput();

        if (!parentActivity.isEdit) {
            if (parentActivity.isLoggedIn) {
                if (parentActivity.pastApplication == null) {
                    lastNameEditText.setText(ScConstants.getLoggedInUser().last_name);

                    firstNameEditText.setText(ScConstants.getLoggedInUser().first_name);

                    // Uses the main email when present, else the other email; when both are empty
                    // the field stays blank and, since an empty email counts as valid, the
                    // applicant may leave it out.
                    if (!TextUtils.isEmpty(ScConstants.getLoggedInUser().email)) {
                        emailEditText.setText(ScConstants.getLoggedInUser().email);
                    } else if (!TextUtils.isEmpty(ScConstants.getLoggedInUser().other_email)) {
                        emailEditText.setText(ScConstants.getLoggedInUser().other_email);
                    }

                    if (!TextUtils.isEmpty(ScConstants.getLoggedInUser().phone)) {
                        phoneEditText.setText(ScConstants.getLoggedInUser().phone);
                    } else if (!TextUtils.isEmpty(ScConstants.getLoggedInUser().other_phone)) {
                        phoneEditText.setText(ScConstants.getLoggedInUser().other_phone);
                    }

                    // Expects DisplaySettings to have at least one entry, since get(0) throws on
                    // an empty list; the extra section is shown only when that entry lists any
                    // fields.
                    if (parentActivity.job.custom_settings.ApplicationSettings
                            .extraFields.DisplaySettings.get(0).fields
                            .size() > 0) {
                        extraDetailsLinearLayout.setVisibility(View.VISIBLE);
                        // Reuses the form fragment made in onCreate, so later isDataValid and
                        // getData calls read from this same instance.
                        dynamicFormFragment.setFormData(parentActivity.job.custom_settings
                                .ApplicationSettings.extraFields);
                        dynamicFormFragment.setOnBringChildrenListener(this);
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.fragment_sc_apply_info_fragment_container_extra,
                                        dynamicFormFragment)
                                .commit();

                    }

                    // isBringChildren has not been set from any saved answer on this path, so the
                    // children section stays hidden until the form reports a choice.
                    toggleChildrenLayout();
                    useLastInputDetailsInSameSession();
                } else {
                    setUpPastApplicationData(parentActivity.pastApplication);
                }
            }
        } else {
            setUpPastApplicationData(parentActivity.application);
        }
    }

    /**
     * Fills every widget from a saved application, rebuilds the extra form with its saved answers,
     * and appends the saved children as table rows before re-applying input remembered this
     * session.
     */
    private void setUpPastApplicationData(ScApplicationModel pastApplication) {
        lastNameEditText.setText(pastApplication.last_name);
        firstNameEditText.setText(pastApplication.first_name);
        emailEditText.setText(pastApplication.email);
        phoneEditText.setText(pastApplication.phone);
        if (parentActivity.job.custom_settings.ApplicationSettings
                .extraFields.DisplaySettings.get(0).fields
                .size() > 0) {
            extraDetailsLinearLayout.setVisibility(View.VISIBLE);
            // Drops the parental-consent field from the job's own display list when the logged-in
            // user needs consent; the list is shared through the host activity, so the removal
            // lasts for later rebuilds, and indexOf returning -1 when it is already gone is
            // skipped.
            if (ScUserUtils.needsParentalConsent(ScConstants.getLoggedInUser())) {
                int parentalConsentIndex = parentActivity.job.custom_settings.ApplicationSettings
                        .extraFields.DisplaySettings.get(0)
                        .fields.indexOf("parental_consent");
                if (parentalConsentIndex >= 0) {
                    parentActivity.job.custom_settings.ApplicationSettings
                            .extraFields.DisplaySettings.get(0)
                            .fields.remove(parentalConsentIndex);
                }
            }
            // A fresh form fragment replaces the earlier one, so dynamicFormFragment always points
            // at the form that is actually shown.
            dynamicFormFragment = new ScDynamicFormFragment();
            dynamicFormFragment.setFormData(parentActivity.job.custom_settings
                    .ApplicationSettings.extraFields);
            dynamicFormFragment.setApplicationData(pastApplication.extra_detail);
            dynamicFormFragment.setOnBringChildrenListener(this);
            // The form reports only a choice the user makes, so the saved answer sets the flag.
            Object bringChildren = pastApplication.extra_detail == null ? null
                    : pastApplication.extra_detail.get(ScDynamicFormUtils.CHILD_VOLUNTEER_WORK_FIELD_TITLE);
            // Only a string answer equal to "y" in any case turns children on; "Y" gives true,
            // while "n", a missing key or a non-string value gives false.
            isBringChildren = bringChildren instanceof String && ((String) bringChildren).equalsIgnoreCase("y");
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fragment_sc_apply_info_fragment_container_extra,
                            dynamicFormFragment)
                    .commit();

        }

        // Each saved child is appended both to the list and as a table row, so the two stay in
        // step for removal and for getData.
        if (pastApplication.children != null && pastApplication.children.size() > 0) {
            for (ScUserModel child :
                    pastApplication.children) {
                childrenTableLayout.setVisibility(View.VISIBLE);
                children.add(child);
                TableRow childTableRow = getChildrenTableRowWithData(child);
                childrenTableLayout.addView(childTableRow);
            }
        }

        toggleChildrenLayout();
        useLastInputDetailsInSameSession();
    }

    /**
     * Writes back each remembered value that is not empty; because setText fires the watchers, the
     * validity flags are re-evaluated for each value restored.
     */
    private void useLastInputDetailsInSameSession() {
        if (!TextUtils.isEmpty(lastNameString)) {
            lastNameEditText.setText(lastNameString);
        }
        if (!TextUtils.isEmpty(firstNameString)) {
            firstNameEditText.setText(firstNameString);
        }
        if (!TextUtils.isEmpty(emailString)) {
            emailEditText.setText(emailString);
        }
        if (!TextUtils.isEmpty(phoneString)) {
            phoneEditText.setText(phoneString);
        }
    }

    /**
     * Shows the add-children controls only when the job allows at least one child and the
     * applicant chose to bring children; otherwise it hides them, detaches the click handler and
     * discards every child already added.
     */
    private void toggleChildrenLayout() {
        if (parentActivity.job.max_children > 0 && isBringChildren) {
            addChildrenLinearLayout.setVisibility(View.VISIBLE);
            addChildrenButton.setOnClickListener(v -> {
                // Enforces the job's limit at click time: with max_children 2 and two children
                // listed, a dialog appears instead of the picker.
                if (children != null && children.size() >= parentActivity.job.max_children) {
                    ScPromptUtils.showSimpleOkDialog(getContext(),
                            getString(R.string.APPLICANT_CHILDREN),
                            getString(R.string.MAX_CHILDREN_REACHED),
                            (dialog1, which) -> {
                            });
                } else {
                    Intent iAddVolunteer = new Intent(getContext(), ScSingleSelectUsersListActivity.class);
                    startActivityForResult(iAddVolunteer, REQUEST_ADD_VOLUNTEER);
                }
            });
        } else {
            addChildrenLinearLayout.setVisibility(View.GONE);
            addChildrenButton.setOnClickListener(null);
            if (children != null && children.size() > 0) {
                // Removes one view per tracked child starting at index 2, so the table's first two
                // views stay and only the appended child rows go.
                childrenTableLayout.removeViews(2, children.size());
                children.clear();
            }
            childrenTableLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBringChildrenClick(boolean clicked) {
        // Called by the dynamic form when its bring-children answer changes; the layout is
        // refreshed right away, so switching to no clears the list.
        isBringChildren = clicked;
        toggleChildrenLayout();
    }

    private void handleLastNameInput() {
        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remembers the raw text for this session; an empty name sets the error and blocks
                // isDataValid.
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
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void handleFirstNameInput() {
        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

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
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void handleEmailInput() {
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailString = s.toString();
                // An empty email counts as valid; only a non-empty value that fails the platform
                // email pattern is rejected.
                if (s.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
                    emailTextInputLayout.setError(getString(R.string.ERROR_MISSING_EMAIL));
                    emailIsValid = false;
                } else {
                    emailTextInputLayout.setError(null);
                    emailIsValid = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void handlePhoneInput() {
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneString = s.toString();
                // The number must be exactly eight characters: "91234567" passes, while "9123
                // 4567" is nine characters and fails, as does any blank field.
                if (s.length() <= 0) {
                    phoneTextInputLayout.setError(getString(R.string.ERROR_MISSING_PHONE));
                    phoneIsValid = false;
                } else {
                    if (s.length() == 8) {
                        phoneTextInputLayout.setError(null);
                        phoneIsValid = true;
                    } else {
                        phoneTextInputLayout.setError(getString(R.string.ERROR_INVALID_MOBILE_PHONE_NUMBER));
                        phoneIsValid = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored; the picked person arrives as JSON
        // under the ADDED_PERSON extra and is parsed with Gson.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_ADD_VOLUNTEER) {
                ScUserModel selectedUser = new GsonBuilder().create()
                        .fromJson(data.getStringExtra("ADDED_PERSON"), ScUserModel.class);
                // The table is shown before the duplicate check, so it becomes visible even when
                // the pick is rejected as a repeat.
                childrenTableLayout.setVisibility(View.VISIBLE);
                boolean isDuplicate = false;
                for (int i = 0; i < children.size(); i++) {
                    ScUserModel user = children.get(i);
                    // Duplicates are detected by id, so picking the same person again adds neither
                    // a list entry nor a row.
                    if (user.id == selectedUser.id) {
                        isDuplicate = true;
                        break;
                    }
                }
                if (!isDuplicate) {
                    children.add(selectedUser);
                    TableRow childTableRow = getChildrenTableRowWithData(selectedUser);
                    childrenTableLayout.addView(childTableRow);
                }
            }
        }
    }

    private TableRow getChildrenTableRowWithData(ScUserModel user) {
        // Inflated without a parent; the row is attached later by the caller's addView.
        TableRow childTableRow = (TableRow) View.inflate(getContext(),
                R.layout.table_row_sc_custom_user_list_item,
                null);

        ImageView userIconImageView = childTableRow.findViewById(R.id.custom_user_iv_avatar);
        TextView userNameTextView = childTableRow.findViewById(R.id.custom_user_tv_name);
        ImageView deleteButton = childTableRow.findViewById(R.id.custom_user_iv_delete);

        ScMediaManager.setAvatar(userIconImageView, user);
        userNameTextView.setText(ScStringManager.getUserFullName(user.first_name, user.last_name));
        // The listener keeps this user and this row, so deleting removes exactly the pair that was
        // added together.
        deleteButton.setOnClickListener(v -> {
            removeChild(user, childTableRow);
        });

        return childTableRow;
    }

    private void removeChild(ScUserModel user, View child) {
        // Removes by the same instance that was added to the list, then drops its row, and hides
        // the table once no child is left.
        children.remove(user);
        childrenTableLayout.removeView(child);
        if (children == null || children.size() <= 0) {
            childrenTableLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isTabValid() {
        // Returns the cached outcome of isDataValid rather than checking the fields again.
        return isTabValid;
    }

    @Override
    public boolean isDataValid() {
        boolean isValid = false;

        // Checks the fields in a fixed order and flags and focuses only the first one that fails;
        // the extra form is checked only when all four pass.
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
            // Any phone failure shows the missing-phone message here, whether the field is blank
            // or has the wrong length.
            phoneTextInputLayout.setError(getString(R.string.ERROR_MISSING_PHONE));
            phoneEditText.requestFocus();
        } else {
            if (dynamicFormFragment.selectedExtrasAreValid()) {
                isValid = true;
            }
        }

        isTabValid = isValid;
        return isValid;
    }

    @Override
    public LinkedHashMap<String, LinkedHashMap<String, String>> getData() {
        // Builds ordered sections keyed by localized headings: personal info always, then extra
        // info and children only when they hold entries.
        LinkedHashMap<String, LinkedHashMap<String, String>> data = new LinkedHashMap<>();
        LinkedHashMap<String, String> info = new LinkedHashMap<>();
        info.put(getString(R.string.COMMON_SURNAME), lastNameEditText.getText().toString());
        info.put(getString(R.string.COMMON_GIVEN_NAME), firstNameEditText.getText().toString());
        // Email and phone are included only while their flags are valid; an empty email still
        // counts as valid and is added as an empty value.
        if (emailIsValid) {
            info.put(getString(R.string.COMMON_EMAIL), emailEditText.getText().toString());
        }
        if (phoneIsValid) {
            info.put(getString(R.string.COMMON_CONTACT_NO), phoneEditText.getText().toString());
        }

        HashMap<String, Object> extraInfoMap = dynamicFormFragment.getExtraDetailData();
        LinkedHashMap<String, String> extraInfo = new LinkedHashMap<>();
        if (extraInfoMap != null) {
            // Turns the form's raw answers into title and value pairs using the job's field
            // definitions.
            extraInfo.putAll(ScDataManager.getFieldTitleAndValue(extraInfoMap, parentActivity.job.custom_settings.ApplicationSettings
                    .extraFields.Fields));
        }

        data.put(getString(R.string.PERSONAL_INFO), info);
        if (extraInfo.size() > 0) {
            data.put(getString(R.string.PROVIDE_ADDITIONAL_INFO), extraInfo);
        }
        // Keyed by each child's detail text with the full name as value, so two children with
        // identical details, including both empty, share one entry and the later name is kept.
        LinkedHashMap<String, String> childrenMap = new LinkedHashMap<>();
        for (int i = 0; i < children.size(); i++) {
            ScUserModel user = children.get(i);
            String name = ScStringManager.getUserFullName(user.first_name, user.last_name);
            String details = "";
            if (!TextUtils.isEmpty(user.other_email)) {
                details += getString(R.string.COMMON_EMAIL) + ": " + user.other_email;
            }

            if (!TextUtils.isEmpty(user.other_phone)) {
                if (!TextUtils.isEmpty(details)) {
                    details += "\n";
                }
                details += getString(R.string.COMMON_CONTACT_NO) + ": " + user.other_phone;
            }

            if (!TextUtils.isEmpty(user.gender)) {
                if (!TextUtils.isEmpty(details)) {
                    details += "\n";
                }
                details += getString(R.string.COMMON_GENDER) + ": " + user.gender;
            }

            // A child's age sits in its extra details under the logged-in user's id as a string,
            // then under "age"; each level must be present for the age line to be added.
            if (user.extra_detail != null
					&& user.extra_detail.get(Integer.toString(ScConstants.getLoggedInUser().user_id)) != null
					&& user.extra_detail.get(Integer.toString(ScConstants.getLoggedInUser().user_id)).get("age") != null) {
                if (!TextUtils.isEmpty(details)) {
					details += "\n";
                }

                Object ageObj = user.extra_detail.get(Integer.toString(ScConstants.getLoggedInUser().user_id)).get("age");
                String age = "";
                // Integers print as is, doubles are rounded to whole numbers (7.6 gives "8"),
                // strings pass through, and any other type leaves the age text empty.
                if (ageObj instanceof Integer) {
					age = Integer.toString((Integer) ageObj);
				} else if (ageObj instanceof Double) {
					DecimalFormat noDecimal = new DecimalFormat("#");
					noDecimal.setDecimalSeparatorAlwaysShown(false);
					age = noDecimal.format((Double) ageObj);
				} else if (ageObj instanceof String) {
					age = (String) ageObj;
				}

				details += getString(R.string.DETAILS_AGE) + ": " + age;
            }

            childrenMap.put(details, name);
        }
        if (childrenMap.size() > 0) {
            data.put(getString(R.string.APPLICANT_CHILDREN), childrenMap);
        }

        return data;
    }

    /**
     * Returns the raw field text whether or not it passed validation.
     */
    public String getPhoneData() {
        return phoneEditText.getText().toString();
    }

    public String getEmailData() {
        return emailEditText.getText().toString();
    }

    public HashMap<String, Object> getExtraDetailData() {
        return dynamicFormFragment.getExtraDetailData();
    }

    /**
     * Returns ids in the order children were added, one for each entry in the list.
     */
    public ArrayList<Integer> getChildrenIds() {
        ArrayList<Integer> childrenIds = new ArrayList<>();
        for (int i = 0; i < children.size(); i++) {
            ScUserModel user = children.get(i);
            childrenIds.add(user.id);
        }

        return childrenIds;
    }
}
