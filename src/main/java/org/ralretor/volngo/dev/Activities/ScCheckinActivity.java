/*
 * Runs the check-in screen for one job on one selected day, listing its volunteers in three tabs
 * by status (approved, checked in, checked out). The job and date come from the shared
 * ScDataHolder on first start, or from a headless ScDataFragment found by tag when the activity is
 * created again. setUpData builds the tabs and starts three background fetches: the job checklist,
 * the approved-user map the QR scanner needs, and the timesheet logbook fields. The public do*
 * methods send check-in status changes to the server, and each success calls scOnRefresh to reload
 * every tab. Child activities get their input through ScDataHolder, and their results come back
 * through onActivityResult, keyed by the REQUEST_* codes.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.davidmoten.rx2.RetryWhen;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Adapters.ScTabsAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScCheckinTabFragment;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationsRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScCheckinsUsersByPublicIdResponseModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobsRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScNameTypeModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

/**
 * Uses members inherited from ScBaseActivity without declaring them: rootView, menu,
 * compositeDisposable, showMenuItem/hideMenuItem and the keyboard helpers. Every network call is
 * added to compositeDisposable.
 */
public class ScCheckinActivity extends ScBaseActivity {

    /**
     * One key used in three stores: ScDataHolder, ScDataFragment and the holder data read by child
     * screens. The stored value must be a yyyy-MM-dd string, because onCreate and every do* method
     * parse it with that pattern.
     */
    public static final String DATA_SELECTED_DATE_STRING = "DATA_SELECTED_DATE_STRING";

    /**
     * ButterKnife.bind in onCreate fills all of the bound views below, so they are null before
     * that call.
     */
    @BindView(R.id.activity_sc_checkin_fab)
    FloatingActionButton actionButton;

    @BindView(R.id.activity_sc_checkin_tabs)
    TabLayout tabLayout;

    @BindView(R.id.activity_sc_checkin_view_pager)
    ViewPager viewPager;

    @BindView(R.id.activity_sc_checkin_toolbar)
    Toolbar checkinToolbar;

    @BindView(R.id.activity_sc_checkin_title)
    TextView checkinToolbarTitle;

    /**
     * The search bar takes the place of checkinToolbarTitle while isSearchActive is true.
     * toggleSearch swaps the visibility of the two.
     */
    @BindView(R.id.activity_sc_checkin_ll_search)
    LinearLayout searchLinearLayout;

    @BindView(R.id.activity_sc_checkin_et_search)
    AppCompatEditText searchEditText;

    /**
     * All three tabs are created in setUpData. scOnRefresh, the search listener and toggleSearch
     * dereference them without a null check, so setUpData must run before any of those.
     */
    private ScCheckinTabFragment checkedInTabFragment;
    private ScCheckinTabFragment attendingTabFragment;
    private ScCheckinTabFragment checkedOutTabFragment;

    private ScTabsAdapter tabsAdapter;
    /**
     * Index i holds the title of tab position i, from 0 to 2. updateTabTitles replaces entries by
     * index and hands the whole list to the adapter.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();

    public boolean isSearchActive = false;

    public ScJobModel job;
    public String selectedDateString;
    /**
     * Set once in onCreate. When true, the scan button is hidden and no scanner can be opened.
     */
    public boolean isFutureDate;

    private Context context;
    /**
     * Maps user keys to users from the approved-volunteer fetch. It is null until that fetch
     * succeeds and is reset to null at each refresh. While it is null, tapping the scan button
     * does nothing.
     */
    private HashMap<String, ScUserModel> approvedUsers;

    /**
     * Holds the job and date across activity recreation. onCreate reads it back and onDestroy
     * writes it.
     */
    private ScDataFragment dataFragment;

