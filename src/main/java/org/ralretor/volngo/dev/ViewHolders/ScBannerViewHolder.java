package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * Row holder for a banner card with an icon, a text, a row of left and right buttons, and divider
 * and break views. The constructor has ButterKnife assign every annotated field from the row view
 * after the FlexibleViewHolder setup. The views are only exposed here; how they are filled or
 * shown is decided wherever this holder is bound.
 */
public class ScBannerViewHolder extends FlexibleViewHolder {
    @BindView(R.id.banner_image)
    public CardView iconCardView;

    @BindView(R.id.banner_icon)
    public ImageView iconImageView;

    @BindView(R.id.banner_text)
    public TextView textView;

    @BindView(R.id.banner_buttons)
    public LinearLayout buttonsLinearLayout;

    @BindView(R.id.banner_button_left)
    public Button leftButton;

    @BindView(R.id.banner_button_right)
    public Button rightButton;

    @BindView(R.id.banner_divider)
    public View dividerView;

    @BindView(R.id.banner_break)
    public View breakView;


    public ScBannerViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        ButterKnife.bind(this, view);
    }
}
