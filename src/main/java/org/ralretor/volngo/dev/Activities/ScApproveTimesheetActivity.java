/*
 * Shows the logged-in user's timesheet-based jobs from the check-ins API, with pull-to-refresh and
 * a text filter in the toolbar. onCreate binds the views and configures the list. Every load then
 * goes through setUpData, which also runs on resume, on network reconnection, on swipe and from
 * the error snackbar's retry action. The first successful response that carries jobs creates the
 * adapter and attaches the search listener, and later responses only replace the adapter's list.
 * toggleSearch switches the toolbar between the title and the search field.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Adapters.ScCheckinEventRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScApproveTimesheetActivity extends ScBaseActivity {
    @BindView(R.id.activity_sc_approve_timesheet_toolbar) Toolbar approveTimesheetToolbar;
    @BindView(R.id.activity_sc_approve_timesheet_title) TextView approveTimesheetToolbarTitle;
    @BindView(R.id.activity_sc_approve_timesheet_ll_search) LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_approve_timesheet_et_search) AppCompatEditText searchEditText;

    @BindView(R.id.activity_sc_approve_timesheet_srl) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_approve_timesheet_rv) RecyclerView recyclerView;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;

    /**
     * Set to this activity in onCreate and passed wherever a Context is needed; it is null before
     * that.
     */
    private Context context;
    LinearLayoutManager layoutManager;
    /**
     * Stays null until the first response with a non-null jobs list; whether it is null decides if
     * a response builds the list or only updates it.
     */
    ScCheckinEventRecyclerViewAdapter recyclerViewAdapter;

    /**
     * True while the search field replaces the toolbar title; toggleSearch reads it to choose
     * which mode to enter and then flips it.
     */
    public boolean isSearchActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_approve_timesheet);
        ButterKnife.bind(this);

        context = this;

        // rootView is the inherited field that the custom-error snackbar is anchored to, so it is
        // set before the first load starts in setUpLayout.
        rootView = findViewById(R.id.activity_sc_approve_timesheet_root);
        setSupportActionBar(approveTimesheetToolbar);
        approveTimesheetToolbarTitle.setText(getResources().getString(R.string.NGO_TIMESHEET_BASED));
        // Clears the action bar title so only the toolbar TextView set above shows a title.
        setTitle(null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Starts the first load; onResume runs right after onCreate and starts another one through
        // setUpData.
        setUpLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setUpData();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        setUpData();
    }

    private void setUpLayout() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, which is vertical by default for
        // LinearLayoutManager.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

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
        // The numeric id is sent as text, so user_id 42 becomes "42".
        String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
        // The request runs on the IO scheduler and its results come back on the main thread, which
        // the callbacks need because they change views; the subscription is kept in
        // compositeDisposable.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScCheckinsAPI.class)
                .scCheckinsGetTimesheetJobs(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(
                        context,
                        ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel scCheckinsResponseModel) {
                        // Both the swipe spinner and the full progress view are cleared on every
                        // success, even when jobs is null and the list is left as it was.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        if (scCheckinsResponseModel.jobs != null) {
                            // The first response with jobs creates the adapter, shows the list and
                            // only then registers the search listener, so the listener always
                            // finds a non-null adapter and is added just once.
                            if (recyclerViewAdapter == null) {
                                recyclerView.setVisibility(View.VISIBLE);
                                recyclerViewAdapter = new ScCheckinEventRecyclerViewAdapter(
                                        ScApproveTimesheetActivity.this,
                                        scCheckinsResponseModel.jobs,
                                        "APPROVE_TIMESHEET",
                                        null);
                                recyclerView.setAdapter(recyclerViewAdapter);
                                setUpSearchTextListener();
                            } else {
                                // Later responses, whether from resume, reconnection, swipe or
                                // retry, hand the new list to the existing adapter, passing null
                                // just as at construction.
                                recyclerViewAdapter.updateJobsList(scCheckinsResponseModel.jobs, null);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Only stops both spinners; this path shows no message.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(final String message) {
                        // A null or empty message shows nothing; otherwise an indefinite snackbar
                        // offers a retry that repeats the whole load.
                        if (!TextUtils.isEmpty(message)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(
                                    rootView,
                                    message,
                                    getString(R.string.ACTION_TRY_AGAIN),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setUpData();
                                        }
                                    },
                                    false);
                        }
                    }
                }));
    }

    private void setUpSearchTextListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // All whitespace is stripped before filtering, so "  jo hn " filters by "john".
                String search = charSequence.toString().replaceAll("\\s+", "");
                recyclerViewAdapter.filterJobs(search);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void toggleSearch() {
        if (isSearchActive) {
            // Leaving search restores the title and the search button, hides the keyboard and
            // empties the field. If the listener has been added, the empty text reaches
            // onTextChanged and calls filterJobs with an empty string.
            isSearchActive = false;
            approveTimesheetToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);
            showMenuItem(R.id.menu_sc_text_search_btn_search);
            hideMenuItem(R.id.menu_sc_text_search_btn_clear);
            dismissKeyboard();
            searchEditText.setText("");

            // Pull-to-refresh is turned off while the search field is open and is turned back on
            // only here.
            swipeRefreshLayout.setEnabled(true);
        } else {
            isSearchActive = true;
            approveTimesheetToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.menu_sc_text_search_btn_search);
            showMenuItem(R.id.menu_sc_text_search_btn_clear);

            // Focus is requested before the keyboard is shown so that typing lands in the search
            // field.
            searchEditText.requestFocus();
            showKeyboard();

            swipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu in the inherited field before inflating the search and clear items into
        // it.
        this.menu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sc_text_search, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
            // Search and clear both call toggleSearch; toggleSearch shows one of the two and hides
            // the other, so the visible one reflects the current mode.
            case R.id.menu_sc_text_search_btn_clear:
                toggleSearch();
                break;
            case R.id.menu_sc_text_search_btn_search:
                toggleSearch();
                break;
            default:
                break;
        }
        // Every item, handled or not, still goes to the superclass, and its return value is passed
        // back.
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