    /**
     * The REQUEST_* codes let onActivityResult tell which child activity returned. Codes 4 to 7
     * are public.
     */
    private final int REQUEST_SCANNER = 1;
    private final int REQUEST_REPORT = 2;
    private final int REQUEST_CHECKLIST = 3;
    public final int REQUEST_CHECKLIST_USER = 4;
    public final int REQUEST_ADD_VOLUNTEER = 5;
    public final int REQUEST_VIEW_CHECKLIST = 6;
    public final int REQUEST_LOGBOOK = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_checkin);

        ButterKnife.bind(this);

        context = this;
        rootView = findViewById(R.id.activity_sc_checkin_root);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Finding the fragment by tag tells a fresh start apart from a recreation. The tag string
        // must match the one used in the add below.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // Fresh start: the data store is cleared, then seeded from the holder, so stale entries
        // from an earlier job are not carried into this one.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();

            // The fragment is added without a container, so it has no UI. commitAllowingStateLoss
            // lets the commit go through even if the state has already been saved.
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commitAllowingStateLoss();

            job = ScDataHolder.getInstance().getHolderJob();
            selectedDateString = (String) ScDataHolder.getInstance().getData(DATA_SELECTED_DATE_STRING);

            dataFragment.setSavedJob(job);
            dataFragment.addData(DATA_SELECTED_DATE_STRING, selectedDateString);
        } else {
            // Recreation path: job and date come from the fragment, not the holder, so holder
            // values written by another screen in the meantime are ignored.
            job = dataFragment.getSavedJob();
            selectedDateString = (String) dataFragment.getData(DATA_SELECTED_DATE_STRING);
        }

        // Without a job, the activity finishes and skips all setup. The fields and tabs stay
        // unset, so no later refresh may rely on them.
        if (job == null) {
            closeActivity();
        } else {
            DateTime selectedDateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
            DateTime today = new DateTime();

            // Both sides are cut to midnight, so only whole days count. Any time today gives
            // false; any time tomorrow gives true.
            isFutureDate = selectedDateTime.withTimeAtStartOfDay().isAfter(today.withTimeAtStartOfDay());

            setSupportActionBar(checkinToolbar);

            // Joins the formatted date and the job name with one space. The custom TextView shows
            // this in place of the action bar title.
            String toolbarTitleText = ScDateTimeManager.getDate(selectedDateTime) + " " + job.name;

            checkinToolbarTitle.setText(toolbarTitleText);

            // Clearing the default title stops the activity label from showing next to the custom
            // title view.
            setTitle(null);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            setUpData();
        }
    }

    /**
     * Reloads data when connectivity returns; false is passed as the tabs' isRefreshLoop flag.
     */
    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        scOnRefresh(false);
    }

    /**
     * Rebuilds everything that can change after a status update. The user map is cleared first, so
     * the scan button is inert until the new fetch succeeds. Each tab then reloads itself with the
     * same isRefreshLoop flag.
     */
    public void scOnRefresh(boolean isRefreshLoop) {
        // Clear the user list
        approvedUsers = null;

        // Reload the approved users list and refresh the tabs
        setUpApprovedVolunteersList();
        attendingTabFragment.scOnRefresh(isRefreshLoop);
        checkedInTabFragment.scOnRefresh(isRefreshLoop);
        checkedOutTabFragment.scOnRefresh(isRefreshLoop);
    }

    /**
     * Runs once, from onCreate, and only when a job exists. It builds the scan button, the tabs,
     * the pager and the title click, then starts the three initial fetches.
     */
    private void setUpData() {

        // Links the tab strip to the pager before the adapter is set, so the tab headers follow
        // the adapter attached further down.
        tabLayout.setupWithViewPager(viewPager);

        if (isFutureDate) {
            actionButton.hide();
        } else {
            // The scanner reads the user map, the job and the date from ScDataHolder, so all three
            // are written just before the start. A scan result always leads to a refresh in
            // onActivityResult.
            actionButton.setOnClickListener(view -> {
                // Open the QR scanner
                if (approvedUsers != null) {
                    Intent intent = new Intent(context, ScScannerActivity.class);
                    ScDataHolder.getInstance().setHolderUsersHashmap(approvedUsers);
                    ScDataHolder.getInstance().setHolderJob(job);
                    ScDataHolder.getInstance().addData(DATA_SELECTED_DATE_STRING, selectedDateString);
                    startActivityForResult(intent, REQUEST_SCANNER);
                }
            });
        }

        // Create the three tabs for the checkin status fragments
        attendingTabFragment = new ScCheckinTabFragment();
        // The status strings select which check-ins each tab lists. Positions 0 to 2 must match
        // the indices of tabTitles and the calls to updateTabTitles. The approved tab uses the
        // PENDING status.
        attendingTabFragment.setStatus("PENDING");
        attendingTabFragment.setPosition(0);
        attendingTabFragment.setTabTitle(getString(R.string.CHECKIN_APPROVED));

        checkedInTabFragment = new ScCheckinTabFragment();
        checkedInTabFragment.setStatus("CHECKEDIN");
        checkedInTabFragment.setPosition(1);
        checkedInTabFragment.setTabTitle(getString(R.string.CHECKIN_CHECKED));

        checkedOutTabFragment = new ScCheckinTabFragment();
        checkedOutTabFragment.setStatus("CHECKEDOUT");
        checkedOutTabFragment.setPosition(2);
        checkedOutTabFragment.setTabTitle(getString(R.string.CHECKIN_CHECKEDOUT));

        // Put the tab titles in the list and pass them on to the TabsAdapter
        tabTitles.add(getString(R.string.CHECKIN_APPROVED) + " (0)");
        tabTitles.add(getString(R.string.CHECKIN_CHECKED) + " (0)");
        tabTitles.add(getString(R.string.CHECKIN_CHECKEDOUT) + " (0)");

        // Keys are the titles, so two equal titles would merge into a single entry. The
        // LinkedHashMap keeps insertion order, which fixes the tab order as approved, checked in,
        // checked out.
        LinkedHashMap tabHashmap = new LinkedHashMap<>();
        tabHashmap.put(tabTitles.get(0), attendingTabFragment);
        tabHashmap.put(tabTitles.get(1), checkedInTabFragment);
        tabHashmap.put(tabTitles.get(2), checkedOutTabFragment);

        tabsAdapter = new ScTabsAdapter(getSupportFragmentManager(), tabHashmap);

        // With three pages the limit is 3 - 1 = 2, so every page stays in memory and switching
        // tabs does not rebuild any fragment.
        viewPager.setOffscreenPageLimit(tabHashmap.size() - 1);
        viewPager.setAdapter(tabsAdapter);

        // The three fetches run at the same time and may finish in any order. The checklist menu
        // items and the logbook step in doCheckout only act once their fetch has finished.
        setUpJobChecklist();
        setUpApprovedVolunteersList();
        setUpLogbook();

        // Opens the detail of the first entry in job.jobs, so this requires that list to hold at
        // least one entry.
        checkinToolbarTitle.setOnClickListener(v -> {
            Intent intent = new Intent(context, ScJobDetailActivity.class);
            ScDataHolder.getInstance().setHolderJob(job.jobs.get(0));
            startActivity(intent);
        });

        setUpSearchTextListener();
    }

    /**
     * Loads checklist settings, retrying with exponential backoff from BACKOFF_FIRST_DELAY
     * milliseconds for up to BACKOFF_MAX_TRIES attempts. Errors are silent (NOTHING feedback). On
     * success the settings are copied onto the first sub-job, and the checklist menu items check
     * that field before they open anything.
     */
    private void setUpJobChecklist() {
        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScJobsAPI.class)
                        .scJobsGetCheckList(job.id, job.source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context,
                                ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScJobsResponseModel result) {
                                if (result.ChecklistSettings != null) {
                                    if (job != null && job.jobs != null) {
                                        job.jobs.get(0).ChecklistSettings = result.ChecklistSettings;
                                    }
                                }
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        }));
    }

    /**
     * Saves an edited checklist with no retry. Errors appear as a dialog. Only after the server
     * accepts is the local copy replaced and the screen refreshed, so a failed save leaves the old
     * checklist in place.
     */
    private void updateJobChecklist(ArrayList<ScNameTypeModel> checklist) {
        ScJobsRequestModel requestModel = new ScJobsRequestModel();
        requestModel.setChecklist(checklist);

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScJobsAPI.class)
                        .scJobsSetChecklist(job.id, job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScJobsResponseModel result) {
                                job.jobs.get(0).ChecklistSettings = checklist;
                                scOnRefresh(false);
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        }));
    }

    /**
     * Uses only the first hire of the user: its application id, remarks and checklist go to the
     * applications edit call. A null user shows an error dialog instead, and no request is made.
     */
    private void updateVolunteerChecklist(ScUserModel user) {
        if(user != null) {
            String applicationId = Integer.toString(user.hires.get(0).application_id);

            ScApplicationsRequestModel requestModel = new ScApplicationsRequestModel();
            requestModel.updateVolunteerChecklist(applicationId, user.hires.get(0).remarks, user.hires.get(0).checklist);

            compositeDisposable.add(
                    ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                            .scApplicationsEdit(applicationId, job.source, requestModel)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context,
                                    ScErrorFeedbackEnum.DIALOG) {
                                @Override
                                public void scOnSuccess(ScGenericResponseModel result) {
                                    scOnRefresh(false);
                                }

                                @Override
                                public void scOnError(Throwable th) {

                                }
                            }));
        } else{
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), null);
        }

    }

    private void setUpApprovedVolunteersList() {
        // A missing object_type is sent as "event"; the same fallback appears in every check-in
        // call.
        String jobType = (job.object_type == null) ? "event" : job.object_type;

        // Get the list of approved users and store them in approvedUsers
        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsListAllPublicId(jobType, job.id, selectedDateString, job.source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScCheckinsUsersByPublicIdResponseModel>(context,
                                ScErrorFeedbackEnum.TOAST) {
                            @Override
                            public void scOnSuccess(ScCheckinsUsersByPublicIdResponseModel result) {
                                // Replaces the whole map with the server result, which re-enables
                                // the scan button.
                                approvedUsers = result.users;
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        }));
    }

    /**
     * Fetches timesheet extra fields and stores them in ScCheckinUtils, keyed by the job id as a
     * string. They are stored only when the first DisplaySettings entry has at least one field.
     * doCheckout looks them up under that same key to decide whether to show the logbook form.
     */
    private void setUpLogbook() {
        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScJobsAPI.class)
                        .scJobsGetTimesheetLogbook(job.id, job.source)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(RetryWhen
                                .exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build())
                        .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context,
                                ScErrorFeedbackEnum.NOTHING) {

                            @Override
                            public void scOnSuccess(ScJobsResponseModel result) {
                                if (result.TimesheetSettings != null && result.TimesheetSettings.extraFields != null &&
                                        result.TimesheetSettings.extraFields.DisplaySettings.get(0).fields.size() > 0) {
                                    ScCheckinUtils.getInstance().setLogbookItems(Integer.toString(job.id), result.TimesheetSettings.extraFields);
                                }
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        }));
    }

    /**
     * Checks in the given public user ids for the selected day. The date is re-encoded from
     * yyyy-MM-dd to yyyyMMdd by dropping the dashes. On success the tabs reload and a toast
     * confirms; failures show a dialog.
     */
    public void doCheckin(ArrayList<Integer> publicUserIDs) {
        String jobType = (job.object_type == null) ? "event" : job.object_type;
        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.setUsers(publicUserIDs);

        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
        String formattedDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsCheckin(jobType, job.id, formattedDate, job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScCheckinsResponseModel result) {
                                scOnRefresh(false);
                                Toast.makeText(context, getString(R.string.CHECKIN_SUCCESS), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        })
        );
    }

    /**
     * Reverses a check-in, with the same date encoding and fallback type as doCheckin. It
     * refreshes on success and shows no toast.
     */
    public void doUncheckin(ArrayList<Integer> publicUserIDs) {
        String jobType = (job.object_type == null) ? "event" : job.object_type;
        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.setUsers(publicUserIDs);

        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
        String formattedDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsUncheckin(jobType, job.id, formattedDate, job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScCheckinsResponseModel result) {
                                scOnRefresh(false);
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        })
        );
    }

    /**
     * Reverses a check-out for the given ids, then refreshes on success.
     */
    public void doUncheckout(ArrayList<Integer> publicUserIDs) {
        String jobType = (job.object_type == null) ? "event" : job.object_type;
        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.setUsers(publicUserIDs);

        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
        String formattedDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsUncheckout(jobType, job.id, formattedDate, job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScCheckinsResponseModel result) {
                                scOnRefresh(false);
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        })
        );
    }

    /**
     * Works in two passes. With reportHours true, no formData and stored logbook fields, it opens
     * the form and keeps the ids under "DATA_PASS". When the form returns RESULT_OK,
     * onActivityResult calls this again with reportHours false and the form data, which takes the
     * else branch. If reportHours is true but no logbook fields are stored, it checks out at once
     * without a form.
     */
    public void doCheckout(ArrayList<Integer> publicUserIDs, boolean reportHours, HashMap<String, Object> formData) {
        ScExtraFieldsModel logbookItems = ScCheckinUtils.getInstance().getLogbookItems(Integer.toString(job.id));

        if (reportHours && formData == null && logbookItems != null) {
            Intent intent = new Intent(context, ScDynamicFormActivity.class);
            ScDataHolder.getInstance().setHolderFields(logbookItems);
            ScDataHolder.getInstance().setHolderStatus(getString(R.string.CHECK_OUT));
            ScDataHolder.getInstance().addData("DATA_PASS", publicUserIDs);
            startActivityForResult(intent, REQUEST_LOGBOOK);
        } else {
            String jobType = (job.object_type == null) ? "event" : job.object_type;
            ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
            requestModel.setUsers(publicUserIDs);
            // Form values are attached only on the second pass. A plain check-out sends the user
            // ids alone.
            if (formData != null) {
                requestModel.addLogbookItems(formData);
            }

            DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
            String formattedDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");

            compositeDisposable.add(
                    ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                            .scCheckinsCheckout(jobType, job.id, formattedDate, job.source, requestModel)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context,
                                    ScErrorFeedbackEnum.DIALOG) {
                                @Override
                                public void scOnSuccess(ScCheckinsResponseModel result) {
                                    scOnRefresh(false);
                                }

                                @Override
                                public void scOnError(Throwable th) {

                                }
                            })
            );
        }
    }

    /**
     * Opens the hours editor for the user's first hire, passing the hire, a check-in built from
     * its start key and expected times, and the user, each as a JSON extra. If hires is null,
     * nothing happens. The REQUEST_REPORT result always triggers a refresh.
     */
    public void doReportHours(ScUserModel user) {
        if (user.hires != null) {
            ScHireModel hireModel = user.hires.get(0);
            ScCheckinModel checkin = new ScCheckinModel(hireModel.start_date_key, hireModel.expected_start_datetime, hireModel.expected_end_datetime);

            Intent reportHoursIntent = new Intent(context, ScHireEditActivity.class);

            Gson gson = new GsonBuilder().create();
            String hireJson = gson.toJson(user.hires.get(0));
            String checkinJson = gson.toJson(checkin);
            String userJson = gson.toJson(user);

            reportHoursIntent.putExtra("SC_HIRE", hireJson);
            reportHoursIntent.putExtra("SC_CHECKIN", checkinJson);
            reportHoursIntent.putExtra("SC_USER", userJson);

            startActivityForResult(reportHoursIntent, REQUEST_REPORT);
        }
    }

    /**
     * Marks users absent through the confirm endpoint: yyyyMMdd in the path and one yyyy-MM-dd
     * HH:mm:ss string, derived from the selected day, used as both timestamps.
     */
    public void doAbsent(ArrayList<Integer> publicUserIDs) {
        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
        String apiDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");
        String timestamp = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyy-MM-dd HH:mm:ss");

        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        // doNoShow builds the same request with these two boolean flags swapped; that is the only
        // difference between the two methods.
        requestModel.confirmModelNgo(publicUserIDs, timestamp, timestamp, true, false);

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsConfirm(job.id, apiDate, job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScGenericResponseModel result) {
                                scOnRefresh(false);
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        })
        );
    }

    /**
     * Same request as doAbsent with the flags reversed (false, true), then a refresh on success.
     */
    public void doNoShow(ArrayList<Integer> publicUserIDs) {
        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
        String apiDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyyMMdd");
        String timestamp = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyy-MM-dd HH:mm:ss");

        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.confirmModelNgo(publicUserIDs, timestamp, timestamp, false, true);

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                        .scCheckinsConfirm(job.id, apiDate, job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context,
                                ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScGenericResponseModel result) {
                                scOnRefresh(false);
                            }

                            @Override
                            public void scOnError(Throwable th) {

                            }
                        })
        );
    }

    /**
     * id is a tab index from 0 to 2. Any other value makes ArrayList.set throw
     * IndexOutOfBoundsException.
     */
    public void updateTabTitles(int id, String title) {
        tabTitles.set(id, title);
        tabsAdapter.updateTitles(tabTitles);
    }

    private void setUpSearchTextListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes all whitespace before filtering, so " an na " searches as "anna". Each
                // of the three tabs is filtered with the same text.
                String cleanSearch = s.toString().replaceAll("\\s+", "");
                attendingTabFragment.searchUserList(cleanSearch);
                checkedInTabFragment.searchUserList(cleanSearch);
                checkedOutTabFragment.searchUserList(cleanSearch);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Switches between two toolbar states. In search mode the title and the action items are
     * hidden, only the clear item shows, and swipe-to-refresh is turned off in every tab. Leaving
     * reverses each of these steps.
     */
    private void toggleSearch() {
        if (isSearchActive) {
            isSearchActive = false;

            checkinToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);

            showMenuItem(R.id.menu_sc_checkin_btn_view_checklist);
            showMenuItem(R.id.menu_sc_checkin_btn_edit_checklist);
            showMenuItem(R.id.menu_sc_checkin_btn_add);
            showMenuItem(R.id.menu_sc_checkin_btn_search);
            hideMenuItem(R.id.menu_sc_checkin_btn_clear);

            dismissKeyboard();
            // Emptying the field fires onTextChanged with an empty string, so every tab filters
            // again with no query.
            searchEditText.setText("");

            attendingTabFragment.enableSwipeToRefresh();
            checkedInTabFragment.enableSwipeToRefresh();
            checkedOutTabFragment.enableSwipeToRefresh();
        } else {
            isSearchActive = true;

            checkinToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);

            hideMenuItem(R.id.menu_sc_checkin_btn_view_checklist);
            hideMenuItem(R.id.menu_sc_checkin_btn_edit_checklist);
            hideMenuItem(R.id.menu_sc_checkin_btn_add);
            hideMenuItem(R.id.menu_sc_checkin_btn_search);
            showMenuItem(R.id.menu_sc_checkin_btn_clear);

            searchEditText.requestFocus();
            showKeyboard();

            attendingTabFragment.disableSwipeToRefresh();
            checkedInTabFragment.disableSwipeToRefresh();
            checkedOutTabFragment.disableSwipeToRefresh();
        }
    }

    /**
     * Scanner, report, add-volunteer and view-checklist returns refresh whatever the result code.
     * The checklist and logbook returns act only on RESULT_OK and read their payload from
     * ScDataHolder.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_SCANNER:
            case REQUEST_REPORT:
            case REQUEST_ADD_VOLUNTEER:
            case REQUEST_VIEW_CHECKLIST:
                scOnRefresh(false);
                break;
            case REQUEST_CHECKLIST:
                if (resultCode == RESULT_OK) {
                    ArrayList<ScNameTypeModel> checklist = ScDataHolder.getInstance().getHolderChecklist();
                    updateJobChecklist(checklist);
                }
                break;
            case REQUEST_CHECKLIST_USER:
                // This case does not check resultCode. The user read from the holder is sent
                // as-is, and a null user leads to the error dialog in updateVolunteerChecklist.
                ScUserModel user = ScDataHolder.getInstance().getHolderUser();
                updateVolunteerChecklist(user);
                break;
            case REQUEST_LOGBOOK:
                if (resultCode == RESULT_OK) {
                    // The cast is unchecked; it relies on doCheckout having stored an
                    // ArrayList<Integer> under "DATA_PASS".
                    ArrayList<Integer> publicUserIDs = (ArrayList<Integer>) ScDataHolder.getInstance().getData("DATA_PASS");
                    HashMap<String, Object> formData = ScDataHolder.getInstance().getHolderFormData();
                    doCheckout(publicUserIDs, false, formData);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Writes job and date back so that a later onCreate that finds this fragment by tag
        // restores the same screen.
        dataFragment.setSavedJob(job);
        dataFragment.addData(DATA_SELECTED_DATE_STRING, selectedDateString);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        // Stores the menu in the inherited menu field, so code outside this callback can reach its
        // items.
        menu = _menu;
        getMenuInflater().inflate(R.menu.menu_sc_checkin, _menu);
        return super.onCreateOptionsMenu(_menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu _menu) {
        // Forces icons to appear even for items shown in the overflow list.
        ScViewUtils.forceShowMenuIcons(_menu);
        return super.onPrepareOptionsMenu(_menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            // Like the title tap, this hands the add-volunteer screen the first sub-job, so
            // job.jobs must not be empty.
            case R.id.menu_sc_checkin_btn_add:
                Intent addVolunteerIntent = new Intent(context, ScAddVolunteerActivity.class);
                ScDataHolder.getInstance().setHolderJob(job.jobs.get(0));
                startActivityForResult(addVolunteerIntent, REQUEST_ADD_VOLUNTEER);
                break;
            case R.id.menu_sc_checkin_btn_search:
                toggleSearch();
                break;
            // Search and clear both toggle, since toggleSearch hides whichever of the two is not
            // needed.
            case R.id.menu_sc_checkin_btn_clear:
                toggleSearch();
                break;
            case R.id.menu_sc_checkin_btn_edit_checklist:
                // Does nothing until setUpJobChecklist has stored checklist settings. The "EDIT"
                // status goes through ScDataHolder, and the saved list comes back via
                // REQUEST_CHECKLIST.
                if(job.jobs.get(0).ChecklistSettings != null) {
                    Intent editChecklistIntent = new Intent(context, ScCheckinChecklistActivity.class);
                    ScDataHolder.getInstance().setHolderStatus("EDIT");
                    ScDataHolder.getInstance().setHolderJob(job.jobs.get(0));
                    startActivityForResult(editChecklistIntent, REQUEST_CHECKLIST);
                }
                break;
            case R.id.menu_sc_checkin_btn_view_checklist:
                if(job.jobs.get(0).ChecklistSettings != null) {
                    Intent viewChecklistIntent = new Intent(context, ScCheckinChecklistTableActivity.class);
                    ScDataHolder.getInstance().setHolderJob(job.jobs.get(0));
                    ScDataHolder.getInstance().addData(DATA_SELECTED_DATE_STRING, selectedDateString);
                    startActivityForResult(viewChecklistIntent, REQUEST_VIEW_CHECKLIST);
                }
                break;
        }

        // Every item, handled here or not, is still passed to the superclass, and its return value
        // is used.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onCreate when no job is found and from the up button; it only finishes this
     * activity.
     */
    public void closeActivity() {
        finish();
    }
}
