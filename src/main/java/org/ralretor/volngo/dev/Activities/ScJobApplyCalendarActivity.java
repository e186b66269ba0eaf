/*
 * Gets the job, and the application when editing, from ScDataHolder on the first creation or from
 * the ScDataFragment on a recreation. It works on a copy of the job and applies the job's theme
 * before inflating the layout. The tabs are built in onResume, and only for a logged-in user;
 * until then tabs is null and navigation does nothing. Every move between tabs goes through
 * goToTab, which validates the tabs being passed with firstInvalidTab. A background request for
 * the user's other active applications fills the public past-application fields, which the tab
 * fragments read, and then posts an event so the tabs apply them. Submit collects the schedules,
 * personal info, extras and agreements from the tabs, sends an add or an edit request, and on
 * success returns to the main screen's planner.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Adapters.ScApplyTabsAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScCalendarApplicationEvent;
import org.ralretor.volngo.dev.Fragments.ScApplyBaseTabFragment;
import org.ralretor.volngo.dev.Fragments.ScApplyDefaultTabFragment;
import org.ralretor.volngo.dev.Fragments.ScApplyInfoTabFragment;
import org.ralretor.volngo.dev.Fragments.ScApplyMultiTabFragment;
import org.ralretor.volngo.dev.Fragments.ScApplySummaryDialogFragment;
import org.ralretor.volngo.dev.Fragments.ScApplyTermsTabFragment;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScApplicationsAddRequestModel;
import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScScheduleTabsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Views.ScCustomViewPager;

/**
 * Applies for a job with schedule tabs, or edits such an application, one tab at a time: a schedule
 * tab for each of the job's schedule_tabs (multi tabs pick sessions by location), then the
 * applicant's info and the terms. The pager moves forward only past valid tabs; the last tab shows
 * a summary of every tab, and confirming it adds or edits the application.
 *
 * The job comes from ScDataHolder, with the application when editing. The tab fragments read the
 * public fields below.
 */
public class ScJobApplyCalendarActivity extends ScBaseActivity {

    /**
     * Tag under which the summary dialog is shown.
     */
    private final String SUMMARY_DIALOG = "SUMMARY_DIALOG";

    @BindView(R.id.activity_sc_job_apply_calendar_toolbar) Toolbar jobApplyCalendarToolbar;
    @BindView(R.id.activity_sc_job_apply_calendar_tabs) TabLayout tabLayout;
    @BindView(R.id.activity_sc_job_apply_calendar_view_pager) ScCustomViewPager viewPager;
    @BindView(R.id.activity_sc_job_apply_calendar_btn_left) Button leftButton;
    @BindView(R.id.activity_sc_job_apply_calendar_btn_right) Button rightButton;

    /**
     * The copy made in onCreate; onDestroy stores this copy, so a recreated screen starts from the
     * job as the tabs left it.
     */
    public ScJobModel job;
    /**
     * True when an application came with the job. It selects the edit title, the edit request and
     * the source used for the active-applications request.
     */
    public boolean isEdit;
    public ScApplicationModel application;
    /**
     * Set once the user's active applications for this job are known and there are some besides
     * the edited one. Their chosen schedules are then disabled in the schedule tabs, and
     * pastApplication, the latest of them, fills the info tab of a new application.
     */
    public boolean isPastApplication;
    public ScApplicationModel pastApplication;
    /**
     * Schedule ids chosen by the other active applications, merged per key. The whole map is
     * replaced only when the request finds at least one other application.
     */
    public HashMap<String, ArrayList<Integer>> pastChosenScheduleIds = new HashMap<>();
    /**
     * Set just before the tabs are built, so it is true whenever tabs exist.
     */
    public boolean isLoggedIn;
    /**
     * The accent colour of the theme in force after setTheme, for the tab fragments to use.
     */
    public int themeColor;

    Context context;
    ScDataFragment dataFragment;
    AlertDialog loginDialog;

