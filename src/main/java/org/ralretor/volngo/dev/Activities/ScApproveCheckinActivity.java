/*
 * Shows the logged-in user's check-in events in a list that can be filtered from a search field in
 * the toolbar. onCreate binds the views and sets up the toolbar, then setUpLayout configures the
 * RecyclerView and swipe-to-refresh and runs the first fetch. setUpData runs again on swipe, on
 * network reconnect and from the retry snackbar. The first successful response creates the adapter
 * and attaches the search listener, and later responses only replace the adapter's job list.
 * toggleSearch is driven by the options menu; it swaps the title for the search field and turns
 * swipe-to-refresh off while search is open.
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

public class ScApproveCheckinActivity extends ScBaseActivity {

    private Context context;
    ScCheckinEventRecyclerViewAdapter recyclerViewAdapter;
    LinearLayoutManager layoutManager;
    /**
     * True while the search field is showing; toggleSearch flips it, so starting at false makes
     * the first tap open search.
     */
    public boolean isSearchActive = false;

    @BindView(R.id.activity_sc_approve_checkin_root)
    View rootView;
    @BindView(R.id.activity_sc_approve_checkin_toolbar)
    Toolbar approveCheckinToolbar;
    @BindView(R.id.activity_sc_approve_checkin_title)
    TextView approveCheckinToolbarTitle;
    @BindView(R.id.activity_sc_approve_checkin_ll_search)
    LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_approve_checkin_et_search)
    AppCompatEditText searchEditText;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_approve_checkin_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_approve_checkin_rv)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_approve_checkin);

        ButterKnife.bind(this);

        // Kept as a field so the layout manager, divider, swipe colours and network observer all
        // get the activity as their Context.
        context = this;

        findViewById(R.id.activity_sc_approve_checkin_root);

        // TOOLBAR
        setSupportActionBar(approveCheckinToolbar);
        approveCheckinToolbarTitle.setText(getResources().getString(R.string.NGO_CHECKIN_BASED));
        // Clears the action bar's own title so only the custom TextView title shows in the
        // toolbar.
        setTitle(null);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which closes the
            // activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // setUpLayout also starts the first data fetch, so the list loads without waiting for a
        // network callback.
        setUpLayout();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();

        // Reloads the list each time the base activity reports connectivity; the adapter already
        // exists then, so only its data is replaced.
        setUpData();
    }

    // region SETUP
    private void setUpLayout() {

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The divider follows the layout manager's orientation, vertical by default, so lines are
        // drawn between rows.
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
                // A pull runs a full refetch; both scOnSuccess and scOnError stop the spinner
                // again.
                setUpData();
            }
        });
    }

    private void setUpData() {

        // The API takes the user id as a string, e.g. id 42 becomes "42".
        String user_id = Integer.toString(ScConstants.getLoggedInUser().id);

        // The call runs on the io scheduler and its callbacks run on the main thread because they
        // touch views; the subscription is added to the inherited compositeDisposable.
        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class).scCheckinsGetCheckinEvents(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {

                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel scCheckinsResponseModel) {

                        // The spinner and progress view are cleared before the null check, so they
                        // are hidden even when no jobs come back.
                        swipeRefreshLayout.setRefreshing(false);

                        progressLinearLayout.setVisibility(View.GONE);

                        // A null jobs list leaves whatever the list already shows unchanged.
                        if (scCheckinsResponseModel.jobs != null) {

                            // The adapter is null only until the first successful load, so the
                            // list is shown and the TextWatcher attached once; attaching it on
                            // every refresh would stack duplicate listeners.
                            if (recyclerViewAdapter == null) {

                                recyclerView.setVisibility(View.VISIBLE);

                                recyclerViewAdapter = new ScCheckinEventRecyclerViewAdapter(ScApproveCheckinActivity.this, scCheckinsResponseModel.jobs, "APPROVE_CHECKIN", null);

                                recyclerView.setAdapter(recyclerViewAdapter);

                                setUpSearchTextListener();
                            } else recyclerViewAdapter.updateJobsList(scCheckinsResponseModel.jobs, null);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {

                        // On error only the loading indicators are cleared; the list keeps its
                        // previous contents.
                        swipeRefreshLayout.setRefreshing(false);

                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String message) {

                        // Only a non-empty message produces the indefinite snackbar, and its Try
                        // again action reruns the whole fetch.
                        if (!TextUtils.isEmpty(message)) {

                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    setUpData();
                                }
                            }, false);
                        }
                    }
                })
        );
    }

    private void setUpSearchTextListener() {

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // All whitespace is removed, not just trimmed: "ann lee " becomes "annlee" before
                // filtering.
                String constraint = s.toString().replaceAll("\\s+","");

                // The watcher is attached only after the adapter is created, so the adapter is
                // non-null here.
                recyclerViewAdapter.filterJobs(constraint);

            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }
    // endregion

    // region TOGGLES
    private void toggleSearch() {
        if (isSearchActive) {
            isSearchActive = false;
            approveCheckinToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);
            showMenuItem(R.id.menu_sc_text_search_btn_search);
            hideMenuItem(R.id.menu_sc_text_search_btn_clear);
            dismissKeyboard();
            // Clearing the text fires onTextChanged, which passes an empty constraint to
            // filterJobs; before the first load no watcher exists, so nothing is filtered.
            searchEditText.setText("");
            // Swipe-to-refresh is only available while the search field is closed.
            swipeRefreshLayout.setEnabled(true);
        } else {
            isSearchActive = true;
            approveCheckinToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.menu_sc_text_search_btn_search);
            showMenuItem(R.id.menu_sc_text_search_btn_clear);
            searchEditText.requestFocus();
            showKeyboard();
            swipeRefreshLayout.setEnabled(false);
        }
    }
    // endregion

    // region MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inherited menu field is what showMenuItem and hideMenuItem in toggleSearch work on.
        this.menu = menu;

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_sc_text_search, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search and clear buttons both call toggleSearch; isSearchActive decides which way it
        // switches.
        switch (item.getItemId()) {

            case android.R.id.home:
                closeActivity();
                break;

            case R.id.menu_sc_text_search_btn_search:
                toggleSearch();
                break;

            case R.id.menu_sc_text_search_btn_clear:
                toggleSearch();
                break;
        }

        // super is still called after handling, so the base class also sees every item.
        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region ACTIVITY
    public void closeActivity() {

        finish();
    }
    // endregion
}
