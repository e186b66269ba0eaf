/*
 * Shows one job's applications for the status of the selected tab, reloading on tab change,
 * pull-to-refresh and reconnection. Each load turns the applications into expandable user rows
 * that share one overflow listener. That listener builds a menu from the selected tab's status and
 * routes to accept, reject, undo or resend. Accept, reject and undo go through sendChange, which
 * reloads the same tab on success, while a resent e-mail only shows a toast. The job is kept in
 * the retained data fragment across recreation.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.AdapterItems.ScUserExpandableItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScApplicationsRequestModel;
import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * A job's applicants, one tab per status: pending, accepted and rejected. Each row's menu accepts
 * or rejects a pending applicant, with one of the cached decline reasons, undoes an accept or a
 * reject, or sends the e-mail about an accepted application again. The job comes from
 * ScDataHolder.
 */
public class ScApproveApplicantsActivity extends ScBaseActivity {

    /**
     * Status strings sent in the list request and stored as tab tags; the tab listener reads them
     * back into status.
     */
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_ACCEPTED = "ACCEPTED";
    public static final String STATUS_REJECTED = "REJECTED";

    /**
     * Menu item ids; they must stay distinct so the click switch can tell the four actions apart.
     */
    private static final int MENU_ACCEPT = 1;
    private static final int MENU_REJECT = 2;
    private static final int MENU_UNDO = 3;
    private static final int MENU_RESEND_EMAIL = 4;

    private Context context;
    private ScDataFragment dataFragment;
    public ScJobModel job;
    /**
     * The status of the selected tab, which is the status the list is loaded with.
     */
    private String status = STATUS_PENDING;
    /**
     * Created on the first successful load; later loads replace its items through updateDataSet.
     */
    private ScFlexibleAdapter adapter;

