/*
 * Holds the views of one row in a dialog list run by a FlexibleAdapter: an icon, a name, the last
 * message, an unread count, a time and a broadcast label. ButterKnife resolves all seven fields
 * from the row layout in the constructor.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScMessagingDialogViewHolder extends FlexibleViewHolder {

    @BindView(R.id.dialog_root) public ViewGroup rootLayout;
    @BindView(R.id.image_dialog_icon) public RoundedImageView dialogImageView;
    @BindView(R.id.text_dialog_name) public TextView nameTextView;
    @BindView(R.id.text_dialog_last_message) public TextView lastMessageTextView;
    @BindView(R.id.text_dialog_unread_count) public TextView unreadCounterTextView;
    @BindView(R.id.text_dialog_time) public TextView timeTextView;
    @BindView(R.id.text_dialog_broadcast) public TextView broadcastTextView;

    public ScMessagingDialogViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // Every annotated id must be present in view, because the binding uses required lookups
        // that throw when one is absent.
        ButterKnife.bind(this, view);
    }
}
