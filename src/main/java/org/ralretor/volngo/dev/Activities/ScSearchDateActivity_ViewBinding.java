/*
 * Wires ScSearchDateActivity's toolbar, choices spinner, start and end text views and day picker
 * to their layout views by id, and nulls the same five fields on unbind. Once unbound, the binding
 * cannot be unbound again.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.External.Calendar.DayPickerView;
import org.ralretor.volngo.dev.R;

public class ScSearchDateActivity_ViewBinding implements Unbinder {
  private ScSearchDateActivity target;

  @UiThread
  public ScSearchDateActivity_ViewBinding(ScSearchDateActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ScSearchDateActivity_ViewBinding(ScSearchDateActivity target, View source) {
    this.target = target;

    // A lookup fails with an error naming the quoted field when the id is missing from the root or
    // the view is not of the declared type.
    target.searchDateToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_date_toolbar, "field 'searchDateToolbar'", Toolbar.class);
    target.choicesSpinner = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_date_s_choices, "field 'choicesSpinner'", Spinner.class);
    target.startTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_date_tv_start, "field 'startTextView'", TextView.class);
    target.endTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_date_tv_end, "field 'endTextView'", TextView.class);
    target.dayPickerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_date_picker_view, "field 'dayPickerView'", DayPickerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScSearchDateActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeated unbind call hits the check above.
    this.target = null;

    target.searchDateToolbar = null;
    target.choicesSpinner = null;
    target.startTextView = null;
    target.endTextView = null;
    target.dayPickerView = null;
  }
}
