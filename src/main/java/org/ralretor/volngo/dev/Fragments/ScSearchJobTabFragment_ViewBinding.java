/*
 * Connects ScSearchJobTabFragment's four view fields to the inflated layout and later releases
 * them. The constructor looks up each id in the source view and assigns it straight to the
 * target's package-visible fields, failing when a required view is missing or of the wrong type.
 * unbind nulls those fields and drops the target.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSearchJobTabFragment_ViewBinding implements Unbinder {
  private ScSearchJobTabFragment target;

  @UiThread
  public ScSearchJobTabFragment_ViewBinding(ScSearchJobTabFragment target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_search_job_root, "field 'rootView'");
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_search_job_rv_jobs, "field 'recyclerView'", RecyclerView.class);
    target.noResultTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_search_job_tv_no_result, "field 'noResultTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScSearchJobTabFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.progressLinearLayout = null;
    target.recyclerView = null;
    target.noResultTextView = null;
  }
}
