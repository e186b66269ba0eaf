/*
 * Lists the volunteers for the logged-in user's id with a live text filter and, in parallel,
 * fetches the job's sessions for today. Tapping a volunteer hands the user back through
 * returnUser, which needs those sessions to have arrived, opens a dialog to choose among them and
 * then calls addHire. addHire sends one hire request for that volunteer and the chosen sessions.
 * The job is read from ScDataHolder only when the retained data fragment is first made, and is
 * written back to it on destroy so a recreated activity finds it.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScSingleSelectUsersListAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScSchedulesDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScHiresAPI;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScVolunteersAPI;
import org.ralretor.volngo.dev.Interfaces.ScSelectedUserInterface;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScHiresRequestModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScVolunteersResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

/**
 * Adds one of the organisation's volunteers to a job from the check-in screen: the volunteer is
 * picked from the searchable list, then the sessions from today's schedules, and the hire is
 * added. RESULT_OK tells the check-in screen to reload. The job comes from ScDataHolder.
 */
public class ScAddVolunteerActivity extends ScBaseActivity implements ScSelectedUserInterface {

    /**
     * Fragment-manager tag under which the sessions dialog is shown.
     */
    private static final String SCHEDULES_DIALOG = "SCHEDULES_DIALOG";

    private Context context;
    private ScDataFragment dataFragment;
    /**
     * The job the volunteer is hired to; its id and source go into the schedules and hire
     * requests. Null means no job was handed over, and the screen closes at once.
     */
    public ScJobModel job;
    /**
     * Today's sessions from the second request in setUpData; stays null until that request
     * succeeds, and returnUser refuses to continue while it is null.
     */
    private ScJobsResponseModel schedulesData;
    /**
     * Made on the first successful load and refreshed in place on later loads, so the RecyclerView
     * keeps the same adapter.
     */
    private ScSingleSelectUsersListAdapter usersAdapter;

    private LinearLayout progressLinearLayout;
    private RecyclerView recyclerView;
    private EditText searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_add_volunteer);
        context = this;
        rootView = findViewById(R.id.activity_sc_add_volunteer_root);
        Toolbar toolbar = findViewById(R.id.activity_sc_add_volunteer_toolbar);
        progressLinearLayout = findViewById(R.id.sc_progress);
        recyclerView = findViewById(R.id.activity_sc_add_volunteer_rv);
        searchEditText = findViewById(R.id.activity_sc_add_volunteer_et_search);

        FragmentManager fm = getSupportFragmentManager();
        // A fragment found under this tag survived recreation and already carries the job; only a
        // new one reads ScDataHolder.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            job = ScDataHolder.getInstance().getHolderJob();
            dataFragment.setSavedJob(job);
        } else {
            job = dataFragment.getSavedJob();
        }

        // Returns before the toolbar, list and requests are set up, since every later step reads
        // job.
        if (job == null) {
            closeActivity();
            return;
        }

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.NGO_ADD_VOLUNTEER));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation()));
        searchEditText.setHint(R.string.SEARCH_VOLUNTEERS);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the first load finishes has no adapter to filter yet;
                // scOnSuccess applies it once the users arrive.
                if (usersAdapter != null) {
                    usersAdapter.filterUsers(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setUpData();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // After connectivity returns, both requests run again; an existing adapter just receives
        // the new users.
        setUpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the job back into the retained fragment so a recreated activity reads it from
        // there.
        dataFragment.setSavedJob(job);
    }

    private void setUpData() {
        // Two independent requests start here: the volunteer list for the logged-in user's id, and
        // today's schedules for the job's id and source. Their replies may arrive in either order.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScVolunteersAPI.class)
                .scVolunteersSList(Integer.toString(ScConstants.getLoggedInUser().id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScVolunteersResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScVolunteersResponseModel response) {
                        progressLinearLayout.setVisibility(View.GONE);
                        // A reply without a user list leaves the rows as they were.
                        if (response.users != null) {
                            if (usersAdapter == null) {
                                usersAdapter = new ScSingleSelectUsersListAdapter(response.users, context,
                                        ScAddVolunteerActivity.this, ScSingleSelectUsersListAdapter.USER);
                                recyclerView.setAdapter(usersAdapter);
                            } else {
                                usersAdapter.updateUsers(response.users);
                            }
                            // The search box text is applied to the fresh users, so a reload made
                            // while text is typed keeps showing a filtered list; empty text skips
                            // filtering.
                            String searchText = searchEditText.getText().toString().trim();
                            if (!searchText.isEmpty()) {
                                usersAdapter.filterUsers(searchText);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String customError) {
                        // An empty custom error shows nothing. Otherwise an indefinite snackbar
                        // offers to run setUpData, and with it both requests, again.
                        if (!TextUtils.isEmpty(customError)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, customError,
                                    getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
                        }
                    }
                }));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class)
                .scJobsGetTodaySchedules(job.id, job.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel response) {
                        schedulesData = response;
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    /**
     * A picked volunteer is asked for the sessions to join; the hire is added on OK.
     */
    @Override
    public void returnUser(ScUserModel user) {
        // Covers a schedules request that failed or has not returned yet.
        if (schedulesData == null) {
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.ERROR_SYSTEM_ERROR), null);
            return;
        }
        ScSchedulesDialogFragment schedulesDialog = new ScSchedulesDialogFragment();
        // The first listener reads the ticked sessions and keeps the dialog open while none is
        // ticked; the second listener only closes the dialog.
        schedulesDialog.addData(schedulesData, v -> {
            ArrayList<Integer> schedules = schedulesDialog.getScheduleData();
            if (schedules.isEmpty()) {
                ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.SELECT_SCHEDULE), null);
                return;
            }
            schedulesDialog.dismiss();
            addHire(user, schedules);
        }, v -> schedulesDialog.dismiss());
        schedulesDialog.show(getSupportFragmentManager(), SCHEDULES_DIALOG);
    }

    private void addHire(ScUserModel user, ArrayList<Integer> schedules) {
        // The request takes a list of user ids as strings, here holding only the picked volunteer.
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(Integer.toString(user.id));
        ScHiresRequestModel requestModel = new ScHiresRequestModel();
        requestModel.addModel(userIds, job.id, schedules, null, false);

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScHiresAPI.class)
                .scHiresAdd(job.source, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel response) {
                        // RESULT_OK is set before finishing so the caller receives it; on failure
                        // the screen stays open for another pick.
                        setResult(RESULT_OK);
                        closeActivity();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen; the call to super still follows.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The one exit path, used when no job is found, on Up, and after a hire is added.
     */
    public void closeActivity() {
        finish();
    }
}
