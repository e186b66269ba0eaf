/*
 * Connects the activity's toolbar, chip search field, list and progress bar fields to the views
 * with matching ids under a root view, and sets them back to null on unbind. The one-argument
 * constructor uses the window's decor view as the root. If a view is missing or has the wrong
 * type, binding fails with an error that names the field.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.hootsuite.nachos.NachoTextView;

import org.ralretor.volngo.dev.R;

public class ScDialogAddParticipantActivity_ViewBinding implements Unbinder {
  private ScDialogAddParticipantActivity target;

  public ScDialogAddParticipantActivity_ViewBinding(ScDialogAddParticipantActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScDialogAddParticipantActivity_ViewBinding(ScDialogAddParticipantActivity target,
      View source) {
    this.target = target;

    target.addParticipantToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_participant_toolbar, "field 'addParticipantToolbar'", Toolbar.class);
    target.searchTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_participant_ntv_search, "field 'searchTextView'", NachoTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_participant_rv, "field 'recyclerView'", RecyclerView.class);
    target.searchProgressBar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_participant_pb_search, "field 'searchProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ScDialogAddParticipantActivity target = this.target;
    // Clearing target on the first call makes any second unbind throw instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addParticipantToolbar = null;
    target.searchTextView = null;
    target.recyclerView = null;
    target.searchProgressBar = null;
  }
}
