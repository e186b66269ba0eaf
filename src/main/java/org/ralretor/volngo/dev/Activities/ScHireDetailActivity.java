/*
 * Shows one hire's timesheet: the job and organisation names, the pending and confirmed check-ins
 * as rows, and their summed duration. On first creation the hire comes from the shared data
 * holder; when a fragment is already registered under the tag, the hire comes from that fragment
 * instead. Every onResume or network reconnection refetches the hire from the planners API. A
 * successful fetch replaces the hire and both check-in lists, zeroes the running minute total and
 * rebuilds the rows, and building the rows adds to that total. Pending rows and the add menu item
 * open the edit screen, while the cancel action posts a cancellation for the hire's application
 * and returns to the main screen.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScPlannersAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationsCancelRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScHireGetResponseModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScHireDetailActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_hire_detail_toolbar)
    Toolbar hireDetailToolbar;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.job_header_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.job_header_tv_ngo_name)
    TextView ngoNameTextView;

    @BindView(R.id.activity_sc_hire_detail_ll_pending)
    LinearLayout pendingLinearLayout;
    @BindView(R.id.activity_sc_hire_detail_tv_pending)
    TextView pendingTextView;

    @BindView(R.id.activity_sc_hire_detail_ll_confirmed)
    LinearLayout confirmedLinearLayout;
    @BindView(R.id.activity_sc_hire_detail_tv_confirmed)
    TextView confirmedTextView;

    @BindView(R.id.activity_sc_hire_detail_ll_total)
    LinearLayout totalLinearLayout;
    @BindView(R.id.activity_sc_hire_detail_tv_total_hours)
    TextView totalHoursTextView;
    @BindView(R.id.activity_sc_hire_detail_v_total)
    View totalDividerView;

    @BindView(R.id.activity_sc_hire_detail_ll_delete)
    LinearLayout deleteLinearLayout;

    /**
     * Holds the hire across activity recreation: onCreate writes it on first creation and
     * onDestroy writes it again, and onCreate reads it back when the fragment is found by tag.
     */
    ScDataFragment dataFragment;
    ScHireModel hire;
    Context context;
    /**
     * Each successful fetch replaces both lists wholesale, so they may then be null, which
     * setUpData treats the same as an empty list.
     */
    ArrayList<ScCheckinModel> pendingCheckins = new ArrayList<>();
    ArrayList<ScCheckinModel> confirmedCheckins = new ArrayList<>();

    AlertDialog progressDialog;

    /**
     * Sum of the minutes of every row built since the last fetch. getCheckinRowWithData adds to it
     * and scOnSuccess resets it to zero before rebuilding, so building rows twice without a reset
     * would count each check-in twice.
     */
    private int totalMinutes;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_hire_detail);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_hire_detail_root);

        progressDialog = ScPromptUtils.getProgressDialog(context);

        FragmentManager fm = getSupportFragmentManager();
        // Finding a fragment here means it was registered earlier under this tag, so the hire is
        // read from it rather than from the holder.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // Create the data fragment the first time:
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            // The fragment is added without a container, only to carry state under the tag looked
            // up above.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            hire = ScDataHolder.getInstance().getHolderHire();
            dataFragment.setSavedHire(hire);
        } else {
            hire = dataFragment.getSavedHire();
        }

        // With no hire from either source there is nothing to show, so the activity finishes
        // without setting up the toolbar.
        if (hire == null) {
            closeActivity();
        } else {
            setSupportActionBar(hireDetailToolbar);
            setTitle(getString(R.string.PLANNER_SKILLBASED_VIEW_TITLE));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();

        getSessionDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Together with onNetworkConnected this triggers a refetch, so coming back from the edit
        // screen shows the current lists.
        getSessionDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stores whatever hire the latest fetch produced, so a recreated activity starts from it
        // instead of the holder's value.
        dataFragment.setSavedHire(hire);
    }

    /**
     * Rebuilds the screen from hire, the two lists and totalMinutes. It must run after
     * totalMinutes is reset, because the total comes from the rows built here.
     */
    private void setUpData() {
        jobNameTextView.setText(hire.job_name);
        ngoNameTextView.setText(hire.ngo_name);

        boolean pendingCheckinsPresent = false;
        // Clearing first keeps repeated refreshes from appending duplicate rows.
        pendingLinearLayout.removeAllViews();
        if (pendingCheckins != null && pendingCheckins.size() > 0) {
            pendingCheckinsPresent = true;
            // The placeholder text is hidden when at least one row exists and shown otherwise.
            pendingTextView.setVisibility(View.GONE);

            for (ScCheckinModel checkin : pendingCheckins) {
                LinearLayout checkinLinearLayout = getCheckinRowWithData(checkin);
                pendingLinearLayout.addView(checkinLinearLayout);
            }
        } else {
            pendingTextView.setVisibility(View.VISIBLE);
        }

        boolean confirmedCheckinsPresent = false;
        confirmedLinearLayout.removeAllViews();
        if (confirmedCheckins != null && confirmedCheckins.size() > 0) {
            confirmedCheckinsPresent = true;
            confirmedTextView.setVisibility(View.GONE);

            for (ScCheckinModel checkin : confirmedCheckins) {
                LinearLayout checkinLinearLayout = getCheckinRowWithData(checkin);
                confirmedLinearLayout.addView(checkinLinearLayout);
            }
        } else {
            confirmedTextView.setVisibility(View.VISIBLE);
        }

        // Reads totalMinutes only after both loops have run, because the row builder fills it in.
        // For example, pending rows of 90 and 45 minutes plus a confirmed row of 30 give 165
        // minutes, which the date helper then formats.
        if (pendingCheckinsPresent || confirmedCheckinsPresent) {
            totalLinearLayout.setVisibility(View.VISIBLE);
            totalDividerView.setVisibility(View.VISIBLE);

            String total = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, totalMinutes);
            totalHoursTextView.setText(total);

            // The delete section appears only when both lists are empty, taking the place of the
            // total.
            deleteLinearLayout.setVisibility(View.GONE);

        } else {
            totalLinearLayout.setVisibility(View.GONE);
            totalDividerView.setVisibility(View.GONE);

            deleteLinearLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inflates one check-in row and fills its date, time range and duration. As a side effect it
     * adds the row's minutes to totalMinutes. The returned view is not yet attached to a parent.
     */
    private LinearLayout getCheckinRowWithData(ScCheckinModel checkin) {

        LinearLayout checkinLinearLayout = (LinearLayout) View.inflate(this, R.layout.widget_checkin_item, null);

        TextView dateTextView = checkinLinearLayout.findViewById(R.id.checkin_date);
        TextView durationTextView = checkinLinearLayout.findViewById(R.id.checkin_duration);
        TextView hoursTextView = checkinLinearLayout.findViewById(R.id.checkin_hours);

        // The status is compared ignoring case, so "confirmed" also counts. Any other status falls
        // to the branch that reads the raw check-in and check-out times.
        if (checkin.status.equalsIgnoreCase("CONFIRMED")) {
            // Confirmed rows are dated and measured from the confirmed start and end times, both
            // parsed with the pattern "yyyy-MM-dd HH:mm:ss".
            DateTime checkinDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(checkin.confirmed_start_datetime, "yyyy-MM-dd HH:mm:ss");
            dateTextView.setText(ScDateTimeManager.getDate(context, checkinDate));

            String dateTimePeriod = ScDateTimeManager.getTimePeriod(context, checkin.confirmed_start_datetime, checkin.confirmed_end_datetime);
            durationTextView.setText(dateTimePeriod);

            int minutesAsInt = ScDateTimeManager.getMinutesDifferenceAsInteger(checkin.confirmed_start_datetime, checkin.confirmed_end_datetime);
            totalMinutes += minutesAsInt;
            String minutesAsHoursAndMinutes = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, minutesAsInt);
            hoursTextView.setText(minutesAsHoursAndMinutes);

            // Clearing the background and attaching no listener leaves confirmed rows
            // display-only.
            checkinLinearLayout.setBackground(null);
        } else {
            DateTime checkinDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(checkin.check_in_datetime, "yyyy-MM-dd HH:mm:ss");
            dateTextView.setText(ScDateTimeManager.getDate(context, checkinDate));

            String dateTimePeriod = ScDateTimeManager.getTimePeriod(context, checkin.check_in_datetime, checkin.check_out_datetime);
            durationTextView.setText(dateTimePeriod);

            int minutesAsInt = ScDateTimeManager.getMinutesDifferenceAsInteger(checkin.check_in_datetime, checkin.check_out_datetime);
            totalMinutes += minutesAsInt;
            String minutesAsHoursAndMinutes = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, minutesAsInt);
            hoursTextView.setText(minutesAsHoursAndMinutes);

            // Only non-confirmed rows open the edit screen, passing the hire and this check-in as
            // JSON extras.
            checkinLinearLayout.setOnClickListener(v -> {
                Intent intent = new Intent(context, ScHireEditActivity.class);
                Gson gson = new GsonBuilder().create();
                String jsonHire = gson.toJson(hire);
                String jsonTimesheet = gson.toJson(checkin);
                intent.putExtra("SC_HIRE", jsonHire);
                intent.putExtra("SC_CHECKIN", jsonTimesheet);

                // Set in the shared holder just before the edit screen starts; the add menu path
                // does not set it.
                ScDataHolder.getInstance().setHolderStatus("DELETE_ONLY");
                startActivity(intent);
            });
        }

        return checkinLinearLayout;
    }

    /**
     * Requests the hire's timesheet by its id, converted to text, and its source. The request runs
     * on an IO thread and delivers results on the main thread, and the subscription is kept in
     * compositeDisposable.
     */
    private void getSessionDetail() {
        String hireId = String.valueOf(hire.id);

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScPlannersAPI.class)
                        .scPlannersGetTimeSheetHire(hireId, hire.source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())

                        .subscribeWith(new ScDisposableSingleObserver<ScHireGetResponseModel>(
                                context, ScErrorFeedbackEnum.CUSTOM) {

                            @Override
                            public void scOnSuccess(ScHireGetResponseModel responseModel) {
                                progressLinearLayout.setVisibility(View.GONE);

                                // A response without a hire closes the screen. Otherwise the hire
                                // and both lists are replaced and the total restarts from zero
                                // before the rows are rebuilt.
                                if (responseModel.hire != null) {
                                    hire = responseModel.hire;
                                    pendingCheckins = responseModel.pending_checkins;
                                    confirmedCheckins = responseModel.confirmed_checkins;
                                    totalMinutes = 0;
                                    setUpData();
                                } else {
                                    closeActivity();
                                }
                            }

                            @Override
                            public void scOnError(Throwable throwable) {
                                // Any failure hides the progress view and finishes the activity.
                                progressLinearLayout.setVisibility(View.GONE);
                                closeActivity();
                            }

                            @Override
                            public void scOnCustomError(String errorString) {
                                // The progress view is left as it is here. A non-empty message
                                // shows an indefinite snackbar whose retry action calls
                                // getSessionDetail again, and an empty message shows nothing.
                                if (!TextUtils.isEmpty(errorString)) {
                                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                                            rootView, errorString, getString(R.string.ACTION_TRY_AGAIN),
                                            v -> getSessionDetail(),
                                            false
                                    );
                                }
                            }
                        }));
    }

    /**
     * Asks for a cancellation reason in a text input dialog, then posts a cancellation for the
     * hire's application with that reason.
     */
    public void cancelApplicationOnClick(View view) {
        ScTextInputDialogFragment textInputDialogFragment = new ScTextInputDialogFragment();
        textInputDialogFragment.addData(
                getResources().getString(R.string.CANCEL_JOB_APPLICATION_TOP_PANEL),
                getResources().getString(R.string.CANCEL_JOB_APPLICATION_MESSAGE),
                getResources().getString(R.string.CANCEL_JOB_APPLICATION_MESSAGE),
                null,
                getResources().getString(R.string.COMMON_CLOSE),
                null,
                (dialogInterface, i) -> {

                    String reason = textInputDialogFragment.getText();
                    // A null or empty reason sends nothing; the dialog is also given a minimum
                    // length of three further down.
                    if (reason != null && !reason.isEmpty()) {
                        progressDialog.show();

                        // The request takes a list of application ids, and this screen always
                        // sends exactly one: the hire's.
                        ArrayList<Integer> applicationIds = new ArrayList<>();
                        applicationIds.add(hire.application_id);

                        ScApplicationsCancelRequestModel requestModel =
                                new ScApplicationsCancelRequestModel(applicationIds, reason);

                        compositeDisposable.add
                                (
                                        ScRetrofitClient.getClient()
                                                .create(ScApplicationsAPI.class)
                                                .scApplicationsCancel(
                                                        hire.source,
                                                        requestModel
                                                )
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(
                                                        context, ScErrorFeedbackEnum.DIALOG
                                                ) {
                                                    @Override
                                                    public void scOnSuccess(ScGenericResponseModel response) {
                                                        progressDialog.dismiss();

                                                        // On success the main screen is started with
                                                        // FLAG_ACTIVITY_CLEAR_TOP, which removes the
                                                        // activities above an existing instance of it in the
                                                        // task.
                                                        if (response.success) {
                                                            Intent intent = new Intent(ScHireDetailActivity.this.applicationContext, ScMainActivity.class);
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            startActivity(intent);
                                                        } else {
                                                            // The response message is treated as a string
                                                            // resource key and looked up before being shown in
                                                            // an OK dialog.
                                                            String stringResponse =
                                                                    ScStringManager.getStringResourceByKey(ScHireDetailActivity.this.context,
                                                                            response.message);

                                                            /**
                                                             * Show dialog.
                                                             */
                                                            ScPromptUtils.showSimpleOkDialog(ScHireDetailActivity.this.context, null, stringResponse, null);
                                                        }
                                                    }

                                                    @Override
                                                    public void scOnError(Throwable throwable) {
                                                        // Only the progress dialog is dismissed here; the
                                                        // screen stays open.
                                                        progressDialog.dismiss();
                                                    }
                                                })
                                );
                    }
                });
        textInputDialogFragment.setMinLength(3);
        textInputDialogFragment.show(getFragmentManager(), "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sc_hire_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up button finishes the activity, and the add item opens the edit screen with the
        // hire only and no check-in.
        if (id == android.R.id.home) {
            closeActivity();
        } else if (item.getItemId() == R.id.menu_sc_hire_detail_btn_add) {
            Intent intent = new Intent(context, ScHireEditActivity.class);
            Gson gson = new GsonBuilder().create();
            String jsonHire = gson.toJson(hire);
            intent.putExtra("SC_HIRE", jsonHire);
            startActivity(intent);
        }

        // Falls through to the superclass for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
