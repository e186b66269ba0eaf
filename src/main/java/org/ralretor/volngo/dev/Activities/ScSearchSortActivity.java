package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.R;

/**
 * The UI Controller to sort search results
 */

public class ScSearchSortActivity extends ScBaseActivity {

    Context context;

    // region UI Bindings
    @BindView(R.id.activity_sc_search_sort_toolbar)
    Toolbar searchSortToolbar;
    @BindView(R.id.activity_sc_search_sort_iv_job_start)
    ImageView jobStartSortOrderImageView;
    @BindView(R.id.activity_sc_search_sort_iv_app_end)
    ImageView appEndSortOrderImageView;
    @BindView(R.id.activity_sc_search_sort_iv_job_start_check)
    ImageView jobStartCheckImageView;
    @BindView(R.id.activity_sc_search_sort_iv_app_end_check)
    ImageView appEndCheckImageView;
    @BindView(R.id.activity_sc_search_sort_tv_job_start_sub)
    TextView jobStartSubTextView;
    @BindView(R.id.activity_sc_search_sort_tv_app_end_sub)
    TextView appEndSubTextView;
    // endregion

    // region Saved instances
    String oldOrdering;
    /**
     * The old pair records the values at first launch. closeActivity compares the current pair
     * with it to decide whether anything changed.
     */
    String oldOrderingDir;
    String ordering;
    String orderingDir;
    // endregion

    //Default ordering is descending
    // Region statics for sort savings
    boolean isJobStartDescending = true;
    /**
     * Both directions default to descending. setUpData overwrites only the flag for the option
     * that came in.
     */
    boolean isAppEndDescending = true;
    /**
     * ORDERING and ORDERING_DIR serve as the saved-state keys, the incoming extras and the result
     * extras, so the caller must use these exact names.
     */
    private final String OLD_ORDERING = "OLD_ORDERING";
    private final String OLD_ORDERING_DIR = "OLD_ORDERING_DIR";
    private final String ORDERING = "ORDERING";
    private final String ORDERING_DIR = "ORDERING_DIR";
    private final String IS_JOB_START_DESCENDING = "IS_JOB_START_DESCENDING";
    private final String IS_APP_END_DESCENDING = "IS_APP_END_DESCENDING";
    // endregion

    // region Life cycle functions

    /**
     * Automatically called when the activity is created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_search_sort);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_search_sort_root);

        //Check if there are any saved instances and intents
        if (savedInstanceState != null) {
            // After recreation, saved state wins over the intent. The old pair therefore stays at
            // the first-launch values.
            oldOrdering = savedInstanceState.getString(OLD_ORDERING);
            oldOrderingDir = savedInstanceState.getString(OLD_ORDERING_DIR);
            ordering = savedInstanceState.getString(ORDERING);
            orderingDir = savedInstanceState.getString(ORDERING_DIR);
            isJobStartDescending = savedInstanceState.getBoolean(IS_JOB_START_DESCENDING, true);
            isAppEndDescending = savedInstanceState.getBoolean(IS_APP_END_DESCENDING, true);
        } else {
            // Both pairs start from the same extras. The old copies are only the baseline for
            // comparison.
            oldOrdering = this.getIntent().getStringExtra(ORDERING);
            oldOrderingDir = this.getIntent().getStringExtra(ORDERING_DIR);
            ordering = this.getIntent().getStringExtra(ORDERING);
            orderingDir = this.getIntent().getStringExtra(ORDERING_DIR);
        }

        //Set UP Toolbar
        setSupportActionBar(searchSortToolbar);
        setTitle(getResources().getString(R.string.SORT_VIEW_TITLE));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //Render data
        setUpData();

    }
    // endregion

    /**
     * Function to set up UI with data and handle any clicks
     */
    private void setUpData() {
        // When either value is null, no check is shown. Any ordering other than
        // ORDER_EXPIRING_DATE (case-insensitive) is shown as job start, and any direction other
        // than DESC counts as ascending.
        if (ordering != null && orderingDir != null) {
            if (ordering.equalsIgnoreCase("ORDER_EXPIRING_DATE")) {
                //Sorted by application end date
                appEndCheckImageView.setVisibility(View.VISIBLE);
                isAppEndDescending = orderingDir.equalsIgnoreCase("DESC");
            } else {
                //Sorted by job start date
                jobStartCheckImageView.setVisibility(View.VISIBLE);
                isJobStartDescending = orderingDir.equalsIgnoreCase("DESC");
            }
        }
        //Toggle ordering parameters
        toggleJobStartOrder();
        toggleAppEndOrder();

    }

    // region Listener Clicks

    /**
     * Function to act when the job start date sort order is tapped
     */
    public void jobStartSortOrderOnClick(View v) {
        // Flipping a direction does not select that option. Only pickSortingOnClick changes which
        // check is visible.
        isJobStartDescending = !isJobStartDescending;
        toggleJobStartOrder();
    }

