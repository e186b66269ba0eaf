/*
 * Loads job search results page by page into a RecyclerView, starting at page one when the view is
 * created, when the network reconnects, and whenever a filter setter changes requestObj. Later
 * pages are requested by the adapter's endless-scroll listener as currentPage + 1. currentPage
 * counts pages appended since the last reset, and zero means the next successful response replaces
 * the list instead of appending to it. requestGeneration stamps each page-one request, so a late
 * response from an older request only closes a pending load-more. Bookmark events from EventBus
 * refresh the matching job card, and scrolling hides or shows the activity's bottom bar.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScSearchJobTabFragment extends ScBaseFragment{
    /**
     * Progress dialog built once from the host activity; it is shown only for requests started
     * while isRefresh is set.
     */
    private AlertDialog alertDialog;
    private ScFlexibleAdapter adapter;
    /**
     * Footer item handed to the adapter for endless scrolling; its status is set to NO_MORE_LOAD
     * or ON_ERROR here to stop or flag further loading.
     */
    private ScProgressItem progressItem;
    private ScMainActivity parentActivity;

    /**
     * Filter state sent with every search request; the setters below change it in place, while
     * clearRequestObject replaces it with a new instance.
     */
    private ScJobSearchRequestModel requestObj = new ScJobSearchRequestModel();
    /**
     * Example: after pages 1 and 2 succeed it is 2, so the next load-more asks for page 3;
     * resetting it to 0 makes the next success rebuild the list.
     */
    private int currentPage = 0;
    /**
     * Set by the filter setters just before getJobs; every completion path that sees it dismisses
     * the dialog and clears it.
     */
    private boolean isRefresh = false;
    /**
     * Advanced by every page-one request, so responses to older requests are ignored.
     */
    private int requestGeneration = 0;

    @BindView(R.id.fragment_sc_search_job_root) View rootView;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
    @BindView(R.id.fragment_sc_search_job_rv_jobs) RecyclerView recyclerView;
    @BindView(R.id.fragment_sc_search_job_tv_no_result) TextView noResultTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException under any other host activity; the bottom-bar calls
        // and adapter setup need ScMainActivity.
        parentActivity = (ScMainActivity) getActivity();
        alertDialog = ScPromptUtils.getProgressDialog(parentActivity);

        progressItem = new ScProgressItem();
        // Registration spans onCreate to onDestroy, so events can arrive while no view exists; the
        // handler therefore checks adapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent bookmarksEvent) {
        // Only added or removed bookmarks whose bookmark type is "job" update a card; every other
        // event is ignored.
        switch (bookmarksEvent.getType()) {
            case "BOOKMARK_ADDED":
            case "BOOKMARK_REMOVED":
                if (bookmarksEvent.getBookmarkType().equals("job")) {
                    // adapter is null until the first non-empty page arrives, and again after each
                    // view recreation.
                    if (adapter != null)
                        adapter.refreshJobCardWithJobIdAndSource(bookmarksEvent.getId(), bookmarksEvent.getSource());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNetworkConnected() {
        // A reconnection restarts from page one without setting isRefresh, so no dialog is shown.
        refresh();
    }

    private FlexibleAdapter.EndlessScrollListener endlessScrollListener = new FlexibleAdapter.EndlessScrollListener() {
        @Override
        public void noMoreLoad(int newItemsSize) { }

        @Override
        public void onLoadMore(int lastPosition, int currentPage) {
            // The qualified this is needed because the parameter named currentPage shadows the
            // field; the field advances only when a current-generation response succeeds.
            getJobs(ScSearchJobTabFragment.this.currentPage + 1);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sc_search_job_tab, container, false);
        // Fields must be bound before getJobs, which touches progressLinearLayout, recyclerView
        // and noResultTextView.
        ButterKnife.bind(ScSearchJobTabFragment.this, rootView);
        // The response is delivered later on the main thread, so the views bound just above are
        // ready when the handlers run. A new view has no adapter yet, so loading restarts from
        // page one.
        currentPage = 0;
        adapter = null;
        getJobs(currentPage + 1);

        // A downward scroll (dy > 0) hides the bottom bar, and any other dy shows it; the
        // isBottomBarShowing checks skip calls that would change nothing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    if(parentActivity.isBottomBarShowing()) {
                        parentActivity.hideBottomBar();
                    }
                } else {
                    if(!parentActivity.isBottomBarShowing()) {
                        parentActivity.showBottomBar();
                    }
                }
            }
        });

        return rootView;
    }

    private void getJobs(final int page) {
        // A detached fragment sends nothing, and the flag is cleared so a filter change made
        // meanwhile does not carry a dialog into a later request.
        if (!isAdded()) {
            isRefresh = false;
            return;
        }
        // Clearing isRefresh when no dialog exists matters because the dismiss calls below run
        // only when the flag is set.
        if (isRefresh && alertDialog != null)
            alertDialog.show();
        else
            isRefresh = false;
        // When ScConstants.isAllowedUser() is false, no request is sent: the footer stops loading,
        // any pending load-more is closed, and page one shows the no-result text.
        if (!ScConstants.isAllowedUser()) {
            progressLinearLayout.setVisibility(View.GONE);
            progressItem.setLoadStatus(ScProgressItem.StatusEnum.NO_MORE_LOAD);
            if (adapter != null)
                adapter.onLoadMoreComplete(null);
            if (isRefresh) {
                alertDialog.dismiss();
                isRefresh = false;
            }
            if (page <= 1) {
                recyclerView.setVisibility(View.GONE);
                noResultTextView.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Page-one requests take a new generation, and load-more requests reuse the current one.
        // Example: page 1 loaded under generation 3, so a load-more for page 2 captures 3; if the
        // user then changes terms the generation becomes 4, and the page-2 response (3 != 4) only
        // closes the load-more.
        final int generation = page <= 1 ? ++requestGeneration : requestGeneration;
        // The call runs on the io scheduler and its result is delivered on the main thread; the
        // subscription is kept in compositeDisposable from ScBaseFragment.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class).scJobsSearch(Integer.toString(page),
                "9", requestObj).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>
                (parentActivity, ScErrorFeedbackEnum.CUSTOM) {
            @Override
            public void scOnSuccess(ScJobsResponseModel response) {
                if (generation != requestGeneration) {
                    // A stale page-one response does nothing at all, because the newer request
                    // owns the list; a stale load-more still has to release the adapter's pending
                    // load.
                    if (page > 1 && adapter != null)
                        adapter.onLoadMoreComplete(null);
                    return;
                }
                progressLinearLayout.setVisibility(View.GONE);
                if (response.jobs != null && response.jobs.size() > 0) {
                    ArrayList<AbstractFlexibleItem> mItems = ScDataManager.processJobItems(parentActivity, response.jobs);

                    // currentPage of 0 marks the first page since a reset. After a view recreation
                    // a new adapter is built, and otherwise the old adapter's data set is
                    // replaced.
                    if (currentPage == 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultTextView.setVisibility(View.GONE);
                        if (adapter == null) {
                            // The layout manager is attached together with the first adapter,
                            // because onCreateView does not set one.
                            LinearLayoutManager layoutManager = new LinearLayoutManager(parentActivity);
                            recyclerView.setLayoutManager(layoutManager);

                            adapter = new ScFlexibleAdapter(mItems);
                            recyclerView.setAdapter(adapter);
                            adapter.setEndlessScrollListener(endlessScrollListener, progressItem);
                        } else {
                            adapter.updateDataSet(mItems);
                        }
                    } else {
                        // A later page is appended, which also ends the adapter's load-more state.
                        adapter.onLoadMoreComplete(mItems);
                    }
                    // Only a non-empty page advances the counter, so an empty or failed page
                    // leaves the next request number unchanged.
                    currentPage++;
                } else {
                    // On the first page, an empty result shows the no-result text and clears old
                    // items; on a later page it closes the load-more with no items.
                    if (currentPage == 0) {
                        noResultTextView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        if (adapter != null)
                            adapter.clear();
                    } else {
                        adapter.onLoadMoreComplete(null);
                    }
                }
                if (isRefresh) {
                    alertDialog.dismiss();
                    isRefresh = false;
                }
            }

            @Override
            public void scOnError(Throwable e) {
                if (generation != requestGeneration) {
                    if (page > 1 && adapter != null)
                        adapter.onLoadMoreComplete(null);
                    return;
                }
                progressLinearLayout.setVisibility(View.GONE);
                // On error the footer switches to ON_ERROR, and a failed page one also hides the
                // list even if older items are present.
                progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                if (adapter != null)
                    adapter.onLoadMoreComplete(null);
                if (isRefresh) {
                    alertDialog.dismiss();
                    isRefresh = false;
                }
                if (page <= 1) {
                    recyclerView.setVisibility(View.GONE);
                    noResultTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void scOnCustomError(String message) {
                // An empty or null message shows nothing. Page-one messages get an indefinite
                // snackbar whose action retries, and messages for later pages only show a short
                // toast.
                if (!TextUtils.isEmpty(message)) {
                    if (page <= 1)
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retrying page one takes a new generation, so a late response
                                // from the failed attempt is ignored.
                                getJobs(page); // try again
                            }
                        }, true);
                    else
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }));
    }

    /**
     * Reloads page one with the current filters and without the dialog.
     */
    public void refresh() {
        currentPage = 0;
        getJobs(currentPage + 1);
    }

    /**
     * Drops every filter at once by replacing the request model, then reloads page one with the
     * dialog.
     */
    public void clearRequestObject() {
        isRefresh = true;
        currentPage = 0;
        requestObj = new ScJobSearchRequestModel();
        getJobs(currentPage + 1);
    }

    /**
     * Every filter setter follows the same order: set isRefresh, reset the counter, change
     * requestObj, and fetch page one. The counter must be reset before getJobs so the response
     * replaces the list.
     */
    public void updateRequestTerms(ArrayList<String> selectedTermsObj) {
        isRefresh = true;
        currentPage = 0;
        requestObj.setTerms(selectedTermsObj);
        getJobs(currentPage + 1);
    }

    public void updateRequestLocations(ArrayList<String> selectedLocationsObj) {
        isRefresh = true;
        currentPage = 0;
        requestObj.setLocations(selectedLocationsObj);
        getJobs(currentPage + 1);
    }

    public void updateRequestRoles(ArrayList<String> selectedRoleObj) {
        isRefresh = true;
        currentPage = 0;
        requestObj.setRoles(selectedRoleObj);
        getJobs(currentPage + 1);
    }

    public void updateRequestDates(String selectedDateType, String selectedDateFrom, String selectedDateTo) {
        isRefresh = true;
        currentPage = 0;
        requestObj.setJobDates(selectedDateType, selectedDateFrom, selectedDateTo);
        getJobs(currentPage + 1);
    }

    public void updateRequestRecipients(ArrayList<String> selectedRecipientObj) {
        isRefresh = true;
        currentPage = 0;
        requestObj.setRecipients(selectedRecipientObj);
        getJobs(currentPage + 1);
    }

    public void updateRequestOrdering(String selectedOrderBy, String selectedSort) {
        isRefresh = true;
        currentPage = 0;
        requestObj.setOrdering(selectedOrderBy, selectedSort);
        getJobs(currentPage + 1);
    }
}
