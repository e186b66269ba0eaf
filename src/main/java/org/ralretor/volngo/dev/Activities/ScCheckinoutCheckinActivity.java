/*
 * Shows the logged-in user's events for today in a searchable list and keeps that list current. A
 * load starts from onResume, from network reconnection, from pull-to-refresh or from the clock
 * receiver. Each load goes through setUpData, which runs the request on the IO scheduler and then
 * updates the list, placeholder and progress views on the main thread. The adapter is built from
 * the first non-empty result and updated in place after that, and the search field filters it. The
 * toolbar search button swaps the title for a search bar, and the receiver registered in onCreate
 * is unregistered in onDestroy.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Adapters.ScCheckinEventRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

/**
 * Screen fixed to landscape; pressing back leaves the task instead of returning to an earlier
 * screen.
 */
public class ScCheckinoutCheckinActivity extends ScBaseActivity
{
    //**********************************************************************************************
    // VARIABLES
    //**********************************************************************************************
    private Context context;
    /**
     * True while the search bar replaces the toolbar title; only toggleSearch changes it.
     */
    private boolean isSearchActive = false;
    /**
     * Null until the first successful load that returns at least one job; later loads update this
     * same instance, so the search listener and the job-reopening step check it for null first.
     */
    private ScCheckinEventRecyclerViewAdapter recyclerViewAdapter;

