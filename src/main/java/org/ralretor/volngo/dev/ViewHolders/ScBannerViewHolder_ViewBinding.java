package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

/**
 * ButterKnife binding for ScBannerViewHolder. The constructor assigns all eight annotated fields
 * from the source view, and unbind nulls each one so the holder no longer references its views.
 */
public class ScBannerViewHolder_ViewBinding implements Unbinder {
    private ScBannerViewHolder target;

    public ScBannerViewHolder_ViewBinding(ScBannerViewHolder target, View source) {
        this.target = target;

        // The field named iconCardView is bound to the banner_image id, so the names of the id and
        // the field do not match.
        target.iconCardView = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'iconCardView'", CardView.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.banner_icon, "field 'iconImageView'", ImageView.class);
        target.textView = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'textView'", TextView.class);
        target.buttonsLinearLayout = Utils.findRequiredViewAsType(source, R.id.banner_buttons, "field 'buttonsLinearLayout'", LinearLayout.class);
        target.leftButton = Utils.findRequiredViewAsType(source, R.id.banner_button_left, "field 'leftButton'", Button.class);
        target.rightButton = Utils.findRequiredViewAsType(source, R.id.banner_button_right, "field 'rightButton'", Button.class);
        // The divider and break are plain Views, so findRequiredView is used with no type check.
        // It still fails if either id is missing from the layout.
        target.dividerView = Utils.findRequiredView(source, R.id.banner_divider, "field 'dividerView'");
        target.breakView = Utils.findRequiredView(source, R.id.banner_break, "field 'breakView'");
    }

    @Override
    public void unbind() {
        ScBannerViewHolder target = this.target;
        // Only one unbind is allowed per binding, and a repeated call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a later call fails at the
        // check above even though the fields are already null.
        this.target = null;

        target.iconCardView = null;
        target.iconImageView = null;
        target.textView = null;
        target.buttonsLinearLayout = null;
        target.leftButton = null;
        target.rightButton = null;
        target.dividerView = null;
        target.breakView = null;
    }
}
