/*
 * Shows the logged-in user's check-in events for one date from the check-ins API, with search
 * filtering, a date picker, pull-to-refresh and a permission gate. Every reload path calls
 * setUpLayout: onResume, network reconnect, the user-refreshed event, swipe, date pick, retry and
 * the system date-change broadcast. setUpLayout either shows a no-permission placeholder or calls
 * setUpData. setUpData writes the requested date into selectedDateString only when the request
 * succeeds, so the toolbar title and later reloads keep the last date that loaded. onCreate
 * registers the date-change receiver and the EventBus subscription, onDestroy removes both, and
 * that registration is also what lets the inherited network handler fire.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Adapters.ScCheckinEventRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScCheckinFragment extends ScBaseFragment
        implements DatePickerDialog.OnDateSetListener {
    // Bind Views
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.fragment_sc_checkin_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_sc_checkin_rv)
    RecyclerView recyclerView;
    @BindView(R.id.fragment_sc_checkin_toolbar)
    Toolbar checkinToolbar;
    /**
     * This bound field hides the base class rootView and is the view the retry snackbar attaches
     * to.
     */
    @BindView(R.id.fragment_sc_checkin_root)
    View rootView;
    @BindView(R.id.fragment_sc_checkin_tv_placeholder)
    TextView placeholderTextView;
    @BindView(R.id.fragment_sc_checkin_ll_search)
    LinearLayout searchLinearLayout;
    @BindView(R.id.fragment_sc_checkin_et_search)
    AppCompatEditText searchEditText;
    @BindView(R.id.fragment_sc_checkin_title)
    TextView checkinToolbarTitle;
    @BindView(R.id.fragment_sc_checkin_v_status)
    View statusBarView;

    private Unbinder unbinder;
    /**
     * While true, the search box replaces the title, and setUpLayout does not bring back the
     * calendar and search menu items.
     */
    private boolean isSearchActive = false;
    private Menu menu;
    private ScMainActivity parentActivity;
    private ScCheckinEventRecyclerViewAdapter recyclerViewAdapter;
    /**
     * Always held in the "yyyy-MM-dd" form; it starts as today and afterwards is only replaced by
     * a date whose load succeeded.
     */
    private String selectedDateString;
    /**
     * Shown only for loads started with isRefresh true, which in practice means a date-picker
     * choice or its retry.
     */
    private AlertDialog progressDialog;
    private IntentFilter dateChangedIntentFilter = new IntentFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScMainActivity) getActivity();
        selectedDateString = ScDateTimeManager.parseDateTimeToStringUsingPattern(new DateTime(), "yyyy-MM-dd");

        progressDialog = ScPromptUtils.getProgressDialog(parentActivity);

        // Listening to system date change to reset fragment
        dateChangedIntentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // Registered on the activity, not the fragment, so onDestroy must unregister it or the
        // receiver would leak along with this fragment.
        parentActivity.registerReceiver(dateChangedBroadcastReceiver, dateChangedIntentFilter);

        // Event bus to listen for changes
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        parentActivity.unregisterReceiver(dateChangedBroadcastReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This local rootView is the inflated layout; ButterKnife binds the rootView field to the
        // fragment_sc_checkin_root view inside it.
        View rootView = inflater.inflate(R.layout.fragment_sc_checkin, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (statusBarView != null) {
            // Sizes the placeholder view to the status bar height so the toolbar sits below it.
            ScViewUtils.setHeight(statusBarView, ScViewUtils.getStatusBarHeight());
        }

        setUpToolbar();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        setUpSwipeToRefresh();
        setUpSearchTextListener();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Binding is released with the view, while the fragment itself and its subscriptions live
        // on until onDestroy.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update UI only if logged in
        if(ScConstants.isNgoLoggedIn()) {
            setUpLayout(selectedDateString, false);
        }
    }

    @Override
    protected void onNetworkConnected() {
        setUpLayout(selectedDateString, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        switch (event.getType()) {
            case "TYPE_USER_REFRESHED":
                setUpLayout(selectedDateString, false);
                break;
        }
    }

    private void setUpLayout(String dateTimeString, boolean isRefresh) {
        // getView is null before onCreateView and after onDestroyView, so a broadcast or event
        // arriving then returns here instead of touching unbound views or a null menu.
        if (getView() == null) {
            return;
        }
        ScAuthModel scAuthModel = ScConstants.getLoggedInUser().auth;
        // Only an explicit false blocks access: a null auth model or a null flag counts as
        // allowed, so true, null and missing all load data.
        if (scAuthModel == null || scAuthModel.can_handle_checkin == null || scAuthModel.can_handle_checkin) {
            placeholderTextView.setVisibility(View.GONE);
            placeholderTextView.setText(null);
            // In search mode the menu is left as toggleSearch set it, so a reload does not bring
            // back the calendar during a search.
            if (!isSearchActive) {
                showMenuItem(R.id.menu_sc_checkin_btn_calendar);
                showMenuItem(R.id.menu_sc_checkin_btn_search);
            }
            setUpData(dateTimeString, isRefresh);
        } else {
            hideMenuItem(R.id.menu_sc_checkin_btn_calendar);
            hideMenuItem(R.id.menu_sc_checkin_btn_clear);
            hideMenuItem(R.id.menu_sc_checkin_btn_search);
            // No request is made on this branch, so both loading indicators are stopped here.
            swipeRefreshLayout.setRefreshing(false);
            progressLinearLayout.setVisibility(View.GONE);
            placeholderTextView.setText(R.string.NO_PERMISSION_TIP);
            placeholderTextView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setUpToolbar() {
        checkinToolbar.setTitle(null);
        setToolbarTitle();
        checkinToolbar.inflateMenu(R.menu.menu_sc_checkin_tab);
        menu = checkinToolbar.getMenu();

        // The clear item also calls toggleSearch, which leaves search mode because clear is only
        // visible while searching.
        checkinToolbar.setOnMenuItemClickListener(item -> {

            if (item.getItemId() == R.id.menu_sc_checkin_btn_search) {
                toggleSearch();
                return true;
            } else if (item.getItemId() == R.id.menu_sc_checkin_btn_clear) {
                toggleSearch();
            } else if (item.getItemId() == R.id.menu_sc_checkin_btn_calendar) {
                launchDatePicker();
            }

            return false;
        });
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Reloads the last date that loaded, with isRefresh false, so the swipe spinner is the
            // only indicator and the progress dialog stays hidden.
            setUpLayout(selectedDateString, false);
        });
    }

    private void setToolbarTitle() {

        // Built from selectedDateString rather than a pending request, so the title changes only
        // after a load succeeds.
        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");
        String datePortion = ScDateTimeManager.getDate(dateTime);
        String title = datePortion + " " + getString(R.string.NGO_EVENTS_AND_CAMPAIGNS);
        checkinToolbarTitle.setText(title);
    }

    private void setUpData(String dateTimeString, boolean isRefresh){

        if (isRefresh) {
            // Each show here is matched by a dismiss in scOnSuccess or scOnError when isRefresh is
            // true.
            progressDialog.show();
        }

        // The API takes the numeric user id as a string.
        String userIdString = Integer.toString(ScConstants.getLoggedInUser().user_id);

        // Added to the base class CompositeDisposable, so the request is disposed in onDestroy.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScCheckinsAPI.class)
                .scCheckinsGetTodayEvents(userIdString, dateTimeString, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM) {

                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel scCheckinsResponseModel) {

                        // Writing the date only on success means a failed or custom-error load
                        // leaves the earlier date as the current one.
                        selectedDateString = dateTimeString;
                        setToolbarTitle();

                        progressLinearLayout.setVisibility(View.GONE);

                        // A null list and an empty list are handled the same way, by showing the
                        // no-check-ins placeholder.
                        if (scCheckinsResponseModel.jobs != null && scCheckinsResponseModel.jobs.size() > 0) {
                            placeholderTextView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // The adapter is built on the first non-empty result and reused
                            // afterwards, and it receives the date with each list.
                            if (recyclerViewAdapter == null) {
                                recyclerViewAdapter = new ScCheckinEventRecyclerViewAdapter(parentActivity, scCheckinsResponseModel.jobs, "CHECKIN", dateTimeString);
                                recyclerView.setAdapter(recyclerViewAdapter);
                            } else {
                                recyclerViewAdapter.updateJobsList(scCheckinsResponseModel.jobs, dateTimeString);
                            }
                        } else {
                            placeholderTextView.setText(R.string.CHECKIN_NO_CHECKINS);
                            placeholderTextView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }

                        swipeRefreshLayout.setRefreshing(false);
                        if (isRefresh) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Unlike success, this path keeps selectedDateString, so the title still
                        // names the earlier date while the placeholder is shown.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        placeholderTextView.setText(R.string.CHECKIN_NO_CHECKINS);
                        placeholderTextView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        if (isRefresh) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void scOnCustomError(String errorMessage) {
                        // Retry prompt
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN),
                                    view -> setUpLayout(dateTimeString, isRefresh), true);
                        }
                    }
                })
        );
    }

    /**
     * Switches search mode on or off. Swipe is disabled while searching, so a pull cannot start a
     * reload during filtering.
     */
    private void toggleSearch() {

        if (isSearchActive) {
            isSearchActive = false;
            checkinToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);
            showMenuItem(R.id.menu_sc_checkin_btn_search);
            showMenuItem(R.id.menu_sc_checkin_btn_calendar);
            hideMenuItem(R.id.menu_sc_checkin_btn_clear);
            parentActivity.dismissKeyboard();
            // Clearing the text fires onTextChanged, which passes "" to filterJobs when an adapter
            // exists.
            searchEditText.setText("");
            swipeRefreshLayout.setEnabled(true);
        } else {
            isSearchActive = true;
            checkinToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);
            hideMenuItem(R.id.menu_sc_checkin_btn_search);
            hideMenuItem(R.id.menu_sc_checkin_btn_calendar);
            showMenuItem(R.id.menu_sc_checkin_btn_clear);
            searchEditText.requestFocus();
            parentActivity.showKeyboard();
            swipeRefreshLayout.setEnabled(false);
        }
    }

    private void hideMenuItem(int id) {
        // Needs the menu inflated in setUpToolbar and an id present in menu_sc_checkin_tab, since
        // findItem returns null for an unknown id.
        menu.findItem(id).setVisible(false);
    }

    private void showMenuItem(int id) {
        menu.findItem(id).setVisible(true);
    }


    private void setUpSearchTextListener() {

        // Adding text watcher and listener
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (recyclerViewAdapter != null) {
                    // Removing white space if any
                    String searchBy = s.toString().replaceAll("\\s+", "");

                    // Filtering out events by input search text
                    recyclerViewAdapter.filterJobs(searchBy);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Opening date picker at the selected date
    private void launchDatePicker() {

        // The picker opens on the last date that loaded, not on one that is still pending or that
        // failed.
        DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(selectedDateString, "yyyy-MM-dd");

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                ScCheckinFragment.this,
                dateTime.getYear(),
                dateTime.getMonthOfYear() - 1, // DatePicker is zero based
                dateTime.getDayOfMonth()
        );
        // The date picker is shown through the activity's framework FragmentManager rather than
        // the support one.
        datePickerDialog.show(parentActivity.getFragmentManager(), "DATE_PICKER");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // Adds one to the month to turn the picker's zero-based month back into Joda's 1 to 12,
        // e.g. 2 becomes 3 for March, and the time is set to midnight.
        DateTime dateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
        // Passing true shows the progress dialog for this load, and the chosen date becomes
        // selectedDateString only if the load succeeds.
        setUpLayout(ScDateTimeManager.parseDateTimeToStringUsingPattern(dateTime, "yyyy-MM-dd"), true);
    }

    /**
     * When the system date rolls over, this loads the new day even if the user had picked another
     * date; the title follows once that load succeeds.
     */
    private final BroadcastReceiver dateChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_DATE_CHANGED)) {
                // System date changed, refresh fragment
                setUpLayout(ScDateTimeManager.parseDateTimeToStringUsingPattern(new DateTime(), "yyyy-MM-dd"), false);
            }
        }
    };
}
