/*
 * Renders a chat video message as a list row with a thumbnail, an action icon (play or download)
 * and a progress spinner. After the parent bind, it resets the views and colours them by
 * direction. For incoming messages, and for outgoing ones that are delivered, it runs setUpVideo.
 * setUpVideo checks local storage and then the download queue, records downloaded, downloading or
 * not downloaded as the attachment status, and picks the icon. The tap handler reads that status
 * to start a download or open the player, and failed sends prompt a retry instead.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.Enums.ScAttachmentStatusEnum;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingVideoViewHolder;

public class ScMessagingVideoMessageItem extends ScMessagingMessageItem {


    public ScMessagingVideoMessageItem(QBChatMessage qbChatMessage, String dialogId) {
        super(qbChatMessage, dialogId);
        // Marks this item as a video message in the inherited type field.
        this.type = "video";
    }

    /**
     * Equal only to another video item with the same message id.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ScMessagingVideoMessageItem) {
            ScMessagingVideoMessageItem inItem = (ScMessagingVideoMessageItem) inObject;
            return inItem.getId().equals(this.getId());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_video_item;
    }

    @Override
    public ScMessagingVideoViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingVideoViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        // A holder of another type is left untouched, and the parent bind is skipped as well.
        if (!(holder instanceof ScMessagingVideoViewHolder)) return;
        super.bindViewHolder(adapter, holder, position, payloads);

        final ScMessagingVideoViewHolder videoHolder = (ScMessagingVideoViewHolder) holder;
        final Context context = videoHolder.itemView.getContext();

        setUpContentContainerClick(context, adapter, videoHolder);
        // The thumbnail is cleared and the action icon hidden so a recycled holder shows nothing
        // from an earlier row until setUpVideo runs.
        Glide.clear(videoHolder.attachmentImageView);
        videoHolder.actionImageView.setVisibility(View.GONE);
        videoHolder.progressBar.setBackgroundColor(Color.TRANSPARENT);
        // Incoming rows hide the spinner first; setUpVideo turns it back on only when the
        // attachment is in the download queue.
        if (isIncoming()) {
            videoHolder.authorTextView.setPadding(ScResourceUtils.dimen_8,0,0,0);
            videoHolder.actionImageView.setColorFilter(ScConstants.getAccentColor(context));
            videoHolder.progressBar.getIndeterminateDrawable().setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.SRC_IN);
            videoHolder.progressBar.setVisibility(View.GONE);
            setUpVideo(context, videoHolder);
        } else {
            videoHolder.authorTextView.setPadding(0,0,0,0);
            videoHolder.actionImageView.setColorFilter(Color.WHITE);
            videoHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            //outgoing video
            if (!(getStatus().equals("STATUS_SEND_SUCCESS")) && !(getStatus().equals("STATUS_DELIVERED"))) {
                Glide.clear(videoHolder.attachmentImageView);
            }
            // The spinner shows only while sending. Only DELIVERED runs setUpVideo, so a
            // SEND_SUCCESS row keeps the action icon hidden and shows no thumbnail.
            switch (getStatus()) {
                case "STATUS_SENDING":
                    videoHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case "STATUS_SEND_SUCCESS":
                    videoHolder.progressBar.setVisibility(View.GONE);
                    break;
                case "STATUS_SEND_FAIL":
                    videoHolder.progressBar.setVisibility(View.GONE);
                    break;
                case "STATUS_DELIVERED":
                    videoHolder.progressBar.setVisibility(View.GONE);
                    setUpVideo(context, videoHolder);
                    break;
            }
        }
    }

    /**
     * Storage is checked before the download queue, so a file already on disk counts as downloaded
     * even if it is still queued. The status set here is what the tap handler switches on. A
     * stored file also gets its thumbnail loaded from the local file.
     */
    private void setUpVideo(Context context, final ScMessagingVideoViewHolder videoHolder){
        videoHolder.actionImageView.setVisibility(View.VISIBLE);
        if (ScFileUtils.isVideoFileInStorage(context, getAttachment().getId())) {
            setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADED);
            videoHolder.actionImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            Glide.with(context)
                    .load(Uri.fromFile(ScFileUtils.getMessagingFile(context, getAttachment().getId(), null)))
                    .into(videoHolder.attachmentImageView);
        } else if (ScMessagingMessageUtils.getInstance().getFromAttachmentQueue(getAttachment().getId()) != null) {
            setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADING);
            videoHolder.actionImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
            videoHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            setAttachmentStatus(ScAttachmentStatusEnum.NOT_DOWNLOADED);
            videoHolder.actionImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
        }
    }

    /**
     * The adapter is cast to ScChatAdapter, so this item can only be bound inside that adapter.
     */
    private void setUpContentContainerClick(final Context context, final FlexibleAdapter adapter, final ScMessagingVideoViewHolder videoHolder) {
        final ScChatAdapter chatAdapter = (ScChatAdapter) adapter;
        videoHolder.contentContainterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getStatus().equals("STATUS_SEND_FAIL")) {
                    chatAdapter.promptRetryOfFailedItem(ScMessagingVideoMessageItem.this);
                    return;
                }
                // Outgoing videos react only once they are delivered. DOWNLOADING has no case, so
                // tapping while a download runs does nothing.
                if (isIncoming() || getStatus().equals("STATUS_DELIVERED")) {
                    switch (getAttachmentStatus()) {
                        case NOT_DOWNLOADED:
                            // The spinner is shown at once, before getVideo is called with the
                            // dialog id, message id, attachment id and URL.
                            videoHolder.progressBar.setVisibility(View.VISIBLE);
                            ScMessagingMessageUtils.getVideo(context, getDialogId(), getId(), getAttachment().getId(), getAttachment().getUrl());
                            break;
                        case DOWNLOADED:
                            ScFileUtils.startViewVideoActivity(context, getAttachment().getId());
                            break;
                    }
                }
            }
        });
    }
}
