/*
 * Shows which users hold access to the logged-in account, and lets a master user search for other
 * users to delegate access to or revoke access from non-master users. setUpData loads the project
 * users, decides whether the logged-in user is a master, and builds the list through processItems;
 * search is wired only for a master. While the search box has text, the main list is stashed in
 * userItems and debounced terms go to performSearch, whose results replace the adapter contents.
 * Emptying the box restores the stash. Delegating or revoking sends a request and on success
 * reloads everything through setUpData.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.jakewharton.rxbinding2.widget.RxTextView;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScUserExpandableItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScAjaxRequestModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScProjectUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScAccessDelegationActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_access_delegation_root)
    View rootView;
    @BindView(R.id.activity_sc_access_delegation_toolbar)
    Toolbar toolbar;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_access_delegation_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_access_delegation_rv)
    RecyclerView recyclerView;
    @BindView(R.id.widget_sc_search_ll)
    LinearLayout searchLinearLayout;
    @BindView(R.id.widget_sc_search_fl)
    FrameLayout searchFrameLayout;
    @BindView(R.id.widget_sc_search_et)
    TextInputEditText searchEditText;
    @BindView(R.id.widget_sc_search_iv_clear)
    ImageView searchClearImageView;
    @BindView(R.id.widget_sc_search_pb)
    ProgressBar searchProgressBar;

    /**
     * Kept so anonymous observers and listeners can build dialogs, popups and layout managers.
     */
    private Context context;
    private AlertDialog progressDialog;
    private ScFlexibleAdapter adapter;
    /**
     * Stash of the main list while search results are shown; the empty-text branch of the search
     * listener puts it back into the adapter.
     */
    private ArrayList<AbstractFlexibleItem> userItems;
    /**
     * Latest main list from the server; search results are checked against it to mark users who
     * already have access.
     */
    private ArrayList<ScProjectUserModel> projectUsers;
    /**
     * Set once setUpData finds the logged-in user marked is_master, and never set back to false
     * here; it gates search setup and the actions attached in processItems.
     */
    private boolean isLoggedInUserMaster = false;
    /**
     * Search text as of the previous change event, null before the first one; it is used to spot
     * the step from empty text to the first typed letter.
     */
    private String searchQuery;
    /**
     * True while the search box is empty, so late search responses can be dropped instead of
     * overwriting the restored main list.
     */
    private boolean isCleared;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_access_delegation);
        ButterKnife.bind(this);
        context = this;
        // Built once and shown by doDelegate and doRevoke; the reload in setUpData or an error
        // callback dismisses it.
        progressDialog = ScPromptUtils.getProgressDialog(context);

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.NGO_ACCESS_RIGHTS));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        setUpLayout();
    }

    //endregion

    private void setUpLayout() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // Pull-to-refresh reruns the full load; both success and error turn the refresh indicator
        // off again.
        swipeRefreshLayout.setOnRefreshListener(this::setUpData);
        setUpData();
    }

    private void setUpData() {
        // Fetches the project users on the IO scheduler and handles the result on the main thread;
        // CUSTOM feedback sends server error messages to scOnCustomError.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersProjectUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {

                    @Override
                    public void scOnSuccess(ScUsersResponseModel response) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        // Needed because doDelegate and doRevoke show the dialog and then rely on
                        // this reload to close it.
                        progressDialog.dismiss();

                        if (response.users != null) {
                            projectUsers = response.users;
                            for (ScProjectUserModel user : response.users) {
                                // Compares user_id as a decimal string with the logged-in
                                // project_user_id, so user_id 42 matches "42"; a null id simply
                                // fails to match. Scanning stops only on a matching master, so a
                                // matching non-master leaves the flag as it was.
                                if (StringUtils.nullSafeCharSequenceEquals(Integer.toString(user.user_id), ScConstants.getLoggedInUser().project_user_id)) {
                                    if (user.is_master) {
                                        isLoggedInUserMaster = true;
                                        break;
                                    }
                                }
                            }

                            // Must come after the master check, because processItems reads
                            // isLoggedInUserMaster to decide which rows get the revoke overflow.
                            ArrayList<AbstractFlexibleItem> result = processItems(response.users, true);
                            // The first load creates the adapter and, for a master, the search
                            // wiring; later loads reuse the adapter.
                            if (adapter == null) {
                                if (isLoggedInUserMaster) {
                                    setUpSearch();
                                }
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                recyclerView.setVisibility(View.VISIBLE);
                                adapter = new ScFlexibleAdapter(result);
                                recyclerView.setAdapter(adapter);
                            } else if (isLoggedInUserMaster) {
                                // For a master the new list goes into userItems first; setting
                                // empty text then runs the listener's empty-text branch, which
                                // loads userItems into the adapter, so this order matters.
                                userItems = result;
                                searchEditText.setText("");
                                searchEditText.clearFocus();
                                dismissKeyboard();
                            } else {
                                // Without search there is no text listener, so the adapter is
                                // updated directly.
                                adapter.updateDataSet(result);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // On failure the previous list stays in place; only the progress
                        // indicators are cleared so the screen is not left spinning.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void scOnCustomError(String message) {
                        // An empty message shows nothing; any other message gets an indefinite
                        // snackbar whose retry action reruns setUpData.
                        if (TextUtils.isEmpty(message)) return;
                        ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        setUpData();
                                    }
                                }, false);
                    }
                }));
    }

    /**
     * Runs only for a master, when the adapter is first created. Every text change passes through
     * the first map on the main thread; debounce then keeps only the last value within
     * SC_SEARCH_DEBOUNCE milliseconds.
     */
    private void setUpSearch() {
        searchLinearLayout.setVisibility(View.VISIBLE);
        searchFrameLayout.setVisibility(View.VISIBLE);
        searchEditText.setHint(getString(R.string.NGO_ACCESS_SEARCH_USER));
        compositeDisposable.add(RxTextView.textChanges(searchEditText)
                .observeOn(AndroidSchedulers.mainThread())
                .map(charSequence -> {
                    // Set the UI stuff here since we want this to run on the main thread
                    if (searchEditText.getText().length() > 0) {
                        isCleared = false;
                        searchProgressBar.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setEnabled(false);
                        // Stashes only when the previous text was exactly empty. For example, ""
                        // then "a" stashes and clears the adapter, while "a" then "ab" does
                        // nothing here. The null case covers the moment before any event has been
                        // recorded.
                        if (searchQuery == null || searchQuery.length() > 0) {
                            // do nothing
                        } else {
                            // first letter typed: keep the current list and clear the adapter
                            searchClearImageView.setVisibility(View.VISIBLE);
                            if (adapter != null) {
                                // A copy is taken so the adapter can be cleared without losing the
                                // main list.
                                userItems = new ArrayList<>(adapter.getCurrentItems());
                                adapter.clear();
                            }
                        }
                    } else {
                        isCleared = true;
                        searchProgressBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setEnabled(true);
                        searchClearImageView.setVisibility(View.GONE);
                        // The userItems check covers emptying the box before anything has been
                        // stashed.
                        if (adapter != null && userItems != null) {
                            adapter.clear();
                            adapter.updateDataSet(userItems);
                            userItems.clear();
                        }
                    }
                    // Recorded after the branch so the next event compares against this value.
                    searchQuery = searchEditText.getText().toString();

                    return searchEditText.getText();
                    // Make sure we have a 800 ms delay between text change.
                }).debounce(ScConstants.SC_SEARCH_DEBOUNCE, TimeUnit.MILLISECONDS)
                .map(CharSequence::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(term -> {
                    // Empty terms are skipped because the empty-text branch has already restored
                    // the main list. The second hop to the main thread is needed because debounce
                    // emits on a background scheduler.
                    if (term.length() > 0) {
                        performSearch(term);
                    }
                }, e -> e.printStackTrace()));

        // Clearing the text lets the text listener do the restore; focus and keyboard are dropped
        // as well.
        searchClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditText.clearFocus();
                dismissKeyboard();
            }
        });
    }

    /**
     * Sends the term in an ScAjaxRequestModel with NOTHING feedback, so a failed search only hides
     * the spinner.
     */
    private void performSearch(String term) {
        ScAjaxRequestModel ajaxRequestModel = new ScAjaxRequestModel();
        ajaxRequestModel.setTerm(term);
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersProjectQuery(ajaxRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {

                    @Override
                    public void scOnSuccess(ScUsersResponseModel response) {
                        // If the box was emptied while this request was in flight, the result is
                        // dropped so the restored main list stays.
                        if (isCleared) return;
                        searchProgressBar.setVisibility(View.GONE);
                        ArrayList<AbstractFlexibleItem> posts = new ArrayList<>();
                        if (response.users != null) {
                            // Search rows are built without a header and with the Add or
                            // has-access helper instead of the main-list actions.
                            posts = processItems(response.users, false);
                        }
                        // A null users list leaves posts empty, so the adapter shows no rows.
                        if (adapter != null) adapter.updateDataSet(posts);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        if (isCleared) return;
                        searchProgressBar.setVisibility(View.GONE);
                    }
                }));
    }

    /**
     * Turns server users into adapter rows. isMain true is for the main list, with a header and a
     * master badge or revoke overflow; false is for search results. Users with an empty
     * display_name are skipped in both cases.
     */
    private ArrayList<AbstractFlexibleItem> processItems(ArrayList<ScProjectUserModel> users, boolean isMain) {
        ArrayList<AbstractFlexibleItem> result = new ArrayList<>();
        if (isMain) {
            result.add(new ScHeaderItem(getString(R.string.USERS_HAVE_ACCOUNT_ACCESS)));
        }
        for (ScProjectUserModel user : users) {
            if (TextUtils.isEmpty(user.display_name)) continue;
            ScUserExpandableItem item = new ScUserExpandableItem(user, user.display_name, user.profile_pic_uri);

            item.addExtraEmailText(user.email);
            item.addExtraPhoneText(user.phone);

            if (isMain) {
                if (user.is_master) {
                    item.setHelperBorderedText(getString(R.string.NGO_ACCESS_MASTER_ACCOUNT));
                } else if (isLoggedInUserMaster) {
                    // Only non-master rows get the overflow, and only when the viewer is a master;
                    // helperClick reads the user back from the clicked view's R.id.tag_object tag.
                    item.setHelperOverflowIconClick(helperClick);
                }
            } else {
                if (isLoggedInUserMaster) {
                    boolean projectUserFound = false;
                    // Linear scan of projectUsers for each result; for example, a result with
                    // user_id 7 shows the has-access text if 7 is in the main list, and an Add
                    // button otherwise.
                    for (ScProjectUserModel projectUser : projectUsers) {
                        if (user.user_id == projectUser.user_id) {
                            projectUserFound = true;
                            break;
                        }
                    }
                    if (projectUserFound) {
                        item.setHelperText(getString(R.string.HAS_ACCOUNT_ACCESS));
                    } else {
                        item.setHelperButtonTextWithClick(getString(R.string.COMMON_ADD), helperButtonClick);
                    }
                }
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Shows the dialog and sends the logged-in project_user_id together with the target user_id.
     * On success it shows a toast and reloads, and that reload dismisses the dialog; on error the
     * dialog is dismissed here.
     */
    private void doDelegate(ScProjectUserModel user) {
        progressDialog.show();
        ScUsersLoginRequestModel loginRequestModel = new ScUsersLoginRequestModel();
        loginRequestModel.setProjectUser(ScConstants.getLoggedInUser().project_user_id, user.user_id);
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersDelegate(loginRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                    @Override
                    public void scOnSuccess(ScGenericResponseModel response) {
                        Toast.makeText(getApplicationContext(), getString(R.string.NGO_DELEGATE_ACCOUNT_ACCESS_SUCCESS), Toast.LENGTH_SHORT).show();
                        setUpData();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Same flow as doDelegate, but it calls the revoke endpoint and shows the revoke success text.
     */
    private void doRevoke(ScProjectUserModel user) {
        progressDialog.show();
        ScUsersLoginRequestModel loginRequestModel = new ScUsersLoginRequestModel();
        loginRequestModel.setProjectUser(ScConstants.getLoggedInUser().project_user_id, user.user_id);
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersRevoke(loginRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                    @Override
                    public void scOnSuccess(ScGenericResponseModel response) {
                        Toast.makeText(getApplicationContext(), getString(R.string.NGO_REVOKE_ACCOUNT_ACCESS_SUCCESS), Toast.LENGTH_SHORT).show();
                        setUpData();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * Opens a popup anchored at the end of the clicked view, with the revoke entry made visible;
     * choosing it revokes the user stored in the view's tag.
     */
    private View.OnClickListener helperClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScProjectUserModel user = (ScProjectUserModel) view.getTag(R.id.tag_object);
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.END);
            popupMenu.inflate(R.menu.menu_sc_access_delegation);
            popupMenu.getMenu().findItem(R.id.menu_sc_access_delegation_btn_revoke).setVisible(true);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_sc_access_delegation_btn_revoke:
                            doRevoke(user);
                            return true;
                    }
                    return false;
                }
            });
        }
    };

    /**
     * The Add button in search results delegates at once, with no confirmation step.
     */
    private View.OnClickListener helperButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ScProjectUserModel user = (ScProjectUserModel) view.getTag(R.id.tag_object);
            doDelegate(user);
        }
    };

    //region Overrides

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the event is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    public void closeActivity() {
        finish();
    }
}
