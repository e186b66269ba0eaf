/*
 * Shows the reward items of one supplier, lets a logged-in user redeem one, and shows the user's
 * impact total, the points for the items' source and a button to past redemptions. onCreate gets
 * the supplier from a retained data fragment or from the shared data holder. setUpData then sends
 * up to three requests, and their callbacks fill shared fields: total_points, point_sources,
 * source and redemptionHistories. setupPoints draws the points row only once source and both maps
 * are set, so both the balance and the items callbacks call it, and whichever arrives last
 * completes the row. Tapping an item opens a confirmation sheet, whose confirm listener builds the
 * request and calls doRedeem; for time auction items it may first ask for a linked account ID.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.ralretor.volngo.dev.Adapters.ScIncentiveItemRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScRedeemConfirmationBottomSheetFragment;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScRewardsAPI;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScAssocsModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScRedemptionHistoriesModel;
import org.ralretor.volngo.dev.Models.ScRewardSettingsModel;
import org.ralretor.volngo.dev.Models.ScRewardsItemModel;
import org.ralretor.volngo.dev.Models.ScRewardsRequestModel;
import org.ralretor.volngo.dev.Models.ScRewardsResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsSupplierModel;
import org.ralretor.volngo.dev.Models.ScUsersEditRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScLocaleUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

/**
 * Acts as the click listener for item views; onClick reads the tapped ScRewardsItemModel from the
 * view's tag.
 */
public class ScIncentiveItemActivity extends ScBaseActivity implements View.OnClickListener {

    /**
     * Keys in ScDataHolder that pass the supplier and its ID into this screen, read only on a
     * fresh start with no retained fragment.
     */
    public static final String DATA_SUPPLIER = "DATA_SUPPLIER";
    public static final String DATA_SUPPLIER_ID = "DATA_SUPPLIER_ID";

    /**
     * Set in onClick and read later by onConfirm, so it always holds the item of the most recently
     * opened confirmation sheet.
     */
    public ScRewardsItemModel item;
    AlertDialog progressDialog;
    private Context context;
    private ScIncentiveItemRecyclerViewAdapter recyclerViewAdapter;
    private ScDataFragment dataFragment;
    private ScRewardsSupplierModel supplier;
    private ScRedeemConfirmationBottomSheetFragment confirmationBottomSheet;
    /**
     * ID sent with the item and history requests; onCreate overwrites it with supplier.id whenever
     * a supplier object exists, so DATA_SUPPLIER_ID only counts when DATA_SUPPLIER is null.
     */
    private String supplierId;
    private ArrayList<ScRedemptionHistoriesModel> redemptionHistories;
    /**
     * Source key taken from the first loaded item's supplier map; it selects the entry in
     * total_points and point_sources.
     */
    private String source;
    /**
     * Raw map from the balance response, keyed by source; setupPoints casts its values to Double.
     */
    private Map total_points;
    private Map<String, ScRewardSettingsModel> point_sources;

