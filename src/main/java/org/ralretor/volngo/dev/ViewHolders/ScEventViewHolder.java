package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

/**
 * Row holder for an event card with its name, organization, banner, date, quota and address, a
 * choices spinner, going, not going and interested buttons, and bookmark and share icons. Unlike
 * the ButterKnife holders, it fills every field with findViewById in the constructor and sets no
 * listeners. Content and click handling come from whoever binds the holder.
 */
public class ScEventViewHolder extends FlexibleViewHolder {
    public View breakView;
    public TextView nameTextView;
    public TextView organizationNameTextView;
    public ImageView bannerImageView;
    public TextView dateTextView;
    public TextView quotaTextView;
    public TextView addressTextView;
    public Spinner choicesSpinner;
    public Button goingButton;
    public Button notGoingButton;
    public Button interestedButton;
    public ImageView bookmarkImageView;
    public ImageView shareImageView;

    /**
     * findViewById returns null for an id the layout lacks, so any of these fields can be null if
     * this holder is used with a different layout.
     */
    public ScEventViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        breakView = view.findViewById(R.id.event_v_break);
        nameTextView = view.findViewById(R.id.event_tv_name);
        organizationNameTextView = view.findViewById(R.id.event_tv_org_name);
        bannerImageView = view.findViewById(R.id.event_iv_banner);
        dateTextView = view.findViewById(R.id.event_info_tv_date);
        quotaTextView = view.findViewById(R.id.event_info_tv_quota);
        addressTextView = view.findViewById(R.id.event_info_tv_address);
        choicesSpinner = view.findViewById(R.id.event_action_s_choices);
        goingButton = view.findViewById(R.id.event_action_btn_going);
        notGoingButton = view.findViewById(R.id.event_action_btn_not_going);
        interestedButton = view.findViewById(R.id.event_action_btn_interested);
        bookmarkImageView = view.findViewById(R.id.event_iv_bookmark);
        shareImageView = view.findViewById(R.id.event_iv_share);
    }
}
