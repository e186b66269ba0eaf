/*
 * Shows a paged list of job search results for a search request that arrives as JSON, asking for
 * one more page each time the user scrolls to the end. onCreate decodes the request and asks for
 * page 1. The endless-scroll listener and a network reconnect also call getJobs, whose observer
 * handles the reply on the main thread. currentPage counts the pages already shown: a reply is
 * applied only when it answers page currentPage + 1, and only a non-empty reply moves the counter
 * on. The adapter is built from the first non-empty first page, and bookmark events refresh
 * matching job cards in it.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScJobListActivity extends ScBaseActivity {

    /**
     * Kept so the network observer and the item builder can use this activity as their context.
     */
    private Context context;
    /**
     * Decoded in onCreate and written back in onSaveInstanceState, so every page of a recreated
     * screen uses the same search.
     */
    private ScJobSearchRequestModel requestObj;
    /**
     * Footer item handed to the adapter for endless scrolling; scOnError marks it ON_ERROR.
     */
    private ScProgressItem progressItem;
    /**
     * Number of pages already applied to the list; 0 means none, so the page to ask for next is
     * always currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * Stays null until a non-empty first page arrives, which is why most uses check it first.
     */
    private ScFlexibleAdapter adapter;
    /**
     * Key used both for the intent extra and for the saved-state bundle.
     */
    public static final String JOB_REQUEST_OBJ = "JOB_REQUEST_OBJ";

    /**
     * The listener's own currentPage argument is ignored; the activity's field decides the next
     * page, so a reset on reconnect is seen here too.
     */
    private FlexibleAdapter.EndlessScrollListener endlessScrollListener = new FlexibleAdapter.EndlessScrollListener() {
        @Override
        public void onLoadMore(int lastPosition, int currentPage) {
            getJobs(ScJobListActivity.this.currentPage + 1);
        }

        @Override
        public void noMoreLoad(int newItemsSize) {

        }
    };

    @BindView(R.id.activity_sc_job_list_root)
    View rootView;

    @BindView(R.id.activity_sc_job_list_toolbar)
    Toolbar jobListToolbar;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.activity_sc_job_list_rv_jobs)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_job_list);

        // Fills the @BindView fields below; it must run before any of those views is touched.
        ButterKnife.bind(this);
        context = this;
        progressItem = new ScProgressItem();

        Gson gson = new GsonBuilder().create();

        // Restore the search request from saved state if present, otherwise take it from the intent
        if (savedInstanceState != null) {
            requestObj = gson.fromJson(savedInstanceState.getString(JOB_REQUEST_OBJ), ScJobSearchRequestModel.class);
        }
        else {
            requestObj = gson.fromJson(getIntent().getStringExtra(JOB_REQUEST_OBJ), ScJobSearchRequestModel.class);
        }

        setSupportActionBar(jobListToolbar);

        setTitle(getString(R.string.RELATED_VOLUNTEER_OPPORTUNITIES_TITLE));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // currentPage is 0 here, so this asks for page 1.
        getJobs(currentPage + 1);
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();

        // Resetting to 0 makes the next page-1 reply rebuild the list instead of appending to it.
        // For example, with currentPage at 3, this requests page 1; a page-4 reply still in flight
        // then fails the staleness check and is dropped.
        this.currentPage = 0;
        getJobs(currentPage + 1);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent bookmarksEvent) {
        // Maps the event type to a flag; any other type keeps -1 and falls through both switches
        // without effect.
        String eventType = bookmarksEvent.getType();
        int eventTypeFlag = -1;
        switch (eventType) {
            case "BOOKMARK_ADDED":
                eventTypeFlag = 0;
                break;
            case "BOOKMARK_REMOVED":
                eventTypeFlag = 1;
                break;
        }

        switch (eventTypeFlag) {
            case 0:
            case 1:
                // Only job bookmarks touch this list. The adapter check covers events that arrive
                // before the first page has been shown.
                if (bookmarksEvent.getBookmarkType().equals("job")) {
                    if (adapter != null) {
                        adapter.refreshJobCardWithJobIdAndSource(bookmarksEvent.getId(), bookmarksEvent.getSource());
                    }
                }
                break;
        }
    }

    /**
     * Requests one page. The observer keeps requestPage, both to spot a stale reply and to retry
     * that same page from the snackbar.
     */
    private void getJobs(int requestPage) {
        // The subscription joins the inherited compositeDisposable; the call runs on an IO thread
        // and its callbacks run on the main thread, so they may touch views.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScJobsAPI.class)
                .scJobsSearch(Integer.toString(requestPage), "9", requestObj)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                                   @Override
                                   public void scOnSuccess(ScJobsResponseModel jobsResponseModel) {
                                       // The full-screen progress view is hidden on any successful
                                       // reply, stale or not.
                                       progressLinearLayout.setVisibility(View.GONE);

                                       // A reply for any page other than the next one is out of
                                       // date, for example after a reset on reconnect.
                                       if (requestPage != currentPage + 1) {
                                           // A stale reply for a later page still ends the
                                           // adapter's pending load-more. A stale page 1 has
                                           // nothing pending.
                                           if (requestPage > 1 && adapter != null) {
                                               adapter.onLoadMoreComplete(null);
                                           }
                                           return;
                                       }

                                       if ((jobsResponseModel.jobs != null) && (jobsResponseModel.jobs.size() > 0))   {
                                           ArrayList<AbstractFlexibleItem> items =
                                                   ScDataManager.processJobItems(context, jobsResponseModel.jobs);

                                           // A first page either creates the adapter on first use
                                           // or replaces its data after a reset. Later pages are
                                           // appended through onLoadMoreComplete.
                                           if (currentPage == 0) {
                                               if (adapter == null) {
                                                   LinearLayoutManager layoutManager =
                                                           new LinearLayoutManager(context);
                                                   recyclerView.setLayoutManager(layoutManager);

                                                   adapter = new ScFlexibleAdapter(items);
                                                   recyclerView.setAdapter(adapter);
                                                   // Endless scrolling is wired only once, when the
                                                   // adapter is created.
                                                   adapter.setEndlessScrollListener(
                                                           endlessScrollListener, progressItem);
                                               }
                                               else {
                                                   adapter.updateDataSet(items);
                                               }

                                           }
                                           else {
                                               adapter.onLoadMoreComplete(items);
                                           }

                                           // The counter moves only after data is applied. For
                                           // example, after page 1 is shown, currentPage becomes 1
                                           // and the next scroll asks for page 2.
                                           currentPage++;
                                       }
                                       else {
                                           // An empty first page clears any old list. An empty
                                           // later page ends the load with no items and leaves
                                           // currentPage as it is.
                                           if (currentPage == 0) {
                                               if (adapter != null) {
                                                   adapter.clear();
                                               }
                                           }
                                           else {
                                               // adapter is non-null here: currentPage above 0
                                               // means a non-empty first page already created it.
                                               adapter.onLoadMoreComplete(null);
                                           }
                                       }
                                   }

                                   @Override
                                   public void scOnError(Throwable e) {
                                       progressLinearLayout.setVisibility(View.GONE);
                                       // Marks the footer as failed and closes any pending
                                       // load-more, so the list is left as it was.
                                       progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                                       if (adapter != null) {
                                           adapter.onLoadMoreComplete(null);
                                       }
                                   }

                                   @Override
                                   public void scOnCustomError(String errorMessage) {
                                       // Blank messages are ignored. A failed first page gets an
                                       // indefinite snackbar whose button retries the same page; a
                                       // failed later page gets a short toast built from the
                                       // application context.
                                       if (!TextUtils.isEmpty(errorMessage)) {
                                           if (requestPage <= 1) {
                                               ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage,
                                                       getString(R.string.ACTION_TRY_AGAIN),
                                                       new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               getJobs(requestPage);
                                                           }
                                                       }, false);
                                           }
                                           else {
                                               Toast.makeText(ScApplication.getInstance().getApplicationContext(),
                                                       errorMessage, Toast.LENGTH_SHORT)
                                                       .show();
                                           }
                                       }
                                   }
                               }
                ));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new GsonBuilder().create();
        // Stored under the same key that onCreate reads back when savedInstanceState is present.
        outState.putString(JOB_REQUEST_OBJ, gson.toJson(requestObj));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow finishes the screen; the item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }

}
