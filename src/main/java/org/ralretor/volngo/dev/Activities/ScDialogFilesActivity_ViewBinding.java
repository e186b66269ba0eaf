/*
 * Looks up the five views of ScDialogFilesActivity by id in a source view and writes them into the
 * activity's fields, then clears those fields again on unbind. Utils.findRequiredView and
 * findRequiredViewAsType throw if an id is absent from the source or, for the typed variant, the
 * view is not of the given class; the quoted field name appears in the error.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScDialogFilesActivity_ViewBinding implements Unbinder {
  private ScDialogFilesActivity target;

  /**
   * Uses the window's decor view as the source, so this constructor only finds the views once
   * setContentView has attached the layout.
   */
  public ScDialogFilesActivity_ViewBinding(ScDialogFilesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScDialogFilesActivity_ViewBinding(ScDialogFilesActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_dialog_files_root, "field 'rootView'");
    target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_files_toolbar, "field 'toolbar'", Toolbar.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_files_s_filters, "field 'spinner'", Spinner.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_files_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScDialogFilesActivity target = this.target;
    // Binding is undone at most once: target is nulled right after this check, so a second call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.rootView = null;
    target.progressLinearLayout = null;
    target.toolbar = null;
    target.spinner = null;
    target.recyclerView = null;
  }
}
