/*
 * Fills the five view fields of ScBookmarksActivity by looking up their layout ids under a root
 * view, and sets them back to null on unbind. The one-argument constructor uses the activity
 * window's decor view as that root.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScBookmarksActivity_ViewBinding implements Unbinder {
  private ScBookmarksActivity target;

  public ScBookmarksActivity_ViewBinding(ScBookmarksActivity target) {
    // The decor view is the window's top view, so the lookup covers every view in the activity's
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ScBookmarksActivity_ViewBinding(ScBookmarksActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is absent or the
    // view has another type.
    target.bookmarksToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_bookmarks_toolbar, "field 'bookmarksToolbar'", Toolbar.class);
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_bookmarks_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.jobsRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_bookmarks_rv_jobs, "field 'jobsRecyclerView'", RecyclerView.class);
    target.placeholderLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_bookmarks_ll_placeholder, "field 'placeholderLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ScBookmarksActivity target = this.target;
    // Because target is cleared just below, a second unbind call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bookmarksToolbar = null;
    target.progressLinearLayout = null;
    target.swipeRefreshLayout = null;
    target.jobsRecyclerView = null;
    target.placeholderLinearLayout = null;
  }
}
