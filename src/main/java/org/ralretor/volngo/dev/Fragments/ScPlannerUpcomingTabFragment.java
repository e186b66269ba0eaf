/*
 * Shows the logged-in user's upcoming planner sessions as a paged list grouped under date headers.
 * When the user is signed out, or the first page comes back empty, it shows a placeholder with
 * today's month and day instead. setUpData is the common entry for first load, pull-to-refresh,
 * reconnect and doRefresh; it resets paging through refreshSessions, and getSessions fetches one
 * page keyed by lastDate. Later pages are requested by the adapter's endless-scroll listener and
 * appended, while a first page replaces the list. currentPage, lastDate and isGettingSessions are
 * shared by all these paths and decide whether a response replaces or appends.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.AdapterItems.ScActivateItem;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.AdapterItems.ScSessionItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScPlannersAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScPlannersListResponseModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScPlannerUpcomingTabFragment extends ScBaseFragment {

    @BindView(R.id.fragment_sc_planner_upcoming_root)
    View rootView;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.fragment_sc_planner_upcoming_tab_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_sc_planner_upcoming_tab_srl_placeholder)
    SwipeRefreshLayout placeholderSwipeRefreshLayout;
    @BindView(R.id.fragment_sc_planner_upcoming_tab_rv)
    RecyclerView recyclerView;
    @BindView(R.id.fragment_sc_planner_upcoming_tab_btn)
    Button placeholderActionButton;
    @BindView(R.id.fragment_sc_planner_upcoming_tab_month)
    TextView placeholderMonthTextView;
    @BindView(R.id.fragment_sc_planner_upcoming_tab_day)
    TextView placeholderDayTextView;

    private ScMainActivity parentActivity;
    private ScFlexibleAdapter adapter;
    private ScProgressItem progressItem;
    /**
     * Paging cursor sent as pageFrom: "0" asks for the first page, and after each non-empty page
     * it holds the last key of that page's sort_order.
     */
    private String lastDate = "0";
    /**
     * Pages loaded since the last refresh: 0 means the next success replaces the list, above 0
     * means it is appended. It only grows after the adapter exists, so the adapter is non-null
     * whenever it is above 0.
     */
    private int currentPage = 0;
    /**
     * Keeps at most one list request in flight. Triggers that arrive while it is set are dropped,
     * such as scroll, swipe, or the two runnables posted by doRefresh. A refresh instead cancels a
     * pending next-page request.
     */
    private boolean isGettingSessions;
    /**
     * Latest list request, kept so refreshSessions can take it out of compositeDisposable.
     */
    private Disposable sessionsDisposable;
    /**
     * Kept so setUpData can remove the listener it added before, and repeated calls don't stack
     * listeners.
     */
    private RecyclerView.OnScrollListener bottomBarScrollListener;

    /**
     * Attached once, when the adapter is first created, with progressItem as the load-more row.
     */
    private FlexibleAdapter.EndlessScrollListener endlessScrollListener = new FlexibleAdapter.EndlessScrollListener() {
        @Override
        public void noMoreLoad(int newItemsCount) {

        }

        @Override
        public void onLoadMore(int lastPosition, int currentPage) {
            // Ignores the adapter's own page numbers and continues from the lastDate cursor; the
            // call is dropped if a request is still in flight.
            getSessions(lastDate);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ScMainActivity, or this cast throws ClassCastException.
        parentActivity = (ScMainActivity)getActivity();
        progressItem = new ScProgressItem();
        // Paired with the unregister in onDestroy so the bus holds no reference after the fragment
        // is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNetworkConnected() {
        swipeRefreshLayout.setEnabled(true);
        placeholderSwipeRefreshLayout.setEnabled(true);
        // Reloads from the first page with the refresh spinner shown.
        doRefresh(true);
    }

    @Override
    protected void onNetworkDisconnected() {
        swipeRefreshLayout.setEnabled(false);
        placeholderSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_planner_upcoming_tab, container, false);
        ButterKnife.bind(this, view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        setUpData();
        // setUpData has already run at this point; this only disables pull-to-refresh while
        // offline.
        if (!ScNetworkUtils.getInstance().isConnected()) {
            onNetworkDisconnected();
        }
        return view;
    }

    private void setUpData() {
        if (ScConstants.isLoggedIn()) {
            refreshSessions();
            recyclerView.removeOnScrollListener(bottomBarScrollListener);
            recyclerView.addOnScrollListener(bottomBarScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Scrolling toward the end (positive dy) hides the bottom bar; zero or
                    // negative dy shows it again.
                    if (dy > 0) {
                        if (parentActivity.isBottomBarShowing()) {
                            parentActivity.hideBottomBar();
                        }
                    } else {
                        if (!parentActivity.isBottomBarShowing()) {
                            parentActivity.showBottomBar();
                        }
                    }
                }
            });
            setUpSwipeToRefresh();
        } else {
            // Signed-out users get the placeholder with both pull-to-refresh views disabled, so no
            // list request is made.
            setUpPlaceHolder();
            swipeRefreshLayout.setEnabled(false);
            placeholderSwipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * With animating true, both refresh views get a posted runnable, so setUpData runs twice. Only
     * the first call reaches getSessions, because the second finds isGettingSessions already set.
     */
    public void doRefresh(boolean animating) {
        if (animating) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    setUpData();
                }
            });
            // Posted separately because only one of the two refresh views is visible at a time;
            // either spinner may be the one the user sees.
            placeholderSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    placeholderSwipeRefreshLayout.setRefreshing(true);
                    setUpData();
                }
            });

        } else {
            setUpData();
        }
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        // Both refresh views route to setUpData, which restarts from the first page.
        swipeRefreshLayout.setOnRefreshListener(() -> setUpData());
        placeholderSwipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        placeholderSwipeRefreshLayout.setOnRefreshListener(() -> setUpData());
    }

    private void setUpPlaceHolder() {
        swipeRefreshLayout.setRefreshing(false);
        placeholderSwipeRefreshLayout.setRefreshing(false);
        progressLinearLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.GONE);
        placeholderSwipeRefreshLayout.setVisibility(View.VISIBLE);

        // The placeholder shows today's full month name ("MMMM") and zero-padded day ("dd"), so
        // day 5 shows as "05".
        DateTime now = new DateTime();
        String month = ScDateTimeManager.parseDateTimeToStringUsingPattern(now, "MMMM");
        String day = ScDateTimeManager.parseDateTimeToStringUsingPattern(now, "dd");
        placeholderMonthTextView.setText(month);
        placeholderDayTextView.setText(day);

        placeholderActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder button sends the user to the search tab.
                parentActivity.selectTab(R.id.action_search);
            }
        });
    }

    private void refreshSessions() {
        // Only a pending next-page request is cancelled. If a first-page request is pending
        // (currentPage 0), it is left running, and the getSessions call below is dropped by its
        // guard.
        if (isGettingSessions && currentPage > 0 && sessionsDisposable != null) {
            compositeDisposable.remove(sessionsDisposable);
            isGettingSessions = false;
            if (adapter != null) {
                // Ends the adapter's pending load-more with no items, so the cancelled page does
                // not leave the loader waiting.
                adapter.onLoadMoreComplete(null);
            }
        }
        // Resetting both values makes the next success replace the list rather than append to it.
        currentPage = 0;
        lastDate = "0";
        getSessions(lastDate);
    }

    private void getSessions(String pageFrom) {
        // Calls made while a request is in flight return without doing anything.
        if (!isGettingSessions) {
            isGettingSessions = true;
            // The list request is keyed by the user's user_id field.
            int userId = ScConstants.getLoggedInUser().user_id;
            String id = Integer.toString(userId);

            // Stored before subscribing completes so refreshSessions can cancel this exact
            // request.
            compositeDisposable.add(sessionsDisposable = ScRetrofitClient.getClient()
                    .create(ScPlannersAPI.class)
                    .scPlannersList(id, pageFrom)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScPlannersListResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM) {
                        @Override
                        public void scOnSuccess(ScPlannersListResponseModel scPlannersListResponseModel) {
                            // Cleared first so the next scroll or refresh can start a new request.
                            isGettingSessions = false;
                            swipeRefreshLayout.setRefreshing(false);
                            placeholderSwipeRefreshLayout.setRefreshing(false);
                            progressLinearLayout.setVisibility(View.GONE);
                            if (scPlannersListResponseModel.sessions.size() > 0) {
                                swipeRefreshLayout.setVisibility(View.VISIBLE);
                                placeholderSwipeRefreshLayout.setVisibility(View.GONE);
                                // The cursor advances to the last key of this page. For sort_order
                                // of three keys, lastDate becomes the third key and is sent as
                                // pageFrom for the next page.
                                lastDate = scPlannersListResponseModel.sort_order.get(scPlannersListResponseModel.sort_order.size() - 1);
                                ArrayList<AbstractFlexibleItem> sessionItems = processSessionItems(scPlannersListResponseModel.sort_order, scPlannersListResponseModel.sessions);

                                // A first page either creates the adapter or swaps its whole data
                                // set, which drops any earlier pages after a refresh.
                                if (currentPage == 0) {
                                    if (adapter == null) {
                                        adapter = new ScFlexibleAdapter(sessionItems);
                                        recyclerView.setAdapter(adapter);
                                        adapter.setEndlessScrollListener(endlessScrollListener, progressItem);
                                    } else {
                                        adapter.updateDataSet(sessionItems);
                                    }
                                } else {
                                    // Later pages are appended, which also ends the load-more
                                    // progress row.
                                    adapter.onLoadMoreComplete(sessionItems);
                                }
                                // Incremented only for non-empty pages, so an empty response
                                // leaves paging where it was.
                                currentPage += 1;
                            } else {
                                // An empty first page means there are no sessions at all: show the
                                // placeholder and clear any stale rows. An empty later page just
                                // ends the load-more.
                                if (currentPage == 0) {
                                    setUpPlaceHolder();
                                    if (adapter != null) {
                                        adapter.clear();
                                    }
                                } else {
                                    adapter.onLoadMoreComplete(null);
                                }
                            }
                        }

                        @Override
                        public void scOnCustomError(String errorMessage) {
                            // Blank messages are ignored. On the first page the error gets an
                            // indefinite snackbar with a retry action; on later pages it gets a
                            // short toast.
                            if (ScStringUtils.isNotEmpty(errorMessage)) {
                                if (currentPage <= 0) {
                                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Retries the same pageFrom through the guard, so it
                                            // only sends a request if isGettingSessions has been
                                            // cleared by then.
                                            getSessions(pageFrom);
                                        }
                                    }, true);
                                } else {
                                    Toast.makeText(ScApplication.getInstance().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            // Resets the flag and both spinners, marks the load-more row as failed
                            // and closes any pending load-more.
                            isGettingSessions = false;
                            swipeRefreshLayout.setRefreshing(false);
                            placeholderSwipeRefreshLayout.setRefreshing(false);
                            progressLinearLayout.setVisibility(View.GONE);
                            progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                            if (adapter != null) {
                                adapter.onLoadMoreComplete(null);
                            }
                        }
                    }));
        }
    }


    /**
     * Handler for the activation row: it asks the server to resend the activation link to the
     * logged-in user's email.
     */
    private View.OnClickListener activateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScUsersRequestModel scUsersRequestModel = new ScUsersRequestModel();

            String email = ScConstants.getLoggedInUser().email;

            scUsersRequestModel.emailModel(email);

            // This request uses the user's id field, while the sessions list uses user_id.
            int userId = ScConstants.getLoggedInUser().id;
            String id = Integer.toString(userId);

            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScUsersAPI.class)
                    .scUsersResetActivation(id, scUsersRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(parentActivity, ScErrorFeedbackEnum.DIALOG) {
                        @Override
                        public void scOnSuccess(ScUsersLoginResponseModel scUsersLoginResponseModel) {
                            String successMessage = getString(R.string.ACTIVATION_LINK_SENT);
                            // Success only shows an OK dialog; no list state changes.
                            ScPromptUtils.showSimpleOkDialog(parentActivity, null, successMessage, null);
                        }

                        @Override
                        public void scOnError(Throwable e) {

                        }
                    }));
        }
    };

    /**
     * Flattens one page into adapter rows. For each sort_order key it adds a header followed by
     * that key's sessions, and it puts an activation row first while the user is not activated.
     */
    private ArrayList<AbstractFlexibleItem> processSessionItems(ArrayList<String> sortOrder,
                                                                HashMap<String, ArrayList<ScSessionModel>> sessions) {
        ArrayList<AbstractFlexibleItem> sessionItems = new ArrayList<>();
        if (!ScConstants.getLoggedInUser().is_activated) {
            sessionItems.add(new ScActivateItem(activateClick));
        }
        for (String date : sortOrder) {
            // Each key must start with at least eight characters in yyyyMMdd form; only those are
            // used for the header date.
            String sessionDateString = date.substring(0, 8);
            DateTime sessionDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(sessionDateString, "yyyyMMdd");
            String header = ScDateTimeManager.getSessionDate(parentActivity, sessionDate);
            ScHeaderItem headerItem = new ScHeaderItem(header);
            headerItem.setShowDividerView(true);
            sessionItems.add(headerItem);

            // Every key in sortOrder must also be a key in sessions, since the list it maps to is
            // iterated directly.
            ArrayList<ScSessionModel> sessionModels = sessions.get(date);
            for (ScSessionModel sessionModel : sessionModels) {
                ScSessionItem sessionItem = new ScSessionItem(sessionModel);
                sessionItems.add(sessionItem);
            }
        }
        return  sessionItems;
    }

}