    /**
     * Function to act when the application end date sort order is tapped
     */
    public void applicationEndSortOrderOnClick(View v) {
        isAppEndDescending = !isAppEndDescending;
        toggleAppEndOrder();
    }

    /**
     * Function to toggle which order by type is being selected
     */
    public void pickSortingOnClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sc_search_sort_ll_job_start:
                //When not selected, select it and deselect the other one
                if (jobStartCheckImageView.getVisibility() == View.INVISIBLE) {
                    appEndCheckImageView.setVisibility(View.INVISIBLE);
                    jobStartCheckImageView.setVisibility(View.VISIBLE);
                } else {
                    jobStartCheckImageView.setVisibility(View.INVISIBLE);
                    //Set it to null
                    ordering = null;
                }
                break;
            case R.id.activity_sc_search_sort_ll_app_end:
                //When not selected, select it and deselect the other one
                if (appEndCheckImageView.getVisibility() == View.INVISIBLE) {
                    jobStartCheckImageView.setVisibility(View.INVISIBLE);
                    appEndCheckImageView.setVisibility(View.VISIBLE);
                } else {
                    appEndCheckImageView.setVisibility(View.INVISIBLE);
                    //Set it to null
                    ordering = null;
                }
                break;
            default:
                break;
        }
    }
    // endregion


    // region Toggle Sort Order

    /**
     * Function to toggle the job start sort order
     */
    private void toggleJobStartOrder() {
        if (isJobStartDescending) {
            jobStartSortOrderImageView.setImageResource(R.drawable.ic_sorting_down);
            jobStartSubTextView.setText(getString(R.string.COMMON_DESCENDING));
        } else {
            jobStartSortOrderImageView.setImageResource(R.drawable.ic_sorting_up);
            jobStartSubTextView.setText(getString(R.string.COMMON_ASCENDING));
        }
    }

    /**
     * Function to toggle the application end sort order
     */
    private void toggleAppEndOrder() {
        if (isAppEndDescending) {
            appEndSortOrderImageView.setImageResource(R.drawable.ic_sorting_down);
            appEndSubTextView.setText(getString(R.string.COMMON_DESCENDING));
        } else {
            appEndSortOrderImageView.setImageResource(R.drawable.ic_sorting_up);
            appEndSubTextView.setText(getString(R.string.COMMON_ASCENDING));
        }
    }
    // endregion

    // region Life-cycle activity overrides

    /**
     * Function when a toolbar item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Unlike the role screen, leaving through the toolbar commits the current choice.
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Function to close the activity
     */
    public void closeActivity() {
        // The visible check decides the result. If neither is visible, ordering keeps its current
        // value. Example: opened with ORDER_JOB_DATE/DESC, then the check is deselected, giving
        // null/DESC. That differs from the old pair, so RESULT_OK is sent with a null ORDERING.
        if (jobStartCheckImageView.getVisibility() == View.VISIBLE) {
            ordering = "ORDER_JOB_DATE";
            orderingDir = isJobStartDescending ? "DESC" : "ASC";
        } else if (appEndCheckImageView.getVisibility() == View.VISIBLE) {
            ordering = "ORDER_EXPIRING_DATE";
            orderingDir = isAppEndDescending ? "DESC" : "ASC";
        }
        // Two nulls count as equal. Example: entering with ORDER_EXPIRING_DATE/DESC and flipping
        // that arrow twice ends at DESC again, so RESULT_CANCELED is sent with no data.
        if (StringUtils.nullSafeCharSequenceEquals(ordering, oldOrdering)
                && StringUtils.nullSafeCharSequenceEquals(orderingDir, oldOrderingDir)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(ORDERING, ordering);
            bundle.putString(ORDERING_DIR, orderingDir);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * Automatically called when the instance is saved
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The four strings and both direction flags survive recreation. Check visibility is
        // rebuilt from ordering and orderingDir in setUpData.
        super.onSaveInstanceState(outState);
        if (jobStartCheckImageView.getVisibility() == View.VISIBLE) {
            ordering = "ORDER_JOB_DATE";
            orderingDir = isJobStartDescending ? "DESC" : "ASC";
        } else if (appEndCheckImageView.getVisibility() == View.VISIBLE) {
            ordering = "ORDER_EXPIRING_DATE";
            orderingDir = isAppEndDescending ? "DESC" : "ASC";
        }
        outState.putBoolean(IS_JOB_START_DESCENDING, isJobStartDescending);
        outState.putBoolean(IS_APP_END_DESCENDING, isAppEndDescending);
        outState.putString(OLD_ORDERING, oldOrdering);
        outState.putString(OLD_ORDERING_DIR, oldOrderingDir);
        outState.putString(ORDERING, ordering);
        outState.putString(ORDERING_DIR, orderingDir);
    }
    // endregion
}
