/*
 * Fills ScSearchSortActivity's toolbar, four sort image views and two subtitle text views from a
 * layout, and empties them on unbind. Both constructors resolve every view at once, so the
 * activity's layout must already be in place; the one-argument form uses the window's decor view
 * as root. The check image views bound here are the ones whose visibility the activity reads to
 * pick the chosen sort.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSearchSortActivity_ViewBinding implements Unbinder {
  private ScSearchSortActivity target;

  public ScSearchSortActivity_ViewBinding(ScSearchSortActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScSearchSortActivity_ViewBinding(ScSearchSortActivity target, View source) {
    this.target = target;

    target.searchSortToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_toolbar, "field 'searchSortToolbar'", Toolbar.class);
    target.jobStartSortOrderImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_iv_job_start, "field 'jobStartSortOrderImageView'", ImageView.class);
    target.appEndSortOrderImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_iv_app_end, "field 'appEndSortOrderImageView'", ImageView.class);
    // Each assignment is an independent lookup by id, so their order does not matter, and any
    // missing id stops construction with an exception.
    target.jobStartCheckImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_iv_job_start_check, "field 'jobStartCheckImageView'", ImageView.class);
    target.appEndCheckImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_iv_app_end_check, "field 'appEndCheckImageView'", ImageView.class);
    target.jobStartSubTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_tv_job_start_sub, "field 'jobStartSubTextView'", TextView.class);
    target.appEndSubTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_sort_tv_app_end_sub, "field 'appEndSubTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScSearchSortActivity target = this.target;
    // Clearing target first makes a second unbind throw. closeActivity and the click handlers read
    // these fields, so they rely on the binding still being in place.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchSortToolbar = null;
    target.jobStartSortOrderImageView = null;
    target.appEndSortOrderImageView = null;
    target.jobStartCheckImageView = null;
    target.appEndCheckImageView = null;
    target.jobStartSubTextView = null;
    target.appEndSubTextView = null;
  }
}
