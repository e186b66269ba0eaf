/*
 * Runs a landscape check-in and check-out screen for one job. The job comes from a retained data
 * fragment when one exists, otherwise from ScDataHolder. The screen then starts a one-second
 * clock, refreshes the check-in list every ten minutes, fetches logbook fields and today's
 * schedules, and loads per-language success messages. Each button only acts once the check-in list
 * exists and both fetches have finished. It then fills ScDataHolder with the job, the logbook
 * fields and a status string, and opens the scanner for a result whose "RESULT" extra picks the
 * success dialog.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.davidmoten.rx2.RetryWhen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;

public class ScCheckinoutActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_checkinout_toolbar)
    Toolbar checkinoutToolbar;
    @BindView(R.id.activity_sc_checkinout_tv_date)
    TextView dateTextView;
    @BindView(R.id.activity_sc_checkinout_tv_clock)
    TextView clockTextView;
    @BindView(R.id.activity_sc_checkinout_iv_ngo)
    ImageView ngoLogoImageView;
    @BindView(R.id.activity_sc_checkinout_tv_title)
    TextView titleTextView;
    @BindView(R.id.activity_sc_checkinout_btn_checkin)
    Button checkinButton;
    @BindView(R.id.activity_sc_checkinout_btn_checkout)
    Button checkoutButton;

    private ScDataFragment dataFragment;
    private ScJobModel job;
    private Context context;
    /**
     * Set to true when the logbook fetch ends, whether it succeeds or fails; until then both
     * buttons do nothing when tapped.
     */
    private boolean isLogBookChecked;
    /**
     * Same rule as isLogBookChecked, for the schedules fetch.
     */
    private boolean isSchedulesChecked;

    private Handler timeHandler;
    private Runnable timeRunnable;

    private Handler refreshListHandler;
    private Runnable refreshListRunnable;

    /**
     * Both maps are keyed by the value of ScConstants.getUserLanguage(). They stay empty unless
     * saved settings replace them, so a lookup can return null and the dialog then hides its
     * subtext.
     */
    private HashMap<String, String> checkinSuccess = new HashMap<>();
    private HashMap<String, String> checkoutSuccess = new HashMap<>();

    /**
     * Passed to startActivityForResult by both buttons and matched in onActivityResult.
     */
    private final int REQUEST_CHECKINOUT_SCANNER = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_checkinout);
        ButterKnife.bind(this);

        context = this;

        rootView = findViewById(R.id.activity_sc_checkinout_root);

        //process our Data Fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment already registered under this tag keeps the job it saved, so on recreation
        // the job comes from it and not from ScDataHolder.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if(dataFragment == null)
        {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commitAllowingStateLoss();
            // ScDataHolder is read only when no fragment exists under the tag; the job is then
            // saved into the new fragment.
            job = ScDataHolder.getInstance().getHolderJob();
            dataFragment.setSavedJob(job);
        }
        else
        {
            job = dataFragment.getSavedJob();
        }
        //end our Data Fragment

        if(job == null)
        {
            // With no job there is nothing to show, and returning here skips every later step that
            // dereferences job.
            closeActivity();
            return;
        }

        setSupportActionBar(checkinoutToolbar);
        setTitle("");

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On API 21 and above the window may extend past the screen limits and draws the system
        // bar backgrounds itself.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        }

        setUpData();

        ScCheckinUtils.getInstance().setCurrentlyOpenJobId(job.id);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Removing both callbacks stops the clock and the list refresh, which would otherwise keep
        // reposting themselves after the screen is gone.
        dataFragment.setSavedJob(job);

        if(timeHandler != null)
            timeHandler.removeCallbacks(timeRunnable);

        if(refreshListHandler != null)
            refreshListHandler.removeCallbacks(refreshListRunnable);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, and the code then expects data to be non-null with a "RESULT"
        // extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHECKINOUT_SCANNER:
                    String result = data.getStringExtra("RESULT");

                    // The comparison ignores case; any other result value shows no dialog.
                    if(result.equalsIgnoreCase("CHECKIN_SUCCESS"))
                        showSuccessDialog(getString(R.string.CHECKIN_SUCCESS), checkinSuccess.get(ScConstants.getUserLanguage()));
                    else if(result.equalsIgnoreCase("CHECKOUT_SUCCESS"))
                        showSuccessDialog(getString(R.string.CHECKOUT_SUCCESS), checkoutSuccess.get(ScConstants.getUserLanguage()));

                    break;

                default:
                    break;

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar Up arrow closes the screen just as back does, and the super result
                // is still returned.
                closeActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public String getScreenOrientation()
    {
        return "LANDSCAPE";
    }

    private void setUpData()
    {
        // The clock, list refresh and both fetches start before the buttons are wired. A tap that
        // comes before the fetches finish is ignored.
        setUpDate();
        setUpClock();
        setUpApprovedVolunteersList();
        setUpLogbook();
        setUpSchedulesForToday();
        setUpDisplayMessages();

        titleTextView.setText(job.name);

        // Reads the first element of job.jobs, so that list must not be empty. The logo loads only
        // when that element has an ngo with a logo_uri, and it bypasses Glide's memory cache.
        if(job.jobs.get(0).ngo != null && job.jobs.get(0).ngo.logo_uri != null)
            Glide.with(context).load(job.jobs.get(0).ngo.logo_uri).skipMemoryCache(true).into(ngoLogoImageView);

        checkinButton.setOnClickListener(v -> {

            final DateTime endDateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(job.overall_end_date, "yyyy-MM-dd HH:mm:ss");
            final DateTime currentTime = new DateTime();

            // Joda truncates toward zero, so the result is positive once the end has passed. For
            // example, an end of 10:00 and a current time of 13:30 give 3. Any time before the end
            // gives a negative number and always passes the check.
            final int hours = Hours.hoursBetween(endDateTime, currentTime).getHours();

            if(hours <= ScConstants.SC_ALLOW_CHECKIN_HOURS)
            {
                // If the list is missing or a fetch is still running, the tap has no visible
                // effect.
                if(ScCheckinUtils.getInstance().getCheckinList(Integer.toString(job.id)) != null && isLogBookChecked && isSchedulesChecked)
                {
                    AlertDialog progressDialog = ScPromptUtils.getProgressDialog(context);
                    progressDialog.show();

                    // The holder is filled and the scanner started on a background thread. Only
                    // the dismissal is posted back to the UI thread.
                    AsyncTask.execute(() -> {

                        Intent intent = new Intent(context, ScCheckinoutScannerActivity.class);
                        // These three holder values must be set before startActivityForResult,
                        // since ScCheckinoutScannerActivity is given nothing through the intent.
                        ScDataHolder.getInstance().setHolderJob(job);
                        ScDataHolder.getInstance().setHolderFields(ScCheckinUtils.getInstance().getLogbookItems(Integer.toString(job.id)));
                        ScDataHolder.getInstance().setHolderStatus("CHECKIN");
                        startActivityForResult(intent, REQUEST_CHECKINOUT_SCANNER);

                        runOnUiThread(progressDialog::dismiss);
                    });
                }
            }
            else
            {
                ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.CHECKIN_CANNOT_CHECKIN_LATE), null);
            }

        });

        // Check-out follows the same gate and hand-off as check-in, but has no limit on hours
        // after the end date.
        checkoutButton.setOnClickListener(v -> {

            if(ScCheckinUtils.getInstance().getCheckinList(Integer.toString(job.id)) != null && isLogBookChecked && isSchedulesChecked)
            {
                AlertDialog progressDialog = ScPromptUtils.getProgressDialog(context);
                progressDialog.show();

                AsyncTask.execute(() -> {

                    Intent intent = new Intent(context, ScCheckinoutScannerActivity.class);
                    ScDataHolder.getInstance().setHolderJob(job);
                    ScDataHolder.getInstance().setHolderFields(ScCheckinUtils.getInstance().getLogbookItems(Integer.toString(job.id)));
                    ScDataHolder.getInstance().setHolderStatus("CHECKOUT");
                    startActivityForResult(intent, REQUEST_CHECKINOUT_SCANNER);

                    runOnUiThread(progressDialog::dismiss);
                });
            }

        });
    }

    private void setUpDate()
    {
        final String date = ScDateTimeManager.parseDateTimeToStringUsingPattern(new DateTime(), "LL");

        dateTextView.setText(date);
    }

    private void setUpClock()
    {
        // The runnable runs on the main looper, so it may touch clockTextView. It first runs after
        // 1 ms and then reschedules itself every 1000 ms until onDestroy removes it.
        timeHandler = new Handler(getMainLooper());
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                String currentTime = ScDateTimeManager.parseDateTimeToStringUsingPattern(new DateTime(), "h:mm:ss a");
                clockTextView.setText(currentTime);

                timeHandler.postDelayed(this, 1000);
            }
        };
        timeHandler.postDelayed(timeRunnable, 1);
    }

    private void setUpApprovedVolunteersList()
    {
        refreshListHandler = new Handler(getMainLooper());
        // Runs about 1 ms after setup and then every 600000 ms, which is 10 minutes, until
        // onDestroy removes the callback.
        refreshListRunnable = new Runnable() {
            @Override
            public void run() {
                ScCheckinUtils.getInstance().refreshCheckinList(job.id, job.source);

                refreshListHandler.postDelayed(this, 600000); //10minutes interval
            }
        };
        refreshListHandler.postDelayed(refreshListRunnable, 1);
    }

    private void setUpLogbook()
    {
        // The request is retried with exponential backoff, starting at BACKOFF_FIRST_DELAY
        // milliseconds, for at most BACKOFF_MAX_TRIES attempts. The result is observed on the main
        // thread and kept in compositeDisposable.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class).scJobsGetTimesheetLogbook(job.id, job.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS).maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES).build())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel scJobsResponseModel) {

                        // Logbook items are stored only when the settings and extra fields exist
                        // and the first DisplaySettings entry has at least one field. This reads
                        // element 0, so DisplaySettings must not be empty.
                        if(scJobsResponseModel.TimesheetSettings != null && scJobsResponseModel.TimesheetSettings.extraFields != null && scJobsResponseModel.TimesheetSettings.extraFields.DisplaySettings.get(0).fields.size() > 0)
                            ScCheckinUtils.getInstance().setLogbookItems(Integer.toString(job.id), scJobsResponseModel.TimesheetSettings.extraFields);

                        // The flag is set on success and on error alike, so a failed fetch never
                        // blocks the buttons.
                        isLogBookChecked = true;
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        isLogBookChecked = true;
                    }
                }));
    }

    private void setUpSchedulesForToday()
    {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class).scJobsGetTodaySchedules(job.id, job.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS).maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES).build())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel scJobsResponseModel) {

                        // The whole response is stored under the job id in string form, the same
                        // key the buttons use.
                        ScCheckinUtils.getInstance().setTodaysSchedules(Integer.toString(job.id), scJobsResponseModel);

                        isSchedulesChecked = true;
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        isSchedulesChecked = true;
                    }
                }));
    }

    private void setUpDisplayMessages()
    {
        // If nothing is saved under this preferences key, both message maps keep their empty
        // defaults.
        ScApplicationSettingsModel savedSettings = (ScApplicationSettingsModel) ScSharedPreferencesManager.getFromSharedPreferences(applicationContext, "SC_CHECKINOUT_SETTINGS_PREFERENCES", ScApplicationSettingsModel.class);
        if(savedSettings != null)
        {
            checkinSuccess = savedSettings.checkin_success;
            checkoutSuccess = savedSettings.checkout_success;
        }
    }

    private void showSuccessDialog(String mainText, String subText)
    {
        LinearLayout layout = (LinearLayout) View.inflate( context, R.layout.dialog_incentive_success, null );
        TextView incentiveTextView = (TextView) layout.findViewById(R.id.incentive_success_text);
        TextView incentiveMainText = (TextView) layout.findViewById(R.id.incentive_success_title);
        incentiveMainText.setText(mainText);
        // TextUtils.isEmpty also catches null, which comes back when the user's language has no
        // entry in the map.
        if(!TextUtils.isEmpty(subText))
            incentiveTextView.setText(subText);
        else
            incentiveTextView.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled by the user. The Handler below, created on the UI thread,
        // dismisses it after 3000 ms.
        builder.setCancelable(false)
                .setView(layout);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        //auto dismiss after 3 seconds
        new Handler().postDelayed(alertDialog::dismiss, 3000);
    }

    private void closeActivity()
    {
        finish();
    }
}
