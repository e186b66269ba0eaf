/*
 * Screen for entering, confirming or deleting one block of volunteer hours on a hire, with an
 * optional extra-details form. onCreate restores the hire, check-in and user from saved state or
 * from the launching intent, where they arrive as JSON strings. It also reads a mode status
 * through a tagged data fragment. setUpData then fills the header and fetches the job's timesheet
 * logbook settings, which decide whether the dynamic form appears. Start and end are each picked
 * in two steps, date then time, and the picked date passes between the steps through fields and
 * the dialog tag. Saving confirms hours for the passed user or adds a new timesheet log, and
 * success or deletion ends the screen through closeActivity.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.davidmoten.rx2.RetryWhen;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScHireEditActivity extends ScBaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private Context context;
    private AlertDialog progressDialog;
    private ScDataFragment dataFragment;
    /**
     * Mode string kept in the data fragment across recreation; only "DELETE_ONLY" and
     * "OPEN_HIRE_DETAIL" change behaviour.
     */
    private String status;

    private ScHireModel hire;
    private ScCheckinModel checkin;
    private ScUserModel user;
    /**
     * Absent and no-show are kept mutually exclusive by their click handlers and are sent only
     * when hours are confirmed for a user.
     */
    private boolean isAbsent;
    private boolean isNoShow;
    /**
     * Start and end of the block being edited. Both start from the check-in when one is passed and
     * are replaced as the pickers report new values.
     */
    private DateTime startCheckin;
    private DateTime endCheckin;
    /**
     * Date chosen in onDateSet, held until onTimeSet combines it with the chosen time.
     * newMonthOfYear is 1-based, as DateTime expects.
     */
    private int newYear;
    private int newMonthOfYear;
    private int newDayOfMonth;

    /**
     * True only when a check-in arrived without a user. In that case the delete row is shown and
     * saving does not send a request.
     */
    private boolean isEdit;
    private boolean isDeleteOnly;
    private boolean isOpenHireDetail;
    /**
     * isLogBook is set once the logbook settings carry at least one field. isLogBookChecked is set
     * when that request ends either way, and saving waits for it.
     */
    private boolean isLogBook;
    private boolean isLogBookChecked;

    @BindView(R.id.activity_sc_hire_edit_toolbar)
    Toolbar hireEditToolbar;
    @BindView(R.id.activity_sc_hire_edit_ll_delete)
    LinearLayout deleteLinearLayout;
    @BindView(R.id.activity_sc_hire_edit_tv_start)
    TextView startTextView;
    @BindView(R.id.activity_sc_hire_edit_tv_end)
    TextView endTextView;
    @BindView(R.id.activity_sc_hire_edit_tv_hours)
    TextView hoursTextView;
    @BindView(R.id.job_header_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.job_header_tv_ngo_name)
    TextView ngoNameTextView;
    @BindView(R.id.volunteer_item)
    LinearLayout volunteerLinearLayout;
    @BindView(R.id.volunteer_avatar)
    RoundedImageView volunteerAvatarImageView;
    @BindView(R.id.volunteer_name)
    TextView volunteerNameTextView;
    @BindView(R.id.volunteer_id)
    TextView volunteerIdTextView;
    @BindView(R.id.activity_sc_hire_edit_cb_absent)
    CheckBox absentCheckBox;
    @BindView(R.id.activity_sc_hire_edit_cb_no_show)
    CheckBox noShowCheckBox;
    @BindView(R.id.activity_sc_hire_edit_ll_extra_details)
    LinearLayout extraDetailsLinearLayout;

    private final String SC_HIRE = "SC_HIRE";
    private final String SC_CHECKIN = "SC_CHECKIN";
    /**
     * Raw JSON as received, re-saved unchanged in onSaveInstanceState so a recreated activity
     * parses the same data again.
     */
    private String hireString;
    private String checkinString;
    private final String SC_USER = "SC_USER";
    private String userString;
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";
    /**
     * Form for the logbook extras. It is restored from saved state when it was added before, so
     * its entered values survive recreation.
     */
    ScDynamicFormFragment dynamicFormFragment;

    /**
     * Field initializers do not touch isEdit, so it is false here and only onCreate can set it to
     * true.
     */
    public ScHireEditActivity() {
        isEdit = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_hire_edit);
        ButterKnife.bind(this);
        context = this;

        rootView = findViewById(R.id.activity_sc_hire_edit_root);
        progressDialog = ScPromptUtils.getProgressDialog(context);

        // Restores the form fragment instance before a new one would be created; without this a
        // rotation would lose the extras typed so far.
        if (savedInstanceState != null) {
            dynamicFormFragment = (ScDynamicFormFragment) getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }
        if (dynamicFormFragment == null) {
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        FragmentManager fm = getSupportFragmentManager();
        // A fragment with this tag already exists after recreation, so the status is read back
        // from it rather than from the shared ScDataHolder, whose value may have moved on by then.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // First creation only: the status is taken from the ScDataHolder singleton and stored
            // on the new fragment so later recreations see the same mode.
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            status = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedStatus(status);
        }
        else {
            status = dataFragment.getSavedStatus();
        }

        // A null or unrecognised status leaves both flags false, giving the normal add or confirm
        // mode.
        if (status != null) {
            switch (status) {
                case "DELETE_ONLY":
                    isDeleteOnly = true;
                    break;
                case "OPEN_HIRE_DETAIL":
                    isOpenHireDetail = true;
                    break;
            }
        }

        // Saved state takes priority over the intent, and the two sources use the same keys.
        if (savedInstanceState != null) {
            hireString = savedInstanceState.getString(SC_HIRE);
            checkinString = savedInstanceState.getString(SC_CHECKIN);
            userString = savedInstanceState.getString(SC_USER);
        }
        else {
            hireString = getIntent().getStringExtra(SC_HIRE);
            checkinString = getIntent().getStringExtra(SC_CHECKIN);
            userString = getIntent().getStringExtra(SC_USER);
        }

        Gson gson = new GsonBuilder().create();

        // Empty or missing strings leave the model null. setUpData reads hire fields without a
        // check, so a hire is required for this screen.
        if (hireString != null && hireString.length() > 0) {
            hire = gson.fromJson(hireString, ScHireModel.class);
        }
        if (checkinString != null && checkinString.length() > 0) {
            checkin = gson.fromJson(checkinString, ScCheckinModel.class);
            // Check-in times come as "yyyy-MM-dd HH:mm:ss" strings and become the initial start
            // and end.
            startCheckin = ScDateTimeManager.parseStringToDateTimeUsingPattern(checkin.check_in_datetime, "yyyy-MM-dd HH:mm:ss");
            endCheckin = ScDateTimeManager.parseStringToDateTimeUsingPattern(checkin.check_out_datetime, "yyyy-MM-dd HH:mm:ss");
            // A check-in with no user means an existing entry of the current user is being viewed
            // or deleted rather than confirmed for someone else.
            if (userString == null) {
                isEdit = true;
            }
        }
        if (userString != null && userString.length() > 0) {
            user = gson.fromJson(userString, ScUserModel.class);
        }

        hireEditToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        // In delete-only mode the title changes, and the save item and the date pickers are turned
        // off elsewhere.
        if (!isDeleteOnly) {
            setTitle(getString(R.string.ADD_HOUR_VIEW_TITLE));
        }
        else {
            setTitle(getString(R.string.VIEW_DETAIL));
        }
        setSupportActionBar(hireEditToolbar);

        setUpData();
    }

    /**
     * Fills the views from the parsed models and then asks the server whether the job uses a
     * logbook; the reply may arrive later and adds the extras form.
     */
    private void setUpData() {
        jobNameTextView.setText(hire.job_name);
        // Header subtitle falls back from NGO name, to the check-in's expected time range, to
        // hidden.
        if (hire.ngo_name != null) {
            ngoNameTextView.setText(hire.ngo_name);
        }
        else if (checkin != null) {
            String timeRange = getString(R.string.EXPECTED_TIME) + ": " +
                    ScDateTimeManager.toTimeRange(context, checkin.check_in_datetime, checkin.check_out_datetime);
            ngoNameTextView.setText(timeRange);
        }
        else {
            ngoNameTextView.setVisibility(View.GONE);
        }

        if (checkin != null && isEdit) {
            deleteLinearLayout.setVisibility(View.VISIBLE);
        }

        if (user != null) {
            volunteerLinearLayout.setVisibility(View.VISIBLE);
            // Uses full_name when present, otherwise joins first and last name. Its first
            // character is passed as the avatar's text when there is no picture.
            String fullName = (user.full_name != null)
                    ? user.full_name
                    : ScStringManager.getUserFullName(user.first_name, user.last_name);
            ScMediaManager.setRoundedAvatarList(context, volunteerAvatarImageView, user.profile_pic_uri,
                    fullName.substring(0, 1));
            volunteerNameTextView.setText(fullName);
            volunteerIdTextView.setText(ScStringManager.getUserId(user.id));
        }

        if (startCheckin != null && endCheckin != null) {
            String startString = ScDateTimeManager.getDate(context, startCheckin) + " " + ScDateTimeManager.getTime(context, startCheckin);
            startTextView.setText(startString);
            String endString = ScDateTimeManager.getDate(context, endCheckin) + " " + ScDateTimeManager.getTime(context, endCheckin);
            endTextView.setText(endString);

            // Whole minutes between start and end. For example, 09:00 to 17:30 gives 510, which
            // the manager formats as hours and minutes.
            int totalMins = Minutes.minutesBetween(startCheckin, endCheckin).getMinutes();
            String hoursMinutes = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, totalMins);
            hoursTextView.setText(hoursMinutes);
        }

        // Prefers job_id and falls back to the nested job's id only when job_id is zero or
        // negative and a job object exists. For example, job_id 0 with job.id 42 gives 42, while
        // job_id 7 gives 7.
        Integer jobId = (hire.job != null && hire.job_id <= 0)
                ? hire.job.id
                : hire.job_id;

        // Fetches the logbook settings with exponential backoff retries. NOTHING as the feedback
        // type keeps failures quiet, since the form is optional.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class)
                .scJobsGetTimesheetLogbook(jobId, hire.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen
                        .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build()
                )
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel scResponse) {
                        // Set on success and on error alike, so doSave is unblocked however the
                        // request ends.
                        isLogBookChecked = true;
                        // The form is shown only when the settings hold extra fields and the first
                        // display setting has at least one field.
                        if (scResponse.TimesheetSettings != null &&
                                scResponse.TimesheetSettings.extraFields != null &&
                                scResponse.TimesheetSettings.extraFields.DisplaySettings.get(0).fields.size() > 0
                        ) {
                            isLogBook = true;
                            extraDetailsLinearLayout.setVisibility(View.VISIBLE);
                            dynamicFormFragment.setFormData(scResponse.TimesheetSettings.extraFields);
                            // Prefills the form from the check-in's saved items first, otherwise
                            // from a copy of the hire's items.
                            if (checkin != null && checkin.logbook_items != null) {
                                dynamicFormFragment.setApplicationData(checkin.logbook_items);
                            }
                            else if (hire != null && hire.logbook_items != null) {
                                dynamicFormFragment.setApplicationData(new LinkedHashMap<>(hire.logbook_items));
                            }
                            // State-loss commit because this callback can run after the activity
                            // has saved its state, where a normal commit would throw.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.activity_sc_hire_edit_fragment_container_extra_details, dynamicFormFragment)
                                    .commitAllowingStateLoss();
                        }
                    }
                    @Override
                    public void scOnError(Throwable e) {
                        isLogBookChecked = true;
                    }
                }));
    }

    /**
     * Click handler for both date rows. The view's tag, "START" or "END", is passed on as the
     * dialog tag so the later callbacks know which value they set.
     */
    public void datePickerOnClick(View view) {
        if (!isDeleteOnly) {
            int year, month, day;
            if (view.getTag().toString().equalsIgnoreCase("START") && startCheckin != null) {
                year = startCheckin.getYear();
                // Joda months run 1 to 12 but the picker, like Calendar, counts from 0. March is 3
                // in DateTime and 2 here.
                month = startCheckin.getMonthOfYear() - 1;
                day = startCheckin.getDayOfMonth();
            }
            else if (view.getTag().toString().equalsIgnoreCase("END") && endCheckin != null) {
                year = endCheckin.getYear();
                month = endCheckin.getMonthOfYear() - 1;
                day = endCheckin.getDayOfMonth();
            }
            else {
                // With no value yet the picker opens on today.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            DatePickerDialog dpd = DatePickerDialog.newInstance(this, year, month, day);
            dpd.show(getFragmentManager(), view.getTag().toString());
        }
    }

    /**
     * Deletes the check-in for the passed user, or for the hire's own user when none was passed.
     * The entry is keyed by job id, the check-in's start_date_key and the hire source.
     */
    public void deleteCheckinOnClick(View view) {
        progressDialog.show();
        ScCheckinsRequestModel checkinsRequestModel = new ScCheckinsRequestModel();
        if (user != null) {
            checkinsRequestModel.deleteModel(user.id);
        }
        else {
            checkinsRequestModel.deleteModel(hire.user_id);
        }
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                .scCheckinsDelete((hire.job != null && hire.job_id <= 0) ? hire.job.id : hire.job_id,
                        checkin.start_date_key, hire.source, checkinsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel scResponse) {
                        progressDialog.dismiss();
                        // Ends with RESULT_CANCELED, so closeActivity does not set a result or
                        // open the hire detail after a delete.
                        closeActivity(RESULT_CANCELED);
                    }
                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Ticking absent first clears no-show through its handler. noShowOnClick only calls back here
     * while absent is set, and that is never the case at this point, so the calls cannot loop.
     */
    public void absentOnClick(View view) {
        if (isNoShow) {
            noShowOnClick(view);
        }
        isAbsent = !isAbsent;
        absentCheckBox.setChecked(isAbsent);
    }

    /**
     * Mirror of absentOnClick: turning on no-show clears absent first.
     */
    public void noShowOnClick(View view) {
        if (isAbsent) {
            absentOnClick(view);
        }
        isNoShow = !isNoShow;
        noShowCheckBox.setChecked(isNoShow);
    }

    /**
     * Runs from the save menu item. It checks the times and the extras form, then sends one of two
     * requests depending on whether a user was passed.
     */
    private void doSave() {
        // Save is refused while either time is unset, the end is before the start, or the logbook
        // request has not ended; all three show the same message. Equal start and end are allowed.
        if ((endCheckin == null || startCheckin == null) ||
                !(endCheckin.isEqual(startCheckin) || endCheckin.isAfter(startCheckin)) ||
                !isLogBookChecked) {
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.END_DATE_BEFORE_FIRST), null);
            return;
        }

        // The form validates itself; returning false stops the save before any progress dialog
        // appears.
        if (isLogBook) {
            if (!dynamicFormFragment.selectedExtrasAreValid()) {
                return;
            }
        }

        progressDialog.show();

        // Times are sent in the same "yyyy-MM-dd HH:mm:ss" pattern they were parsed from.
        if (hire != null) {
            String checkinStartString = ScDateTimeManager.parseDateTimeToStringUsingPattern(startCheckin, "yyyy-MM-dd HH:mm:ss");
            String checkinEndString = ScDateTimeManager.parseDateTimeToStringUsingPattern(endCheckin, "yyyy-MM-dd HH:mm:ss");

            if (isEdit) {
                progressDialog.dismiss();
            }
            else if (user != null) {
                // confirm hours
                ScCheckinsRequestModel checkinsRequestModel = new ScCheckinsRequestModel();
                checkinsRequestModel.confirmModelNgo(
                        new ArrayList<>(Collections.singletonList(user.id)),
                        checkinStartString,
                        checkinEndString,
                        isAbsent,
                        isNoShow
                );
                if (isLogBook) {
                    checkinsRequestModel.addLogbookItems(dynamicFormFragment.getExtraDetailData());
                }

                compositeDisposable.add(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsConfirm((hire.job != null && hire.job_id <= 0) ? hire.job.id : hire.job_id,
                                checkin.start_date_key, hire.source, checkinsRequestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScGenericResponseModel scResponse) {
                                progressDialog.dismiss();
                                closeActivity(RESULT_OK);
                            }
                            @Override
                            public void scOnError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            }
            else {
                // add new checkin
                ScCheckinsRequestModel checkinsRequestModel = new ScCheckinsRequestModel();
                checkinsRequestModel.addModel(
                        checkinStartString,
                        checkinEndString
                );
                if (isLogBook) {
                    checkinsRequestModel.addLogbookItems(dynamicFormFragment.getExtraDetailData());
                }

                compositeDisposable.add(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsAddTimesheetLog(hire.id, hire.source, checkinsRequestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScGenericResponseModel scResponse) {
                                progressDialog.dismiss();
                                closeActivity(RESULT_OK);
                            }
                            @Override
                            public void scOnError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the status back so a recreated activity that finds this fragment by tag gets the
        // same mode.
        dataFragment.setSavedStatus(status);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No save item in delete-only mode, so doSave cannot be reached there.
        if (!isDeleteOnly) {
            getMenuInflater().inflate(R.menu.menu_sc_save, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar navigation icon is the clear icon set in onCreate, so pressing it discards
        // changes.
        if (item.getItemId() == android.R.id.home) {
            closeActivity(RESULT_CANCELED);
        }
        else if (item.getItemId() == R.id.menu_sc_save_btn) {
            doSave();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On RESULT_OK it sets the result and, in hire-detail mode, hands the hire to ScDataHolder and
     * starts the detail screen. Any other code just finishes, leaving the default cancelled
     * result.
     */
    public void closeActivity(int resultCode) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);

            if (isOpenHireDetail) {
                Intent intent = new Intent(context, ScHireDetailActivity.class);
                ScDataHolder.getInstance().setHolderHire(hire);
                startActivity(intent);
            }
        }

        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each string is saved only when it parsed into a model, so an empty string is not carried
        // over.
        if (hire != null) {
            outState.putString(SC_HIRE, hireString);
        }
        if (checkin != null) {
            outState.putString(SC_CHECKIN, checkinString);
        }
        if (user != null) {
            outState.putString(SC_USER, userString);
        }
        // The form fragment is only saved once it has been added, which happens after a logbook
        // reply with fields.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        newYear = year;
        newMonthOfYear = monthOfYear + 1; // DateTime month starts at 1
        newDayOfMonth = dayOfMonth;

        int hours, mins;
        if (view.getTag().equalsIgnoreCase("START") && startCheckin != null) {
            hours = startCheckin.getHourOfDay();
            mins = startCheckin.getMinuteOfHour();
        }
        else if (view.getTag().equalsIgnoreCase("END") && endCheckin != null) {
            hours = endCheckin.getHourOfDay();
            mins = endCheckin.getMinuteOfHour();
        }
        else {
            final Calendar c = Calendar.getInstance();
            hours = c.get(Calendar.HOUR_OF_DAY);
            mins = c.get(Calendar.MINUTE);
        }

        TimePickerDialog dpd = TimePickerDialog.newInstance(
                this,
                hours,
                mins,
                false
        );
        dpd.show(getFragmentManager(), view.getTag());
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Builds the value from the date stored in onDateSet and the picked time, so this must
        // follow onDateSet. Seconds are dropped.
        if (view.getTag().equalsIgnoreCase("START")) {
            startCheckin = new DateTime(newYear, newMonthOfYear, newDayOfMonth, hourOfDay, minute);
            String startString = ScDateTimeManager.getDate(context, startCheckin) + " " +
                    ScDateTimeManager.getTime(context, startCheckin);
            startTextView.setText(startString);
            // If the new start passes the end, the end moves to the start's date and keeps its own
            // time. For example, with end on day 5 at 17:00 and start set to day 6 at 09:00, end
            // becomes day 6 at 17:00.
            if (endCheckin != null && endCheckin.isBefore(startCheckin)) {
                // endCheckin needs updating to startCheckin's date
                endCheckin = new DateTime(startCheckin.getYear(), startCheckin.getMonthOfYear(),
                    startCheckin.getDayOfMonth(), endCheckin.getHourOfDay(), endCheckin.getMinuteOfHour());
                String endString = ScDateTimeManager.getDate(context, endCheckin) + " " +
                        ScDateTimeManager.getTime(context, endCheckin);
                endTextView.setText(endString);
            }
            else if (endCheckin == null) {
                // When no end exists yet, it takes the same value as the start, giving zero
                // minutes.
                endCheckin = startCheckin;
                String endString = ScDateTimeManager.getDate(context, endCheckin) + " " +
                        ScDateTimeManager.getTime(context, endCheckin);
                endTextView.setText(endString);
            }
        }
        else {
            endCheckin = new DateTime(newYear, newMonthOfYear, newDayOfMonth, hourOfDay, minute);
            String endString = ScDateTimeManager.getDate(context, endCheckin) + " " +
                    ScDateTimeManager.getTime(context, endCheckin);
            endTextView.setText(endString);
            // Mirror case: an end set before the start pulls the start onto the end's date,
            // keeping the start's time.
            if (startCheckin != null && startCheckin.isAfter(endCheckin)) {
                // startCheckin needs updating to endCheckin's date
                startCheckin = new DateTime(endCheckin.getYear(), endCheckin.getMonthOfYear(),
                        endCheckin.getDayOfMonth(), startCheckin.getHourOfDay(), startCheckin.getMinuteOfHour());
                String startString = ScDateTimeManager.getDate(context, startCheckin) + " " +
                        ScDateTimeManager.getTime(context, startCheckin);
                startTextView.setText(startString);
            }
            else if (startCheckin == null) {
                startCheckin = endCheckin;
                String startString = ScDateTimeManager.getDate(context, startCheckin) + " " +
                        ScDateTimeManager.getTime(context, startCheckin);
                startTextView.setText(startString);
            }
        }

        // Recomputes the shown duration after each change, the same way as setUpData.
        if (startCheckin != null && endCheckin != null) {
            int totalMins = Minutes.minutesBetween(startCheckin, endCheckin).getMinutes();
            String hoursMinutes = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, totalMins);
            hoursTextView.setText(hoursMinutes);
        }
    }
}
