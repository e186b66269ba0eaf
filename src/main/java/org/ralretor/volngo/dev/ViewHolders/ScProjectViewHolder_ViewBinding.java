/*
 * Fills ScProjectViewHolder's three view fields from a row layout and clears them again. Each
 * lookup checks both that the id exists and that the view has the field's type. unbind resets the
 * fields and refuses a second call.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScProjectViewHolder_ViewBinding implements Unbinder {
  private ScProjectViewHolder target;

  public ScProjectViewHolder_ViewBinding(ScProjectViewHolder target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.widget_project_title, "field 'titleTextView'", TextView.class);
    target.subheadTextView = Utils.findRequiredViewAsType(source, R.id.widget_project_subhead, "field 'subheadTextView'", TextView.class);
    target.actionImageView = Utils.findRequiredViewAsType(source, R.id.widget_project_action, "field 'actionImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScProjectViewHolder target = this.target;
    // A null target means unbind already ran on this object, so a repeated call throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.subheadTextView = null;
    target.actionImageView = null;
  }
}
