/*
 * Base holder for message rows. It looks up the date, avatar, author, status, info and container
 * views shared by the holders that extend it. Each lookup is a plain findViewById on the given
 * view, so a field stays null when a subclass's layout has no such id. Code using these fields has
 * to allow for that.
 */
package org.ralretor.volngo.dev.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.ralretor.volngo.dev.R;

public class ScMessagingMessageViewHolder extends FlexibleViewHolder {

    public LinearLayout containterLinearLayout;
    public TextView dateTextView;
    public RoundedImageView avatarImageView;
    /**
     * Declared as a CardView whatever its name says, so the view under
     * messaging_common_content_container must be a CardView or the cast throws.
     */
    public CardView contentContainterLinearLayout;
    public LinearLayout contentContainterChildLinearLayout;
    public TextView authorTextView;
    public ImageView statusImageView;
    public TextView infoTextView;


    public ScMessagingMessageViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        containterLinearLayout = (LinearLayout) view.findViewById(R.id.messaging_common_container);
        dateTextView = (TextView) view.findViewById(R.id.messaging_common_date);
        avatarImageView = (RoundedImageView) view.findViewById(R.id.messaging_common_avatar);
        contentContainterLinearLayout = (CardView) view.findViewById(R.id.messaging_common_content_container);
        contentContainterChildLinearLayout = (LinearLayout) view.findViewById(R.id.messaging_common_content_container_child);
        authorTextView = (TextView) view.findViewById(R.id.messaging_common_author);
        statusImageView = (ImageView) view.findViewById(R.id.messaging_common_status);
        infoTextView = (TextView) view.findViewById(R.id.messaging_common_info);
    }
}