    private LinkedHashMap<String, ScApplyBaseTabFragment> tabs;
    private ScApplyTabsAdapter tabsAdapter;
    private ScApplyInfoTabFragment infoTabFragment;
    private ScApplyTermsTabFragment termsTabFragment;
    /**
     * Index of the tab shown. The page listener keeps it in step with the pager.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Same retained-data pattern as the other screens: a missing fragment means a first
        // creation, so the holder is read once and copied in.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            job = ScDataHolder.getInstance().getHolderJob();
            application = ScDataHolder.getInstance().getHolderApplication();
            // Read so that these one-shot values don't linger for the next screen: the job
            // detail's bookmark flag and the planner's "NGO_EDIT" mark.
            ScDataHolder.getInstance().getHolderBoolean();
            ScDataHolder.getInstance().getHolderStatus();

            dataFragment.setSavedJob(job);
            dataFragment.setSavedApplication(application);
        } else {
            job = dataFragment.getSavedJob();
            application = dataFragment.getSavedApplication();
        }

        // Without a job there are no tabs to build, so the screen closes before any view is set
        // up.
        if (job == null) {
            closeActivity();
            return;
        }

        // The tabs change the job's form settings in place, so they work on a copy.
        job = ScSerializationUtils.clone(job);
        isEdit = application != null;

        // setTheme has to come before setContentView for the inflated views to use it. A resource
        // id of zero or less means no match, and the default theme stays.
        if (job.theme != null) {
            int themeId = ScStringManager.getThemeResourceByNgoTheme(context, job.theme);
            if (themeId > 0) {
                setTheme(themeId);
            }
        }
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, data holds the final colour value rather than a reference.
        getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        themeColor = typedValue.data;

        setContentView(R.layout.activity_sc_job_apply_calendar);
        ButterKnife.bind(this);
        rootView = findViewById(R.id.activity_sc_job_apply_calendar_root);

        setSupportActionBar(jobApplyCalendarToolbar);
        setTitle(getString(isEdit ? R.string.APPLIED_DETAIL_VIEW_TITLE : R.string.DETAILS_APPLY));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        leftButton.setText(R.string.COMMON_GO_BACK_BUTTON);
        // On the first tab this asks for position -1, which goToTab ignores; the button is also
        // invisible there.
        leftButton.setOnClickListener(v -> goToTab(currentTab - 1));
        // Before the last tab this moves one tab forward, with validation. On the last tab,
        // firstInvalidTab(tabs.size()) checks every tab including the shown one. For example, with
        // two schedule tabs plus info and terms (4 tabs), pressing Submit on tab 3 checks tabs 0
        // to 3, and the summary appears only if all are valid.
        rightButton.setOnClickListener(v -> {
            dismissKeyboard();
            if (currentTab < tabs.size() - 1) {
                goToTab(currentTab + 1);
            } else if (firstInvalidTab(tabs.size()) < 0) {
                showSummary();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tabs are built once the user is logged in; a guest is asked to log in first, and
        // comes back here afterwards.
        if (tabs == null && ScConstants.isLoggedIn()) {
            isLoggedIn = true;
            setUpTabs();
            getPastApplications();
        } else if (tabs == null && (loginDialog == null || !loginDialog.isShowing())) {
            loginDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.APPLY_LOGIN_REQUEST)
                    .setMessage(R.string.ERROR_LOGIN_BEFORE_APPLY)
                    .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, (dialog, which) -> {
                        ScDataHolder.getInstance().setHolderStatus("JA");
                        startActivity(new Intent(context, ScLoginSignupActivity.class));
                    })
                    .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, which) -> closeActivity())
                    .setCancelable(false)
                    .create();
            loginDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataFragment != null && job != null) {
            dataFragment.setSavedJob(job);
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

    // region tabs

    private void setUpTabs() {
        tabs = new LinkedHashMap<>();
        // Tab titles are the map keys, and insertion order is the tab order. Two schedule tabs
        // with the same title, including two unnamed ones that both get SELECT_SCHEDULE, share one
        // entry, and the later one replaces the earlier.
        for (ScScheduleTabsModel scheduleTab : job.schedule_tabs) {
            String title = TextUtils.isEmpty(scheduleTab.name) ? getString(R.string.SELECT_SCHEDULE) : scheduleTab.name;
            // The comparison ignores case, and any other type, null included, gets a default tab.
            if ("multi".equalsIgnoreCase(scheduleTab.type)) {
                ScApplyMultiTabFragment multiTabFragment = new ScApplyMultiTabFragment();
                multiTabFragment.setTitlesData(scheduleTab.schedule_titles_order);
                tabs.put(title, multiTabFragment);
            } else {
                ScApplyDefaultTabFragment defaultTabFragment = new ScApplyDefaultTabFragment();
                defaultTabFragment.setTitlesData(scheduleTab.schedule_titles_order);
                tabs.put(title, defaultTabFragment);
            }
        }
        // Info and terms are always the last two tabs, in that order; submit reads both through
        // these fields.
        infoTabFragment = new ScApplyInfoTabFragment();
        tabs.put(getString(R.string.PERSONAL_INFO), infoTabFragment);
        termsTabFragment = new ScApplyTermsTabFragment();
        tabs.put(getString(R.string.HOME_TERMS_N_CONDITIONS), termsTabFragment);

        // Each tab header carries its index under tag_id. Tapping a header goes through goToTab,
        // so headers follow the same validation as the buttons.
        tabsAdapter = new ScApplyTabsAdapter(context, getSupportFragmentManager(), tabs,
                v -> goToTab((int) v.getTag(R.id.tag_id)));
        viewPager.setAdapter(tabsAdapter);
        // Turned off so that tab changes go through goToTab and its validation.
        viewPager.setPagingEnabled(false);
        // Every tab stays alive, so each one can be validated and read at any time.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabsAndButtons();
            }
        });

        tabLayout.setupWithViewPager(viewPager);
        // The custom views are set after setupWithViewPager, because that call creates the tabs
        // from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabsAdapter.getTabView(i));
            }
        }
        updateTabsAndButtons();
    }

    private void updateTabsAndButtons() {
        tabsAdapter.setCurrentTab(currentTab);
        for (int i = 0; i < tabs.size(); i++) {
            tabsAdapter.getTabView(i);
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        leftButton.setVisibility(currentTab > 0 ? View.VISIBLE : View.INVISIBLE);
        rightButton.setText(currentTab < tabs.size() - 1 ? R.string.APPLY_TAB_NEXT_BUTTON : R.string.COMMON_SUBMIT_BUTTON);
    }

    /**
     * Going back is always allowed. Going forward checks each tab on the way and stops at the first
     * invalid one, whose own errors are then shown.
     */
    private void goToTab(int position) {
        // Out of range, the tab already shown, or tabs not built yet: nothing happens.
        if (tabs == null || position < 0 || position >= tabs.size() || position == currentTab) {
            return;
        }
        // Going forward checks tabs 0 up to position - 1, which are all the tabs being passed. For
        // example, from tab 0 to position 2, tabs 0 and 1 are checked; if tab 1 is invalid,
        // firstInvalidTab moves the pager there instead.
        if (position < currentTab || firstInvalidTab(position) < 0) {
            viewPager.setCurrentItem(position);
            updateTabsAndButtons();
        }
    }

