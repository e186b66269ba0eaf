/*
 * Binds ScMultiSelectListActivity's toolbar, header and subheader text views and list view by id
 * under a given root, by default the window's decor view, and nulls them again on unbind. Each
 * lookup throws IllegalStateException naming the quoted field when the id is missing or the view
 * is of another type. A second unbind throws because target was already cleared.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScMultiSelectListActivity_ViewBinding implements Unbinder {
  private ScMultiSelectListActivity target;

  public ScMultiSelectListActivity_ViewBinding(ScMultiSelectListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScMultiSelectListActivity_ViewBinding(ScMultiSelectListActivity target, View source) {
    this.target = target;

    target.multiSelectListToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_multi_select_list_toolbar, "field 'multiSelectListToolbar'", Toolbar.class);
    target.headerTextView = Utils.findRequiredViewAsType(source, R.id.search_aid_header, "field 'headerTextView'", TextView.class);
    target.subHeaderTextView = Utils.findRequiredViewAsType(source, R.id.search_aid_sub_header, "field 'subHeaderTextView'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.activity_sc_multi_select_list_lv, "field 'listView'", ListView.class);
  }

  @Override
  public void unbind() {
    ScMultiSelectListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.multiSelectListToolbar = null;
    target.headerTextView = null;
    target.subHeaderTextView = null;
    target.listView = null;
  }
}
