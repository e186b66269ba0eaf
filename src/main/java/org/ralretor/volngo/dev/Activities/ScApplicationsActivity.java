/*
 * Lists the jobs returned for the logged-in user's id by scJobsListHasPendingApp in a
 * pull-to-refresh list, with search and sorting by application end date. onCreate binds the views
 * and sets up the toolbar, then setUpLayout wires the list and starts the first load through
 * setUpData. setUpData also reruns on reconnect, on pull-to-refresh, from the snackbar retry and
 * from the unsorted menu choice. Each successful load creates the adapter once and afterwards only
 * replaces its list, applying the sort order kept in isDescending. toggleSearch switches the
 * toolbar between a title mode and a search mode.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.ralretor.volngo.dev.Adapters.ScApplicationsRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobsRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScApplicationsActivity extends ScBaseActivity {
    /**********************************************************************************************
     *                                   declaration
     **********************************************************************************************/
    private Context context;

    /**
     * These views are filled by ButterKnife.bind in onCreate, so they are null before that call
     * and after unbinding.
     */
    @BindView(R.id.activity_sc_applications_toolbar)
    Toolbar applicationsToolbar;
    @BindView(R.id.activity_sc_applications_title)
    TextView applicationsToolbarTitle;
    @BindView(R.id.activity_sc_applications_ll_search)
    LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_applications_et_search)
    AppCompatEditText searchEditText;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_applications_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_applications_rv)
    RecyclerView recyclerView;

    /**
     * Created in setUpLayout.
     */
    LinearLayoutManager layoutManager;
    /**
     * Stays null until the first successful load, and the sort menu choices check for that before
     * acting.
     */
    ScApplicationsRecyclerViewAdapter recyclerViewAdapter;

    /**
     * True while the toolbar shows the search field instead of the title; only toggleSearch
     * changes it.
     */
    public boolean isSearchActive = false;
    /**
     * Sort order applied to each fresh load: null keeps the server's order, and true or false
     * picks one of the two end-date orders, as set from the menu.
     */
    Boolean isDescending;

    /**********************************************************************************************
     *                                   override
     **********************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_applications);
        ButterKnife.bind(this);
        // Must come before the toolbar setup below, which reads context for the overflow icon.
        context = this;
        // rootView is inherited from ScBaseActivity and anchors the error snackbar shown by
        // setUpData.
        rootView = findViewById(R.id.activity_sc_applications_root);

        //setup toolbar
        applicationsToolbar.setOverflowIcon(ContextCompat.getDrawable(context, R.drawable.ic_sort_white_24dp));
        setSupportActionBar(applicationsToolbar);

        applicationsToolbarTitle.setText(getString(R.string.NGO_LANDING_APPLICATION_LEFT_PANEL));
        // The custom title TextView stands in for the action bar title, so the built-in title is
        // cleared after setSupportActionBar.
        setTitle(null);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow's android.R.id.home click reaches onOptionsItemSelected, which finishes
            // the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setUpLayout();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Loads again when connectivity returns, so a request that failed while offline gets
        // another try.
        setUpData();
    }

    /**********************************************************************************************
     *                                   init
     **********************************************************************************************/
    private void setUpLayout() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Pull-to-refresh is wired before the first load starts.
        setUpSwipeToRefresh();
        setUpData();
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setUpData();
            }
        });
    }

    private void setUpData() {
        ScJobsRequestModel requestModel = new ScJobsRequestModel();
        requestModel.setNgos(ScConstants.getLoggedInUser().id);

        // Only the first page is requested, with a limit of 1000, so the whole list is expected in
        // a single response and there is no paging.
        String page = "1";
        String limit = "1000";

        ScJobsAPI jobsAPI = ScRetrofitClient.getClient().create(ScJobsAPI.class);

        // The call runs on the io scheduler and delivers its result on the main thread, where
        // views may be touched; the disposable is added to compositeDisposable, which is held by
        // ScBaseActivity.
        compositeDisposable.add(jobsAPI.scJobsListHasPendingApp(page, limit, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel scJobsResponseModel) {
                        // Both the pull-to-refresh spinner and the full-screen progress view are
                        // cleared, whether or not jobs came back.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        // A null jobs list leaves the adapter and its current rows unchanged.
                        if (scJobsResponseModel.jobs != null) {
                            final ArrayList<ScJobModel> jobApplications = scJobsResponseModel.jobs;

                            // Sorting here keeps the order chosen from the menu after each
                            // refresh; with isDescending null, the server order is shown as
                            // received.
                            if (isDescending != null) {
                                Collections.sort(jobApplications, new Comparator<ScJobModel>() {
                                    @Override
                                    public int compare(ScJobModel scJobModel, ScJobModel otherJobModel) {
                                        // The two branches pass the end dates in opposite order,
                                        // so one order is the exact reverse of the other; the sign
                                        // of the result comes from ScDateTimeManager.isBefore.
                                        if (isDescending) {
                                            return ScDateTimeManager.isBefore(scJobModel.application_end_date, otherJobModel.application_end_date);
                                        }
                                        return ScDateTimeManager.isBefore(otherJobModel.application_end_date, scJobModel.application_end_date);
                                    }
                                });
                            }
                            // Only the first successful load creates the adapter and attaches the
                            // search watcher, so the watcher is added once and always finds a
                            // non-null adapter; later loads only swap in the new data.
                            if (recyclerViewAdapter == null) {
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerViewAdapter = new ScApplicationsRecyclerViewAdapter(context, jobApplications);
                                recyclerView.setAdapter(recyclerViewAdapter);
                                setUpSearchTextListener();

                            } else {
                                recyclerViewAdapter.updateJobsList(jobApplications);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Errors only stop the loading indicators, and the list keeps its earlier
                        // content.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String customError) {
                        // An empty message shows nothing at all.
                        if (TextUtils.isEmpty(customError)) {
                            return;
                        }

                        // The indefinite snackbar stays until it is dismissed, and its action runs
                        // setUpData again.
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                                rootView,
                                customError,
                                getString(R.string.ACTION_TRY_AGAIN),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setUpData();
                                    }
                                }, false);
                    }
                })
        );
    }

    private void setUpSearchTextListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // All whitespace is removed before filtering, so " web dev " becomes "webdev".
                // Clearing the field in toggleSearch also arrives here, with an empty string.
                String searchText = charSequence.toString().replaceAll("\\s+", "");
                recyclerViewAdapter.filterApplications(searchText);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**********************************************************************************************
     *                                   implementation
     **********************************************************************************************/
    private void toggleSearch() {
        // Leaving search restores the title and the search and sort buttons, closes the keyboard
        // and re-enables pull-to-refresh. Emptying the field fires the watcher, which filters with
        // an empty string.
        if (isSearchActive) {
            isSearchActive = false;
            applicationsToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);
            showMenuItem(R.id.menu_sc_applications_btn_search);
            showMenuItem(R.id.menu_sc_applications_btn_desc);
            showMenuItem(R.id.menu_sc_applications_btn_asc);
            hideMenuItem(R.id.menu_sc_applications_btn_clear);
            dismissKeyboard();
            searchEditText.setText("");
            swipeRefreshLayout.setEnabled(true);
        } else {
            // Entering search hides the sort buttons and keeps pull-to-refresh off until search
            // mode is closed.
            isSearchActive = true;
            applicationsToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.menu_sc_applications_btn_search);
            hideMenuItem(R.id.menu_sc_applications_btn_desc);
            hideMenuItem(R.id.menu_sc_applications_btn_asc);
            showMenuItem(R.id.menu_sc_applications_btn_clear);
            searchEditText.requestFocus();
            showKeyboard();
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**********************************************************************************************
     *                                   android components events
     **********************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored in the inherited field so that the show and hide calls in
        // toggleSearch can reach its items; they only work once this method has run.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_sc_applications_search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ScViewUtils.forceShowMenuIcons(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            // Unsorted clears the order and reloads the list from the server. Posting to
            // swipeRefreshLayout delays setRefreshing until its queued work runs, so the spinner
            // appears while the load is in progress.
            case R.id.menu_sc_applications_btn_none:
                if (recyclerViewAdapter != null) {
                    isDescending = null;
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(true);
                            setUpData();
                        }
                    });
                }
                break;
            case R.id.menu_sc_applications_btn_asc:
                // Ascending and descending re-sort the rows already in the adapter right away and
                // record the choice, so the next load is sorted the same way.
                if (recyclerViewAdapter != null) {
                    isDescending = false;
                    recyclerViewAdapter.sortApplications(false);
                }
                break;
            case R.id.menu_sc_applications_btn_desc:
                if (recyclerViewAdapter != null) {
                    isDescending = true;
                    recyclerViewAdapter.sortApplications(true);
                }
                break;
            case R.id.menu_sc_applications_btn_search:
                toggleSearch();
                break;
            // Clear also calls toggleSearch, so it leaves search mode rather than only emptying
            // the field.
            case R.id.menu_sc_applications_btn_clear:
                toggleSearch();
                break;
        }
        // Every branch ends here, and the superclass result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the up button handler.
     */
    public void closeActivity() {
        finish();
    }
}
