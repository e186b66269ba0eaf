/*
 * Loads one hire's timesheet entries, splits them by status and hands each part to its tab
 * fragment. The ViewPager tabs are built on the first successful load, and later loads update the
 * existing fragments. The confirm, unconfirm and delete calls each send one request through
 * sendChange, which marks the result and loads both lists again. The hire is read from
 * ScDataHolder only when the retained data fragment is new, and is saved back to it on destroy.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Adapters.ScTabsAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScApproveHoursTabFragment;
import org.ralretor.volngo.dev.Fragments.ScApproveTimesheetTabFragment;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

/**
 * One volunteer's timesheet entries for a hire, in two tabs: those to approve and those approved.
 * The tabs call back here to confirm, unconfirm, delete or reload. Any change answers RESULT_OK,
 * so the job's list reloads on return. The hire comes from ScDataHolder.
 */
public class ScApproveTimesheetUserActivity extends ScBaseActivity {

    /**
     * Kept as fields because showLists, which runs after a load, builds the tabs into them.
     */
    private TextView toolbarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Context context;
    private ScDataFragment dataFragment;
    /**
     * Supplies job_id, user_id and source for every request, and full_name for the title. Null
     * means no hire was handed over, and the screen closes at once.
     */
    public ScHireModel hire;
    /**
     * Both tab fragments stay null until the first successful load; timesheetTabFragment being
     * null is how showLists and scOnError tell the tabs aren't built yet.
     */
    private ScApproveTimesheetTabFragment timesheetTabFragment;
    private ScApproveHoursTabFragment hoursTabFragment;
    /**
     * The latest split of entries; every successful load replaces both lists with new ones.
     */
    private ArrayList<ScCheckinModel> toApprove = new ArrayList<>();
    private ArrayList<ScCheckinModel> approved = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_approve_timesheet_user);
        context = this;
        rootView = findViewById(R.id.activity_sc_approve_timesheet_user_root);
        Toolbar toolbar = findViewById(R.id.activity_sc_approve_timesheet_user_toolbar);
        toolbarTitle = findViewById(R.id.activity_sc_approve_timesheet_user_title);
        tabLayout = findViewById(R.id.activity_sc_approve_timesheet_user_tabs);
        viewPager = findViewById(R.id.activity_sc_approve_timesheet_user_view_pager);

        // The hire outlives recreation in the retained data fragment; ScDataHolder is read once.
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            hire = ScDataHolder.getInstance().getHolderHire();
            dataFragment.setSavedHire(hire);
        } else {
            hire = dataFragment.getSavedHire();
        }

        // Returns before the toolbar or any request needs the hire.
        if (hire == null) {
            closeActivity();
            return;
        }

        setSupportActionBar(toolbar);
        toolbarTitle.setText(hire.full_name);
        setTitle(null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The first load builds the tabs once entries arrive.
        updateUserLists();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        updateUserLists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the hire back into the retained fragment so a recreated activity reads it from
        // there.
        dataFragment.setSavedHire(hire);
    }

    /**
     * Loads the volunteer's entries and splits them by status: CONFIRMED ones go to the approved
     * tab, the rest to the tab to approve. The tabs are built on the first load.
     */
    public void updateUserLists() {
        // Entries are asked for by the hire's job id, its user id as a string, and its source.
        Single<ScCheckinsResponseModel> call = ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                .scCheckinsListTimesheet(hire.job_id, Integer.toString(hire.user_id), hire.source);
        compositeDisposable.add(call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel response) {
                        // New lists are built rather than cleared, so entries from an earlier load
                        // never carry over.
                        toApprove = new ArrayList<>();
                        approved = new ArrayList<>();
                        if (response.data != null) {
                            for (ScCheckinModel checkin : response.data) {
                                // The match ignores case, and a null status goes to the list to
                                // approve. For statuses "confirmed", "PENDING" and null, one entry
                                // lands in approved and two in toApprove.
                                if (ScCheckinUtils.STATUS_CONFIRMED.equalsIgnoreCase(checkin.status)) {
                                    approved.add(checkin);
                                } else {
                                    toApprove.add(checkin);
                                }
                            }
                        }
                        showLists();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // The tabs' spinners stop, with the lists they showed before.
                        if (timesheetTabFragment != null) {
                            // Before the first successful load there are no tabs, so a failure
                            // then shows nothing here.
                            showLists();
                        }
                    }
                }));
    }

    private void showLists() {
        if (timesheetTabFragment == null) {
            timesheetTabFragment = new ScApproveTimesheetTabFragment();
            hoursTabFragment = new ScApproveHoursTabFragment();
            // On the first build the lists are handed over before the fragments have views.
            timesheetTabFragment.addCheckinList(toApprove);
            hoursTabFragment.addCheckinList(approved);

            ArrayList<String> titles = new ArrayList<>();
            titles.add(getString(R.string.NGO_TO_BE_APPROVED));
            titles.add(getString(R.string.NGO_APPROVED));
            // LinkedHashMap keeps insertion order, so the first page is the list to approve and
            // the second the approved one, matching the titles.
            LinkedHashMap<String, Fragment> pages = new LinkedHashMap<>();
            pages.put(titles.get(0), timesheetTabFragment);
            pages.put(titles.get(1), hoursTabFragment);

            ScTabsAdapter tabsAdapter = new ScTabsAdapter(getSupportFragmentManager(), pages);
            tabsAdapter.updateTitles(titles);
            viewPager.setAdapter(tabsAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // The lists were already handed over above, so the update path below is skipped.
            return;
        }
        // A tab whose view is not made yet takes its list when the view is created.
        if (timesheetTabFragment.getView() != null) {
            // A tab whose view exists is updated in place.
            timesheetTabFragment.updateCheckinList(toApprove);
        } else {
            timesheetTabFragment.addCheckinList(toApprove);
        }
        if (hoursTabFragment.getView() != null) {
            hoursTabFragment.updateCheckinList(approved);
        } else {
            hoursTabFragment.addCheckinList(approved);
        }
    }

    /**
     * Confirms the entry with its own check-in and check-out times, after the staff member agrees.
     */
    public void doConfirm(ScCheckinModel checkin) {
        // The entry's own check-in and check-out times are shown as the dialog message and are
        // also what the confirm request sends.
        String timeRange = ScDateTimeManager.toTimeRange(context, checkin.check_in_datetime, checkin.check_out_datetime);
        ScPromptUtils.showSimpleOkCancelDialog(context, getString(R.string.NGO_APPROVE_HOURS), timeRange, (dialog, which) -> {
            ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
            requestModel.confirmModel(hire.user_id, checkin.check_in_datetime, checkin.check_out_datetime);
            sendChange(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                    .scCheckinsConfirm(hire.job_id, checkin.start_date_key, hire.source, requestModel));
        }, null);
    }

    /**
     * Unconfirm and delete identify the entry by its start date key alone and ask nothing before
     * sending.
     */
    public void doUnconfirm(String startDateKey) {
        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.unconfirmModel(hire.user_id);
        sendChange(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                .scCheckinsUnconfirm(hire.job_id, startDateKey, hire.source, requestModel));
    }

    public void doDelete(String startDateKey) {
        ScCheckinsRequestModel requestModel = new ScCheckinsRequestModel();
        requestModel.deleteModel(hire.user_id);
        sendChange(ScRetrofitClient.getClient().create(ScCheckinsAPI.class)
                .scCheckinsDelete(hire.job_id, startDateKey, hire.source, requestModel));
    }

    /**
     * After a change succeeds the caller is told to reload and both tabs are loaded again.
     */
    private void sendChange(Single<ScGenericResponseModel> call) {
        compositeDisposable.add(call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel response) {
                        // RESULT_OK is set before the reload, so it stays set even if that reload
                        // fails.
                        setResult(RESULT_OK);
                        updateUserLists();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The one exit path, used when no hire is found and on Up.
     */
    public void closeActivity() {
        finish();
    }
}