    /**
     * Validates the tabs before the given position, in order. Returns the first invalid one, after
     * moving to it, or -1 when all are valid.
     */
    private int firstInvalidTab(int position) {
        // values() follows insertion order, so index i here is pager position i.
        ArrayList<ScApplyBaseTabFragment> tabList = new ArrayList<>(tabs.values());
        for (int i = 0; i < position; i++) {
            if (!tabList.get(i).isDataValid()) {
                // The pager moves only when the invalid tab is not the one already shown.
                if (i != currentTab) {
                    viewPager.setCurrentItem(i);
                    updateTabsAndButtons();
                }
                return i;
            }
        }
        return -1;
    }

    private void showSummary() {
        // Each tab returns sections keyed by title. putAll keeps tab order, but a later section
        // with the same title replaces an earlier one.
        LinkedHashMap<String, LinkedHashMap<String, String>> summary = new LinkedHashMap<>();
        for (ScApplyBaseTabFragment tab : tabs.values()) {
            LinkedHashMap<String, LinkedHashMap<String, String>> data = tab.getData();
            if (data != null) {
                summary.putAll(data);
            }
        }
        ScApplySummaryDialogFragment summaryDialogFragment = new ScApplySummaryDialogFragment();
        // Confirming submits; the other button has no action here.
        summaryDialogFragment.addData(summary, job.name, (dialog, which) -> submit(), (dialog, which) -> {
        });
        summaryDialogFragment.show(getFragmentManager(), SUMMARY_DIALOG);
    }