    /**
     * Time of the last clock broadcast seen; the receiver compares its day with the current day to
     * detect a day rollover.
     */
    private DateTime currentDate = new DateTime();
    private IntentFilter dateChangedIntentFilter = new IntentFilter();
    /**
     * Reacts to clock broadcasts: closes the screen if the user has logged out meanwhile,
     * otherwise reloads only when the calendar day has changed.
     */
    private final BroadcastReceiver dateChangedBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // A logged-out user must not keep seeing the list, so any clock broadcast after logout
            // finishes the activity.
            if (!ScConstants.isLoggedIn())
            {
                closeActivity();
            }
            else
            {
                String action = intent.getAction();
                // The filter already limits delivery to these four actions; this check also guards
                // against a null action.
                if (action != null && (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) ||
                        action.equals(Intent.ACTION_TIMEZONE_CHANGED) || action.equals(Intent.ACTION_DATE_CHANGED)))
                {
                    DateTime now = new DateTime();
                    // ACTION_TIME_TICK arrives every minute, so comparing start-of-day values
                    // reloads once per day: a tick at 23:59 leaves both days equal, and the tick
                    // at 00:00 makes them differ and triggers the reload.
                    if (!currentDate.withTimeAtStartOfDay().equals(now.withTimeAtStartOfDay()))
                    {
                        // Passes the currently open job id so that job can be reopened in the
                        // refreshed list.
                        setUpData(ScCheckinUtils.getInstance().getCurrentlyOpenJobId());
                    }

                    // Updated on every matching broadcast, not only on rollover, so the next
                    // comparison uses the latest time seen.
                    currentDate = now;
                }
            }
        }
    };

    //**********************************************************************************************
    // LIFECYCLE
    //**********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_checkinout_checkin);

        // Binding must follow setContentView because the bound views are looked up in the inflated
        // layout; every UI field below is null until this call.
        ButterKnife.bind(this);
        this.context = this;

        // Anchor view for the retry snackbar shown in setUpData.
        rootView = findViewById(R.id.activity_sc_checkinout_checkin_root);

        setSupportActionBar(checkinoutCheckinToolbar);
        checkinoutCheckinToolbarTitle.setText(getString(R.string.NGO_EVENTS_AND_CAMPAIGNS));
        // Clears the default title so only the custom title view in the toolbar shows text.
        setTitle(null);

        // No data is requested here; the first load comes from onResume, which always follows
        // onCreate.
        setUpLayout();

        dateChangedIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        dateChangedIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        dateChangedIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        dateChangedIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered for the activity's whole lifetime; the matching unregister is in onDestroy.
        registerReceiver(dateChangedBroadcastReceiver, dateChangedIntentFilter);
    }

    @Override
    protected void onNetworkConnected()
    {
        super.onNetworkConnected();

        // Reconnecting reloads without reopening any job, because jobId 0 skips
        // openJobWithIdIfExists.
        setUpData(0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs after onCreate and on every return to this screen, so the first load happens here
        // and the list refreshes whenever another screen closes.
        setUpData(0);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with the register call in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(dateChangedBroadcastReceiver);
    }

    //**********************************************************************************************
    // LAYOUT
    //**********************************************************************************************
    private void setUpLayout()
    {
        // RV
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        setUpSwipeToRefresh();
    }

    private void setUpSwipeToRefresh()
    {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A manual pull reloads today's events; both the success and the error callback
                // stop the spinner.
                setUpData(0);
            }
        });
    }

    //**********************************************************************************************
    // DATA
    //**********************************************************************************************
    private void setUpData(final int jobId)
    {
        // Setup params
        String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
        // The server is asked for events on the device's current local day, formatted with the
        // yyyy-MM-dd pattern.
        String datetime = ScDateTimeManager.parseDateTimeToStringUsingPattern(new DateTime(), "yyyy-MM-dd");

        // Class & ref
        ScCheckinsAPI api = ScRetrofitClient.getClient().create(ScCheckinsAPI.class);

        // Rx
        compositeDisposable.add(api.scCheckinsGetTodayEvents(userId, datetime, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM)
                {
                    // Runs on the main thread because of observeOn, so views can be changed here.
                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel scCheckinsResponseModel)
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        // A null or empty jobs list shows the placeholder instead of the list, and
                        // an existing adapter keeps its previous jobs.
                        if (scCheckinsResponseModel.jobs != null && scCheckinsResponseModel.jobs.size() > 0)
                        {
                            placeholderTextView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // The adapter is created once and stays attached to the RecyclerView;
                            // later loads pass the new list to updateJobsList.
                            if (recyclerViewAdapter == null)
                            {
                                recyclerViewAdapter = new ScCheckinEventRecyclerViewAdapter(ScCheckinoutCheckinActivity.this, scCheckinsResponseModel.jobs, "CHECKINOUT_CHECKIN", null);
                                recyclerView.setAdapter(recyclerViewAdapter);
                            }
                            else
                            {
                                recyclerViewAdapter.updateJobsList(scCheckinsResponseModel.jobs, null);
                            }
                        }
                        else
                        {
                            placeholderTextView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        // Reopening runs after the list is set so the adapter searches the new
                        // data; loads started by lifecycle events or refresh pass 0 and skip this
                        // step.
                        if (recyclerViewAdapter != null && jobId > 0)
                        {
                            recyclerViewAdapter.openJobWithIdIfExists(jobId);
                        }
                    }

                    // A failure hides the progress and the list and shows the placeholder, so a
                    // failed refresh leaves no old rows visible.
                    @Override
                    public void scOnError(Throwable e)
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        placeholderTextView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // With CUSTOM feedback the observer passes an error text; a non-empty text
                    // shows an indefinite snackbar whose action repeats the request with the same
                    // jobId.
                    @Override
                    public void scOnCustomError(String networkError)
                    {
                        if (!TextUtils.isEmpty(networkError))
                        {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, networkError, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    setUpData(jobId);
                                }
                            }, false);
                        }
                    }
                }));

        setUpSearchTextListener();
    }

    private void setUpSearchTextListener()
    {
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Text typed before the first successful load is not applied, because there is no
                // adapter to filter yet.
                if (recyclerViewAdapter != null)
                {
                    // Send the adapter the filter string
                    String filterString = s.toString().replaceAll("\\s+", "");
                    // All whitespace is removed before filtering, so typing "ab c" filters by
                    // "abc".
                    recyclerViewAdapter.filterJobs(filterString);
                }
            }
        });
    }

    //**********************************************************************************************
    // INTERACTION
    //**********************************************************************************************
    private void toggleSearch()
    {
        // Each call switches between two complete UI states, and the search and clear menu items
        // are never shown together.
        if (isSearchActive)
        {
            isSearchActive = false;
            checkinoutCheckinToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);
            showMenuItem(R.id.menu_sc_checkinout_btn_search);
            hideMenuItem(R.id.menu_sc_checkinout_btn_clear);
            dismissKeyboard();
            // Emptying the field fires onTextChanged with an empty string, which resets the
            // adapter's filter.
            searchEditText.setText("");
            swipeRefreshLayout.setEnabled(true);
        }
        else
        {
            isSearchActive = true;
            checkinoutCheckinToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.menu_sc_checkinout_btn_search);
            showMenuItem(R.id.menu_sc_checkinout_btn_clear);
            searchEditText.requestFocus();
            showKeyboard();
            // Pull-to-refresh is off while searching and comes back on when the search closes.
            swipeRefreshLayout.setEnabled(false);
        }
    }

    //**********************************************************************************************
    // ON ACTIVITY RESULT
    //**********************************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this request code clears the open job id, so later day rollovers reload without
        // reopening that job.
        if (requestCode == 3)
        {
            ScCheckinUtils.getInstance().setCurrentlyOpenJobId(0);
        }
    }

    //**********************************************************************************************
    // MENU
    //**********************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is kept so that showMenuItem and hideMenuItem in toggleSearch can reach its
        // items.
        this.menu = menu;

        // Handle menu icons
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sc_checkinout, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //**********************************************************************************************
    // OPTIONS MENU
    //**********************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Search and clear both call toggleSearch, which picks the direction from isSearchActive.
        switch (item.getItemId())
        {
            case R.id.menu_sc_checkinout_btn_search:
            {
                toggleSearch();
                break;
            }
            case R.id.menu_sc_checkinout_btn_clear:
            {
                toggleSearch();
                break;
            }
            case R.id.menu_sc_checkinout_btn_logout:
            {
                logout();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    //**********************************************************************************************
    // LOGOUT
    //**********************************************************************************************
    public void logout()
    {
        // Send event that the login info has changed
        EventBus.getDefault().post(new ScUserEvent("TYPE_LOGOUT"));
        closeActivity();
    }

    private void closeActivity()
    {
        finish();
    }

    //**********************************************************************************************
    // ORIENTATION & BACK
    //**********************************************************************************************
    @Override
    public String getScreenOrientation()
    {
        // The base activity reads this value to fix the screen's orientation.
        return "LANDSCAPE";
    }

    @Override
    public void onBackPressed()
    {
        // Back closes this activity and every activity below it in the task with the same
        // affinity, instead of returning to a previous screen.
        finishAffinity();
    }

    //**********************************************************************************************
    // UI
    //**********************************************************************************************
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    /**
     * These fields are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.activity_sc_checkinout_checkin_toolbar)
    Toolbar checkinoutCheckinToolbar;
    @BindView(R.id.activity_sc_checkinout_checkin_title)
    TextView checkinoutCheckinToolbarTitle;
    @BindView(R.id.activity_sc_checkinout_checkin_rv)
    RecyclerView recyclerView;
    @BindView(R.id.activity_sc_checkinout_checkin_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_checkinout_checkin_tv_placeholder)
    TextView placeholderTextView;
    @BindView(R.id.activity_sc_checkinout_checkin_ll_search)
    LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_checkinout_checkin_et_search)
    AppCompatEditText searchEditText;
}
