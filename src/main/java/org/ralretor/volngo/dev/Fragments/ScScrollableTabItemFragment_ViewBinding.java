/*
 * Binds the eight annotated view fields of ScScrollableTabItemFragment to views found by id under
 * the given root, and clears them on unbind. ButterKnife.bind in the fragment returns an instance
 * of this class as its Unbinder.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScScrollableTabItemFragment_ViewBinding implements Unbinder {
  private ScScrollableTabItemFragment target;

  /**
   * Each lookup fails with an exception naming the field when the view is missing or has another
   * type, so a layout lacking any of the eight ids fails at bind time.
   */
  public ScScrollableTabItemFragment_ViewBinding(ScScrollableTabItemFragment target, View source) {
    this.target = target;

    target.schedulesTableRow = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tr_schedules, "field 'schedulesTableRow'", TableRow.class);
    target.addressTableRow = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tr_address, "field 'addressTableRow'", TableRow.class);
    target.specialsTableRow = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tr_specials, "field 'specialsTableRow'", TableRow.class);
    target.remarksTableRow = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tr_remarks, "field 'remarksTableRow'", TableRow.class);
    target.schedulesTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tv_schedules, "field 'schedulesTextView'", TextView.class);
    target.addressTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tv_address, "field 'addressTextView'", TextView.class);
    target.specialsTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tv_specials, "field 'specialsTextView'", TextView.class);
    target.remarksTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_scrollable_tab_item_tv_remarks, "field 'remarksTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScScrollableTabItemFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so any later unbind hits the check above.
    this.target = null;

    // Nulling the fields drops the fragment's references to a destroyed view hierarchy.
    target.schedulesTableRow = null;
    target.addressTableRow = null;
    target.specialsTableRow = null;
    target.remarksTableRow = null;
    target.schedulesTextView = null;
    target.addressTextView = null;
    target.specialsTextView = null;
    target.remarksTextView = null;
  }
}
