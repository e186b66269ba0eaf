/*
 * Builds the home tab as one scrolling list made of an optional account-activation banner, the
 * user's next planner session, a carousel and a paged job feed. setUpData starts the home,
 * job-search and (when logged in) planner requests in parallel and zips them into one result. The
 * handle methods turn each part into adapter items and set the shared isFeaturedJobs,
 * isNextSession and isBannerItem flags, which the scroll listener and onTabEnter read with
 * pastVisiblesItems to colour or clear the status bar. Later job pages arrive through the
 * adapter's endless-scroll callback into getJobs, which advances currentPage. Users who fail
 * isAllowedUser get a carousel parsed from a built-in JSON string and no network calls.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.AdapterItems.ScBannerItem;
import org.ralretor.volngo.dev.AdapterItems.ScCarouselItem;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScListButtonItem;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.AdapterItems.ScSessionItem;
import org.ralretor.volngo.dev.AdapterItems.ScTitleItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScHomeAPI;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScPlannersAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScCarouselDataModel;
import org.ralretor.volngo.dev.Models.ScHomeFragmentResponsesModel;
import org.ralretor.volngo.dev.Models.ScHomeResponseModel;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScPlannersListResponseModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScHomeFragment extends ScBaseFragment
{
    // region Member Variables
    @BindView(R.id.fragment_sc_home_root)
    View rootView;
    @BindView(R.id.fragment_sc_home_rv_main)
    RecyclerView recyclerView;
    @BindView(R.id.fragment_sc_home_srl_main)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_sc_home_toolbar)
    Toolbar toolbar;
    @BindView(R.id.fragment_sc_home_v_status)
    View statusBarView;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, so the bound
     * view fields are meant for use between those two calls.
     */
    private Unbinder unbinder;
    /**
     * Set once in onCreate by casting the host activity, so the fragment must be hosted by
     * ScMainActivity or that cast throws ClassCastException.
     */
    private ScMainActivity parentActivity;
    /**
     * Created on the first successful load and kept as a field across view recreation, so
     * onCreateView can reattach it instead of rebuilding the list.
     */
    private ScFlexibleAdapter adapter;
    /**
     * Index of the first visible row, refreshed on every scroll; zero means the list is at its
     * top, which the status-bar rules and onTabEnter test for.
     */
    private int pastVisiblesItems;
    /**
     * Shared with the adapter as the endless-scroll footer; getJobs marks it with an error status
     * when a page fails to load.
     */
    private ScProgressItem progressItem;
    /**
     * Mirrors the last colour applied by showStatusBar or hideStatusBar; it only changes on
     * Lollipop and later, because both methods skip their work below that level.
     */
    private boolean isStatusBarVisible;

    private final String newAppPicture = "https://cdn.example/public/app/download_new_app_2.png";
    /**
     * Read only by the branch of setUpData for users who are not allowed, where it is parsed into
     * ScHomeResponseModel so a carousel still appears without any request.
     */
    private final String CAROUSEL_JSON = "{\"data\":[{\"object\":\"image\",\"data\":{\"media\":{\"uri\":\"https://cdn.example/public/app/download_new_app_2.png\",\"category\":\"carousel_banner\",\"mime_type\":\"image/jpeg\",\"filesize\":null,\"width\":null,\"height\":null,\"duration\":null,\"thumbnail_uri\":\"https://assets.example/public/app/good_for_you_500.png\",\"tags\":null,\"remarks\":null}},\"goto\":\"externalUrl\",\"externalUrl\":\"https://play.google.com/store/apps/details?id=com.example.newapp\",\"trackEvent\":\"viewUrl\"}]}";
    // endregion

    // region Initial Setup
    public ScHomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentActivity = (ScMainActivity) getActivity();
        progressItem = new ScProgressItem();

        // Registered here and unregistered in onDestroy, so bookmark events reach the fragment for
        // its whole lifetime, including before the first load has created the adapter.
        EventBus.getDefault().register(this);

        // Launch LoginSignUpActivity
        if (ScConstants.getIsForceLogin()) {
            // The flag is cleared before the activity starts, so the login screen is launched once
            // rather than on every later creation of this fragment.
            ScConstants.setIsForceLogin(false);

            Intent loginIntent = new Intent(parentActivity, ScLoginSignupActivity.class);
            startActivity(loginIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent bookmarksEvent) {
        // Only additions and removals are handled; any other event type passes through the switch
        // with no effect.
        switch (bookmarksEvent.getType()) {
            case "BOOKMARK_ADDED":
            case "BOOKMARK_REMOVED":

                // Refresh the single job item when necessary
                String bookmarkType = bookmarksEvent.getBookmarkType();
                // Only job bookmarks affect this list, and the adapter stays null until the first
                // load succeeds, so earlier events are ignored. The adapter redraws the card
                // matching both id and source.
                if(bookmarkType.equals("job") && adapter != null) {
                    int id = bookmarksEvent.getId();
                    String source = bookmarksEvent.getSource();
                    adapter.refreshJobCardWithJobIdAndSource(id, source);
                }
                break;
        }
    }

    @Override
    protected void onNetworkConnected() {
        // Reloads from page zero when the connection returns and re-enables pull-to-refresh,
        // undoing onNetworkDisconnected.
        refreshData();
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void onNetworkDisconnected() {
        // Pull-to-refresh is disabled while offline so the user cannot start a reload that needs
        // the network.
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_home, container, false);
        unbinder = ButterKnife.bind(this, view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(parentActivity);
        recyclerView.setLayoutManager(layoutManager);
        // On first creation the adapter is still null and setUpData attaches it later; on a
        // recreated view the surviving adapter is reattached here.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        // Set status bar height
        if (statusBarView != null) {
            // The placeholder view is sized to the system status bar, so content placed below it
            // starts under the bar.
            ScViewUtils.setHeight(statusBarView, ScViewUtils.getStatusBarHeight());
        }

        // Set up data for recycler view
        refreshData();

        // Event handling for fragment
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recorded on every scroll so onTabEnter can use the latest position after the
                // user switches tabs.
                pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                // A positive dy means the content moved up, i.e. the user is scrolling down the
                // list.
                if (dy > 0) {
                    // Scrolling down: hide the bottom bar
                    if (parentActivity.isBottomBarShowing()) {
                        parentActivity.hideBottomBar();
                    }

                    // The bar is coloured only on the logged-in layout, away from the top, with a
                    // carousel present and neither a next-session block nor the activation banner
                    // shown; in those other cases the load handlers keep the placeholder view
                    // visible instead.
                    if (ScConstants.isLoggedIn() && !isStatusBarVisible && isFeaturedJobs &&
                            !isNextSession && !isBannerItem && pastVisiblesItems != 0) {
                        showStatusBar();
                    }
                } else {
                    // Scrolling up: show the bottom bar
                    if (!parentActivity.isBottomBarShowing()) {
                        parentActivity.showBottomBar();
                    }

                    // The reverse rule: back at row zero under the same conditions, the bar is
                    // made transparent again.
                    if (ScConstants.isLoggedIn() && isStatusBarVisible && isFeaturedJobs
                            && !isNextSession && !isBannerItem && pastVisiblesItems == 0) {
                        hideStatusBar();
                    }
                }
            }
        });

        // Logged-in users get a full-screen layout without the toolbar
        if(ScConstants.isLoggedIn()) {
            // For logged-in users the placeholder's visibility is then driven by the load handlers
            // rather than set here.
            toolbar.setVisibility(View.GONE);
        } else {
            // The placeholder is shown only from Lollipop, the same level at which showStatusBar
            // and hideStatusBar act.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                statusBarView.setVisibility(View.VISIBLE);
            }
            toolbar.setVisibility(View.VISIBLE);
            setUpToolbar(toolbar, getString(R.string.COMMON_HOME), R.menu.menu_sc_home);
        }

        // Must run after binding, since it configures the bound swipeRefreshLayout.
        setUpSwipeToRefresh();

        // Connectivity is checked once at creation so pull-to-refresh starts disabled when there
        // is no connection.
        if(!ScNetworkUtils.getInstance().isConnected()) {
            onNetworkDisconnected();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view bindings made in onCreateView; the adapter field is kept for the next
        // view.
        unbinder.unbind();
    }
    // endregion

    // region Generate Data
    private void refreshData() {
        // Resetting to zero makes setUpData request the first page; handleJobsData advances the
        // counter once that page arrives.
        currentPage = 0;
        setUpData();
    }

    /**
     * Flags describing what the last load put on screen: a non-empty carousel, a next planner
     * session, and the activation banner. They are written by the handle methods and load
     * callbacks and read by the scroll listener and onTabEnter.
     */
    private boolean isFeaturedJobs;
    private boolean isNextSession;
    private boolean isBannerItem;

    private void setUpData() {
        // Nothing runs until the zipped Single is subscribed below; each request does its I/O on
        // the io scheduler and delivers on the main thread.
        Single<ScHomeResponseModel> homeResponseSingle = ScRetrofitClient.getClient()
            .create(ScHomeAPI.class).scHomeCarousel()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

        ScJobSearchRequestModel request = new ScJobSearchRequestModel();
        // Requests page currentPage, which is zero after refreshData, with a fresh empty search
        // request.
        Single<ScJobsResponseModel> jobsResponseSingle = ScRetrofitClient.getClient()
            .create(ScJobsAPI.class)
            .scJobsSearch(Integer.toString(currentPage), "9", request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

        // Users failing this check skip every request and get the built-in carousel in the else
        // branch.
        if (ScConstants.isAllowedUser()) {
            // Declared raw because the two zip calls have different arities; both produce
            // Single<ScHomeFragmentResponsesModel>, which the cast below relies on.
            Single responseSingle;

            // If it's login, zip the 3 objects together, otherwise zip 2 objects
            if (ScConstants.isLoggedIn()) {
                // The planner lookup needs the logged-in user's user_id, so it is only built on
                // this branch.
                String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);

                Single<ScPlannersListResponseModel> plannersNextSingle = ScRetrofitClient.getClient()
                    .create(ScPlannersAPI.class)
                    .scPlannersShowNext(userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

                // zip waits for all three responses and emits one combined model; if any request
                // fails, the whole load goes to scOnError and no partial list is shown.
                responseSingle = Single.zip(
                    homeResponseSingle, jobsResponseSingle, plannersNextSingle,
                    ScHomeFragmentResponsesModel::new);
            } else {
                // Without a login there is no planner request, so the planner part of the combined
                // model is not filled from the network.
                responseSingle = Single.zip(
                    homeResponseSingle, jobsResponseSingle, ScHomeFragmentResponsesModel::new);
            }

            // Added to compositeDisposable so this subscription is tracked together with the
            // fragment's other requests.
            compositeDisposable.add(((Single<ScHomeFragmentResponsesModel>)responseSingle)
                .subscribeWith(new ScDisposableSingleObserver<ScHomeFragmentResponsesModel>(parentActivity,
                    ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScHomeFragmentResponsesModel response) {
                        // Set before the handle methods run, because handleCarouselData and
                        // handleNextJobData read isBannerItem when choosing the placeholder's
                        // visibility. handleCarouselData runs before handleNextJobData because the
                        // latter reads the isFeaturedJobs the former has just set.
                        isBannerItem = ScConstants.isLoggedIn() && !ScConstants.getLoggedInUser().is_activated;

                        // Handle carousel data
                        ArrayList<AbstractFlexibleItem> carouselItems =
                            handleCarouselData(response.scHomeResponseModel);

                        // Handle next job data
                        ArrayList<AbstractFlexibleItem> nextJobItems =
                            handleNextJobData(response.scPlannersListResponseModel);

                        // Handle jobs data
                        ArrayList<AbstractFlexibleItem> jobItems =
                            handleJobsData(response.scJobsResponseModel);

                        // Banner notification
                        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

                        // The activation banner goes first, before every other section; its button
                        // runs activateClick, and the placeholder view is shown whenever the
                        // banner is.
                        if (ScConstants.isLoggedIn() && !ScConstants.getLoggedInUser().is_activated) {
                            isBannerItem = true;
                            ScBannerItem emailActivationNotificationItem =
                                new ScBannerItem(getString(R.string.RESET_ACTIVATION_DESC));
                            emailActivationNotificationItem.setRightButton(
                                getString(R.string.RESET_ACTIVATION_BUTTON), activateClick);
                            emailActivationNotificationItem.setShowBreakView(true);
                            items.add(emailActivationNotificationItem);

                            if (statusBarView != null) {
                                statusBarView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Concat all 3 lists
                        items.addAll(nextJobItems);
                        // Final order: banner, next session, carousel, then the first job page.
                        items.addAll(carouselItems);
                        items.addAll(jobItems);

                        // Update the list view
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        // The first success creates the adapter and wires endless scrolling with
                        // the shared progress footer; later refreshes replace the whole data set,
                        // so extra pages loaded earlier are dropped.
                        if (adapter == null) {
                            adapter = new ScFlexibleAdapter(items);
                            recyclerView.setAdapter(adapter);
                            adapter.setEndlessScrollListener(endlessScrollListener, progressItem);
                        } else {
                            adapter.updateDataSet(items);
                        }
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        // Clears all three flags so the scroll listener stops changing the status
                        // bar colour after a failed load, and hides the placeholder for logged-in
                        // users.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        isBannerItem = false;
                        isNextSession = false;
                        isFeaturedJobs = false;

                        if (ScConstants.isLoggedIn()) {
                            if (statusBarView != null) {
                                statusBarView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void scOnCustomError(String errorMessage) {
                        // Shows an indefinite snackbar whose retry action reruns refreshData from
                        // page zero; an empty or null message shows nothing.
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView,
                                errorMessage, getString(R.string.ACTION_TRY_AGAIN),
                                view -> refreshData(), true);
                        }
                    }
                }));
        } else {
            // If it's not allowed, then still show the carousel
            ScHomeResponseModel response = ScSerializationUtils.unserialize(CAROUSEL_JSON, ScHomeResponseModel.class);
            // The locally parsed carousel goes through the same handler as a server response.
            ArrayList<AbstractFlexibleItem> carouselItems = handleCarouselData(response);

            ArrayList<AbstractFlexibleItem> items = new ArrayList<>();
            items.addAll(carouselItems);

            if (adapter == null) {
                adapter = new ScFlexibleAdapter(items);
                recyclerView.setAdapter(adapter);
                adapter.setEndlessScrollListener(endlessScrollListener, progressItem);
            } else {
                adapter.updateDataSet(items);
            }

            // The flags are reset after handleCarouselData, overriding any isFeaturedJobs it set,
            // so status-bar switching stays off for these users.
            isBannerItem = false;
            isNextSession = false;
            isFeaturedJobs = false;
            swipeRefreshLayout.setRefreshing(false);
            progressLinearLayout.setVisibility(View.GONE);
        }
    }

    private ArrayList<AbstractFlexibleItem> handleCarouselData(ScHomeResponseModel response) {
        // A null response and a null data list both lead to an empty result.
        ArrayList<ScCarouselDataModel> carouselDataList = response != null ? response.data : null;
        ArrayList<AbstractFlexibleItem> carouselItems = new ArrayList<>();

        // A non-empty carousel yields one ScCarouselItem holding every entry. For logged-in users
        // the placeholder is hidden when neither a next session nor the banner needs it, and shown
        // when there is no carousel.
        if (carouselDataList != null && carouselDataList.size() > 0) {
            isFeaturedJobs = true;

            // isNextSession still holds its value from the previous load at this point.
            if(ScConstants.isLoggedIn() && !isNextSession && !isBannerItem) {
                if(statusBarView != null) {
                    statusBarView.setVisibility(View.GONE);
                }
            }

            carouselItems.add(new ScCarouselItem(carouselDataList));
        } else {
            isFeaturedJobs = false;

            if (ScConstants.isLoggedIn()) {
                if (statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
            }
        }
        return carouselItems;
    }

    private ArrayList<AbstractFlexibleItem> handleJobsData(ScJobsResponseModel response) {
        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

        if (response != null && response.jobs != null) {
            // The counter advances whenever a job list is present, even an empty one; after
            // refreshData it goes from 0 to 1 here.
            currentPage++;
            items = ScDataManager.processJobItems(parentActivity, response.jobs);
        }

        return items;
    }

    private ArrayList<AbstractFlexibleItem> handleNextJobData(ScPlannersListResponseModel response) {
        ArrayList<AbstractFlexibleItem> plannerItems = new ArrayList<>();
        // Requires a non-empty sessions map; otherwise no rows are built and an empty list is
        // returned.
        if (response != null && response.sessions != null && response.sessions.size() > 0) {
            isNextSession = true;
            if (ScConstants.isLoggedIn()) {
                if (statusBarView != null) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
            }

            // Add title of next job
            ScTitleItem nextSessionJobTitleItem = new ScTitleItem(getString(R.string.HOME_TAB_NEXT_JOB));
            plannerItems.add(nextSessionJobTitleItem);

            // Get next session date
            String sessionId = response.sort_order.get(0);
            // The first sort_order key names the next session group; its first eight characters
            // are parsed as a yyyyMMdd date, so each key must start with such a date and be at
            // least eight characters long, or substring throws.
            String sessionDateString = sessionId.substring(0, 8);
            DateTime sessionDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(sessionDateString, "yyyyMMdd");

            // Add header of next job
            String dateString = ScDateTimeManager.getSessionDate(parentActivity, sessionDate);
            // The header shows that date as formatted by ScDateTimeManager for the activity's
            // context.
            ScHeaderItem nextSessionJobHeaderItem = new ScHeaderItem(dateString);
            nextSessionJobHeaderItem.setShowDividerView(true);
            plannerItems.add(nextSessionJobHeaderItem);

            // Add next session item
            for (ScSessionModel jobSession : response.sessions.get(sessionId)) {
                // Every session stored under that same key becomes its own row, so several
                // sessions on the next date all appear.
                ScSessionItem item = new ScSessionItem(jobSession);
                plannerItems.add(item);
            }

            // Add view more button
            ScListButtonItem viewMoreButton = new ScListButtonItem(getString(R.string.VIEW_MORE), moreOnClick);
            // Relies on handleCarouselData having already run in scOnSuccess, so the break under
            // the button is drawn only when a carousel follows.
            viewMoreButton.setShowBreakView(isFeaturedJobs);
            plannerItems.add(viewMoreButton);
        } else {
            // With no next session, logged-in users who have a carousel and no banner get the
            // placeholder hidden.
            isNextSession = false;
            if(ScConstants.isLoggedIn() && !isBannerItem && isFeaturedJobs) {
                if(statusBarView != null) {
                    statusBarView.setVisibility(View.GONE);
                }
            }
        }
        return plannerItems;
    }

    private int currentPage = 0;

    /**
     * Endless-scroll callbacks from the adapter; noMoreLoad is left empty.
     */
    private FlexibleAdapter.EndlessScrollListener endlessScrollListener = new FlexibleAdapter.EndlessScrollListener() {
        @Override
        public void noMoreLoad(int newItemsSize) {
            // Do nothing
        }

        // The adapter's currentPage argument is not used; the fragment's own counter, advanced by
        // handleJobsData and getJobs, picks the page requested.
        @Override
        public void onLoadMore(int lastPosition, int currentPage) {
            // Load data here
            getJobs(ScHomeFragment.this.currentPage + 1);
        }
    };

    private void getJobs(int pageNumber) {
        // Same eligibility check as setUpData; users who fail it have paging finished at once by
        // reporting no new items.
        if (ScConstants.isAllowedUser()) {
            ScJobSearchRequestModel request = new ScJobSearchRequestModel();

            // Uses the same fixed search arguments as the first page, with TOAST error feedback
            // for this observer.
            compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class)
                .scJobsSearch(Integer.toString(pageNumber), "9", request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(parentActivity,
                    ScErrorFeedbackEnum.TOAST) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel response) {
                        // A non-empty page is handed to the adapter and the counter advances; an
                        // empty or missing list reports null, telling the adapter nothing was
                        // added.
                        if (response.jobs != null && response.jobs.size() > 0) {
                            ArrayList<AbstractFlexibleItem> items =
                                ScDataManager.processJobItems(parentActivity, response.jobs);

                            adapter.onLoadMoreComplete(items);
                            currentPage++;
                        } else {
                            adapter.onLoadMoreComplete(null);
                        }
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        // The footer is marked as failed before the adapter is told the load
                        // finished with no items.
                        progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                        if (adapter != null) {
                            adapter.onLoadMoreComplete(null);
                        }
                    }
                }));
        } else {
            // If it's not allowed, then do not load anything
            adapter.onLoadMoreComplete(null);
        }
    }

    private void setUpSwipeToRefresh() {
        // Tints the refresh spinner with the accent colour; each pull reloads from page zero
        // through refreshData.
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
    }
    // endregion

    // region Setup Toolbar
    private void setUpToolbar(Toolbar toolbar, String toolbarTitle, int toolbarMenu ) {
        toolbar.setTitle(toolbarTitle);

        // Menu resource ids are positive, so zero or less means no menu is inflated.
        if (toolbarMenu > 0) {
            toolbar.inflateMenu(toolbarMenu);
            toolbar.setOnMenuItemClickListener(menuItem -> {
                // Only the login item is handled: it opens ScLoginSignupActivity and consumes the
                // click, while any other item returns false.
                switch (menuItem.getItemId()) {
                    case R.id.menu_sc_home_btn_login: {
                        Intent loginIntent = new Intent(parentActivity, ScLoginSignupActivity.class);
                        startActivity(loginIntent);
                        return true;
                    }
                }
                return false;
            });
        }
    }

    // Make the status bar transparent
    private void hideStatusBar() {
        // setStatusBarColor exists only from Lollipop, so on older versions both the colour change
        // and the isStatusBarVisible update are skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isStatusBarVisible = false;
            Window w = parentActivity.getWindow();
            w.setStatusBarColor(ContextCompat.getColor(parentActivity, R.color.sc_transparent));
        }
    }

    // Give the status bar its colour
    private void showStatusBar() {
        // Same level check as hideStatusBar; cyan_700 is the coloured state the scroll listener
        // switches to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isStatusBarVisible = true;
            Window w = parentActivity.getWindow();
            w.setStatusBarColor(ContextCompat.getColor(parentActivity, R.color.cyan_700));
        }
    }
    // endregion

    // region Banner Buttons
    View.OnClickListener moreOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks the host activity to select the planner tab, where the full list of sessions
            // lives.
            parentActivity.selectTab(R.id.action_planner);
        }
    };

    private View.OnClickListener activateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests a new activation email for the logged-in user, identified by id and email;
            // success shows a confirmation dialog, and failures are left to the observer's DIALOG
            // feedback mode.
            ScUsersRequestModel request = new ScUsersRequestModel();
            request.emailModel(ScConstants.getLoggedInUser().email);

            String userId = Integer.toString(ScConstants.getLoggedInUser().id);
            compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScUsersAPI.class)
                    .scUsersResetActivation(userId, request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(parentActivity,
                    ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel response) {
                        // Show notification of link being send to email
                        ScPromptUtils.showSimpleOkDialog(parentActivity,
                            null, getString(R.string.ACTIVATION_LINK_SENT), null);
                    }

                    @Override
                    public void scOnError(Throwable throwable) {
                        // No need to implement anything here
                    }
                }));
        }
    };
    // endregion

    // region For Screen Tracking
    public void onTabEnter() {
        // Show status bar when scrolled away from the top
        if (!isStatusBarVisible && isFeaturedJobs &&
            !isNextSession && pastVisiblesItems != 0) {
            // Called when the tab becomes visible: recolours the bar if the user left the list
            // away from the top with a carousel and no next session.
            showStatusBar();
        }
    }

    public void onTabLeave() {
        // Leaving the tab clears the colour if it is set, so other tabs do not keep it.
        if (isStatusBarVisible) {
            hideStatusBar();
        }
    }
    // endregion
}
