/*
 * Assigns the eight view fields that ScIncentiveSupplierActivity declares with @BindView, looking
 * each one up by id in a root view, and clears them again in unbind. The one-argument constructor
 * uses the activity window's decor view as that root. Each lookup fails with an exception if the
 * id is missing or the view has another type. The activity calls ButterKnife.bind(this) in
 * onCreate before it uses any of these fields.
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

public class ScIncentiveSupplierActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks bindings that are already cleared.
   */
  private ScIncentiveSupplierActivity target;

  public ScIncentiveSupplierActivity_ViewBinding(ScIncentiveSupplierActivity target) {
    // Binds against the whole window, so every id must be somewhere in the activity's content
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public ScIncentiveSupplierActivity_ViewBinding(ScIncentiveSupplierActivity target, View source) {
    this.target = target;

    // Every field is required; a missing view makes construction throw.
    target.incentiveToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_toolbar, "field 'incentiveToolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_tv_no_result, "field 'noResultTextView'", TextView.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.userInfoLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_ll_user_info, "field 'userInfoLinearLayout'", LinearLayout.class);
    target.userHoursTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_tv_user_hours, "field 'userHoursTextView'", TextView.class);
    target.historyImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_iv_history, "field 'historyImageView'", ImageView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_incentive_supplier_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScIncentiveSupplierActivity target = this.target;
    // A second unbind call throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field so the activity no longer holds references to these views after unbinding.
    target.incentiveToolbar = null;
    target.swipeRefreshLayout = null;
    target.noResultTextView = null;
    target.progressLinearLayout = null;
    target.userInfoLinearLayout = null;
    target.userHoursTextView = null;
    target.historyImageView = null;
    target.recyclerView = null;
  }
}
