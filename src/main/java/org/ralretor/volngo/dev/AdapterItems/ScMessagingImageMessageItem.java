/*
 * Shows a chat message whose content is an image attachment. Binding runs the base message binding
 * first. Outgoing messages that are not yet delivered or sent get a progress indicator and no
 * image. Other messages load the attachment URL into the view and store that URL in a view tag, so
 * a later bind with the same URL skips the reload. A tap either offers a retry for a failed send
 * through ScChatAdapter or opens the image full screen.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Activities.ScAttachmentImageActivity;
import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingImageViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

public class ScMessagingImageMessageItem extends ScMessagingMessageItem {

    public ScMessagingImageMessageItem(QBChatMessage chatMessage, String newMessageBody) {
        super(chatMessage, newMessageBody);
        // Marks the base item as an image message.
        this.type = "image";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_image_item;
    }

    /**
     * Equal only to another image item with the same id; any other type, including the base
     * message item, is unequal.
     */
    @Override
    public boolean equals(Object inItem) {
        if (inItem instanceof ScMessagingImageMessageItem) {
            ScMessagingImageMessageItem inImageMessageItem = (ScMessagingImageMessageItem) inItem;
            return inImageMessageItem.getId().equals(getId());
        } else {
            return false;
        }
    }

    @Override
    public ScMessagingImageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingImageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        if (!(holder instanceof ScMessagingImageViewHolder)) {
            return;
        }

        // Shared message parts are bound first; the rest of this method adds only the image and
        // progress state.
        super.bindViewHolder(adapter, holder, position, payloads);

        final ScMessagingImageViewHolder typedHolder = (ScMessagingImageViewHolder) holder;
        final Context context = typedHolder.itemView.getContext();
        final QBAttachment attachment = getAttachment();

        // Set before the early returns below, so failed outgoing images still respond to taps with
        // a retry prompt.
        setUpContentContainerClick(context, adapter, typedHolder);
        // Incoming images tint the spinner with the accent color, while outgoing ones force it
        // visible and tint it white.
        if (isIncoming()) {
            typedHolder.authorTextView.setPadding(ScResourceUtils.dimen_8, 0, 0, 0);
            typedHolder.progressBar.getIndeterminateDrawable().setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.SRC_IN);
        } else {
            typedHolder.progressBar.setVisibility(View.VISIBLE);
            typedHolder.authorTextView.setPadding(0, 0, 0, 0);
            typedHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            // Unsent outgoing images clear any image a recycled view still shows and return
            // without loading; the spinner stays visible unless the failure check, which ignores
            // case, matches.
            if (!getStatus().equals("STATUS_DELIVERED") && !getStatus().equals("STATUS_SEND_SUCCESS")) {
                Glide.clear(typedHolder.attachmentImageView);
                if (ScStringUtils.equalsIgnoreCase(getStatus(), "STATUS_SEND_FAIL")) {
                    typedHolder.progressBar.setVisibility(View.GONE);
                }
                return;
            }
        }

        // Skip reloading when the same image is already shown
        if (typedHolder.attachmentImageView.getDrawable() != null && StringUtils.nullSafeCharSequenceEquals((String) typedHolder.attachmentImageView.getTag(R.id.tag_id), attachment.getUrl())) {
            // The tag matches and a drawable is present, so the image already on screen is kept
            // and only the spinner is hidden.
            typedHolder.progressBar.setVisibility(View.GONE);
            return;
        }

        // The spinner is hidden right after the load is requested, not when it finishes, and the
        // tag is set so the next bind with this URL returns early.
        String url = attachment.getUrl();
        Glide.with(context).load(url)
                .skipMemoryCache(true)
                .into(typedHolder.attachmentImageView);
        typedHolder.progressBar.setVisibility(View.GONE);
        typedHolder.attachmentImageView.setTag(R.id.tag_id, attachment.getUrl());
    }

    private void setUpContentContainerClick(final Context context, final FlexibleAdapter adapter, final ScMessagingMessageViewHolder holder) {
        // This cast requires the adapter to be a ScChatAdapter; any other adapter throws when the
        // item binds.
        final ScChatAdapter chatAdapter = (ScChatAdapter) adapter;
        holder.contentContainterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Status is read at tap time, so an item that failed after binding still gets the
                // retry prompt.
                if (getStatus().equals("STATUS_SEND_FAIL")) {
                    chatAdapter.promptRetryOfFailedItem(ScMessagingImageMessageItem.this);
                } else {
                    ScAttachmentImageActivity.start(context, ScMessagingImageMessageItem.this.getAttachment().getUrl());
                }
            }
        });
    }

}