    @BindView(R.id.activity_sc_incentive_item_toolbar)
    Toolbar incentiveToolbar;
    @BindView(R.id.activity_sc_incentive_item_srl)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_incentive_item_tv_no_result)
    TextView noResultTextView;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_incentive_item_ll_user_info)
    LinearLayout userInfoLinearLayout;
    @BindView(R.id.activity_sc_incentive_item_ll_user_info2)
    LinearLayout userInfoLinearLayout2;
    @BindView(R.id.activity_sc_incentive_item_tv_source_name)
    TextView sourceNameTextView;
    @BindView(R.id.activity_sc_incentive_item_tv_user_hours)
    TextView userHoursTextView;
    @BindView(R.id.activity_sc_incentive_item_tv_user_point)
    TextView userPointsTextView;
    @BindView(R.id.activity_sc_incentive_item_iv_history)
    ImageView historyImageView;
    @BindView(R.id.activity_sc_incentive_item_rv)
    RecyclerView recyclerView;

    /**
     * Confirm handler for the bottom sheet. A null result from getExtraDetailData leaves the sheet
     * open and sends nothing. An empty map gives a request with only itemId and qty 1, and
     * redeemOptions is added only when there are extra details.
     */
    public View.OnClickListener onConfirm = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            HashMap<String, Object> sendData = confirmationBottomSheet.getExtraDetailData();
            if (sendData != null) {
                confirmationBottomSheet.dismiss();
                HashMap<String, Object> request = new HashMap<>();
                request.put("itemId", item.item_id);
                request.put("qty", 1);
                if (sendData.size() > 0) {
                    request.put("redeemOptions", sendData);
                }
                // time auction check
                if (item.item_id.startsWith("TA-")) {
                    // The user counts as connected when any association's source equals
                    // "timeauction", ignoring case; a null assocs list counts as not connected.
                    boolean ok = false;
                    if (ScConstants.getLoggedInUser().assocs != null) {
                        for (final ScAssocsModel assoc : ScConstants.getLoggedInUser().assocs) {
                            if (assoc.source.equalsIgnoreCase("timeauction")) {
                                ok = true;
                                break;
                            }
                        }
                    }
                    if (ok) {
                        doRedeem(item.item_id, request);
                    } else {
                        showTextInputDialog(item, request); // TA not connected
                    }
                } else {
                    doRedeem(item.item_id, request);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_incentive_item);
        ButterKnife.bind(this);

        context = this;
        rootView = findViewById(R.id.activity_sc_incentive_item_root);
        progressDialog = ScPromptUtils.getProgressDialog(context);
        FragmentManager fm = getSupportFragmentManager();
        // A fragment found under this tag means the activity is being recreated, so supplier and
        // ID come from it. Otherwise they come from the data holder and are copied into a new
        // fragment that later recreations will find.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            supplier = (ScRewardsSupplierModel)ScDataHolder.getInstance().getData(DATA_SUPPLIER);
            supplierId = (String)ScDataHolder.getInstance().getData(DATA_SUPPLIER_ID);

            dataFragment.setSavedRewardsSupplier(supplier);
            dataFragment.setSavedString(supplierId);
        } else {
            supplier = dataFragment.getSavedRewardsSupplier();
            supplierId = dataFragment.getSavedString();
        }

        setSupportActionBar(incentiveToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // A supplier object wins over the separately passed ID: supplier.id 42 sets supplierId to
        // "42". Without a supplier the title is blank.
        if (supplier != null) {
            supplierId = Integer.toString(supplier.id);
            setTitle(supplier.title);
        } else {
            setTitle("");
        }

        setUpLayout();
    }

    /**
     * Reloads all data through the same path as pull-to-refresh whenever the base activity's
     * network-connected hook runs.
     */
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        refreshSessions();
    }

    private void setUpLayout() {

        setUpSwipeToRefresh();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Starts the first load; the progress layout stays up until the items request returns.
        setUpData();
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(context));
        // Pull-to-refresh reloads everything; only the items request callbacks stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshSessions());
    }

    private void refreshSessions() {
        setUpData();
    }

    /**
     * Needs all three inputs: source comes from the items response and both maps from the balance
     * response. Until all three are set, the second info row stays hidden.
     */
    private void setupPoints() {
        if (source == null || total_points == null || point_sources == null) {
            userInfoLinearLayout2.setVisibility(View.GONE);
            return;
        }

        total_points.keySet();

        // The value for this source must be a Double or the cast fails; a missing entry counts as
        // 0 points.
        Double points = (Double)total_points.get(source);
        if (points == null) {
            points = 0D;
        }

        // "0.#" keeps at most one decimal, so 12.34 shows as " 12.3 " and 5.0 as " 5 ", with
        // spaces on both sides.
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        String language = ScLocaleUtils.makeLanguageFromLocale(ScConstants.getUserLocale());
        // The name is looked up by the user's language code in the source's RewardSettings "name"
        // map. If the settings, the map or that language is missing, the name text is set to null.
        ScRewardSettingsModel sourceSettings = point_sources.get(source);
        Map nameMap = (sourceSettings != null && sourceSettings.RewardSettings != null) ? (Map) sourceSettings.RewardSettings.get("name") : null;
        String name = nameMap != null ? (String) nameMap.get(language) : null;
        sourceNameTextView.setText(name);
        String pointString = " " + decimalFormat.format(points) + " ";
        userPointsTextView.setText(pointString);
        userInfoLinearLayout2.setVisibility(View.VISIBLE);
    }

    /**
     * Balance and history are fetched only for a logged-in user, while items are always fetched.
     * Each call adds new subscriptions to compositeDisposable, so every refresh sends all requests
     * again.
     */
    private void setUpData() {
        if (ScConstants.isLoggedIn()) {
            ScRewardsAPI api = ScRetrofitClient.getClient().create(ScRewardsAPI.class);
            // The balance request is retried with exponential backoff up to
            // ScNetworkUtils.BACKOFF_MAX_TRIES times before scOnError runs.
            compositeDisposable.add(api.scImpactsBalance()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                            .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                            .build())
                    .subscribeWith(new ScDisposableSingleObserver<ScRewardsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScRewardsResponseModel response) {
                            userInfoLinearLayout.setVisibility(View.VISIBLE);
                            // Shown here but may be hidden again at once by setupPoints if the
                            // items response has not yet set source.
                            userInfoLinearLayout2.setVisibility(View.VISIBLE);
                            DecimalFormat decimalFormat = new DecimalFormat("0.#");
                            // Impact total uses the same "0.#" format as the points, e.g. 3.25
                            // becomes " 3.2 ".
                            String impactsString = " " + decimalFormat.format(response.total_impacts) + " ";
                            userHoursTextView.setText(impactsString);
                            total_points = response.total_points;
                            point_sources = response.point_sources;
                            setupPoints();
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            // Reached only after the retries run out; both info rows are hidden
                            // until a later refresh succeeds.
                            userInfoLinearLayout.setVisibility(View.GONE);
                            userInfoLinearLayout2.setVisibility(View.GONE);
                        }
                    }));

            // api call
            ScRewardsRequestModel redemptionHistoryRequest = new ScRewardsRequestModel();
            // History is filtered by the same supplierId as the item list.
            redemptionHistoryRequest.setSupplier_id(supplierId);

            ScUsersAPI usersApi = ScRetrofitClient.getClient().create(ScUsersAPI.class);
            compositeDisposable.add(usersApi.scUsersGetRedemptionHistory(redemptionHistoryRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                            .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                            .build())
                    .subscribeWith(new ScDisposableSingleObserver<ScRewardsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScRewardsResponseModel response) {
                            // Stored even when null, and historyOnClick hands it on unchanged; the
                            // icon shows only for a non-empty list.
                            redemptionHistories = response.redemptions_histories;
                            if (response.redemptions_histories != null && response.redemptions_histories.size() > 0)
                            {
                                historyImageView.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                historyImageView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            historyImageView.setVisibility(View.GONE);
                        }
                    }));
        }

        // items
        ScRewardsAPI api = ScRetrofitClient.getClient().create(ScRewardsAPI.class);
        // The items request has no retry. CUSTOM feedback sends server messages to scOnCustomError
        // below.
        compositeDisposable.add(api.scRewardsItems(supplierId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScRewardsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScRewardsResponseModel response) {

                        // Both success and error stop the spinner and remove the first-load
                        // progress layout.
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);

                        // On a null or empty list the no-result text shows and an existing adapter
                        // is emptied. No adapter is created, and source is not updated, so the
                        // points row keeps its earlier state.
                        if (!(response.data != null && response.data.size() > 0)) {
                            noResultTextView.setVisibility(View.VISIBLE);
                            if (recyclerViewAdapter != null) {
                                recyclerViewAdapter.updateItems(response.data != null ? response.data : new ArrayList<>());
                            }
                        } else {
                            // Only the first item's supplier map gives source, so every item shown
                            // is treated as sharing one source; the map must hold a "source"
                            // entry.
                            source = (String)response.data.get(0).supplier.get("source");
                            setupPoints();

                            noResultTextView.setVisibility(View.GONE);
                            // The adapter is created once with this activity; later loads only
                            // replace its items.
                            if (recyclerViewAdapter == null) {
                                recyclerViewAdapter = new ScIncentiveItemRecyclerViewAdapter(context, response.data, ScIncentiveItemActivity.this);
                                recyclerView.setAdapter(recyclerViewAdapter);
                            } else {
                                recyclerViewAdapter.updateItems(response.data);
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        swipeRefreshLayout.setRefreshing(false);
                        progressLinearLayout.setVisibility(View.GONE);
                        noResultTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void scOnCustomError(String message) {
                        // An empty message shows nothing. Otherwise an indefinite snackbar offers
                        // a retry that runs setUpData again, re-sending all requests.
                        if (!TextUtils.isEmpty(message)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message, getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setUpData();
                                }
                            }, false);
                        }
                    }
                }));
    }

    /**
     * Posts a redemption of one unit of the item, with sendData as the body. The progress dialog
     * may already be open when the call comes from showTextInputDialog, hence the check. A status
     * of 200 shows the server message in a success dialog, marks the result OK and reloads all
     * data; any other status shows the message in a plain OK dialog.
     */
    final void doRedeem(final String item, HashMap<String, Object> sendData) {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        ScRewardsAPI api = ScRetrofitClient.getClient().create(ScRewardsAPI.class);
        compositeDisposable.add(api.scRewardsRedeem(item, 1, sendData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel response) {
                        progressDialog.dismiss();
                        if (response.status == 200) {
                            // custom view
                            LinearLayout redeemSuccessLayout;
                            TextView redeemSuccessTextView;
                            redeemSuccessLayout = (LinearLayout) View.inflate(context, R.layout.dialog_incentive_success, null);
                            redeemSuccessTextView = redeemSuccessLayout.findViewById(R.id.incentive_success_text);
                            redeemSuccessTextView.setText(response.message);

                            // custom dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setPositiveButton(R.string.COMMON_OK, null)
                                    .setCancelable(false)
                                    .setView(redeemSuccessLayout);
                            AlertDialog customDialog = builder.create();
                            customDialog.show();

                            // The result stays RESULT_OK once any redemption succeeds, and the
                            // launching screen receives it when this activity finishes.
                            setResult(Activity.RESULT_OK);

                            // update data
                            setUpData();
                        } else {
                            ScPromptUtils.showSimpleOkDialog(context, null, response.message, null);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Only the progress dialog is closed here; no dialog opened on success is
                        // involved.
                        progressDialog.dismiss();
                    }
                }));
    }

    /**
     * The list goes through ScDataHolder, not the intent, and it is null if the history request
     * failed or has not returned.
     */
    public void historyOnClick(View view) {
        Intent i = new Intent(ScIncentiveItemActivity.this, ScRedemptionHistoryActivity.class);
        ScDataHolder.getInstance().setHolderRedemptionHistories(redemptionHistories);
        ScIncentiveItemActivity.this.startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the current values back so a recreated activity finds the same supplier,
        // including a supplierId derived from supplier.id.
        dataFragment.setSavedRewardsSupplier(supplier);
        dataFragment.setSavedString(supplierId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the screen; the event still goes to super afterward.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Logged-out users get a prompt instead of the sheet, so onConfirm always runs for a
        // logged-in user.
        if (ScConstants.isLoggedIn()) {
            // Saved in a field because onConfirm runs later, from the sheet, with no link to the
            // tapped view.
            item = (ScRewardsItemModel) view.getTag();
            confirmationBottomSheet = new ScRedeemConfirmationBottomSheetFragment();
            confirmationBottomSheet.show(getSupportFragmentManager(), confirmationBottomSheet.getTag());
        } else {
            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.LOG_IN_TO_REDEEM), null);
        }
    }

    /**
     * Asks for an account ID of at least one character. On confirm the ID is saved to the user's
     * profile, and the returned user replaces the logged-in user, so the next association check
     * can pass. Then the original request is redeemed. If saving fails, only the progress dialog
     * is hidden and the redemption is not tried.
     */
    private void showTextInputDialog(final ScRewardsItemModel item, final HashMap<String, Object> sendData) {
        final ScTextInputDialogFragment textInputDialogFragment = new ScTextInputDialogFragment();
        textInputDialogFragment.addData(getString(R.string.TIME_AUCTION_UNCONNECTED), getString(R.string.TIME_AUCTION_UNCONNECTED_DESC), getString(R.string.TA_USER_ID), null, null, null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // continue with input
                        final String taUserId = textInputDialogFragment.getText();
                        // The profile edit is keyed by the logged-in user's numeric ID in string
                        // form, e.g. 7 becomes "7".
                        final String userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
                        ScUsersEditRequestModel userRequest = new ScUsersEditRequestModel();
                        userRequest.setUserTimeAuctionId(userId, taUserId);

                        progressDialog.show();
                        ScUsersAPI api = ScRetrofitClient.getClient().create(ScUsersAPI.class);
                        compositeDisposable.add(api.scUsersEdit(userId, userRequest)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                                    @Override
                                    public void scOnSuccess(ScUsersLoginResponseModel response) {
                                        // save user data
                                        ScConstants.setLoggedInUser(response.user);
                                        // redeem
                                        doRedeem(item.item_id, sendData);
                                    }
                                    public void scOnError(Throwable e) {
                                        progressDialog.hide();
                                    }
                                }));
                    }
                }
        );
        textInputDialogFragment.setMinLength(1);
        textInputDialogFragment.show(getFragmentManager(), "");
    }
}
