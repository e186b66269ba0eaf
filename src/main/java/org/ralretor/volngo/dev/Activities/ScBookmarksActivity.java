/*
 * Shows the user's bookmarked jobs and events in a pull-to-refresh list. onCreate sets up the
 * toolbar and records a view, then setUpLayout reads the cached bookmarks from ScBookmarkUtils. If
 * the cache is empty it asks for a server refresh; otherwise it builds the adapter at once. The
 * list is rebuilt, or a placeholder is shown, when a LIST_UPDATED ScBookmarksEvent arrives. Add
 * and remove events, and event attendance changes, only refresh the matching card in the existing
 * adapter.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.AdapterItems.ScEventItem;
import org.ralretor.volngo.dev.AdapterItems.ScJobItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Events.ScEventEvent;
import org.ralretor.volngo.dev.Models.ScBookmarkModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScBookmarksActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_bookmarks_toolbar)
    Toolbar bookmarksToolbar;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_bookmarks_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_bookmarks_rv_jobs)
    RecyclerView jobsRecyclerView;
    @BindView(R.id.activity_sc_bookmarks_ll_placeholder)
    LinearLayout placeholderLinearLayout;

    private Context context;
    /**
     * Replaced wholesale each time it is read from ScBookmarkUtils; it starts empty so
     * setUpBookmarks can test isEmpty before anything is loaded.
     */
    private ArrayList<ScBookmarkModel> bookmarks = new ArrayList<>();
    /**
     * Stays null until the first non-empty list is shown, which is why every event handler checks
     * it before use.
     */
    ScFlexibleAdapter adapter;
    RecyclerView.LayoutManager jobsLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_bookmarks);
        ButterKnife.bind(this);
        context = this;
        // rootView is the anchor for the retry snackbar shown when a refresh fails.
        rootView = findViewById(R.id.activity_sc_bookmarks_root);

        setSupportActionBar(bookmarksToolbar);
        setTitle(getString(R.string.BOOKMARKS));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(true);

        ScAnalyticsUtils.track("bookmark", "common", "view");
        // The RecyclerView needs its layout manager, set in setUpLayout, before an adapter is
        // attached in setUpAdapter.
        setUpLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent event) {
        // Only these three event types are handled; any other type is ignored.
        switch (event.getType()) {
            case "BOOKMARK_ADDED":
            case "BOOKMARK_REMOVED":
                switch (event.getBookmarkType()) {
                    case "job":
                        if (adapter != null) adapter.refreshJobCardWithJobIdAndSource(event.getId(), event.getSource());
                        break;
                    case "event":
                        // A bookmark change does not change attendance, so null is passed as the
                        // event type, unlike onEventEvent, which passes the real type.
                        if (adapter != null) adapter.doOnEventUpdate(event.getId(), event.getSource(), null);
                        break;
                }
                break;
            case "LIST_UPDATED":
                // The list is re-read from ScBookmarkUtils instead of being taken from the event.
                bookmarks = ScBookmarkUtils.getInstance().getBookmarks();
                // Both conditions must hold. A successful refresh that returns zero bookmarks also
                // falls through to the placeholder; no snackbar is shown then unless the event
                // carries a message.
                if (event.isSuccess && !bookmarks.isEmpty()) setUpAdapter();
                else {
                    placeholderLinearLayout.setVisibility(View.VISIBLE);
                    jobsRecyclerView.setVisibility(View.GONE);
                    progressLinearLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    // The snackbar is indefinite and offers a retry; the retry calls scOnRefresh,
                    // which can lead to another LIST_UPDATED pass through this handler.
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                                rootView, message, getString(R.string.ACTION_TRY_AGAIN),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        scOnRefresh();
                                    }
                                }, false);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(ScEventEvent event) {
        // Only these four attendance types reach the adapter, along with the type so the card can
        // show the new state.
        switch (event.getType()) {
            case GOING:
            case NOT_GOING:
            case INTERESTED:
            case UNSELECTED:
                if (adapter != null)
                    adapter.doOnEventUpdate(event.getId(), event.getSource(), event.getType());
                break;
        }
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Fetches the list again on reconnect, since a refresh made while offline may have ended
        // in the placeholder.
        scOnRefresh();
    }

    public void scOnRefresh() {
        // Does not touch the UI; the spinner and list are updated only by onBookmarksEvent when a
        // LIST_UPDATED event is received.
        ScBookmarkUtils.getInstance().refreshBookmarksFromServer();
    }

    private void setUpLayout() {
        jobsLayoutManager = new LinearLayoutManager(this);
        jobsRecyclerView.setLayoutManager(jobsLayoutManager);

        setUpSwipeRefreshLayout();
        setUpBookmarks();
    }

    private void setUpSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // Pull-to-refresh uses the same server refresh. The spinner is stopped either in
        // setUpAdapter or in the failure branch of onBookmarksEvent.
        swipeRefreshLayout.setOnRefreshListener(this::scOnRefresh);
    }

    private void setUpBookmarks() {
        bookmarks = ScBookmarkUtils.getInstance().getBookmarks();

        // An empty cache triggers a fetch instead of showing the placeholder at once; the
        // placeholder appears only if the fetch also yields nothing.
        if (bookmarks.isEmpty()) scOnRefresh();
        else setUpAdapter();
    }

    private void setUpAdapter() {
        swipeRefreshLayout.setRefreshing(false);
        progressLinearLayout.setVisibility(View.GONE);
        placeholderLinearLayout.setVisibility(View.GONE);
        jobsRecyclerView.setVisibility(View.VISIBLE);

        // The adapter is created once and later fed new data through updateDataSet. The same
        // instance therefore stays attached and receives the per-card refresh calls.
        if (adapter == null) {
            adapter = new ScFlexibleAdapter(processBookmarkItems(bookmarks));
            jobsRecyclerView.setAdapter(adapter);
        } else adapter.updateDataSet(processBookmarkItems(bookmarks));
    }

    /**
     * Turns bookmarks into list items. A bookmark is skipped if its object_type is neither "job"
     * nor "event", or if its job or event, or that object's ngo, is null. For example, three
     * bookmarks, one of them a job with a null ngo, give two items.
     */
    private ArrayList<AbstractFlexibleItem> processBookmarkItems(ArrayList<ScBookmarkModel> bookmarks) {
        ArrayList<AbstractFlexibleItem> bookmarkItems = new ArrayList<>();
        for (ScBookmarkModel model : bookmarks) {
            switch (model.object_type) {
                case "job":
                    if (model.job != null && model.job.ngo != null) {
                        // Job data is passed through processJobData before the item is built, and
                        // the item uses the processed model's ngo. Event bookmarks are used as
                        // they are.
                        ScJobModel jobModel = ScDataManager.processJobData(context, model.job);
                        bookmarkItems.add(new ScJobItem(jobModel, jobModel.ngo));
                    }
                    break;
                case "event":
                    if (model.event != null && model.event.ngo != null)
                        bookmarkItems.add(new ScEventItem(model.event, model.event.ngo));
                    break;
            }
        }
        return bookmarkItems;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation finishes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
