/*
 * Sets and clears the four ImageView and TextView fields of a ScMessagingFileViewHolder. unbind
 * succeeds once per instance and throws on any later call.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScMessagingFileViewHolder_ViewBinding implements Unbinder {
  private ScMessagingFileViewHolder target;

  public ScMessagingFileViewHolder_ViewBinding(ScMessagingFileViewHolder target, View source) {
    this.target = target;

    // A required lookup throws when the id is missing from source or has another view type, so the
    // layout must contain all four ids.
    target.thumbnailImageView = Utils.findRequiredViewAsType(source, R.id.messaging_file_thumbnail, "field 'thumbnailImageView'", ImageView.class);
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.messaging_file_icon, "field 'iconImageView'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.messaging_file_title, "field 'titleTextView'", TextView.class);
    target.subheadTextView = Utils.findRequiredViewAsType(source, R.id.messaging_file_subhead, "field 'subheadTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ScMessagingFileViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields is what makes a repeated call fail at the check above.
    this.target = null;

    target.thumbnailImageView = null;
    target.iconImageView = null;
    target.titleTextView = null;
    target.subheadTextView = null;
  }
}
