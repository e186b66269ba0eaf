package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Adapters.ScApplicationApproveRecyclerViewAdapter;
import org.ralretor.volngo.dev.Adapters.ScHireApproveRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScPlannersAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScHiresListResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

/**
 * Tab listing the user's pending applications and confirmed hires. A logged-out user sees a
 * placeholder showing today's month and day instead.
 */
public class ScPlannerApproveTabFragment extends ScBaseFragment {

    private ScMainActivity parentActivity;

    SwipeRefreshLayout swipeRefreshLayout;
    NestedScrollView mainScrollView;

    LinearLayout progressLinearLayout;
    LinearLayout dataLinearLayout;
    LinearLayout placeholderLinearLayout;
    TextView placeholderMonthTextView;
    TextView placeholderDayTextView;
    Button placeholderActionButton;

    LinearLayout activateLinearLayout;
    Button activateButton;

    LinearLayout pendingLinearLayout;
    TextView pendingTitleTextView;
    RecyclerView pendingRecyclerView;
    LinearLayoutManager pendingLayoutManager;
    ScApplicationApproveRecyclerViewAdapter pendingRecyclerViewAdapter;

    LinearLayout confirmedLinearLayout;
    RecyclerView confirmedRecyclerView;
    LinearLayoutManager confirmedLayoutManager;
    ScHireApproveRecyclerViewAdapter confirmedRecyclerViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent is cast once here and used by every callback below, so this fragment only
        // works when hosted by ScMainActivity.
        super.onCreate(savedInstanceState);
        // INITIALIZE THE PARENT ACTIVITY TO INTERACT WITH.
        parentActivity = (ScMainActivity) getActivity();

