/*
 * Holds every view of one session row: start and end times, job title, NGO name, an address block
 * with its icon, remove and QR-code images, a pending label and a message line. ButterKnife
 * assigns all eleven fields in the constructor.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScSessionViewHolder extends FlexibleViewHolder {

    @BindView(R.id.session_start_time)
    public TextView startTimeTextView;
    @BindView(R.id.session_end_time)
    public TextView endTimeTextView;
    @BindView(R.id.session_job_title)
    public TextView jobTitleTextView;
    @BindView(R.id.session_ngo_name)
    public TextView ngoNameTextView;
    @BindView(R.id.session_address_ll)
    public LinearLayout sessionAddressLinearLayout;
    @BindView(R.id.session_address_icon)
    public ImageView addressIconImageView;
    @BindView(R.id.session_address)
    public TextView addressTextView;
    @BindView(R.id.session_remove)
    public ImageView removeImageView;
    @BindView(R.id.session_pending)
    public TextView pendingTextView;
    @BindView(R.id.session_message)
    public TextView messageTextView;
    @BindView(R.id.session_qr_code)
    public ImageView qrCodeImageView;

    public ScSessionViewHolder(View itemView, FlexibleAdapter adapter) {
        super(itemView, adapter);
        // This throws if the layout lacks any of the eleven ids, so every field is non-null once
        // construction succeeds.
        ButterKnife.bind(this, itemView);
    }

}
