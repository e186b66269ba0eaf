/*
 * Copies four views from a layout into ScSearchRoleActivity's toolbar, grid and two header text
 * fields, and clears them later. Construction does every lookup at once, so the activity's content
 * view must already be set; the one-argument form searches the window's decor view. unbind
 * detaches the activity and nulls each field, once per binding object.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Views.ExpandableHeightGridView;

public class ScSearchRoleActivity_ViewBinding implements Unbinder {
  private ScSearchRoleActivity target;

  public ScSearchRoleActivity_ViewBinding(ScSearchRoleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScSearchRoleActivity_ViewBinding(ScSearchRoleActivity target, View source) {
    this.target = target;

    // Each lookup throws instead of returning null when the id is absent under source, naming the
    // quoted field in the message.
    target.searchRoleToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_role_toolbar, "field 'searchRoleToolbar'", Toolbar.class);
    target.gridView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_role_gv, "field 'gridView'", ExpandableHeightGridView.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.search_aid_header, "field 'headerTextView'", TextView.class);
    target.subHeaderTextView = Utils.findRequiredViewAsType(source, R.id.search_aid_sub_header, "field 'subHeaderTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScSearchRoleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchRoleToolbar = null;
    target.gridView = null;
    target.headerTextView = null;
    target.subHeaderTextView = null;
  }
}