        // REGISTER EVENT RELAY TO CHECK FOR CONNECTIVITY CHANGES
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // UNREGISTER EVENT RELAY FOR CONNECTIVITY CHANGES
        EventBus.getDefault().unregister(this);
    }

    // region EventBus Methods
    // HANDLE CONNECTIVITY CHANGE
    // IF THE DEVICE IS CONNECTED, THEN PERFORM PULL TO REFRESH
    @Override
    protected void onNetworkConnected() {
        // Swipe is re-enabled before refreshing because onNetworkDisconnected turned it off.
        swipeRefreshLayout.setEnabled(true);
        doRefresh(true);
    }

    // IF THE DEVICE IS DISCONNECTED THEN DISABLE SWIPE TO REFRESH
    @Override
    protected void onNetworkDisconnected() {
        // Only the gesture is blocked; lists already shown stay visible while offline.
        swipeRefreshLayout.setEnabled(false);
    }
    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sc_planner_approve_tab, container, false);

        // INITIALIZE ROOT & SWIPE TO REFRESH
        rootView = view.findViewById(R.id.fragment_sc_planner_approve_root);
        // The progress layout is hidden by both the success and error paths of getHires and by
        // setUpPlaceHolder, so every load path ends with it gone.
        progressLinearLayout = (LinearLayout) view.findViewById(R.id.sc_progress);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_sc_planner_approve_tab_srl);

        // INITIALIZE MAIN SCROLLVIEW
        mainScrollView = (NestedScrollView) view.findViewById(R.id.fragment_sc_planner_approve_tab_nsv);

        // INITIALIZE ROOT DATA LINEARLAYOUT
        dataLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_sc_planner_approve_tab_ll_data);

        // INITIALIZE ACTIVATION VIEWS
        activateLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_sc_planner_approve_ll_activate);
        activateButton = (Button) view.findViewById(R.id.fragment_sc_planner_approve_tab_btn_activate);

        // INITIALIZE PENDING VIEWS
        pendingLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_sc_planner_approve_tab_pending_ll);
        pendingTitleTextView = (TextView) view.findViewById(R.id.fragment_sc_planner_approve_tab_tv_pending);
        pendingRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_sc_planner_approve_tab_pending_rv);
        // INITIALIZE LAYOUTMANAGER FOR PENDING RECYCLERVIEW
        pendingLayoutManager = new LinearLayoutManager(parentActivity);
        // Nested scrolling is off on both lists, so the outer NestedScrollView does all scrolling
        // and its listener in setUpData sees every scroll.
        pendingRecyclerView.setLayoutManager(pendingLayoutManager);
        // USE DIVIDERITEMDECORATION FOR THIS RECCYCLERVIEW
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(pendingRecyclerView.getContext(),
                pendingLayoutManager.getOrientation());
        pendingRecyclerView.addItemDecoration(dividerItemDecoration);
        // IMPORTANT: SO THAT RECYCLERVIEW IS INSIDE AN ACTIVITY WITH A SCROLLABLE LAYOUT
        pendingRecyclerView.setNestedScrollingEnabled(false);

        // INITIALIZE CONFIRMED VIEWS
        confirmedLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_sc_planner_approve_tab_confirmed_ll);
        confirmedRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_sc_planner_approve_tab_confirmed_rv);
        // INITIALIZE LAYOUTMANAGER FOR CONFIRMED RECYCLERVIEW
        confirmedLayoutManager = new LinearLayoutManager(parentActivity);
        confirmedRecyclerView.setLayoutManager(confirmedLayoutManager);
        // USE DIVIDERITEMDECORATION FOR THIS RECCYCLERVIEW
        dividerItemDecoration = new DividerItemDecoration(confirmedRecyclerView.getContext(),
                confirmedLayoutManager.getOrientation());
        confirmedRecyclerView.addItemDecoration(dividerItemDecoration);
        // IMPORTANT: SO THAT RECYCLERVIEW IS INSIDE AN ACTIVITY WITH A SCROLLABLE LAYOUT
        confirmedRecyclerView.setNestedScrollingEnabled(false);

        // INITIALIZE PLACEHOLDER
        placeholderLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_sc_planner_approve_tab_ll_placeholder);
        placeholderActionButton = (Button) view.findViewById(R.id.fragment_sc_planner_approve_tab_btn);
        placeholderMonthTextView = (TextView) view.findViewById(R.id.fragment_sc_planner_approve_tab_month);
        placeholderDayTextView = (TextView) view.findViewById(R.id.fragment_sc_planner_approve_tab_day);

        // SETUP ALL DATA VIEWS
        setUpData();

        // CHECK FOR NETWORK CONNECTIVITY ON FIRST LAUNCH
        if(!ScNetworkUtils.getInstance().isConnected()){
            // This runs after setUpData, so disabling wins over any earlier state. When logged in,
            // getHires has already been issued even though the device is offline.
            onNetworkDisconnected();
        }

        return view;
    }

    // region DATA METHODS
    // SETUP DATA VIEWS FOR THIS TAB
    private void setUpData(){
        // CHECK FOR LOGIN
        if(ScConstants.isLoggedIn()){
            // IF THE USER HAVE LOG IN, LOAD DATA GOT
            mainScrollView.fullScroll(View.FOCUS_UP);
            // DO DATA REQUEST
            getHires();
            // SETUP SWIPE TO REFRESH
            setUpSwipeToRefresh();
        } else {
            // SETUP MAIN PLACEHOLDER
            setUpPlaceHolder();

            // DISABLE SWIPE TO REFRESH
            swipeRefreshLayout.setEnabled(false);
        }

        // HANDLE HIDING & SHOWING OF THE BOTTOM BAR
        mainScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scrolling down hides the bottom bar and scrolling up shows it. Equal values
                // (horizontal-only change) do nothing. The isBottomBarShowing checks avoid
                // repeating hide or show on every scroll tick.
                if(scrollY > oldScrollY){
                    if(parentActivity.isBottomBarShowing()){
                        parentActivity.hideBottomBar();
                    }
                } else if (scrollY < oldScrollY){
                    if(!parentActivity.isBottomBarShowing()){
                        parentActivity.showBottomBar();
                    }
                }
            }
        });
    }

    /**
     * With true, the spinner is shown and data reloaded inside a post(), which runs on the UI
     * thread once the view's queue is processed. With false, data reloads without a spinner; the
     * parent uses false from onResume.
     */
    public void doRefresh(final boolean shouldRefreshUi){
        if(shouldRefreshUi){
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // MANUALLY REFRESH THIS LAYOUT
                    swipeRefreshLayout.setRefreshing(true);
                    // setRefreshing(true) must come before setUpData, because the logged-out path
                    // in setUpData sets refreshing back to false.
                    setUpData();
                }
            });
        } else {
            setUpData();
        }
    }

    // SETUP SWIPE TO REFRESH
    private void setUpSwipeToRefresh(){
        // Setup color for progress spinner
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));

        // Setup listener for progress spinner
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // REFRESH LAYOUT DATA WHEN SWIPE ACTION IS DONE
            setUpData();
        });
    }

    // SETUP MAIN PLACEHOLDER
    private void setUpPlaceHolder(){
        // Set refreshing status to false
        swipeRefreshLayout.setRefreshing(false);

        // IF THERE IS NO DATA, HIDE DATA VIEW & SHOW PLACEHOLDER
        progressLinearLayout.setVisibility(View.GONE);
        // The data layout may still be visible from an earlier non-empty response, so it is hidden
        // explicitly here.
        dataLinearLayout.setVisibility(View.GONE);
        placeholderLinearLayout.setVisibility(View.VISIBLE);
        // Uses the current date in the device's default zone. "MMMM" and "dd" are patterns for the
        // full month name and the two-digit day, so the 5th shows as "05".
        DateTime dateTime = new DateTime();
        String month = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "MMMM");
        String day = ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "dd");
        placeholderMonthTextView.setText(month);
        placeholderDayTextView.setText(day);
        placeholderActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder button only switches the main activity to its search tab.
                parentActivity.selectTab(R.id.action_search);
            }
        });
    }

    // SETUP NOT ACTIVATED PLACEHOLDER
    private void setUpNotActivatedPlaceholder(){
        // Called only from the branch of getHires that found pending applications. The activation
        // banner and pending title are therefore updated only when that section is shown.
        if(!ScConstants.getLoggedInUser().is_activated){
            // IF USER IS NOT ACTIVATED, SHOW THE ACTIVATION PLACEHOLDER
            activateLinearLayout.setVisibility(View.VISIBLE);

            // ADD BUTTON LISTENER TO RESEND ACTIVATION LINK
            activateButton.setOnClickListener(new View.OnClickListener() {
                // The request path uses the user's id field, while getHires uses user_id.
                @Override
                public void onClick(View v) {
                    // INITIALIZED REQUEST OBJECT
                    ScUsersRequestModel requestModel = new ScUsersRequestModel();

                    // SET EMAIL ADDRESS
                    requestModel.emailModel(ScConstants.getLoggedInUser().email);

                    // GET USER ID
                    String userId = Integer.toString(ScConstants.getLoggedInUser().id);

                    // DO RESEND ACTIVATION REQUEST
                    compositeDisposable.add(
                            ScRetrofitClient.getClient()
                                    .create(ScUsersAPI.class)
                                    .scUsersResetActivation(userId, requestModel)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(parentActivity, ScErrorFeedbackEnum.DIALOG) {
                                        @Override
                                        public void scOnSuccess(ScUsersLoginResponseModel data) {
                                            // Only a confirmation dialog is shown; the banner
                                            // stays visible after a resend.
                                            ScPromptUtils.showSimpleOkDialog(parentActivity, null, getString(R.string.ACTIVATION_LINK_SENT), null);
                                        }

                                        @Override
                                        public void scOnError(Throwable t) {
                                        }
                                    }));
                }
            });

            // The pending title and the activation banner are mutually exclusive: exactly one is
            // visible after this method.
            pendingTitleTextView.setVisibility(View.GONE);
        } else {
            activateLinearLayout.setVisibility(View.GONE);
            pendingTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    // API CALL TO GET PENDING APPLICATIONS AND CONFIRMED HIRES
    private void getHires() {
        // GET USER ID
        String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);

        // REQUEST TIMESHEET HIRES FOR THE USER
        compositeDisposable.add(
                ScRetrofitClient.getClient()
                        .create(ScPlannersAPI.class)
                        .scPlannersListTimeSheetHires(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScHiresListResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM) {
                            // Spinner and progress are cleared first, whatever the response holds,
                            // so an empty result never leaves a spinner running.
                            @Override
                            public void scOnSuccess(ScHiresListResponseModel responseModel) {
                                // SET REFRESHING STATUS FALSE AND HIDE PROGRESS BAR
                                swipeRefreshLayout.setRefreshing(false);
                                progressLinearLayout.setVisibility(View.GONE);

                                // INITIALIZE DATA COUNTER
                                int dataCounter = 0;

                                // POPULATE APPLICATION RECYCLERVIEW
                                if (responseModel.applications != null && responseModel.applications.size() > 0) {
                                    // DATA FOUND, INCREMENT DATA COUNTER
                                    dataCounter++;

                                    // SHOW DATA LAYOUT AND PENDING DATA VIEW
                                    dataLinearLayout.setVisibility(View.VISIBLE);
                                    // Each non-empty section makes the shared data layout visible
                                    // and hides the placeholder. Whichever section is non-empty is
                                    // enough to show the data area.
                                    pendingLinearLayout.setVisibility(View.VISIBLE);
                                    placeholderLinearLayout.setVisibility(View.GONE);

                                    // SHOW APPROPRIATE PLACEHOLDER
                                    setUpNotActivatedPlaceholder();

                                    // HANDLE RECYCLERVIEW
                                    if (pendingRecyclerViewAdapter == null) {
                                        // CREATE NEW ADAPTER FOR RECYCLERVIEW AND SEND IT DATA
                                        pendingRecyclerViewAdapter = new ScApplicationApproveRecyclerViewAdapter(
                                                responseModel.applications, parentActivity);
                                        // The adapter is created once and reused on later
                                        // refreshes through updateApplications, so the
                                        // RecyclerView keeps the same adapter instance.
                                        pendingRecyclerView.setAdapter(pendingRecyclerViewAdapter);
                                    } else {
                                        // JUST UPDATE THE ADAPTER WITH NEW DATA
                                        pendingRecyclerViewAdapter.updateApplications(responseModel.applications);
                                    }
                                } else {
                                    // HIDE PENDING VIEWS AS THERE IS NO DATA
                                    pendingLinearLayout.setVisibility(View.GONE);

                                    // JUST UPDATE THE ADAPTER WITH EMPTY DATA
                                    if(pendingRecyclerViewAdapter != null){
                                        // A null list and an empty list are treated alike. The
                                        // adapter is handed an empty list rather than null, so
                                        // stale rows are cleared if the section is shown again.
                                        pendingRecyclerViewAdapter.updateApplications(new ArrayList<>());
                                    }
                                }

                                // POPULATE CONFIRMED RECYCLERVIEW
                                if (responseModel.hires != null && responseModel.hires.size() > 0) {
                                    // DATA FOUND, INCREMENT DATA COUNTER
                                    dataCounter++;

                                    // SHOW DATA LAYOUT AND CONFIRMED DATA VIEW
                                    dataLinearLayout.setVisibility(View.VISIBLE);
                                    confirmedLinearLayout.setVisibility(View.VISIBLE);
                                    // The confirmed branch does not call
                                    // setUpNotActivatedPlaceholder, so with only hires the
                                    // activation banner keeps its previous state.
                                    placeholderLinearLayout.setVisibility(View.GONE);

                                    // HANDLE RECYCLERVIEW
                                    if (confirmedRecyclerViewAdapter == null) {
                                        // CREATE NEW ADAPTER FOR RECYCLERVIEW AND SEND IT DATA
                                        confirmedRecyclerViewAdapter = new ScHireApproveRecyclerViewAdapter(
                                                responseModel.hires, parentActivity);
                                        confirmedRecyclerView.setAdapter(confirmedRecyclerViewAdapter);
                                    } else {
                                        // JUST UPDATE THE ADAPTER WITH NEW DATA
                                        confirmedRecyclerViewAdapter.updateHires(responseModel.hires);
                                    }
                                } else {
                                    // HIDE CONFIRMED VIEWS AS THERE IS NO DATA
                                    confirmedLinearLayout.setVisibility(View.GONE);

                                    // JUST UPDATE THE ADAPTER WITH EMPTY DATA
                                    if(confirmedRecyclerViewAdapter != null){
                                        // Same as the pending section: cleared to an empty list so
                                        // old hires don't reappear.
                                        confirmedRecyclerViewAdapter.updateHires(new ArrayList<>());
                                    }
                                }

                                // IF NO DATA FOUND, SHOW THE PLACEHOLDER
                                if(dataCounter == 0){
                                    // dataCounter ranges from 0 to 2, one for each non-empty
                                    // section. Zero means both were null or empty; the placeholder
                                    // then also hides any data layout left from a previous load.
                                    setUpPlaceHolder();
                                }
                            }

                            // Only the loading indicators are reset; lists and visibility from the
                            // last successful load stay as they were.
                            @Override
                            public void scOnError(Throwable t) {
                                // ALWAYS HIDE REFRESHING STATUS OF SWIPE REFRESH LAYOUT AND HIDE PROGRESS BAR
                                swipeRefreshLayout.setRefreshing(false);
                                progressLinearLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void scOnCustomError(final String message) {
                                // A null or empty message shows nothing; TextUtils.isEmpty covers
                                // both.
                                if (!TextUtils.isEmpty(message)) {
                                    // The indefinite snackbar stays until acted on. Its retry
                                    // calls getHires directly, skipping setUpData, so there is no
                                    // spinner and no scroll reset on retry.
                                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getHires();
                                        }
                                    }, true);
                                }
                            }
                        }));
    }
    // endregion
}
