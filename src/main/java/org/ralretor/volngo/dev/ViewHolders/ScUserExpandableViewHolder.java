/*
 * Holds a user row that can expand. In the constructor, ButterKnife binds both the always visible
 * part (root, indentation, icon, name, helper text, icon strip, toggle label) and the extra
 * section (logos, chips, helper controls, tags). Expansion state is kept by the library's
 * ExpandableViewHolder. doExpansionToggle exposes toggleExpansion, and getExtraTextView inflates
 * detached text views for callers to add to the layout.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.ExpandableViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * Expandable view holder for a user item with an extra section shown on expansion.
 */
public class ScUserExpandableViewHolder extends ExpandableViewHolder {

    // Expandable
    @BindView(R.id.user_root)
    public ViewGroup rootLayout;
    @BindView(R.id.user_indentation)
    public View indentationView;
    @BindView(R.id.user_icon)
    public RoundedImageView iconImageView;
    @BindView(R.id.user_name)
    public TextView nameTextView;
    @BindView(R.id.user_helper_text)
    public TextView helperTextView;
    @BindView(R.id.user_icons)
    public LinearLayout iconsLinearLayout;
    @BindView(R.id.user_toggle_text)
    public TextView toggleTextView;

    // Expansion
    @BindView(R.id.user_extra)
    public LinearLayout extraLinearLayout;
    @BindView(R.id.user_logos)
    public LinearLayout logosLinearLayout;
    @BindView(R.id.user_chips)
    public LinearLayout chipsLinearLayout;
    @BindView(R.id.user_helper_icon)
    public ImageView helperIconImageView;
    @BindView(R.id.user_helper_button)
    public Button helperButton;
    @BindView(R.id.user_helper_bordered_text)
    public Button helperBorderedTextButton;
    @BindView(R.id.user_helper_overflow_icon)
    public ImageView helperOverflowIconImageView;
    @BindView(R.id.user_tags)
    public FlexboxLayout tagsFlexboxLayout;

    public ScUserExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // Header and extra views are bound in one step, so every field is set before any expansion
        // can be toggled.
        ButterKnife.bind(this, view);
    }

    public void doExpansionToggle() {
        // This delegates to the library method, so the expand and collapse behaviour comes from
        // ExpandableViewHolder together with its adapter.
        this.toggleExpansion();
    }

    public TextView getExtraTextView(Context context) {
        // With a null parent the inflated root comes back unattached and with no layout params
        // from a parent. Each call builds a new view, and the cast fails if the layout's root is
        // not a TextView.
        return (TextView) View.inflate(context, R.layout.widget_user_extra_item, null);
    }
}
