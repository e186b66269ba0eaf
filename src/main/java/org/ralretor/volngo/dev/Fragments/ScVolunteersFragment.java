/*
 * Shows the logged-in NGO's volunteers, loaded through ScVolunteersAPI and sorted by full name,
 * with pull-to-refresh, a toolbar search that filters the adapter, and an add-person action.
 * setUpLayout is the single entry point. It checks the volunteer-database permission, sets the
 * placeholder and menu items, and then setUpData requests the list. It runs on view creation, and
 * also on resume, network reconnect, a successful add-person result and swipe refresh, plus
 * user-refresh events while a view exists. isSearchActive is shared between the toolbar toggle and
 * setUpLayout, and the adapter outlives the view so that later loads reuse it.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScAddPersonActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScVolunteerProfileActivity;
import org.ralretor.volngo.dev.Adapters.ScSingleSelectUsersListAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScVolunteersAPI;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScVolunteersResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScVolunteersFragment extends ScBaseFragment {

    private Unbinder unbinder;
    private ScMainActivity parentActivity;
    private ScSingleSelectUsersListAdapter recyclerViewAdapter;
    private Menu menu;
    private boolean isSearchActive = false;
    /**
     * Request code for the add-person screen, matched again in onActivityResult.
     */
    private final int SC_ADD_PERSON = 1;

    @BindView(R.id.fragment_sc_volunteers_root)
    View rootView;

    @BindView(R.id.fragment_sc_volunteers_v_status)
    View statusBarView;

    @BindView(R.id.fragment_sc_volunteers_toolbar)
    Toolbar volunteersToolbar;

    @BindView(R.id.fragment_sc_volunteers_title)
    TextView volunteersToolbarTitle;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.fragment_sc_volunteers_srl)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.fragment_sc_volunteers_rv)
    RecyclerView recyclerView;

    @BindView(R.id.fragment_sc_volunteers_tv_placeholder)
    TextView placeholderTextView;

    @BindView(R.id.fragment_sc_volunteers_ll_search)
    LinearLayout searchLinearLayout;

    @BindView(R.id.fragment_sc_volunteers_et_search)
    AppCompatEditText searchEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be ScMainActivity, which also supplies the keyboard helpers used by the
        // search toggle.
        parentActivity = (ScMainActivity) getActivity();

        //We are registering the EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //We are unregistering the EventBus
        EventBus.getDefault().unregister(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sc_volunteers, container, false);

        // The Unbinder is kept so that onDestroyView can clear the bound fields.
        unbinder = ButterKnife.bind(this, view);

        //We are sizing the status bar view to the status bar height
        if(statusBarView!=null){
            int statusBarHeight = ScViewUtils.getStatusBarHeight();
            ScViewUtils.setHeight(statusBarView,statusBarHeight);
        }

        setUpToolbar();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(parentActivity);
        recyclerView.setLayoutManager(linearLayoutManager);

        setUpSwipeToRefresh();
        setUpSearchTextListener();

        // The same method runs again in onResume when an NGO is logged in.
        setUpLayout();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The search field goes with the view, so a recreated view starts with search closed.
        isSearchActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume re-checks the permission and reloads the list, but only for an NGO login.
        if (ScConstants.isNgoLoggedIn())
            setUpLayout();
    }

    @Override
    protected void onNetworkConnected() {

        // On reconnect, this reloads under the same NGO condition as onResume.
        if (ScConstants.isNgoLoggedIn())
            setUpLayout();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {

        String eventType = event.getType();
        switch (eventType) {

            case "TYPE_USER_REFRESHED":
                // The EventBus registration lasts from onCreate to onDestroy, which is longer than
                // the view. The view check keeps setUpLayout away from cleared widget fields.
                if (getView() != null)
                    setUpLayout();
                break;
        }
    }


    private void setUpLayout() {

        ScAuthModel auth = ScConstants.getLoggedInUser().auth;
        // The permission is a nullable Boolean. Only an explicit false blocks access, so missing
        // auth or a null flag shows the list.
        if(auth!=null && auth.can_access_volunteer_db!=null && !auth.can_access_volunteer_db) {

            //We are showing the no-permission placeholder
            placeholderTextView.setVisibility(View.VISIBLE);
            placeholderTextView.setText(R.string.NO_PERMISSION_TIP);

            // All three toolbar actions are hidden, so no search or add can start while the
            // placeholder is shown.
            hideMenuItem(R.id.menu_sc_volunteers_btn_add);
            hideMenuItem(R.id.menu_sc_volunteers_btn_search);
            hideMenuItem(R.id.menu_sc_volunteers_btn_clear);

            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            progressLinearLayout.setVisibility(View.GONE);

            return;
        }

        //We are showing the volunteer list
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        placeholderTextView.setVisibility(View.GONE);

        // Add and search are shown only for users who can create users and while search is closed.
        // Otherwise, this method leaves their visibility as it was.
        if (ScConstants.getLoggedInUser().can_create_users && !isSearchActive) {

            showMenuItem(R.id.menu_sc_volunteers_btn_add);

            showMenuItem(R.id.menu_sc_volunteers_btn_search);

        }

        // The list is requested only after the permission check has passed.
        setUpData();
    }

    private void setUpToolbar() {

        //We are setting up the toolbar
        volunteersToolbar.setTitle(null);
        volunteersToolbarTitle.setText(getString(R.string.NGO_VOLUNTEER_LIST));

        //We are setting up the menu icons
        volunteersToolbar.inflateMenu(R.menu.menu_sc_volunteers);
        // The menu is kept for hideMenuItem and showMenuItem, so those helpers work only after
        // this has run.
        menu = volunteersToolbar.getMenu();

        //We are setting listener on toolbar menu
        volunteersToolbar.setOnMenuItemClickListener(item -> {

            //We are checking for the add person click
            if (item.getItemId() == R.id.menu_sc_volunteers_btn_add) {

                Intent addPersonIntent = new Intent(parentActivity, ScAddPersonActivity.class);
                ScDataHolder.getInstance().setHolderStatus("CUSTOM");
                // The result comes back to onActivityResult with this request code.
                startActivityForResult(addPersonIntent, SC_ADD_PERSON);

                return true;
            }

            //We are checking for the search icon click
            else if (item.getItemId() == R.id.menu_sc_volunteers_btn_search) {
                toggleSearch();
                return true;
            }

            //We are checking for the clear search icon click
            else if (item.getItemId() == R.id.menu_sc_volunteers_btn_clear) {
                toggleSearch();
                return false;
            }

            return false;
        });
    }

    /**
     * Flips isSearchActive and swaps the title for the search field and the add and search icons
     * for the clear icon, or the reverse. On closing, the field is emptied, which runs the text
     * watcher once more with an empty query.
     */
    private void toggleSearch() {

        if (isSearchActive) {

            isSearchActive = false;

            volunteersToolbarTitle.setVisibility(View.VISIBLE);
            searchLinearLayout.setVisibility(View.GONE);

            // On closing, add returns only for users allowed to create users, while search is
            // always shown again.
            if (ScConstants.getLoggedInUser().can_create_users)
                showMenuItem(R.id.menu_sc_volunteers_btn_add);

            showMenuItem(R.id.menu_sc_volunteers_btn_search);

            hideMenuItem(R.id.menu_sc_volunteers_btn_clear);

            parentActivity.dismissKeyboard();

            searchEditText.setText("");
        }

        else {

            isSearchActive = true;

            volunteersToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);

            hideMenuItem(R.id.menu_sc_volunteers_btn_add);

            hideMenuItem(R.id.menu_sc_volunteers_btn_search);

            showMenuItem(R.id.menu_sc_volunteers_btn_clear);

            searchEditText.requestFocus();

            parentActivity.showKeyboard();
        }
    }

    private void hideMenuItem(int id){

        MenuItem item = menu.findItem(id);
        item.setVisible(false);
    }

    private void showMenuItem(int id){

        MenuItem item = menu.findItem(id);
        item.setVisible(true);
    }

    private void setUpSwipeToRefresh() {

        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        // Pull-to-refresh goes through setUpLayout, so the permission is checked again before
        // reloading.
        swipeRefreshLayout.setOnRefreshListener(this::setUpLayout);
    }

    private void setUpData() {

        // The API takes the numeric user id as a decimal string.
        String userId = Integer.toString(ScConstants.getLoggedInUser().id);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScVolunteersAPI.class)
                .scVolunteersList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScVolunteersResponseModel>(parentActivity, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScVolunteersResponseModel body) {

                        // Both success and the generic error path stop the refresh spinner and
                        // hide the progress view.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        // A response without users leaves the current list and adapter untouched.
                        if (body.users != null) {

                            ArrayList<ScUserModel> users = body.users;

                            //We are sorting the array (users) as per A-z (alphabetic)
                            Collections.sort(users, (lhs, rhs) -> lhs.full_name.compareTo(rhs.full_name));

                            // The adapter is built only once, and later loads go through
                            // updateUsers. A recreated list view is given the existing adapter.
                            if(recyclerViewAdapter == null) {

                                recyclerView.setVisibility(View.VISIBLE);

                                recyclerViewAdapter = new ScSingleSelectUsersListAdapter(users, parentActivity, singleUser -> {

                                    Intent volunteerProfileIntent = new Intent(parentActivity, ScVolunteerProfileActivity.class);
                                    volunteerProfileIntent.putExtra("SC_USER_ID", singleUser.id);
                                    volunteerProfileIntent.putExtra("SC_IS_CUSTOM", singleUser.is_custom_user);
                                    startActivity(volunteerProfileIntent);

                                }, "VOLUNTEER");

                                recyclerView.setAdapter(recyclerViewAdapter);
                            }

                            else {
                                recyclerView.setVisibility(View.VISIBLE);
                                // After the view is recreated, the new RecyclerView has no
                                // adapter, so the kept adapter is attached again before it
                                // receives the new users.
                                if (recyclerView.getAdapter() != recyclerViewAdapter)
                                    recyclerView.setAdapter(recyclerViewAdapter);
                                recyclerViewAdapter.updateUsers(users);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {

                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String errorMessage) {

                        //We are showing the error only if the message is not null or empty
                        if (!TextUtils.isEmpty(errorMessage)) {
                            // The retry action calls setUpData directly, so it reloads without
                            // going through the permission check in setUpLayout.
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage,

                                    getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
                        }
                    }
                }));
    }

    private void setUpSearchTextListener() {

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Before the first load there is no adapter, so typed text has nothing to filter.
                if(recyclerViewAdapter != null) {

                    // All whitespace is removed before filtering. For example, "Ann  Lee " becomes
                    // "AnnLee".
                    String query = s.toString().replaceAll("\\s+","");
                    recyclerViewAdapter.filterUsers(query);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the add-person request reloads, and only while an NGO is logged
        // in.
        if (resultCode == Activity.RESULT_OK && requestCode == SC_ADD_PERSON) {

            if(ScConstants.isNgoLoggedIn()) {
                setUpLayout();
            }
        }
    }
}
