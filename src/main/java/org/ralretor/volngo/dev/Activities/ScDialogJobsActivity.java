/*
 * Shows the jobs shared in one chat dialog as a paged list, with a toolbar spinner that filters
 * the list by dialog occupant. onCreate gets the dialog id from a data fragment found by tag, or
 * from the data holder when that fragment does not exist yet. setUpLayout fills the spinner and
 * requests page 1. Each response either replaces the list or appends to it, depending on
 * currentPage, which counts the pages already loaded. The adapter's endless-scroll callback asks
 * for the next page, and EventBus messaging and bookmark events refresh the spinner or single
 * cards on the main thread.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quickblox.chat.model.QBChatDialog;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.AdapterItems.ScProgressItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSharesAPI;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScShareModel;
import org.ralretor.volngo.dev.Models.ScSharesRequestModel;
import org.ralretor.volngo.dev.Models.ScSharesResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScDialogJobsActivity extends ScBaseActivity implements FlexibleAdapter.EndlessScrollListener {

    @BindView(R.id.activity_sc_dialog_jobs_root) View rootView;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_dialog_jobs_toolbar) Toolbar toolbar;
    @BindView(R.id.activity_sc_dialog_jobs_s_filters) Spinner spinner;
    @BindView(R.id.activity_sc_dialog_jobs_rv) RecyclerView recyclerView;
    @BindView(R.id.activity_sc_dialog_jobs_tv_no_result) TextView noResultTextView;

    private ScFlexibleAdapter adapter;

    private QBChatDialog qbChatDialog;
    /**
     * Null means no filter; otherwise it holds the chosen occupant's login, which setUpData sends
     * as the request's user id.
     */
    private Integer selectedUser;
    private ScDataFragment dataFragment;
    private ArrayAdapter<String> spinnerArrayAdapter;

    /**
     * Maps a spinner position to its key, in the same order as the spinner labels; position 0 is
     * always DIALOG_ALL. It is rebuilt on every setUpSpinner call.
     */
    private ArrayList<Integer> keys;
    /**
     * Set only by a touch, so onItemSelected ignores selections the spinner reports on its own,
     * such as the one after the adapter is attached.
     */
    private boolean isUserSelectedSpinnerItem;
    private final int DIALOG_ALL = 0;

    private Context context;
    private ScProgressItem progressItem;

    /**
     * Counts the pages loaded for the current filter. At 0 the next response replaces the list,
     * and the next page requested is always currentPage + 1.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_dialog_jobs);
        ButterKnife.bind(this);
        context = this;
        progressItem = new ScProgressItem();

        FragmentManager fm = getSupportFragmentManager();
        // If the fragment is already attached under this tag, it carries the dialog id saved by an
        // earlier instance of the activity.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        String dialogId;
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new ScDataFragment();
            // On first creation the new fragment is cleared, then given the dialog id from the
            // data holder, so that a recreated activity can read it back in the else branch.
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            dialogId = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedStatus(dialogId);
        } else {
            dialogId = dataFragment.getSavedStatus();
        }

        // The dialog is used without null checks in setUpSpinner, setUpData and onDestroy, so the
        // id must resolve to a loaded dialog.
        qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogId);

        setSupportActionBar(toolbar);
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setUpLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current dialog id, which may have been replaced by a dialog-updated event, so
        // that a recreated activity reopens the same dialog.
        dataFragment.setSavedStatus(qbChatDialog.getDialogId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagingEvent(ScMessagingEvent messagingEvent) {
        switch (messagingEvent.getType()) {
            case "TYPE_DIALOG_UPDATED":
                // Reacts only while logged in and only for the dialog shown here. It re-reads the
                // dialog and rebuilds the spinner labels and keys, while selectedUser keeps its
                // value.
                if (ScMessagingUtils.getInstance().isQuickbloxLoggedIn() && qbChatDialog.getDialogId().equals(messagingEvent.getId())) {
                    // Handle UI here
                    qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(messagingEvent.getId());
                    setUpSpinner();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent bookmarksEvent) {
        switch (bookmarksEvent.getType()) {
            case "BOOKMARK_ADDED":
            case "BOOKMARK_REMOVED":
                // Handle UI here
                switch (bookmarksEvent.getBookmarkType()) {
                    case "job":
                        if (adapter != null) {
                            adapter.refreshJobCardWithJobIdAndSource(bookmarksEvent.getId(), bookmarksEvent.getSource());
                        }
                        break;
                    case "event":
                        if (adapter != null) {
                            adapter.doOnEventUpdate(bookmarksEvent.getId(), bookmarksEvent.getSource(), null);
                        }
                        break;
                }
                break;
        }
    }

    private void setUpLayout() {
        setUpSpinner();

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch to the spinner, so it still opens its dropdown.
                isUserSelectedSpinnerItem = true;
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUserSelectedSpinnerItem) {
                    // The key at the chosen position decides the filter. For example, position 0
                    // gives DIALOG_ALL and clears it, while position 2 gives that occupant's id,
                    // whose login becomes the filter. Resetting currentPage to 0 makes the
                    // response replace the list from page 1.
                    Integer key = keys.get(position);
                    if (key == DIALOG_ALL) {
                        selectedUser = null;
                    } else {
                        ScUserModel scUserModel = ScMessagingUserUtils.getInstance().getUserById(key);
                        selectedUser = scUserModel.login;
                    }
                    currentPage = 0;
                    setUpData(currentPage + 1);
                    // Cleared so that later selections not caused by a touch are ignored.
                    isUserSelectedSpinnerItem = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial load of page 1 with no user filter.
        setUpData(currentPage + 1);
    }

    private void setUpSpinner() {
        // Insertion order puts "All" first and keeps occupants in the dialog's order. A repeated
        // occupant id keeps a single entry, and occupants without a user model are left out.
        LinkedHashMap<Integer, String> dialogsMap = new LinkedHashMap<>();
        dialogsMap.put(DIALOG_ALL, getString(R.string.ALL));
        for (Integer occupantId : qbChatDialog.getOccupants()) {
            ScUserModel scUserModel = ScMessagingUserUtils.getInstance().getUserById(occupantId);
            if (scUserModel != null) {
                dialogsMap.put(occupantId, scUserModel.full_name);
            }
        }

        keys = new ArrayList<>(dialogsMap.keySet());
        ArrayList<String> values = new ArrayList<>(dialogsMap.values());

        // The first call creates and attaches the adapter. Later calls, from dialog-updated
        // events, reuse it and swap in the new labels.
        if (spinnerArrayAdapter == null) {
            spinnerArrayAdapter = new ArrayAdapter<>(context, R.layout.widget_spinner_item_toolbar, values);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.widget_spinner_dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        } else {
            spinnerArrayAdapter.clear();
            spinnerArrayAdapter.addAll(values);
        }
    }

    private void setUpData(final int page) {
        // The request is scoped to source "chat" and this dialog. The user id is added only while
        // a filter is set, and each page asks for 9 items.
        ScSharesRequestModel scSharesRequestModel = new ScSharesRequestModel("chat", qbChatDialog.getDialogId());
        if (selectedUser != null) {
            scSharesRequestModel.setUserId(Integer.toString(selectedUser));
        }

        // The request runs on the io scheduler and its callbacks run on the main thread, so the
        // views can be changed in them directly.
        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScSharesAPI.class)
                        .scSharesList("job", Integer.toString(page), "9", scSharesRequestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScSharesResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {

                            @Override
                            public void scOnSuccess(ScSharesResponseModel scSharesResponseModel) {
                                progressLinearLayout.setVisibility(View.GONE);
                                if (scSharesResponseModel.shares != null && scSharesResponseModel.shares.size() > 0) {
                                    ArrayList<AbstractFlexibleItem> scAbstractFlexibleItems = processShareItems(scSharesResponseModel.shares);

                                    // A first page shows the list; the very first one also creates
                                    // the adapter and registers this activity and progressItem for
                                    // endless scrolling, and later first pages replace the data
                                    // set. Other pages are appended. currentPage grows only on
                                    // non-empty results: after pages 1 and 2, it is 2 and
                                    // onLoadMore asks for page 3.
                                    if (currentPage == 0) {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        noResultTextView.setVisibility(View.GONE);

                                        if (adapter == null) {
                                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                            recyclerView.setLayoutManager(linearLayoutManager);
                                            adapter = new ScFlexibleAdapter(scAbstractFlexibleItems);
                                            recyclerView.setAdapter(adapter);

                                            adapter.setEndlessScrollListener(ScDialogJobsActivity.this, progressItem);
                                        } else {
                                            adapter.updateDataSet(scAbstractFlexibleItems);
                                        }
                                    } else {
                                        adapter.onLoadMoreComplete(scAbstractFlexibleItems);
                                    }
                                    currentPage++;
                                } else {
                                    // An empty first page shows the no-result text and clears
                                    // items left from an earlier filter. An empty later page
                                    // completes the load with null, which ends the loading state.
                                    if (currentPage == 0) {
                                        noResultTextView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);

                                        if (adapter != null) {
                                            adapter.clear();
                                        }
                                    } else {
                                        adapter.onLoadMoreComplete(null);
                                    }
                                }
                            }

                            @Override
                            public void scOnError(Throwable e) {
                                progressLinearLayout.setVisibility(View.GONE);
                                // Marks the progress item as failed and ends the pending load.
                                // currentPage is unchanged, so a retry asks for the same page.
                                progressItem.setLoadStatus(ScProgressItem.StatusEnum.ON_ERROR);
                                if (adapter != null) {
                                    adapter.onLoadMoreComplete(null);
                                }
                            }

                            @Override
                            public void scOnCustomError(String errorMsg) {
                                // Empty messages show nothing. For page 1 an indefinite snackbar
                                // retries the same page; for later pages a short toast uses the
                                // application context.
                                if (!TextUtils.isEmpty(errorMsg)) {
                                    if (page <= 1) {
                                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMsg, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                setUpData(page);
                                            }
                                        }, false);
                                    } else {
                                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
        );
    }

    /**
     * Takes each share's job in order and hands the list to ScDataManager.processJobItems, which
     * builds the list items.
     */
    private ArrayList<AbstractFlexibleItem> processShareItems(ArrayList<ScShareModel> scShareModels) {
        ArrayList<ScJobModel> jobs = new ArrayList<>();
        for (ScShareModel share : scShareModels) {
            jobs.add(share.job);
        }

        return ScDataManager.processJobItems(context, jobs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
        }
        // Home finishes the activity, but the superclass is still called and its result returned
        // for every item.
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // Ignores the adapter's page argument and uses this activity's counter, which counts only
        // non-empty pages received.
        setUpData(this.currentPage + 1);
    }

    @Override
    public void noMoreLoad(int totalItemsCount) {
    }

}