    // endregion tabs

    // region REST API

    /**
     * Loads the user's active applications for this job. Their chosen schedules can't be chosen
     * again; a new application also starts from the details of the latest one.
     */
    private void getPastApplications() {
        // An edit uses the application's source; a new application uses the job's source.
        String source = isEdit ? application.source : job.source;
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScApplicationsAPI.class)
                .scApplicationsListActive(Integer.toString(job.id), source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScApplicationsResponseModel model) {
                        // With no list, nothing changes and isPastApplication stays false.
                        if (model.applications == null) {
                            return;
                        }
                        HashMap<String, ArrayList<Integer>> chosenScheduleIds = new HashMap<>();
                        ScApplicationModel latest = null;
                        for (ScApplicationModel activeApplication : model.applications) {
                            // The edited application is skipped, so its own schedules stay
                            // selectable and it never becomes pastApplication.
                            if (isEdit && activeApplication.id == application.id) {
                                continue;
                            }
                            // Ends as the last qualifying application in the response order.
                            latest = activeApplication;
                            // An application without chosen schedules still counts as the latest
                            // one.
                            if (activeApplication.chosen_schedule_ids == null) {
                                continue;
                            }
                            // Ids are merged per key, and duplicates are kept. For example, one
                            // application with {"a": [1, 2]} and another with {"a": [3]} give
                            // {"a": [1, 2, 3]}.
                            for (String key : activeApplication.chosen_schedule_ids.keySet()) {
                                ArrayList<Integer> ids = chosenScheduleIds.get(key);
                                if (ids == null) {
                                    ids = new ArrayList<>();
                                    chosenScheduleIds.put(key, ids);
                                }
                                ids.addAll(activeApplication.chosen_schedule_ids.get(key));
                            }
                        }
                        // When only the edited application came back, nothing is set and no event
                        // is posted.
                        if (latest == null) {
                            return;
                        }
                        pastApplication = latest;
                        pastChosenScheduleIds = chosenScheduleIds;
                        isPastApplication = true;
                        // An edit only removes taken schedules. A new application also asks the
                        // info tab to take its details from pastApplication.
                        EventBus.getDefault().post(new ScCalendarApplicationEvent(isEdit
                                ? ScCalendarApplicationEvent.REMOVE_SCHEDULES
                                : ScCalendarApplicationEvent.REMOVE_SCHEDULES_UPDATE_INFO));
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    private void submit() {
        // The chosen ids of all schedule tabs, joined in tab order into one list.
        ArrayList<Integer> schedules = new ArrayList<>();
        for (ScApplyBaseTabFragment tab : tabs.values()) {
            if (tab instanceof ScApplyDefaultTabFragment) {
                schedules.addAll(((ScApplyDefaultTabFragment) tab).getChosenSchedulesData());
            } else if (tab instanceof ScApplyMultiTabFragment) {
                schedules.addAll(((ScApplyMultiTabFragment) tab).getChosenSchedulesData());
            }
        }

        // The info tab hands its names over only in its summary data.
        LinkedHashMap<String, String> personalInfo = infoTabFragment.getData().get(getString(R.string.PERSONAL_INFO));
        // The names are looked up by the same localized labels that the info tab uses as row keys
        // in its summary section.
        String lastName = personalInfo.get(getString(R.string.COMMON_SURNAME));
        String firstName = personalInfo.get(getString(R.string.COMMON_GIVEN_NAME));
        ArrayList<Integer> childrenIds = infoTabFragment.getChildrenIds();

        ScApplicationsAddRequestModel requestModel = new ScApplicationsAddRequestModel();
        // Children are added to the request only when some are chosen.
        if (childrenIds.size() > 0) {
            requestModel.addChildren(childrenIds);
        }

        // Both the success and error callbacks of each request dismiss this dialog.
        AlertDialog progressDialog = ScPromptUtils.getProgressDialog(context);
        progressDialog.show();

        if (isEdit) {
            // An edit keeps the application's own user_id. Only the add request carries the terms
            // tab's agreements.
            requestModel.editModel(application.user_id, job.id, firstName, lastName,
                    infoTabFragment.getPhoneData(), infoTabFragment.getEmailData(),
                    ScConstants.getUserLanguage(), ScConstants.getLoggedInUser().is_new,
                    infoTabFragment.getExtraDetailData(), schedules);

            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScApplicationsAPI.class)
                    .scApplicationsEdit(Integer.toString(application.id), application.source, requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScGenericResponseModel model) {
                            progressDialog.dismiss();
                            // On failure the server's message is used as a key to find a string
                            // resource.
                            String message = model.success
                                    ? getString(R.string.APPLY_EDIT_SUCCESS_POPUP_CONTENT)
                                    : ScStringManager.getStringResourceByKey(context, model.message);
                            ScPromptUtils.showSimpleOkDialog(context, null, message, (dialog, which) -> {
                                // Only a successful edit leaves the screen; a failure just closes
                                // the dialog.
                                if (model.success) {
                                    closeActivityStack();
                                }
                            });
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            progressDialog.dismiss();
                        }
                    }));
        } else {
            // A new application is filed under the logged-in user's id.
            requestModel.addModel(ScConstants.getLoggedInUser().user_id, job.id, firstName, lastName,
                    infoTabFragment.getPhoneData(), infoTabFragment.getEmailData(),
                    ScConstants.getUserLanguage(), ScConstants.getLoggedInUser().is_new,
                    infoTabFragment.getExtraDetailData(), schedules, termsTabFragment.getAgreementsData());

            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScApplicationsAPI.class)
                    .scApplicationsAdd(job.source, requestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScApplicationsResponseModel model) {
                            progressDialog.dismiss();
                            onApplied(model);
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            progressDialog.dismiss();
                        }
                    }));
        }
    }

    /**
     * As on the one-form apply screen: the job's own after-apply message on success, the
     * not-activated message for an application put on hold, else the server's message.
     */
    private void onApplied(ScApplicationsResponseModel model) {
        if (model.success) {
            String resultMessage = getString(R.string.APPLY_SUCCESS_POPUP_CONTENT);
            // Every level is checked for null. The message must exist in the user's language, or
            // the default success text stays.
            if (job.custom_settings != null && job.custom_settings.ApplicationSettings != null
                    && job.custom_settings.ApplicationSettings.afterApplyMessage != null
                    && job.custom_settings.ApplicationSettings.afterApplyMessage.webapp != null
                    && job.custom_settings.ApplicationSettings.afterApplyMessage.webapp.get(ScConstants.getUserLanguage()) != null) {
                resultMessage = job.custom_settings.ApplicationSettings.afterApplyMessage.webapp.get(ScConstants.getUserLanguage());
            }
            ScPromptUtils.showSimpleOkDialogWithHtml(context, getString(R.string.APPLY_SUCCESS_POPUP_TITLE),
                    ScDataManager.getSpannedFromHtmlString(resultMessage), (dialog, which) -> closeActivityStack());
        } else if (model.errors != null && model.errors.application != null
                && "ONHOLD".equalsIgnoreCase(model.errors.application.status)) {
            ScPromptUtils.showSimpleOkDialogWithHtml(context, getString(R.string.APPLY_FAIL_NOT_ACTIVATED_TITLE_APP),
                    ScDataManager.getSpannedFromHtmlString(getString(R.string.APPLY_FAIL_NOT_ACTIVATED_RESEND_LINK_APP)),
                    (dialog, which) -> closeActivityStack());
        } else if (model.errors != null && model.errors.application != null) {
            ScPromptUtils.showSimpleOkDialog(context, null,
                    ScStringManager.getStringResourceByKey(context, model.message), (dialog, which) -> closeActivityStack());
        } else {
            // Without errors from the server, a generic error is shown and the screen stays open.
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.ERROR_SYSTEM_ERROR), null);
        }
    }

    // endregion REST API

    /**
     * Opens the planner tab of the main screen, closing the screens above it.
     */
    private void closeActivityStack() {
        // These static values are set before the intent is sent, so they are in place when
        // ScMainActivity is brought up.
        ScConstants.isSpecialSelectTab = true;
        ScConstants.isTimesheetBased = job.need_report_time;
        ScConstants.specialTabString = "PLANNER";
        ScConstants.currentTabId = R.id.action_planner;

        Intent intent = new Intent(applicationContext, ScMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing ScMainActivity in the
        // task, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void closeActivity() {
        finish();
    }
}
