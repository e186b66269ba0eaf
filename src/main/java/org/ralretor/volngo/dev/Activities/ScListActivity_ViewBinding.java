/*
 * Connects ScListActivity's toolbar and recycler view fields to views in its layout, and clears
 * them again on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScListActivity_ViewBinding implements Unbinder {
  private ScListActivity target;

  public ScListActivity_ViewBinding(ScListActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  public ScListActivity_ViewBinding(ScListActivity target, View source) {
    this.target = target;

    // Throws if either view is missing from the layout or has another type.
    target.listToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_list_toolbar, "field 'listToolbar'", Toolbar.class);
    target.listRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_list_rv, "field 'listRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScListActivity target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listToolbar = null;
    target.listRecyclerView = null;
  }
}
