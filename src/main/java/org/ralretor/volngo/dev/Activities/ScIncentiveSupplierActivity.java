/*
 * Shows the list of reward suppliers and, when the user is logged in, their balance and a history
 * button. onCreate binds the views and reads a pending supplier id, from ScDataHolder on first
 * creation or from the ScDataFragment found by its tag. setUpLayout then shows the intro dialog
 * once and calls setUpData. setUpData opens the item screen once for a pending id and then starts
 * the balance, history and supplier-list requests, adding each subscription to
 * compositeDisposable. setUpData runs again on swipe-to-refresh, on network reconnect, on a
 * successful return from the item screen and from the error snackbar's retry action.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.davidmoten.rx2.RetryWhen;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.ralretor.volngo.dev.Adapters.ScIncentiveSupplierRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScRewardsAPI;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScRedemptionHistoriesModel;
import org.ralretor.volngo.dev.Models.ScRewardsSuppliersResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsSupplierModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScIncentiveSupplierActivity extends ScBaseActivity implements View.OnClickListener {

    /**
     * Request code for the item screen; onActivityResult reloads only for this code and only on
     * RESULT_OK.
     */
    private static final int REQUEST_INCENTIVE_ITEM = 1;

    /**
     * Holder key under which this screen reads its pending supplier id in onCreate, and under
     * which it passes an id to the item screen.
     */
    public static final String DATA_SUPPLIER_ID = "DATA_SUPPLIER_ID";

    private Context context;

    @BindView(R.id.activity_sc_incentive_supplier_toolbar)
    Toolbar incentiveToolbar;

    @BindView(R.id.activity_sc_incentive_supplier_srl)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.activity_sc_incentive_supplier_tv_no_result)
    TextView noResultTextView;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.activity_sc_incentive_supplier_ll_user_info)
    LinearLayout userInfoLinearLayout;

    @BindView(R.id.activity_sc_incentive_supplier_tv_user_hours)
    TextView userHoursTextView;

    @BindView(R.id.activity_sc_incentive_supplier_iv_history)
    ImageView historyImageView;

    @BindView(R.id.activity_sc_incentive_supplier_rv)
    RecyclerView recyclerView;

    /**
     * Found again by tag on recreation, so supplierId can be restored from it instead of from
     * ScDataHolder.
     */
    ScDataFragment dataFragment;

    private ScIncentiveSupplierRecyclerViewAdapter recyclerViewAdapter;

    /**
     * Last list stored by the history request; it stays null until that request succeeds and may
     * be null afterwards too.
     */
    private ArrayList<ScRedemptionHistoriesModel> redemptionHistories;

    /**
     * Pending supplier whose item screen should open on the next setUpData; null once it has been
     * used.
     */
    private String supplierId;

    /**
     * Starts as the stored preference and is flipped by the intro checkbox; it is saved only when
     * the dialog's button is pressed.
     */
    private boolean isDontShowAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_incentive_supplier);
        ButterKnife.bind(this);
        context = this;

        /********** Choose root view for the snackbar **********/
        rootView = findViewById(R.id.activity_sc_incentive_supplier_root);

        // The fragment tag decides between first creation and recreation: no fragment means first
        // creation.
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commitAllowingStateLoss();

            // load the data from the data holder
            supplierId = (String) ScDataHolder.getInstance().getData(DATA_SUPPLIER_ID);

            // keep the supplier id in the retained fragment
            dataFragment.setSavedString(supplierId);
        }
        else
        {
            // On recreation the id comes from the fragment, which onDestroy keeps up to date, not
            // from ScDataHolder.
            supplierId = dataFragment.getSavedString();
        }

        setSupportActionBar(incentiveToolbar);
        setTitle(getString(R.string.SC_INCENTIVE));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        setUpLayout();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Reloads everything once the base class reports that the network is back.
        refreshSessions();
    }

    private void setUpLayout()
    {
        setUpSwipeToRefresh();

        // Vertical list; nested scrolling is turned off on the next lines.
        RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setNestedScrollingEnabled(false);

        // The intro dialog is shown before the data requests start, but it does not block them.
        checkShowIntro();
        setUpData();
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // A swipe runs the same full load as the first one; the spinner is stopped in the supplier
        // request's callbacks.
        swipeRefreshLayout.setOnRefreshListener(this::refreshSessions);
    }

    private void refreshSessions()
    {
        setUpData();
    }

    private void checkShowIntro()
    {
        Boolean savedDontShowAgain = (Boolean) ScSharedPreferencesManager.getFromSharedPreferences(applicationContext, "SC_INCENTIVE_DONT_SHOW_INTRO_PREFERENCES", Boolean.class);
        // A missing preference reads as null and counts as false, so the dialog shows by default.
        this.isDontShowAgain = savedDontShowAgain != null && savedDontShowAgain;

        if (!this.isDontShowAgain)
        {
            LinearLayout linearLayout = (LinearLayout) View.inflate(context, R.layout.dialog_incentive_intro, null);

            CheckBox checkBox = linearLayout.findViewById(R.id.dialog_incentive_cb);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Flipping instead of copying isChecked works because the dialog only appears
                    // while the flag is false. For example, check then uncheck gives true then
                    // false, matching the box.
                    isDontShowAgain = !isDontShowAgain;
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(R.string.INCENTIVE_INTRODUCTION_TITLE)
                    .setPositiveButton(R.string.BROWSE_REWARDS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Persists the checkbox choice; true suppresses the dialog on every
                            // later visit.
                            ScSharedPreferencesManager.saveToSharedPreferences(applicationContext, "SC_INCENTIVE_DONT_SHOW_INTRO_PREFERENCES", isDontShowAgain);
                        }
                    })
                    .setCancelable(false)
                    .setView(linearLayout);

            AlertDialog introAlertDialog = alertDialogBuilder.create();
            introAlertDialog.show();
        }
    }

    private void setUpData()
    {
        // Opens the item screen once for a held supplier id, then clears it so later loads stay on
        // the list.
        if (ScStringUtils.isNotEmpty(supplierId)) {
            startIncentiveSupplierActivity(null, supplierId);
            supplierId = null;
        }

        // Balance and history are fetched only for a logged-in user; the supplier list below is
        // fetched in every case.
        if (ScConstants.isLoggedIn()) {
            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScRewardsAPI.class)
                    .scImpactsBalance()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                            .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                            .build())
                    .subscribeWith(new ScDisposableSingleObserver<ScRewardsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScRewardsResponseModel scRewardsResponseModel) {
                            userInfoLinearLayout.setVisibility(View.VISIBLE);
                            // Drops a zero decimal and keeps at most one fraction digit, padded
                            // with spaces. For example, 12 becomes " 12 " and 3.5 becomes " 3.5 ".
                            String userBalance = " " + new DecimalFormat("0.#").format(scRewardsResponseModel.total_impacts) + " ";
                            userHoursTextView.setText(userBalance);
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            // A failed balance call hides the whole user info row rather than
                            // showing a stale value.
                            userInfoLinearLayout.setVisibility(View.GONE);
                        }
                    })
            );

            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScUsersAPI.class)
                    .scUsersGetRedemptionHistory(new Object())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                            .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                            .build())
                    .subscribeWith(new ScDisposableSingleObserver<ScRewardsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScRewardsResponseModel scRewardsResponseModel) {
                            // Stored even when null, so the history screen gets whatever this
                            // request last returned.
                            redemptionHistories = scRewardsResponseModel.redemptions_histories;

                            // The history icon shows only for a non-empty list; null or empty
                            // hides it.
                            if (scRewardsResponseModel.redemptions_histories != null && scRewardsResponseModel.redemptions_histories.size() > 0)
                                historyImageView.setVisibility(View.VISIBLE);
                            else
                                historyImageView.setVisibility(View.GONE);
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            historyImageView.setVisibility(View.GONE);
                        }
                    })
            );
        }

        // Unlike the two calls above, this one has no retry, and it uses CUSTOM error feedback, so
        // failures can reach scOnCustomError.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScRewardsAPI.class)
                .scRewardsSuppliers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScRewardsSuppliersResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScRewardsSuppliersResponseModel suppliersResponse) {
                        // Stops the swipe spinner and hides the progress view on success and error
                        // alike.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        // A null or empty supplier list shows the no-result text and leaves any
                        // current adapter items unchanged.
                        if (suppliersResponse.data != null && suppliersResponse.data.size() > 0) {
                            noResultTextView.setVisibility(View.GONE);

                            // The adapter is created on the first non-empty result with this
                            // activity as its click listener; later loads only replace its items.
                            if (recyclerViewAdapter == null) {
                                recyclerViewAdapter = new ScIncentiveSupplierRecyclerViewAdapter(ScIncentiveSupplierActivity.this.context, suppliersResponse.data, ScIncentiveSupplierActivity.this);
                                recyclerView.setAdapter(recyclerViewAdapter);
                            } else
                                recyclerViewAdapter.updateItems(suppliersResponse.data);
                        } else
                            noResultTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        // On error the no-result text shows, but the list keeps any items from an
                        // earlier load.
                        noResultTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void scOnCustomError(String description) {
                        // An empty description shows nothing. "Try again" reruns the whole load.
                        if (!TextUtils.isEmpty(description)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, description, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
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

    /**
     * Exactly one of the two arguments is set: a tapped supplier with a null id, or a pending id
     * with a null supplier. Both holder keys are written each time, so a value left from an
     * earlier call is overwritten.
     */
    private void startIncentiveSupplierActivity(ScRewardsSupplierModel scRewardsSupplierModel, String supplierId)
    {
        Intent incentiveSupplierIntent = new Intent(this, ScIncentiveItemActivity.class);
        ScDataHolder.getInstance().addData("DATA_SUPPLIER", scRewardsSupplierModel);
        ScDataHolder.getInstance().addData(DATA_SUPPLIER_ID, supplierId);
        startActivityForResult(incentiveSupplierIntent, REQUEST_INCENTIVE_ITEM);
    }

    @SuppressWarnings("unused")
    public void historyOnClick(View view)
    {
        // Passes the list through ScDataHolder rather than as an Intent extra.
        Intent redemptionHistoryIntent = new Intent(this, ScRedemptionHistoryActivity.class);
        ScDataHolder.getInstance().setHolderRedemptionHistories(redemptionHistories);
        startActivity(redemptionHistoryIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed returns from the item screen leave the current data as it is.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_INCENTIVE_ITEM)
            {
                setUpData();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishes the screen, then still passes the item to the superclass.
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity()
    {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Each row's view carries its supplier model under the R.id.tag_supplier tag; the id
        // argument is null because the model is passed.
        ScRewardsSupplierModel scRewardsSupplierModel = (ScRewardsSupplierModel) view.getTag(R.id.tag_supplier);
        startIncentiveSupplierActivity(scRewardsSupplierModel, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataFragment != null) {
            // Because setUpData has already cleared supplierId, this usually stores null, so a
            // recreated screen does not reopen the item screen.
            dataFragment.setSavedString(supplierId);
        }
    }
}
