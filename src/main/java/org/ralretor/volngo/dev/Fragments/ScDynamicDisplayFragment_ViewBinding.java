/*
 * Binds the fragment's main LinearLayout from the inflated view into its field at construction,
 * and unbind clears that field. findRequiredViewAsType throws when the id is absent or has another
 * type.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScDynamicDisplayFragment_ViewBinding implements Unbinder {
  private ScDynamicDisplayFragment target;

  public ScDynamicDisplayFragment_ViewBinding(ScDynamicDisplayFragment target, View source) {
    this.target = target;

    target.mainLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_dynamic_display_ll_main, "field 'mainLinearLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ScDynamicDisplayFragment target = this.target;
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLinearLayout = null;
  }
}
