/*
 * Fills the activity's view fields by finding each resource ID under a root view and casting the
 * view to the field's type. unbind later clears the same fields. The constructor must run before
 * the activity reads any bound field, and unbind may run only once per instance.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScIncentiveItemActivity_ViewBinding implements Unbinder {

    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    private ScIncentiveItemActivity target;

    public ScIncentiveItemActivity_ViewBinding(ScIncentiveItemActivity target) {
        // Uses the window's decor view as root, so every ID is searched across the whole window.
        this(target, target.getWindow().getDecorView());
    }

    public ScIncentiveItemActivity_ViewBinding(ScIncentiveItemActivity target, View source) {
        this.target = target;

        // Each lookup needs a view of the named class under this ID; the quoted field text appears
        // in the error raised when it is missing or of another type.
        target.incentiveToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_toolbar, "field 'incentiveToolbar'", Toolbar.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_tv_no_result, "field 'noResultTextView'", TextView.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.userInfoLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_ll_user_info, "field 'userInfoLinearLayout'", LinearLayout.class);
        target.userInfoLinearLayout2 = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_ll_user_info2, "field 'userInfoLinearLayout2'", LinearLayout.class);
        target.sourceNameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_tv_source_name, "field 'sourceNameTextView'", TextView.class);
        target.userHoursTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_tv_user_hours, "field 'userHoursTextView'", TextView.class);
        target.userPointsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_tv_user_point, "field 'userPointsTextView'", TextView.class);
        target.historyImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_iv_history, "field 'historyImageView'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_item_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScIncentiveItemActivity target = this.target;
        // A second unbind throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before its fields, so this instance cannot clear the same activity
        // again.
        this.target = null;

        // Nulls each view field so the activity keeps no view references after unbinding.
        target.incentiveToolbar = null;
        target.swipeRefreshLayout = null;
        target.noResultTextView = null;
        target.progressLinearLayout = null;
        target.userInfoLinearLayout = null;
        target.userInfoLinearLayout2 = null;
        target.sourceNameTextView = null;
        target.userHoursTextView = null;
        target.userPointsTextView = null;
        target.historyImageView = null;
        target.recyclerView = null;
    }
}
