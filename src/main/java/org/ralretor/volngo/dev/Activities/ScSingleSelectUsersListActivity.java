/*
 * Shows users fetched from ScVolunteersAPI.scVolunteersCustomUsers in a list and returns one of
 * them to the starting activity. A user comes back either from the adapter through returnUser or
 * from ScAddPersonActivity, which the floating button starts. Both paths end in
 * closeActivityWithResult, which sends the user as Gson JSON under ADDED_PERSON with RESULT_OK. Up
 * navigation returns RESULT_CANCELED instead.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Adapters.ScSingleSelectUsersListAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScVolunteersAPI;
import org.ralretor.volngo.dev.Interfaces.ScSelectedUserInterface;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScVolunteersResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScSingleSelectUsersListActivity extends ScBaseActivity implements ScSelectedUserInterface {
    /**
     * Request code that onActivityResult uses to recognise the reply from ScAddPersonActivity.
     */
    public static final int REQUEST_ADD_VOLUNTEER = 1;
    Context context;
    @BindView(R.id.activity_sc_single_select_users_list_rv)
    RecyclerView usersRecyclerView;
    @BindView(R.id.activity_sc_single_select_users_list_toolbar)
    Toolbar usersListToolbar;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    ScSingleSelectUsersListAdapter usersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_single_select_users_list);
        ButterKnife.bind(this);
        context = this;

        // rootView, a field inherited from ScBaseActivity, anchors the retry snackbar shown on
        // custom errors.
        rootView = findViewById(R.id.activity_sc_single_select_users_list_root);
        setSupportActionBar(usersListToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.APPLICANT_CHILDREN));

        setUpLayout();
    }

    @Override
    protected void onNetworkConnected() {
        // setUpData also runs from setUpLayout during onCreate, so the list can be requested more
        // than once. scOnSuccess handles this by updating the adapter when one already exists.
        super.onNetworkConnected();
        setUpData();
    }

    private void setUpLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        usersRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(usersRecyclerView.getContext(), layoutManager.getOrientation());
        usersRecyclerView.addItemDecoration(dividerItemDecoration);

        setUpData();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.sc_floating_action_button)
    void addFloatingActionButtonOnClick() {
        Intent intent = new Intent(this, ScAddPersonActivity.class);
        // The holder status on the shared ScDataHolder singleton is set to CHILD before the add
        // screen starts.
        ScDataHolder.getInstance().setHolderStatus("CHILD");
        startActivityForResult(intent, REQUEST_ADD_VOLUNTEER);
    }

    private void setUpData() {
        // The request runs on the io scheduler and delivers its result on the main thread. Its
        // disposable is added to compositeDisposable from the base activity, alongside the
        // activity's other requests.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScVolunteersAPI.class)
                .scVolunteersCustomUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScVolunteersResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {

                    @Override
                    public void scOnSuccess(ScVolunteersResponseModel scVolunteersResponseModel) {

                        progressLinearLayout.setVisibility(View.GONE);
                        // A null users list leaves the current list unchanged. The first non-null
                        // list creates the adapter, with this activity as the selection callback,
                        // and later lists go through updateUsers.
                        if (null != scVolunteersResponseModel.users) {
                            if (null == usersAdapter) {
                                usersAdapter = new ScSingleSelectUsersListAdapter(scVolunteersResponseModel.users, context, ScSingleSelectUsersListActivity.this, "USER");
                                usersRecyclerView.setAdapter(usersAdapter);
                            } else {
                                usersAdapter.updateUsers(scVolunteersResponseModel.users);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String customError) {
                        // Empty custom error text shows nothing. Otherwise an indefinite snackbar
                        // offers a retry that repeats the whole request.
                        if (!TextUtils.isEmpty(customError)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, customError, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to REQUEST_ADD_VOLUNTEER is handled. The JSON is parsed to
        // ScUserModel and then serialized again by closeActivityWithResult, so the starting
        // activity gets the same ADDED_PERSON key on both paths.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_VOLUNTEER) {
            String message = data.getStringExtra("ADDED_PERSON");
            ScUserModel user = new GsonBuilder().create().fromJson(message, ScUserModel.class);
            closeActivityWithResult(user);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            closeActivity();
        }
        // After Up is handled, the item still goes to super, so the base class sees it too.
        return super.onOptionsItemSelected(menuItem);
    }

    public void closeActivity() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void closeActivityWithResult(ScUserModel selectedUser) {
        Intent intent = new Intent();
        String message = new GsonBuilder().create().toJson(selectedUser);
        intent.putExtra("ADDED_PERSON", message);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void returnUser(ScUserModel user) {
        closeActivityWithResult(user);
    }
}
