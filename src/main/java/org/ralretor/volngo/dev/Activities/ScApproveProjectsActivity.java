/*
 * Shows NGO projects in five tabs by status (submitted, processing, approved, recruiting,
 * rejected) and lets a reviewer view, approve or reject each one. onCreate binds the views and
 * builds the tabs with empty fragments. setUpData then fetches the project settings and the
 * project list together, and processProjectItems pairs each project with the setting of its NGO,
 * sorts it into a tab and pushes the lists into the fragments. Each row carries actionOnClick,
 * whose popup menu leads to doView, doApprove or doReject. A successful approve or reject, a pull
 * to refresh, a try-again tap or a TYPE_UPDATED_LIST event all rerun setUpData. projectSettings,
 * filled by setUpData, is shared by the grouping and view paths.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.AdapterItems.ScProjectItem;
import org.ralretor.volngo.dev.Adapters.ScTabsNewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScProjectEvent;
import org.ralretor.volngo.dev.Fragments.ScApproveProjectsFragment;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScProjectsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.Models.ScProjectSettingsModel;
import org.ralretor.volngo.dev.Models.ScProjectsRequestModel;
import org.ralretor.volngo.dev.Models.ScProjectsResponseModel;
import org.ralretor.volngo.dev.Models.ScProjectsResponsesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScApproveProjectsActivity extends ScBaseActivity {

    /**
     * Upper bound on the characters of the reason typed when approving or rejecting; both dialogs
     * apply it.
     */
    public static final int PROJECT_ACTION_REASON_MAX_LENGTH = 200;
    /**
     * Set to this activity in onCreate; actionOnClick, the observers and the popups use it, so it
     * is null before onCreate runs.
     */
    private Context context;

    @BindView(R.id.activity_sc_approve_projects_root)
    View rootView;
    @BindView(R.id.activity_sc_approve_projects_toolbar)
    Toolbar toolbar;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_approve_projects_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_approve_projects_tabs)
    TabLayout tabLayout;
    @BindView(R.id.activity_sc_approve_projects_view_pager)
    ViewPager viewPager;

    /**
     * Pager adapter holding the five fragments in tab order; processProjectItems refreshes its
     * titles with per-tab counts.
     */
    private ScTabsNewAdapter tabsAdapter;
    /**
     * One fragment per status tab; each receives only the items of its status from
     * processProjectItems.
     */
    private ScApproveProjectsFragment submittedFragment;
    private ScApproveProjectsFragment processingFragment;
    private ScApproveProjectsFragment approvedFragment;
    private ScApproveProjectsFragment recruitingFragment;
    private ScApproveProjectsFragment rejectedFragment;
    /**
     * Settings per NGO from the last successful load, null until then; they are matched to
     * projects through ngo_id.
     */
    private ArrayList<ScProjectSettingsModel> projectSettings;

    /**
     * Click handler attached to every project row; the row view must carry its ScProjectModel
     * under the tag R.id.tag_project.
     */
    private View.OnClickListener actionOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // get projectModel
            final ScProjectModel project = (ScProjectModel) v.getTag(R.id.tag_project);

            // create popup menu
            final PopupMenu popup = new PopupMenu(context, v, Gravity.END);
            popup.inflate(R.menu.menu_sc_approve_project);
            ScViewUtils.forceShowPopupMenuIcons(popup);

            // set visibility to appropriate buttons
            // approve, reject buttons will be hidden if user do not have permissions
            if (project.can_approve) {
                // Approve and reject are switched to visible only when the project allows
                // approval; otherwise they keep the visibility given by the menu resource.
                popup.getMenu().findItem(R.id.menu_sc_approve_project_btn_approve).setVisible(true);
                popup.getMenu().findItem(R.id.menu_sc_approve_project_btn_reject).setVisible(true);
            }

            // show popup menu
            popup.show();
            // Selections arrive later through this listener, so attaching it after show still
            // catches them; handled items return true to consume the click, and any other id
            // returns false.
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_sc_approve_project_btn_view: {
                            doView(project);
                            return true;
                        }
                        case R.id.menu_sc_approve_project_btn_approve: {
                            doApprove(project);
                            return true;
                        }
                        case R.id.menu_sc_approve_project_btn_reject: {
                            doReject(project);
                            return true;
                        }
                        default: {
                            return false;
                        }
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before ButterKnife.bind, and binding must happen before
        // setUpLayout, which touches the bound views.
        setContentView(R.layout.activity_sc_approve_projects);
        ButterKnife.bind(this);

        context = this;

        // set toolbar
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.NGO_PROJECT));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // set up layout
        setUpLayout();
    }

    /**
     * EventBus subscriber run on the main thread; a TYPE_UPDATED_LIST event reloads everything
     * through setUpData, and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkEvent(ScProjectEvent event) {
        // on updated
        switch (event.getType()) {
            case "TYPE_UPDATED_LIST": {
                setUpData();
                break;
            }
        }
    }

    /**
     * Set up layout
     */
    private void setUpLayout() {
        // Tab titles come from the pager adapter, so the tabs follow the adapter's page order set
        // below.
        tabLayout.setupWithViewPager(viewPager);

        // set tab names
        ArrayList<String> tabNames = new ArrayList<>();
        // Titles start with zero counts and are replaced once data loads; the order here must
        // match the fragment order in tabFragments and the title order rebuilt in
        // processProjectItems.
        tabNames.add(getString(R.string.STATUS_PROJECT_SUBMITTED) + " (0)");
        tabNames.add(getString(R.string.STATUS_PROJECT_PROCESSING) + " (0)");
        tabNames.add(getString(R.string.STATUS_PROJECT_APPROVED) + " (0)");
        tabNames.add(getString(R.string.STATUS_PROJECT_RECRUITING) + " (0)");
        tabNames.add(getString(R.string.STATUS_PROJECT_REJECTED) + " (0)");

        // prepare fragments based on project status
        submittedFragment = new ScApproveProjectsFragment();
        processingFragment = new ScApproveProjectsFragment();
        approvedFragment = new ScApproveProjectsFragment();
        recruitingFragment = new ScApproveProjectsFragment();
        rejectedFragment = new ScApproveProjectsFragment();

        // set for tab adapter and view pager
        ArrayList<Fragment> tabFragments = new ArrayList<>();
        tabFragments.add(submittedFragment);
        tabFragments.add(processingFragment);
        tabFragments.add(approvedFragment);
        tabFragments.add(recruitingFragment);
        tabFragments.add(rejectedFragment);

        tabsAdapter = new ScTabsNewAdapter(getSupportFragmentManager(), tabFragments, tabNames);
        // A limit of four (five tabs minus one) keeps every page retained, so all fragments stay
        // alive to receive setProjects whichever tab is shown.
        viewPager.setOffscreenPageLimit(tabNames.size() - 1);
        viewPager.setAdapter(tabsAdapter);

        // swipe refresh layout
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // Pull to refresh reloads both settings and list; the spinner is stopped in both the
        // success and the error callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setUpData();
            }
        });

        // Initial load; the progress layout is hidden only when a response or an error arrives.
        setUpData();
    }

    /**
     * Get data from sever
     */
    final void setUpData() {
        // zip subscribes to both requests, each on the io scheduler, and combines their results
        // into one ScProjectsResponsesModel; if either request fails, the whole Single fails and
        // the other result is discarded.
        Single<ScProjectsResponsesModel> single = Single.zip(
                ScRetrofitClient.getClient().create(ScProjectsAPI.class)
                        .scProjectsRequestSettings()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                ScRetrofitClient.getClient().create(ScProjectsAPI.class)
                        .scProjectsList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                new BiFunction<ScProjectsResponseModel, ScProjectsResponseModel, ScProjectsResponsesModel>() {
                    @Override
                    public ScProjectsResponsesModel apply(ScProjectsResponseModel settingsResponse, ScProjectsResponseModel projectListResponse) throws Exception {
                        return new ScProjectsResponsesModel(settingsResponse, projectListResponse);
                    }
                });

        // The subscription is kept in compositeDisposable from ScBaseActivity;
        // ScErrorFeedbackEnum.CUSTOM is passed, and scOnCustomError is overridden to show errors
        // as a snackbar.
        compositeDisposable.add(single.subscribeWith(
                new ScDisposableSingleObserver<ScProjectsResponsesModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    // projectSettings must be assigned before processProjectItems, which loops
                    // over it for every project; after that the progress layout is hidden, the
                    // list is shown and the refresh spinner is stopped.
                    @Override
                    public void scOnSuccess(ScProjectsResponsesModel dataResponse) {
                        // set settings
                        projectSettings = dataResponse.settings.project_settings;

                        // set data
                        processProjectItems(dataResponse.list.projects);

                        // visibilities
                        progressLinearLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    // On failure only the progress layout and the spinner are reset; the swipe
                    // layout's visibility is left unchanged.
                    @Override
                    public void scOnError(Throwable e) {
                        // visibilities
                        progressLinearLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void scOnCustomError(String errorText) {
                        // An empty or null text shows nothing; otherwise an indefinite snackbar
                        // offers a try-again action that calls setUpData again.
                        if (!TextUtils.isEmpty(errorText)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                                    rootView,
                                    errorText,
                                    getString(R.string.ACTION_TRY_AGAIN),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // reload data
                                            setUpData();
                                        }
                                    },
                                    false);
                        }
                    }
                }
        ));
    }

    /**
     * Sorts projects into five status lists and publishes them. Each project is compared with
     * every setting: a project whose ngo_id matches no setting is dropped, and one matching
     * several settings yields one item per match. Example: a project with ngo_id 7 and status
     * "approved" matches the setting with ngo_id 7, is uppercased to APPROVED, gets code 0 and
     * lands in the approved list.
     */
    private void processProjectItems(ArrayList<ScProjectModel> projects) {
        ArrayList<ScProjectItem> approved = new ArrayList<>();
        ArrayList<ScProjectItem> processing = new ArrayList<>();
        ArrayList<ScProjectItem> rejected = new ArrayList<>();
        ArrayList<ScProjectItem> submitted = new ArrayList<>();
        ArrayList<ScProjectItem> recruiting = new ArrayList<>();

        // Intermediate code from status text to target list: 0 approved, 1 processing, 2 rejected,
        // 3 submitted, 4 recruiting, -1 none.
        int typeBasicStatusCode = -1;

        for(int i = 0;i < projects.size(); i++) {
            // get basic remote project model
            ScProjectModel basicProject = projects.get(i);

            // projectSettings must be non-null here; it is set just before this method runs in the
            // success callback.
            for (int j = 0; j < projectSettings.size(); j++) {
                ScProjectSettingsModel projectSetting = projectSettings.get(j);
                if (basicProject.ngo_id == projectSetting.ngo_id) {
                    // get each project type as item and set data
                    ScProjectItem item = new ScProjectItem(
                            basicProject,
                            projectSetting.applicationFormSettings,
                            projectSetting.mobileTableViewSettings);
                    // Every item gets the overflow icon and actionOnClick, which opens the
                    // per-project popup.
                    item.setAction(R.drawable.ic_more_vert_black_24dp, actionOnClick);

                    // Locale.ROOT keeps the uppercasing independent of the device language so the
                    // English case labels match; status must not be null.
                    switch (basicProject.status.toUpperCase(Locale.ROOT)) {
                        case "PROCESSING": {
                            typeBasicStatusCode = 1;
                            break;
                        }
                        case "REJECTED": {
                            typeBasicStatusCode = 2;
                            break;
                        }
                        case "APPROVED": {
                            typeBasicStatusCode = 0;
                            break;
                        }
                        case "SUBMITTED": {
                            typeBasicStatusCode = 3;
                            break;
                        }
                        case "RECRUITING": {
                            typeBasicStatusCode = 4;
                            break;
                        }
                        // Any other status gives -1, which no case below accepts, so the item goes
                        // into no list.
                        default: {
                            typeBasicStatusCode = -1;
                        }
                    }

                    switch (typeBasicStatusCode) {
                        case 0: {
                            approved.add(item);
                            break;
                        }
                        case 1: {
                            processing.add(item);
                            break;
                        }
                        case 2: {
                            rejected.add(item);
                            break;
                        }
                        case 3: {
                            submitted.add(item);
                            break;
                        }
                        case 4: {
                            recruiting.add(item);
                            break;
                        }
                    }
                }
            }
        }

        // set tab names
        ArrayList<String> tabNames = new ArrayList<>();
        // Titles are rebuilt with live counts in the same order as in setUpLayout; for example,
        // three submitted projects give the submitted label followed by " (3)".
        tabNames.add(getString(R.string.STATUS_PROJECT_SUBMITTED) + " (" + Integer.toString(submitted.size()) + ")");
        tabNames.add(getString(R.string.STATUS_PROJECT_PROCESSING) + " (" + Integer.toString(processing.size()) + ")");
        tabNames.add(getString(R.string.STATUS_PROJECT_APPROVED) + " (" + Integer.toString(approved.size()) + ")");
        tabNames.add(getString(R.string.STATUS_PROJECT_RECRUITING) + " (" + Integer.toString(recruiting.size()) + ")");
        tabNames.add(getString(R.string.STATUS_PROJECT_REJECTED) + " (" + Integer.toString(rejected.size()) + ")");
        tabsAdapter.updateTitles(tabNames);

        // update fragments data
        submittedFragment.setProjects(submitted);
        // The lists are rebuilt from scratch on every call, so each fragment gets a complete new
        // set rather than an increment.
        processingFragment.setProjects(processing);
        approvedFragment.setProjects(approved);
        recruitingFragment.setProjects(recruiting);
        rejectedFragment.setProjects(rejected);
    }

    /**
     * View project
     */
    private void doView(ScProjectModel project) {
        // Settings arrive with the first successful load; before that, or when no setting matches
        // the project's ngo_id, viewing does nothing.
        if (projectSettings == null)
            return;

        for (int j = 0; j < projectSettings.size(); j++) {
            ScProjectSettingsModel projectSetting = projectSettings.get(j);
            if (project.ngo_id == projectSetting.ngo_id) {
                // activity
                Intent projectViewActivity = new Intent(context, ScProjectAddEditActivity.class);
                ScDataHolder.getInstance().setHolderProjectSetting(projectSetting);
                ScDataHolder.getInstance().setHolderProject(project);
                ScDataHolder.getInstance().setHolderBoolean(true);
                startActivity(projectViewActivity);
                return;
            }
        }
    }

    /**
     * Approve project
     */
    private void doApprove(final ScProjectModel project) {
        // prompt to write reason
        final ScTextInputDialogFragment textInputDialog = new ScTextInputDialogFragment();

        // Runs when the dialog button that has this listener is pressed; the reason typed so far
        // is read at that moment and sent with the approval request.
        DialogInterface.OnClickListener dialogButtonsClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // approve
                String approveReason = textInputDialog.getText();
                ScProjectsRequestModel request = new ScProjectsRequestModel();
                request.setApproveReason(approveReason);

                compositeDisposable.add(ScRetrofitClient.getClient().create(ScProjectsAPI.class)
                        .scProjectsApprove(project.id, request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
                            // A successful approval reloads everything so the project moves to its
                            // new tab and the counts update; this override adds nothing on error
                            // beyond the TOAST feedback mode passed to the observer.
                            @Override
                            public void scOnSuccess(ScProjectsResponseModel responseModel) {
                                setUpData();
                            }

                            @Override
                            public void scOnError(Throwable e) {

                            }
                        }));
            }
        };

        textInputDialog.addData(
                getString(R.string.APPROVE_PROJECT_TOP_PANEL),
                getString(R.string.APPROVE_PROJECT_MESSAGE),
                getString(R.string.APPROVE_REASON),
                null,
                getString(R.string.COMMON_CLOSE),
                null,
                dialogButtonsClick);

        // set max length
        textInputDialog.setMaxLength(PROJECT_ACTION_REASON_MAX_LENGTH);
        textInputDialog.show(getFragmentManager(), "");
    }

    /**
     * Reject project
     */
    private void doReject(final ScProjectModel project) {
        // prompt to write reason
        final ScTextInputDialogFragment textInputDialog = new ScTextInputDialogFragment();

        // Same flow as doApprove, but the text is sent as a reject reason to the reject endpoint.
        DialogInterface.OnClickListener dialogButtonsClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // reject
                String approveReason = textInputDialog.getText();
                ScProjectsRequestModel request = new ScProjectsRequestModel();
                request.setRejectReason(approveReason);

                compositeDisposable.add(ScRetrofitClient.getClient().create(ScProjectsAPI.class)
                        .scProjectsReject(project.id, request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScProjectsResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
                            @Override
                            public void scOnSuccess(ScProjectsResponseModel responseModel) {
                                setUpData();
                            }

                            @Override
                            public void scOnError(Throwable e) {

                            }
                        }));
            }
        };

        textInputDialog.addData(
                getString(R.string.REJECT_PROJECT_TOP_PANEL),
                getString(R.string.REJECT_PROJECT_MESSAGE),
                getString(R.string.REJECT_REASON),
                null,
                getString(R.string.COMMON_CLOSE),
                null,
                dialogButtonsClick);

        // set max length and min length
        textInputDialog.setMaxLength(PROJECT_ACTION_REASON_MAX_LENGTH);
        // Rejection also requires a minimum reason length from ScTextInputDialogFragment, while
        // approval only caps the reason at 200 characters.
        textInputDialog.setMinLength(ScTextInputDialogFragment.MIN_LENGTH_IF_REJECTION);
        textInputDialog.show(getFragmentManager(), "");
    }

    /**
     * On activity button pressed
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity; the call still falls through to super for
        // all items.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Public wrapper around finish, used by the up button handler.
     */
    public void closeActivity() {
        finish();
    }
}
