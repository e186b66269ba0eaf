/*
 * Fills the fifteen view fields of a ScUserExpandableViewHolder with children of a source view,
 * found by resource id, and clears them again in unbind. The constructor does every lookup at
 * once, so the holder is usable as soon as it returns. Unbind may run only once, because a second
 * call finds the target already null and throws.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.R;

public class ScUserExpandableViewHolder_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the holder; null after unbind, which marks the bindings as
   * cleared.
   */
  private ScUserExpandableViewHolder target;

  public ScUserExpandableViewHolder_ViewBinding(ScUserExpandableViewHolder target, View source) {
    this.target = target;

    // Each lookup searches source for the id and casts the result to the given class. A missing id
    // or a mismatched type fails here with an exception quoting the field description, so the
    // layout must contain all these ids.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.user_root, "field 'rootLayout'", ViewGroup.class);
    // Bound as a plain View, so no type check is made for the indentation element.
    target.indentationView = Utils.findRequiredView(source, R.id.user_indentation, "field 'indentationView'");
    target.iconImageView = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'iconImageView'", RoundedImageView.class);
    target.extraLinearLayout = Utils.findRequiredViewAsType(source, R.id.user_extra, "field 'extraLinearLayout'", LinearLayout.class);
    target.tagsFlexboxLayout = Utils.findRequiredViewAsType(source, R.id.user_tags, "field 'tagsFlexboxLayout'", FlexboxLayout.class);
    target.toggleTextView = Utils.findRequiredViewAsType(source, R.id.user_toggle_text, "field 'toggleTextView'", TextView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'nameTextView'", TextView.class);
    target.iconsLinearLayout = Utils.findRequiredViewAsType(source, R.id.user_icons, "field 'iconsLinearLayout'", LinearLayout.class);
    target.logosLinearLayout = Utils.findRequiredViewAsType(source, R.id.user_logos, "field 'logosLinearLayout'", LinearLayout.class);
    target.chipsLinearLayout = Utils.findRequiredViewAsType(source, R.id.user_chips, "field 'chipsLinearLayout'", LinearLayout.class);
    target.helperTextView = Utils.findRequiredViewAsType(source, R.id.user_helper_text, "field 'helperTextView'", TextView.class);
    target.helperBorderedTextButton = Utils.findRequiredViewAsType(source, R.id.user_helper_bordered_text, "field 'helperBorderedTextButton'", Button.class);
    target.helperButton = Utils.findRequiredViewAsType(source, R.id.user_helper_button, "field 'helperButton'", Button.class);
    target.helperIconImageView = Utils.findRequiredViewAsType(source, R.id.user_helper_icon, "field 'helperIconImageView'", ImageView.class);
    target.helperOverflowIconImageView = Utils.findRequiredViewAsType(source, R.id.user_helper_overflow_icon, "field 'helperOverflowIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ScUserExpandableViewHolder target = this.target;
    // Rejects a second unbind instead of silently nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the guard above trips on any later call.
    this.target = null;

    // Nulling each view field drops the holder's references to the inflated layout.
    target.rootLayout = null;
    target.indentationView = null;
    target.iconImageView = null;
    target.extraLinearLayout = null;
    target.tagsFlexboxLayout = null;
    target.toggleTextView = null;
    target.nameTextView = null;
    target.iconsLinearLayout = null;
    target.logosLinearLayout = null;
    target.chipsLinearLayout = null;
    target.helperTextView = null;
    target.helperBorderedTextButton = null;
    target.helperButton = null;
    target.helperIconImageView = null;
    target.helperOverflowIconImageView = null;
  }
}