    private LinearLayout progressLinearLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_approve_applicants);
        context = this;
        rootView = findViewById(R.id.activity_sc_approve_applicants_root);
        Toolbar toolbar = findViewById(R.id.activity_sc_approve_applicants_toolbar);
        TextView toolbarTitle = findViewById(R.id.activity_sc_approve_applicants_title);
        TabLayout tabLayout = findViewById(R.id.activity_sc_approve_applicants_tabs);
        progressLinearLayout = findViewById(R.id.sc_progress);
        swipeRefreshLayout = findViewById(R.id.activity_sc_approve_applicants_srl);
        recyclerView = findViewById(R.id.activity_sc_approve_applicants_rv);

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

        // Returns before any view or request needs the job.
        if (job == null) {
            closeActivity();
            return;
        }

        setSupportActionBar(toolbar);
        // The job's name goes in the custom title view, and setTitle(null) clears the action bar's
        // own title so only that view shows a title.
        toolbarTitle.setText(job.name);
        setTitle(null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Tabs are added in pending, accepted, rejected order, each tagged with its status. The
        // first tab added becomes selected, and because the listener is attached afterwards, that
        // selection starts no load; onCreate's own setUpData loads the pending list.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.SECTION_PENDING).setTag(STATUS_PENDING));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.NGO_APPROVED).setTag(STATUS_ACCEPTED));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.APPLICANTS_REJECTED).setTag(STATUS_REJECTED));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Status changes before setUpData builds its request, so the new tab's status is
                // sent. The spinner runs until that tab's reply arrives.
                status = (String) tab.getTag();
                swipeRefreshLayout.setRefreshing(true);
                setUpData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // Pull-to-refresh reloads the current tab's status.
        swipeRefreshLayout.setOnRefreshListener(this::setUpData);

        setUpData();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        setUpData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataFragment.setSavedJob(job);
    }

    /**
     * Loads every applicant with the selected status in one request.
     */
    private void setUpData() {
        ScApplicationsRequestModel requestModel = new ScApplicationsRequestModel();
        requestModel.list(status);
        // A copy of the status at send time, so the reply can be compared with the tab selected
        // when it arrives.
        final String requestedStatus = status;

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                .scApplicationsListByJob(job.id, "1", "1000", job.source, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScApplicationsResponseModel response) {
                        // A reply for a tab that is no longer selected is dropped.
                        if (!requestedStatus.equals(status)) {
                            return;
                        }
                        // Only a reply for the current tab stops the spinners and replaces the
                        // rows.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        ArrayList<AbstractFlexibleItem> items = processItems(response.applications);
                        if (adapter == null) {
                            adapter = new ScFlexibleAdapter(items);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.updateDataSet(items);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String customError) {
                        if (!TextUtils.isEmpty(customError)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, customError,
                                    getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
                        }
                    }
                }));
    }

    /**
     * Builds one row per application in the order received. A null list gives an empty one, which
     * on reload clears the rows.
     */
    private ArrayList<AbstractFlexibleItem> processItems(ArrayList<ScApplicationModel> applications) {
        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();
        if (applications == null) {
            return items;
        }
        for (ScApplicationModel application : applications) {
            // A non-empty display_name wins; otherwise the name is built from the first and last
            // names.
            String name = !TextUtils.isEmpty(application.display_name) ? application.display_name
                    : ScStringManager.getUserFullName(application.first_name, application.last_name);
            // The avatar comes from the nested user, which may be absent; then null is passed.
            String avatarUri = application.user != null ? application.user.profile_pic_uri : null;
            ScUserExpandableItem item = new ScUserExpandableItem(application, name, avatarUri);
            item.addExtraIdText(application.user_id);
            item.addExtraPhoneText(application.phone);
            item.addExtraEmailText(application.email);
            // All rows share the one listener below, which reads the row's application from the
            // clicked view's R.id.tag_object tag.
            item.setHelperOverflowIconClick(overflowClick);
            items.add(item);
        }
        return items;
    }

    /**
     * The row's menu offers what the application's tab allows.
     */
    private final View.OnClickListener overflowClick = view -> {
        // Field initialisers run when the activity is constructed, so this listener exists before
        // onCreate's first load calls processItems.
        ScApplicationModel application = (ScApplicationModel) view.getTag(R.id.tag_object);
        PopupMenu popupMenu = new PopupMenu(context, view, Gravity.END);
        Menu popup = popupMenu.getMenu();
        // The menu follows the selected tab's status, not a field of the application: pending
        // offers accept and reject, accepted offers undo and resend e-mail, rejected offers undo
        // alone.
        if (STATUS_PENDING.equals(status)) {
            popup.add(Menu.NONE, MENU_ACCEPT, 0, R.string.APPLICANTS_ACCEPT);
            popup.add(Menu.NONE, MENU_REJECT, 1, R.string.APPLICANTS_REJECT);
        } else {
            popup.add(Menu.NONE, MENU_UNDO, 0, R.string.APPLICANTS_UNDO);
            if (STATUS_ACCEPTED.equals(status)) {
                popup.add(Menu.NONE, MENU_RESEND_EMAIL, 1, R.string.APPLICANTS_RESEND_EMAIL);
            }
        }
        popupMenu.setOnMenuItemClickListener(item -> {
            // Each handled id returns true; any other id returns false and is left to the menu.
            switch (item.getItemId()) {
                case MENU_ACCEPT:
                    doAccept(application);
                    return true;
                case MENU_REJECT:
                    doReject(application);
                    return true;
                case MENU_UNDO:
                    doUndo(application);
                    return true;
                case MENU_RESEND_EMAIL:
                    doResendEmail(application);
                    return true;
                default:
                    return false;
            }
        });
        popupMenu.show();
    };

    /**
     * The change requests take a list of application ids; this wraps the single id of the row.
     */
    private static ArrayList<Integer> idsOf(ScApplicationModel application) {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(application.id);
        return ids;
    }

    public void doAccept(ScApplicationModel application) {
        ScApplicationsRequestModel requestModel = new ScApplicationsRequestModel();
        // The accept body holds only the application ids.
        requestModel.accept(idsOf(application));
        sendChange(ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                .scApplicationsAccept(job.source, requestModel));
    }

    /**
     * Asks for one of the decline reasons cached at start-up for the user's language. Without
     * cached reasons the reject is only confirmed and goes without a reason.
     */
    public void doReject(ScApplicationModel application) {
        // Null or empty reasons both fall back to a plain confirmation that rejects with no
        // reason.
        ArrayList<ScSettingsDataModel> reasons = getDeclineReasons();
        if (reasons == null || reasons.isEmpty()) {
            ScPromptUtils.showSimpleOkCancelDialog(context, getString(R.string.APPLICANTS_REJECT), null,
                    (dialog, which) -> sendReject(application, null), null);
            return;
        }
        // Titles keep the reasons' order, so a list index maps straight back to its reason.
        String[] titles = new String[reasons.size()];
        for (int i = 0; i < reasons.size(); i++) {
            titles[i] = reasons.get(i).title;
        }
        // A one-element array lets the choice listener change the index from inside a lambda. It
        // starts at 0, matching the preselected row, so confirming without a tap sends the first
        // reason. With reasons A, B and C and C tapped, which is 2, and C's title and key are
        // sent.
        final int[] selected = {0};
        ScPromptUtils.getSingleSelectListDialog(context, getString(R.string.REJECT_REASON), titles, 0,
                (dialog, which) -> selected[0] = which,
                (dialog, which) -> sendReject(application, reasons.get(selected[0]))).show();
    }

    private void sendReject(ScApplicationModel application, ScSettingsDataModel reason) {
        ScApplicationsRequestModel requestModel = new ScApplicationsRequestModel();
        // Without a reason, both the title and the key_id are sent as null.
        requestModel.reject(idsOf(application), reason != null ? reason.title : null, reason != null ? reason.key_id : null);
        sendChange(ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                .scApplicationsReject(job.source, requestModel));
    }

    /**
     * Undo takes the application ids alone, the same body as an accept.
     */
    public void doUndo(ScApplicationModel application) {
        ScApplicationsRequestModel requestModel = new ScApplicationsRequestModel();
        requestModel.accept(idsOf(application));
        sendChange(ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                .scApplicationsUndo(job.source, requestModel));
    }

    public void doResendEmail(ScApplicationModel application) {
        // The resend request goes by application id and job source alone, and no reload follows.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                .scApplicationsResendEmail(application.id, job.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScApplicationsResponseModel response) {
                        Toast.makeText(context, getString(R.string.APPLICANTS_EMAIL_SENT), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    /**
     * Shared by accept, reject and undo. On success the current tab reloads, showing the state
     * after the change; the observer gets ScErrorFeedbackEnum.DIALOG, and its error handler here
     * is empty.
     */
    private void sendChange(Single<ScGenericResponseModel> call) {
        compositeDisposable.add(call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel response) {
                        setUpData();
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    private ArrayList<ScSettingsDataModel> getDeclineReasons() {
        // Decline reasons are read from shared preferences as a map from language to a list of
        // reasons.
        HashMap<String, ArrayList<ScSettingsDataModel>> reasons = ScSharedPreferencesManager.getFromSharedPreferences(
                applicationContext, ScConstants.SC_DECLINE_REASONS_PREFERENCES,
                new TypeToken<HashMap<String, ArrayList<ScSettingsDataModel>>>() {}.getType());
        // Null comes back when nothing is stored or when the user's language has no entry.
        return reasons != null ? reasons.get(ScConstants.getUserLanguage()) : null;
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
     * The one exit path, used when no job is found and on Up.
     */
    public void closeActivity() {
        finish();
    }
}
