/*
 * Loads NGO search results page by page into a two-column grid, using the same scheme as the job
 * tab: page one is loaded on view creation, on reconnection and after each filter change, and
 * later pages come from the endless-scroll listener as currentPage + 1. currentPage counts pages
 * appended since the last reset, and requestGeneration makes responses to superseded page-one
 * requests only close a pending load-more. Unlike the job tab, no progress dialog is shown, and
 * custom errors from stale requests are dropped. The grid gives the loading footer a full row.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.AdapterItems.ScNgoItem;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScNgoAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScNgosSearchResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScSearchNgoTabFragment extends ScBaseFragment {
    private ScFlexibleAdapter adapter;
    private ScProgressItem progressItem;
    private ScMainActivity parentActivity;

    /**
     * Filter state sent with every NGO search; the setters change it in place, while
     * clearRequestObject replaces it.
     */
    private ScJobSearchRequestModel requestObj = new ScJobSearchRequestModel();
    /**
     * Zero means the next successful response replaces the list; each non-empty current-generation
     * page adds one.
     */
    private int currentPage = 0;
    /**
     * Bumped on every page-one request, so responses from earlier requests are ignored.
     */
    private int requestGeneration = 0;
    /**
     * Number of grid columns; it is also the span returned for the progress footer so that it
     * fills a whole row.
     */
    private final int LAYOUT_MANAGER_SPAN_COUNT = 2;

    @BindView(R.id.fragment_sc_search_ngo_root) View rootView;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
    @BindView(R.id.fragment_sc_search_ngo_rv) RecyclerView recyclerView;
    @BindView(R.id.fragment_sc_search_ngo_tv_no_result) TextView noResultTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScMainActivity) getActivity();

        progressItem = new ScProgressItem();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNetworkConnected() {
        refresh();
    }


    private FlexibleAdapter.EndlessScrollListener endlessScrollListener = new FlexibleAdapter.EndlessScrollListener() {
        @Override
        public void noMoreLoad(int newItemsSize) { }

        @Override
        public void onLoadMore(int lastPosition, int currentPage) {
            // The qualified this is needed because the parameter named currentPage shadows the
            // field.
            getNgos(ScSearchNgoTabFragment.this.currentPage + 1);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sc_search_ngo_tab, container, false);
        ButterKnife.bind(ScSearchNgoTabFragment.this, rootView);
        // The request is delivered later on the main thread, so the layout manager set below is in
        // place when the first response builds the adapter.
        getNgos(currentPage + 1);

        GridLayoutManager layoutManager = new GridLayoutManager(parentActivity, LAYOUT_MANAGER_SPAN_COUNT);
        // The progress footer spans both columns and each NGO card takes one. Before an adapter
        // exists, every position gets 1. Example: with items ngo, ngo, ngo, progress, positions 0
        // and 1 fill one row, position 2 starts the next, and the footer (span 2) cannot fit
        // beside it, so it takes a row of its own.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(adapter != null) {
                    AbstractFlexibleItem item = adapter.getItem(position);
                    if(item instanceof  ScProgressItem) {
                        return LAYOUT_MANAGER_SPAN_COUNT;
                    }
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // A downward scroll hides the activity's bottom bar, and any other dy shows it; each call
        // is made only when the state would change.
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

    private void getNgos(final int page) {
        // When ScConstants.isAllowedUser() is false, nothing is sent: the footer stops loading,
        // any pending load-more is closed, and page one shows the no-result text. This check runs
        // before isAdded.
        if (!ScConstants.isAllowedUser()) {
            progressLinearLayout.setVisibility(View.GONE);
            progressItem.setLoadStatus(ScProgressItem.StatusEnum.NO_MORE_LOAD);
            if (adapter != null)
                adapter.onLoadMoreComplete(null);
            if (page <= 1) {
                recyclerView.setVisibility(View.GONE);
                noResultTextView.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (!isAdded())
            return;
        // Only page-one requests start a new generation, so a load-more begun before a filter
        // change is recognised as stale.
        if (page <= 1)
            requestGeneration++;
        final int generation = requestGeneration;
        // The request runs on the io scheduler with its result observed on the main thread, and
        // the subscription is held in compositeDisposable.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScNgoAPI.class).scNgosSearch(page, 10, requestObj).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScNgosSearchResponseModel>
                (parentActivity, ScErrorFeedbackEnum.CUSTOM) {
            @Override
            public void scOnSuccess(ScNgosSearchResponseModel response) {
                // A stale load-more still releases the adapter's pending load, while a stale page
                // one changes nothing.
                if (generation != requestGeneration) {
                    if (page > 1 && adapter != null)
                        adapter.onLoadMoreComplete(null);
                    return;
                }
                progressLinearLayout.setVisibility(View.GONE);
                if (response.ngos != null && response.ngos.size() > 0) {
                    ArrayList<AbstractFlexibleItem> mItems = processItems(response.ngos);

                    // The first page since a reset either creates the adapter with the
                    // endless-scroll footer or replaces the existing data set.
                    if (currentPage == 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        noResultTextView.setVisibility(View.GONE);
                        if (adapter == null) {
                            adapter = new ScFlexibleAdapter(mItems);
                            recyclerView.setAdapter(adapter);
                            adapter.setEndlessScrollListener(endlessScrollListener, progressItem);
                        } else {
                            adapter.updateDataSet(mItems);
                        }
                    } else {
                        adapter.onLoadMoreComplete(mItems);
                    }
                    // Only non-empty pages advance the counter, so the next load-more asks for the
                    // page after the last one shown.
                    currentPage++;
                } else {
                    // An empty first page shows the no-result text and clears any old items; an
                    // empty later page just ends the load-more.
                    if (currentPage == 0) {
                        noResultTextView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        if (adapter != null)
                            adapter.clear();
                    } else {
                        adapter.onLoadMoreComplete(null);
                    }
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
                // The footer shows ON_ERROR, and a failed page one hides the grid even if earlier
                // results are still present.
                progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                if (adapter != null)
                    adapter.onLoadMoreComplete(null);
                if (page <= 1) {
                    recyclerView.setVisibility(View.GONE);
                    noResultTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void scOnCustomError(String message) {
                // Messages from superseded requests are dropped. Otherwise a non-empty message for
                // any page shows an indefinite snackbar whose action retries the same page.
                if (generation != requestGeneration)
                    return;
                if (!TextUtils.isEmpty(message)) {
                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A retry of page one takes a new generation, superseding the failed
                            // attempt.
                            getNgos(page); // try again
                        }
                    }, true);
                }
            }
        }));
    }

    /**
     * Wraps each model in an ScNgoItem and keeps the input order; an empty list gives an empty
     * result.
     */
    private ArrayList<AbstractFlexibleItem> processItems(ArrayList<ScNgoModel> originItems) {
        ArrayList<AbstractFlexibleItem> mItems = new ArrayList<>();
        for (ScNgoModel item : originItems) {
            ScNgoItem eItem = new ScNgoItem(item);
            mItems.add(eItem);
        }
        return mItems;
    }

    /**
     * Reloads page one with the current filters.
     */
    public void refresh() {
        currentPage = 0;
        getNgos(currentPage + 1);
    }

    /**
     * Replaces the whole filter model, then reloads page one.
     */
    public void clearRequestObject() {
        currentPage = 0;
        requestObj = new ScJobSearchRequestModel();
        getNgos(currentPage + 1);
    }

    /**
     * Each setter resets the counter before fetching page one, so the response replaces the grid
     * instead of being appended to it.
     */
    public void updateRequestTerms(ArrayList<String> selectedTermsObj) {
        currentPage = 0;
        requestObj.setTerms(selectedTermsObj);
        getNgos(currentPage + 1);
    }

    public void updateRequestLocations(ArrayList<String> selectedLocationsObj) {
        currentPage = 0;
        requestObj.setLocations(selectedLocationsObj);
        getNgos(currentPage + 1);
    }

    public void updateRequestRoles(ArrayList<String> selectedRoleObj) {
        currentPage = 0;
        requestObj.setRoles(selectedRoleObj);
        getNgos(currentPage + 1);
    }

    public void updateRequestDates(String selectedDateType, String selectedDateFrom, String selectedDateTo) {
        currentPage = 0;
        requestObj.setJobDates(selectedDateType, selectedDateFrom, selectedDateTo);
        getNgos(currentPage + 1);
    }

    public void updateRequestRecipients(ArrayList<String> selectedRecipientObj) {
        currentPage = 0;
        requestObj.setRecipients(selectedRecipientObj);
        getNgos(currentPage + 1);
    }

    public void updateRequestOrdering(String selectedOrderBy, String selectedSort) {
        currentPage = 0;
        requestObj.setOrdering(selectedOrderBy, selectedSort);
        getNgos(currentPage + 1);
    }
}
