/*
 * Shows an organisation's profile tab: one request fetches its display settings and widgets, then
 * its job postings are loaded page by page into the same list. setUpData builds the adapter from
 * the widgets named in the display settings plus a header, stores the organisation, and then calls
 * getJobs for page 0. getJobs and the endless-scroll callbacks share adapter, ngo, currentPage and
 * progressItem, so no job page loads until setUpData has succeeded. Bookmark events from the event
 * bus refresh the matching job card in place.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.AdapterItems.ScNgoAttachmentsItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoQuotesItem;
import org.ralretor.volngo.dev.AdapterItems.ScNgoVolunteerStoriesItem;
import org.ralretor.volngo.dev.AdapterItems.ScPlaceholderItem;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScNgoAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScNgoDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.Models.ScNgoResponseModel;
import org.ralretor.volngo.dev.Models.ScWidgetsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScNgoProfilePostsTabFragment extends ScBaseFragment implements FlexibleAdapter.EndlessScrollListener {

    @BindView(R.id.fragment_sc_ngo_profile_posts_tab_rv)
    RecyclerView recyclerView;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    private ScFlexibleAdapter adapter;
    /**
     * Footer row handed to the adapter for endless scrolling; a failed job page sets its status to
     * ON_ERROR.
     */
    private ScProgressItem progressItem;
    /**
     * Count of job pages loaded so far. A successful profile load resets it to 0, and each
     * successful job page adds one.
     */
    private int currentPage;
    /**
     * Organisation taken from the profile response. While it is null, getJobs returns without
     * making a request.
     */
    private ScNgoModel ngo;
    private ScNgoProfileActivity parentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be ScNgoProfileActivity, which supplies ngoUserName; any
        // other host throws ClassCastException here.
        parentActivity = (ScNgoProfileActivity) getActivity();
        progressItem = new ScProgressItem();

        // Registration is paired with unregister in onDestroy, so bookmark events reach this
        // fragment only between creation and destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /* *** BUS *** */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent event) {
        switch (event.getType()) {
            case "BOOKMARK_ADDED":
            case "BOOKMARK_REMOVED":
                // Only job bookmarks affect this list. The adapter is null until the first profile
                // load succeeds, so events that arrive earlier are dropped.
                if (event.getBookmarkType().equals("job")) {
                    if (adapter != null) {
                        adapter.refreshJobCardWithJobIdAndSource(event.getId(), event.getSource());
                    }
                }
                break;
        }
    }

    /* *** NETWORK *** */

    @Override
    protected void onNetworkConnected() {
        // Reconnecting reruns the whole load, which replaces the adapter and starts the job pages
        // again from 0.
        setUpData();
    }

    @Override
    protected void onNetworkDisconnected() {
        super.onNetworkDisconnected();
    }

    /* *** LIFECYCLE *** */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sc_ngo_profile_posts_tab, container, false);
        ButterKnife.bind(this, view);

        // Snackbars from scOnCustomError are anchored to this root view.
        rootView = view.findViewById(R.id.fragment_sc_ngo_profile_posts_root);

        LinearLayoutManager layoutManager = new LinearLayoutManager(parentActivity);
        recyclerView.setLayoutManager(layoutManager);

        setUpData();

        return view;
    }

    /* *** DATA *** */

    private void setUpData() {
        // Runs the profile request on the io scheduler and handles the result on the main thread.
        // The subscription goes into compositeDisposable, so the base fragment can dispose of it.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScNgoAPI.class).scNgoVolunteering(parentActivity.ngoUserName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScNgoResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM) {

            @Override
            public void scOnSuccess(ScNgoResponseModel data) {
                progressLinearLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                ArrayList<AbstractFlexibleItem> items = processAdapterItems(data.DisplaySettings, data.widgets);
                // The header goes after every widget item and before the job cards that getJobs
                // appends.
                items.add(new ScNgoHeaderItem(getString(R.string.RESULT_VOLUNTEER_RECRUITMENT)));

                // Each successful load builds a new adapter, discarding job pages loaded by an
                // earlier call.
                adapter = new ScFlexibleAdapter(items);
                recyclerView.setAdapter(adapter);

                currentPage = 0;
                ngo = data.data.organization;

                if (ngo != null) {
                    parentActivity.setTitle(ngo.name);
                }

                // Job loading starts only here, after adapter and ngo are set, because getJobs's
                // callbacks use both.
                getJobs(currentPage);
            }

            @Override
            public void scOnError(Throwable e) {
                recyclerView.setVisibility(View.VISIBLE);
                progressLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void scOnCustomError(String message) {
                // An empty message shows nothing. Otherwise an indefinite snackbar offers a retry,
                // which reruns the full setUpData.
                if (!TextUtils.isEmpty(message)) {
                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setUpData();
                        }
                    }, false);
                }
            }

        }));
    }

    private void getJobs(int jobsPage) {
        if (ngo == null) return;

        ScJobSearchRequestModel requestModel = new ScJobSearchRequestModel();
        requestModel.setNgos(ngo.id, ScConstants.getLoggedInUserId());

        // Requests the given page with a page size of "9", filtered to this organisation by
        // setNgos together with the logged-in user's id.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class).scJobsSearch(Integer.toString(jobsPage), "9", requestModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(parentActivity, ScErrorFeedbackEnum.TOAST) {

            @Override
            public void scOnSuccess(ScJobsResponseModel data) {
                ArrayList<AbstractFlexibleItem> items = ScDataManager.processJobItems(parentActivity, data.jobs, ngo);

                // The no-jobs placeholder is added only when the very first page comes back as an
                // empty list; a null list gets no placeholder.
                if (currentPage == 0 && data.jobs != null && data.jobs.size() == 0) {
                    items.add(new ScPlaceholderItem(getString(R.string.RESULT_NO_JOB)));
                }

                // Appends the new cards, then advances the page count.
                adapter.onLoadMoreComplete(items);
                currentPage++;

                // The scroll listener is attached only after a page succeeds, so further pages are
                // never requested before the first one arrives.
                adapter.setEndlessScrollListener(ScNgoProfilePostsTabFragment.this, progressItem);
            }

            @Override
            public void scOnError(Throwable e) {
                // Marks the footer as failed and completes the load with no items, so the adapter
                // ends its loading state without appending anything.
                progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                adapter.onLoadMoreComplete(null);
            }
        }));
    }

    /**
     * Builds widget items in the order listed by displaySettings.widgets, matching names without
     * regard to case. Unknown names, and widgets whose lists are null or empty, add nothing. A
     * name listed twice adds two items. Example: settings ["Attachments", "ngo_quotes"] with
     * non-empty lists give an attachments item followed by a quotes item.
     */
    private ArrayList<AbstractFlexibleItem> processAdapterItems(ScNgoDisplaySettingsModel displaySettings, ScWidgetsModel widgets) {
        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

        if (displaySettings != null && displaySettings.widgets != null && widgets != null) {
            for (String widget : displaySettings.widgets) {
                switch (widget.toLowerCase()) {
                    case "ngo_quotes":
                        if (widgets.ngo_quotes != null && widgets.ngo_quotes.size() > 0) {
                            items.add(new ScNgoQuotesItem(widgets.ngo_quotes));
                        }

                        break;
                    case "volunteer_stories":
                        if (widgets.volunteer_stories != null && widgets.volunteer_stories.size() > 0) {
                            items.add(new ScNgoVolunteerStoriesItem(widgets.volunteer_stories));
                        }

                        break;
                    case "attachments":
                        if (widgets.attachments != null && widgets.attachments.size() > 0) {
                            items.add(new ScNgoAttachmentsItem(widgets.attachments));
                        }

                        break;
                }
            }
        }

        return items;
    }

    /* *** END-LESS SCROLL *** */

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // The page number comes from the fragment's own count, and the adapter-supplied
        // lastPosition and currentPage are ignored.
        int page = this.currentPage + 1;
        getJobs(page);
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }
}
