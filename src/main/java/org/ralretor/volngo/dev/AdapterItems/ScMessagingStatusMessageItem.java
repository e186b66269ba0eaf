/*
 * A list item for status messages that shows the body text, an optional date header and the
 * sender's avatar. It reuses the parent's day comparison and the same tag-based avatar caching as
 * incoming messages. A long press on the content opens a dialog for copying the body. Equality is
 * by message id, which matches the parent's hash of that id.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.view.View;

import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingStatusViewHolder;

/**
 * It is used to display a status message together with the sender's avatar
 */

public class ScMessagingStatusMessageItem extends ScMessagingMessageItem {

    private String urlIfExists;

    public ScMessagingStatusMessageItem(QBChatMessage message, String status) {
        super(message, status);
        // Lets callers tell status items apart through getType.
        type = "status";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_status_item;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ScMessagingStatusMessageItem){
            // Two status items that wrap the same message id are equal, in line with the parent's
            // hashCode.
            return ((ScMessagingStatusMessageItem)o).getId().equals(getId());
        }
        return false;
    }

    @Override
    public ScMessagingStatusViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingStatusViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        //Only status view holders can be bound
        if(!(holder instanceof ScMessagingStatusViewHolder)){
            // Other holder types are left unbound, because the body view exists only on the status
            // holder.
            return;
        }

        ScMessagingStatusViewHolder scInfoMessageViewHolder = (ScMessagingStatusViewHolder)holder;
        final Context context = scInfoMessageViewHolder.itemView.getContext();
        // The listener is set on every bind, so it replaces any listener the recycled holder
        // carried.
        setUpContentContainerClick(context, adapter, holder);

        //Set the body
        scInfoMessageViewHolder.bodyTextView.setText(getBody());

        boolean isPreviousDifferentDay = isPreviousMessageDifferentDay(adapter, position);

        if (isPreviousDifferentDay) {
            holder.dateTextView.setVisibility(View.VISIBLE);
            holder.dateTextView.setText(ScDateTimeManager.getDate(getDateSent() * 1000));
        } else {
            holder.dateTextView.setVisibility(View.GONE);
        }

        // A null result falls through to the default avatar below.
        ScUserModel vol = ScMessagingUserUtils.getInstance().getUserById(getSenderId());


        if (vol != null && vol.profile_pic_uri != null) {

            // Reloads only when the view has no image or its tag holds a different URI, which
            // avoids a repeat load on rebind.
            if(holder.avatarImageView.getDrawable() == null || !StringUtils.nullSafeCharSequenceEquals(((String)holder.avatarImageView.getTag(R.id.tag_id)), vol.profile_pic_uri)) {

                ScMediaManager.setAvatarWithProfilePicUri(holder.avatarImageView, vol.profile_pic_uri);
                holder.avatarImageView.setTag(R.id.tag_id, vol.profile_pic_uri);
            }

        }else if (vol != null) {

            // The initial is the first character of full_name; a missing or empty name gives none.
            ScMediaManager.setAvatarWithoutProfilePicUri(holder.avatarImageView,
                    (vol.full_name == null || vol.full_name.isEmpty()) ? "" : vol.full_name.substring(0, 1));
            // Clearing the tag makes a later bind that has a picture URI load it again.
            holder.avatarImageView.setTag(R.id.tag_id, null);

        }else{
            holder.avatarImageView.setImageResource(R.drawable.avatar);
            holder.avatarImageView.setTag(R.id.tag_id, null);
        }
    }

    private void setUpContentContainerClick(final Context context, FlexibleAdapter adapter, final ScMessagingMessageViewHolder holder){
        holder.contentContainterLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ScPromptUtils.showCopyDialog(context, getBody());
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }
}
