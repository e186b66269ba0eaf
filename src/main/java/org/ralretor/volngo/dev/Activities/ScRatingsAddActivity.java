/*
 * Lets the user review and confirm check-in records for one or more selected people on a single
 * job, optionally rating them and filling in extra logbook fields. On first launch the records and
 * a status string come from the ScDataHolder singleton and are copied into a retained
 * ScDataFragment, and on recreation they are read back from that fragment. setUpData shows the
 * start, end and duration, then sends two independent requests: one loads the rating template into
 * ScRatingsAddFragment, the other loads logbook fields into ScDynamicFormFragment. Editing a time
 * opens a date picker first and then a time picker, with the chosen date held in fields between
 * the two callbacks. doSave needs the logbook request to have finished and then posts the ratings
 * and the check-in confirmation.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.davidmoten.rx2.RetryWhen;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Fragments.ScRatingsAddFragment;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScRatingsRequestModel;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * Activity for adding user ratings and check in details.
 */
public class ScRatingsAddActivity extends ScBaseActivity
        implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Holds the activity itself, set in onCreate and passed to the date helpers, dialogs and
     * request observers.
     */
    Context context;

    /**
     * Loading indicator shown until the rating template request returns; both scOnSuccess and
     * scOnError hide it and reveal the scroll view.
     */
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;

    //Fragments
    ScRatingsAddFragment ratingsAddFragment;
    /**
     * Holds the logbook extra-field form; it is restored from the saved-state bundle when it was
     * attached before recreation, otherwise created fresh.
     */
    ScDynamicFormFragment dynamicFormFragment;
    /**
     * Retained holder found by tag; it carries selectedUsers and status across recreation and is
     * refreshed in onDestroy.
     */
    private ScDataFragment dataFragment;

    //Toolbar
    @BindView(R.id.activity_sc_ratings_add_toolbar) Toolbar ratingsAddToolbar;
    /**
     * Filled with the first record's job name, but only when status is CHECKIN.
     */
    @BindView(R.id.job_header_tv_job_name) TextView jobNameTextView;
    /**
     * Always hidden by setUpData.
     */
    @BindView(R.id.job_header_tv_ngo_name) TextView ngoNameTextView;

    //Scroll view
    @BindView(R.id.activity_sc_ratings_add_nsv) NestedScrollView scrollView;

    //Sections
    @BindView(R.id.activity_sc_ratings_add_fragment_container) FrameLayout ratingsFrameLayout;
    /**
     * Made visible only when the logbook response has at least one field in its first display
     * setting.
     */
    @BindView(R.id.activity_sc_ratings_add_ll_extra_details)
    LinearLayout extraDetailsLinearLayout;

    //Start and end time
    @BindView(R.id.activity_sc_ratings_add_tv_start) TextView startTextView;
    @BindView(R.id.activity_sc_ratings_add_tv_end) TextView endTextView;
    /**
     * Shows the whole minutes from startCheckin to endCheckin, formatted as hours and minutes; a
     * negative count appears when end is before start.
     */
    @BindView(R.id.activity_sc_ratings_add_tv_hours) TextView hoursTextView;

    //No show, absent
    @BindView(R.id.activity_sc_ratings_add_ll_no_show) LinearLayout noShowLinearLayout;
    /**
     * Absent and no-show rows are only made visible when status is CHECKIN.
     */
    @BindView(R.id.activity_sc_ratings_add_ll_absent) LinearLayout absentLinearLayout;
    /**
     * The check boxes mirror isNoShow and isAbsent, which the click handlers toggle and which are
     * sent with the confirm request.
     */
    @BindView(R.id.activity_sc_ratings_add_cb_no_show) CheckBox noShowCheckBox;
    @BindView(R.id.activity_sc_ratings_add_cb_absent) CheckBox absentCheckBox;
    /**
     * isNoShow and isAbsent are kept mutually exclusive by the click handlers; either one hides
     * the ratings section.
     */
    private boolean isNoShow;
    private boolean isAbsent;

    //True after the logbook request has finished
    private boolean isLogBookChecked;
    //True when logBook contains extra details
    private boolean isLogBook;
    /**
     * True only while the ratings fragment holds a loaded template and is visible; doSave sends
     * ratings only when this is set.
     */
    private boolean isRatingsShown;

    //Source and status variables
    String status;
    /**
     * Taken from the first record and passed to every request as the source argument.
     */
    private String source;

    /**
     * Bundle keys used by putFragment in onSaveInstanceState and by getFragment in onCreate, so
     * the two sides must use the same strings.
     */
    private final String RATINGS_ADD_FRAGMENT = "RATINGS_ADD_FRAGMENT";
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";

    //Progress dialog
    private AlertDialog progressDialog;

    /**
     * Records under review, all for the same job; the first record supplies the title, times, job
     * id, source and logbook prefill.
     */
    ArrayList<ScCheckinModel> selectedUsers = new ArrayList<>();
    /**
     * Built in onCreate from selectedUsers in the same order; sent with the rating template
     * request and the ratings submission.
     */
    ArrayList<Integer> selectedUserIds = new ArrayList<>();
    ArrayList<String> selectedUserNames = new ArrayList<>();

    /**
     * The edited time range, initially parsed from the first record; either may be null, and
     * display, duration and save all check for that.
     */
    DateTime startCheckin;
    DateTime endCheckin;

    /**
     * Date picked in onDateSet and held until onTimeSet builds the DateTime; the month is stored
     * 1-based as Joda expects.
     */
    int newYear;
    int newMonthOfYear;
    int newDayOfMonth;

    /**
     * Job of the first record, used for the rating and logbook requests.
     */
    int jobId;

    /**
     * Rating templates keyed by key_id in response order; a repeated key_id overwrites the map
     * entry while ratingTemplatesKeys still gets both entries.
     */
    LinkedHashMap<String, ScUserRatingTemplateModel> ratingTemplates = new LinkedHashMap<>();
    ArrayList<String> ratingTemplatesKeys = new ArrayList<>();

    /**
     * Order matters here: fragments are restored or created, state is recovered, and only then are
     * times parsed and data loaded.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_ratings_add);
        ButterKnife.bind(this);
        context = this;
        // Root view that the retry snackbar attaches to.
        rootView = findViewById(R.id.activity_sc_ratings_add_root);

        // Created once here; doSave shows it and the confirm request's callbacks dismiss it.
        progressDialog = ScPromptUtils.getProgressDialog(context);

        FragmentManager fm = getSupportFragmentManager();

        // After recreation, fragments that were attached are recovered from the bundle by key
        // instead of being recreated, which keeps their entered data.
        if (null != savedInstanceState) {
            dynamicFormFragment =
                    (ScDynamicFormFragment) getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
            ratingsAddFragment =
                    (ScRatingsAddFragment) fm.getFragment(savedInstanceState, RATINGS_ADD_FRAGMENT);
        }
        // Nothing saved (first launch, or the fragment was never attached): start with a new
        // instance.
        if (null == dynamicFormFragment) {
            dynamicFormFragment = new ScDynamicFormFragment();
        }
        // Same fallback for the ratings fragment.
        if (null == ratingsAddFragment) {
            ratingsAddFragment = new ScRatingsAddFragment();
        }

        // A missing data fragment means this is the first creation, so the singleton is the
        // source; otherwise the retained fragment already holds the values.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        //Initialize a data fragment for a temporary storage during config changes
        // and recover the stored data from it
        if (null == dataFragment) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            // The transaction commits asynchronously, but the fragment instance is written to
            // directly below and does not need to be attached first.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            //Get data from singleton
            selectedUsers = ScDataHolder.getInstance().getHolderCheckins();
            // Status decides whether the absent and no-show options are offered in setUpData.
            status = ScDataHolder.getInstance().getHolderStatus();
            //Set data to data fragment
            dataFragment.setSavedCheckins(selectedUsers);
            dataFragment.setSavedStatus(status);
        } else {
            //Already initialized, recover data from the data fragment
            selectedUsers = dataFragment.getSavedCheckins();
            status = dataFragment.getSavedStatus();
        }

        // With no records there is nothing to show, so the activity closes right away.
        if (null != selectedUsers && selectedUsers.size() > 0) {
            // Title is the first record's full name, even when several records are selected.
            setTitle(ScStringManager.getUserFullName(selectedUsers.get(0).first_name, selectedUsers.get(0).last_name));
            // Records without an expected start use their actual check-in and check-out times;
            // otherwise the expected start and end are used.
            if (null == selectedUsers.get(0).expected_start_datetime) {
                startCheckin = ScDateTimeManager.parseStringToDateTimeUsingPattern(
                        selectedUsers.get(0).check_in_datetime, "yyyy-MM-dd HH:mm:ss");
                endCheckin = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedUsers.get(0).check_out_datetime,
                        "yyyy-MM-dd HH:mm:ss");
            } else {
                startCheckin = ScDateTimeManager.parseStringToDateTimeUsingPattern(
                        selectedUsers.get(0).expected_start_datetime, "yyyy-MM-dd HH:mm:ss");
                endCheckin = ScDateTimeManager.parseStringToDateTimeUsingPattern(
                        selectedUsers.get(0).expected_end_datetime, "yyyy-MM-dd HH:mm:ss");
            }

            // Collects ids and first names in selection order, index i matching
            // selectedUsers.get(i).
            for (int i = 0; i < selectedUsers.size(); i++) {
                selectedUserIds.add(selectedUsers.get(i).user_id);
                selectedUserNames.add(selectedUsers.get(i).first_name);
            }

            //Gather misc job and source data
            jobId = selectedUsers.get(0).job_id;
            // Every record is assumed to belong to the same job, so job id and source come from
            // the first one.
            source = selectedUsers.get(0).source;

            // The navigation icon reports android.R.id.home, which onOptionsItemSelected turns
            // into closeActivity without a result.
            ratingsAddToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
            setSupportActionBar(ratingsAddToolbar);

            // Called only when records exist; onNetworkConnected calls it again.
            setUpData();
        } else {
            // Finishes without setting a result.
            closeActivity();
        }
    }

    /**
     * On reconnect both requests are sent again; setUpData resets the template collections, so
     * repeated calls do not pile up keys.
     */
    @Override protected void onNetworkConnected() {
        super.onNetworkConnected();
        setUpData();
    }

    /*
     * Load the ratings template and the logbook
	 */
    private void setUpData() {
        // Fresh collections so a retry or reconnect starts from an empty template set.
        ratingTemplatesKeys = new ArrayList<>();
        ratingTemplates = new LinkedHashMap<>();

        ngoNameTextView.setVisibility(View.GONE);
        // Compared ignoring case, so "checkin" matches too.
        if (status.equalsIgnoreCase("CHECKIN")) {
            if (null != selectedUsers && selectedUsers.size() > 0) {
                jobNameTextView.setText(selectedUsers.get(0).job_name);
                absentLinearLayout.setVisibility(View.VISIBLE);
                noShowLinearLayout.setVisibility(View.VISIBLE);
            }
        }

        // Duration example: start 09:00 and end 17:30 on the same day give 510 minutes, which
        // getMinutesAsHoursAndMinutes formats for the hours field.
        if (null != startCheckin && null != endCheckin) {
            startTextView.setText(ScDateTimeManager.getDate(context, startCheckin) + " "
                    + ScDateTimeManager.getTime(context, startCheckin));
            endTextView.setText(ScDateTimeManager.getDate(context, endCheckin) + " "
                    + ScDateTimeManager.getTime(context, endCheckin));
            Minutes minutes = Minutes.minutesBetween(startCheckin, endCheckin);
            int intMinutes = minutes.getMinutes();
            String minHours = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, intMinutes);
            hoursTextView.setText(minHours);
        }

        //Get ratings template
        final ScRatingsRequestModel ratingsAdd = new ScRatingsRequestModel();
        // The request names all selected users and the job, so one template covers the whole
        // selection.
        ratingsAdd.ratingsRequest(selectedUserIds, jobId);
        // Template request runs on the io scheduler and its callbacks run on the main thread, so
        // views may be touched in them.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScRatingsAPI.class)
                .scRatingsRequest(source, ratingsAdd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    // The ratings section stays hidden when the template is null or empty, so
                    // isRatingsShown stays false and doSave skips the ratings request.
                    @Override public void scOnSuccess(ScRatingsResponseModel ratingsResponse) {
                        scrollView.setVisibility(View.VISIBLE);
                        progressLinearLayout.setVisibility(View.GONE);
                        if (null != ratingsResponse.user_rating_template && ratingsResponse.user_rating_template.size() > 0) {
                            for (int i = 0; i < ratingsResponse.user_rating_template.size(); i++) {
                                String ratingKeyId = ratingsResponse.user_rating_template.get(i).key_id;
                                ratingTemplatesKeys.add(ratingKeyId);
                                ratingTemplates.put(ratingKeyId, ratingsResponse.user_rating_template.get(i));
                            }
                            ratingsFrameLayout.setVisibility(View.VISIBLE);
                            isRatingsShown = true;
                            // Guard for a null fragment reference before data is handed over.
                            if (null == ratingsAddFragment) {
                                ratingsAddFragment = new ScRatingsAddFragment();
                            }

                            // Data is set before the transaction so the fragment has its template
                            // when its views are created.
                            ratingsAddFragment.setData(ratingTemplates, selectedUsers);
                            //Attach fragment
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.activity_sc_ratings_add_fragment_container, ratingsAddFragment)
                                    .commitAllowingStateLoss();
                        }
                    }

                    // On failure the form is still shown, just without ratings.
                    @Override public void scOnError(Throwable e) {
                        scrollView.setVisibility(View.VISIBLE);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    // Error messages from the server become an indefinite snackbar whose retry
                    // action reruns setUpData, which sends both requests again.
                    @Override public void scOnCustomError(String message) {
                        if (!TextUtils.isEmpty(message)) {
                            ScSnackbarUtils.getInstance()
                                    .showNonNetworkSnackbarIndefinite(rootView, message,
                                            getString(R.string.ACTION_TRY_AGAIN), v -> setUpData(), false);
                        }
                    }
                }));

        //Get logbook
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScJobsAPI.class)
                .scJobsGetTimesheetLogbook(jobId, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    // isLogBookChecked is set first, so saving is allowed even when the response
                    // has no extra fields.
                    @Override public void scOnSuccess(ScJobsResponseModel logbookResponse) {
                        isLogBookChecked = true;
                        // Extra fields count only if the first display setting lists at least one
                        // field.
                        if (null != logbookResponse.TimesheetSettings
                                && null != logbookResponse.TimesheetSettings.extraFields
                                && logbookResponse.TimesheetSettings.extraFields.DisplaySettings.get(0).fields.size() > 0) {
                            // isLogBook makes doSave validate the form and attach its data to the
                            // confirm request.
                            isLogBook = true;
                            extraDetailsLinearLayout.setVisibility(View.VISIBLE);
                            //Add all the questions to the extra details dynamic form fragment
                            dynamicFormFragment.setFormData(logbookResponse.TimesheetSettings.extraFields);
                            // Prefills the form with the first record's logbook items.
                            if (null != selectedUsers.get(0)) {
                                dynamicFormFragment.setApplicationData(selectedUsers.get(0).logbook_items);
                            }
                            //Attach fragment
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.activity_sc_ratings_add_fragment_container_extra_details,
                                            dynamicFormFragment)
                                    .commitAllowingStateLoss();
                        }
                    }

                    // With the retries used up, save still becomes possible, but isLogBook stays
                    // false, so no extra fields are validated or sent.
                    @Override public void scOnError(Throwable e) {
                        //Only mark the logbook as checked if there is an error
                        isLogBookChecked = true;
                    }
                }));
    }

    /*
    ===============================
    OnClick
    ===============================
     */
    public void absentOnClick(View v) {
        // Turning absent on while no-show is set first clears no-show; isAbsent is still false at
        // that point, so noShowOnClick does not call back into this method.
        if (isNoShow) {
            noShowOnClick(v);
        }
        isAbsent = !isAbsent;
        absentCheckBox.setChecked(isAbsent);
        if (isAbsent) {
            // Absent records are not rated, so the ratings section is hidden and left out of the
            // save.
            ratingsFrameLayout.setVisibility(View.GONE);
            isRatingsShown = false;
        } else {
            // Unchecking restores the ratings section only when a template was loaded.
            ratingsFrameLayout.setVisibility(ratingTemplates.isEmpty() ? View.GONE : View.VISIBLE);
            isRatingsShown = !ratingTemplates.isEmpty();
        }
    }

    /**
     * Mirror of absentOnClick: an active absent flag is cleared first, then no-show is toggled.
     */
    public void noShowOnClick(View v) {
        if (isAbsent) {
            absentOnClick(v);
        }
        isNoShow = !isNoShow;
        noShowCheckBox.setChecked(isNoShow);
        if (isNoShow) {
            ratingsFrameLayout.setVisibility(View.GONE);
            isRatingsShown = false;
        } else {
            ratingsFrameLayout.setVisibility(ratingTemplates.isEmpty() ? View.GONE : View.VISIBLE);
            isRatingsShown = !ratingTemplates.isEmpty();
        }
    }

    /**
     * The view's tag, "START" or "END", picks which time seeds the picker and is passed on as the
     * dialog tag so the later callbacks know which end is being edited.
     */
    public void datePickerOnClick(View v) {
        //Set start date and time to selectedUser start date and time
        int dayOfMonth;
        int monthOfYear;
        int year;
        // Seeds from the existing start time when there is one.
        if (v.getTag().toString().equalsIgnoreCase("START")  && null != startCheckin) {
            year = startCheckin.getYear();
            // Joda months run 1 to 12 while the picker takes 0 to 11, so March (3) becomes 2.
            monthOfYear = startCheckin.getMonthOfYear() - 1;
            dayOfMonth = startCheckin.getDayOfMonth();
        } else if (v.getTag().toString().equalsIgnoreCase("END")  && null != endCheckin) {
            year = endCheckin.getYear();
            monthOfYear = endCheckin.getMonthOfYear() - 1;
            dayOfMonth = endCheckin.getDayOfMonth();
        } else {
            //Set current time if none of the above apply
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is already 0-based, so no shift is needed here.
            monthOfYear = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, monthOfYear, dayOfMonth);
        // The tag passed here is what onDateSet reads back from the dialog.
        datePickerDialog.show(getFragmentManager(), v.getTag().toString());
    }

    /**
     * Stores the picked date and opens the time picker, keeping the same tag so onTimeSet knows
     * which end is being edited.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        newYear = year;
        // Back to 1-based for Joda: picker month 2 is stored as 3.
        newMonthOfYear = monthOfYear + 1;
        newDayOfMonth = dayOfMonth;

        //Use the existing time, or the current time if none is set
        int hour;
        int minute;
        // The existing hour and minute seed the time picker, so editing only the date keeps the
        // old time.
        if (view.getTag().equalsIgnoreCase("START") && null != startCheckin) {
            hour = startCheckin.getHourOfDay();
            minute = startCheckin.getMinuteOfHour();
        } else if (view.getTag().equalsIgnoreCase("END") && null != endCheckin) {
            hour = endCheckin.getHourOfDay();
            minute = endCheckin.getMinuteOfHour();
        } else {
            Calendar cal = Calendar.getInstance();
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
        }
        //After the user has set the date, open the time picker
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this, hour, minute, false);
        timePickerDialog.show(getFragmentManager(), view.getTag());
    }

    /**
     * Builds the new DateTime from the date held since onDateSet and the picked hour and minute;
     * the seconds argument is ignored and seconds become zero.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Any tag other than "START" is handled as the end time.
        if (view.getTag().equalsIgnoreCase("START")) {
            //Handle check in time picker
            startCheckin = new DateTime(newYear, newMonthOfYear, newDayOfMonth, hourOfDay, minute);
            // When the start moves past the end, only the end's date is moved. Example: start set
            // to day D at 18:00 with end at day D-1 17:00 gives an end of day D at 17:00, which is
            // still before the start, so doSave will refuse it.
            startTextView.setText(ScDateTimeManager.getDate(context, startCheckin) + " "
                    + ScDateTimeManager.getTime(context, startCheckin));
            // An end time that is not before the start is left unchanged.
            if (null != endCheckin && endCheckin.isBefore(startCheckin)) {
                //If end date falls before startCheckin, move it to the startCheckin date keeping its time
                endCheckin = new DateTime(startCheckin.getYear(), startCheckin.getMonthOfYear(),
                        startCheckin.getDayOfMonth(), endCheckin.getHourOfDay(), endCheckin.getMinuteOfHour());
                endTextView.setText(ScDateTimeManager.getDate(context, endCheckin) + " "
                        + ScDateTimeManager.getTime(context, endCheckin));
            } else if (null == endCheckin) {
                //If end date was never set, set it to be the same as check in date
                endCheckin = startCheckin;
                // With no end time set, the end is set to the same instant as the start, giving a
                // duration of zero.
                endTextView.setText(ScDateTimeManager.getDate(context, endCheckin) + " "
                        + ScDateTimeManager.getTime(context, endCheckin));
            }
        } else {
            //Handle end time picker
            endCheckin = new DateTime(newYear, newMonthOfYear, newDayOfMonth, hourOfDay, minute);
            // Mirror case for the end: a start that is after the new end is moved to the end's
            // date and keeps its own time.
            endTextView.setText(ScDateTimeManager.getDate(context, endCheckin) + " "
                    + ScDateTimeManager.getTime(context, endCheckin));
            if (null != startCheckin && startCheckin.isAfter(endCheckin)) {
                //Move startCheckin to the endCheckin date keeping its time
                startCheckin = new DateTime(endCheckin.getYear(), endCheckin.getMonthOfYear(),
                        endCheckin.getDayOfMonth(), startCheckin.getHourOfDay(), startCheckin.getMinuteOfHour());
                startTextView.setText(ScDateTimeManager.getDate(context, startCheckin) + " "
                        + ScDateTimeManager.getTime(context, startCheckin));
            } else if (null == startCheckin) {
                // With no start time set, the start is set to the same instant as the end.
                startCheckin = endCheckin;
                startTextView.setText(ScDateTimeManager.getDate(context, startCheckin) + " "
                        + ScDateTimeManager.getTime(context, startCheckin));
            }
        }
        // The duration is recomputed after every change of either time.
        if (null != startCheckin && null != endCheckin) {
            Minutes minutes = Minutes.minutesBetween(startCheckin, endCheckin);
            int intMinutes = minutes.getMinutes();
            String minHours = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, intMinutes);
            hoursTextView.setText(minHours);
        }
    }

    /*
    ===============================
    Menu and menu items
    ===============================
     */
    private void doSave() {
        //Show an error if end date is before start date or the logbook is not yet loaded
        if (null == endCheckin || null == startCheckin
                || (!endCheckin.isEqual(startCheckin) && !endCheckin.isAfter(startCheckin)) || !isLogBookChecked) {
            // One message covers a missing time, an end before the start, and a logbook request
            // that has not finished yet. An end equal to the start is accepted.
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.END_DATE_BEFORE_FIRST), null);
            return;
        }

        //If there is extra details data associated, validate it
        if (isLogBook && !dynamicFormFragment.selectedExtrasAreValid()) {
            // Invalid extra fields stop the save before the progress dialog is shown.
            return;
        }

        // Only the confirm request's callbacks dismiss this dialog; the ratings request does not
        // touch it.
        progressDialog.show();

        //If ratings are opened gather data and send request
        if (isRatingsShown) {
            // The ratings are submitted on their own and nothing waits for them: the confirm
            // request below is sent without waiting, and a ratings failure only produces the
            // observer's toast feedback.
            ArrayList<ScUserRatingTemplateModel> ratingsUserRating = ratingsAddFragment.getRatingsData();
            ScRatingsRequestModel ratingsAdd = new ScRatingsRequestModel();
            ratingsAdd.ratingsAddRating(selectedUserIds, jobId, ratingsUserRating);
            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScRatingsAPI.class)
                    .scRatingsAdd(source, ratingsAdd)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
                        @Override public void scOnSuccess(ScRatingsResponseModel ratingsResponse) {
                            //Do nothing on success
                        }

                        @Override public void scOnError(Throwable e) {
                            //Do nothing on error
                        }
                    }));
        }

        //Collect data from the users that have been checked in.
        //They are all for the same job, so use the values from the first user object.
        Integer jobId = selectedUsers.get(0).job_id;
        // The local jobId shadows the field but holds the same first-record value; the confirm
        // request also needs that record's start_date_key and source.
        String jobSource = selectedUsers.get(0).source;
        String startDateKey = selectedUsers.get(0).start_date_key;

        //Use the above collected data to send a checkin request
        String startDateTime = ScDateTimeManager.parseDateTimeToStringUsingPattern(startCheckin, "yyyy-MM-dd HH:mm:ss");
        // Times are formatted with the same pattern used to parse them in onCreate.
        String endDateTime = ScDateTimeManager.parseDateTimeToStringUsingPattern(endCheckin, "yyyy-MM-dd HH:mm:ss");
        final ScCheckinsRequestModel confirmRequest = new ScCheckinsRequestModel();
        ArrayList<Integer> checkedInUserIds = new ArrayList<>();
        // Every selected record is confirmed with the same start, end, absent and no-show values.
        for (int i = 0; i < selectedUsers.size(); i++) {
            checkedInUserIds.add(selectedUsers.get(i).user_id);
        }
        confirmRequest.confirmModelNgo(checkedInUserIds, startDateTime, endDateTime, isAbsent, isNoShow);

        //If there are extra details fields, add them to request
        if (isLogBook) {
            // Present only when the logbook returned fields, which doSave has already validated.
            confirmRequest.addLogbookItems(dynamicFormFragment.getExtraDetailData());
        }

        //Send the confirm request
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScCheckinsAPI.class)
                .scCheckinsConfirm(jobId, startDateKey, jobSource, confirmRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    // Only a successful confirmation returns RESULT_OK, which the calling activity
                    // uses to refresh; closing any other way returns no result.
                    @Override public void scOnSuccess(ScGenericResponseModel genericResponse) {
                        //Signal to calling activity that updates should be made
                        progressDialog.dismiss();
                        setResult(RESULT_OK);
                        closeActivity();
                    }

                    // The activity stays open, so the user can correct the input and save again.
                    @Override public void scOnError(Throwable e) {
                        //Dismiss progress dialog if there is an error
                        progressDialog.dismiss();
                    }
                }));
    }


    /**
     * The current records and status are written back so a recreated activity takes the data
     * fragment branch in onCreate.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        //Set current values to data fragment
        dataFragment.setSavedCheckins(selectedUsers);
        dataFragment.setSavedStatus(status);
    }

    /**
     * Supplies the confirm button that triggers doSave.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sc_confirm, menu);
        return true;
    }

    /**
     * Home closes without a result; confirm runs doSave, which may close the activity later when
     * the request succeeds.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        } else if (item.getItemId() == R.id.menu_sc_confirm_btn) {
            doSave();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Closes activity
     */
    public void closeActivity() {
        // Finishes without setting a result unless setResult was called earlier, as it is after a
        // successful confirmation.
        finish();
    }


    /**
     * Only attached fragments are saved; the others are recreated empty in onCreate and are
     * attached again once their data loads.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != ratingsAddFragment && ratingsAddFragment.isAdded()) {
            getSupportFragmentManager()
                    .putFragment(outState, RATINGS_ADD_FRAGMENT, ratingsAddFragment);
        }
        if (null != dynamicFormFragment && dynamicFormFragment.isAdded()) {
            getSupportFragmentManager()
                    .putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }
}
