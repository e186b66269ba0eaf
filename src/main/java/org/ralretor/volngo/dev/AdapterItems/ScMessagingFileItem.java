/*
 * Shows one chat attachment (image, video, audio or document) as a list row and turns taps on it
 * into downloads, playback or viewer screens. bindViewHolder checks, in this order, whether the
 * file is already stored on the device, sits in the download queue, or neither. It records the
 * answer in attachmentStatus and picks the thumbnail and icon to match. The click listener it
 * installs reads attachmentStatus and extension back from the item. A tap therefore acts on the
 * state found at the most recent bind, and bind must run before any tap is handled.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.Activities.ScAttachmentImageActivity;
import org.ralretor.volngo.dev.Enums.ScAttachmentStatusEnum;
import org.ralretor.volngo.dev.Models.ScFileModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingFileViewHolder;

public class ScMessagingFileItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    /**
     * Attachment model shown by this row; its id drives equality and every storage, queue and
     * media lookup below.
     */
    private ScFileModel file;
    /**
     * Written only in bindViewHolder for video, audio and doc files and read by the click
     * listener; image rows never set it.
     */
    private ScAttachmentStatusEnum attachmentStatus;
    /**
     * Derived from the mime type on each bind; the document storage check, download and viewer all
     * receive this same value.
     */
    private String extension;

    public ScMessagingFileItem(ScFileModel file) {
        this.file = file;
    }

    public ScFileModel getFile() {
        return file;
    }

    private ScAttachmentStatusEnum getAttachmentStatus() {
        return attachmentStatus;
    }

    private void setAttachmentStatus(ScAttachmentStatusEnum attachmentStatus) {
        this.attachmentStatus = attachmentStatus;
    }

    /**
     * Two items are equal when both hold a non-null file with the same numeric id; otherwise only
     * the same instance is equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScMessagingFileItem) {
            ScMessagingFileItem inItem = (ScMessagingFileItem) o;
            if (inItem.file != null && file != null) {
                return file.id == inItem.file.id;
            }
        }
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_file_item;
    }

    @Override
    public ScMessagingFileViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingFileViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // The adapter types the holder as FlexibleViewHolder, so any other holder is ignored
        // instead of failing the cast below.
        if (!(holder instanceof ScMessagingFileViewHolder)) {
            return;
        }

        ScMessagingFileViewHolder typedHolder = (ScMessagingFileViewHolder) holder;
        final Context context = typedHolder.itemView.getContext();

        typedHolder.titleTextView.setText(file.filename);
        // The subhead reads as the COMMON_BY string, a space and the sender's display name; it is
        // hidden when the sender is null.
        if (file.sender != null) {
            String sender = context.getString(R.string.COMMON_BY) + " " + file.sender.display_name;
            typedHolder.subheadTextView.setText(sender);
            typedHolder.subheadTextView.setVisibility(View.VISIBLE);
        } else {
            typedHolder.subheadTextView.setVisibility(View.GONE);
        }

        // The integer id as a string is the shared key for the attachment link, local storage
        // checks, the download queue and the media manager.
        final String attachmentId = Integer.toString(file.id);
        final String attachmentLink = ScMediaManager.createAttachmentLink(attachmentId);
        // Stored in the field rather than a local so the click handler later uses the same
        // extension that was checked here.
        extension = ScFileUtils.getExtensionFromMime(file.mime_type);

        // A type other than these four leaves the recycled views and attachmentStatus as a
        // previous bind left them.
        switch(file.type) {
            case "image":
                typedHolder.thumbnailImageView.setVisibility(View.VISIBLE);
                typedHolder.iconImageView.setVisibility(View.GONE);
                // Images load straight from the remote link with the memory cache skipped, and no
                // download status is tracked for them.
                Glide.with(context).load(attachmentLink)
                        .skipMemoryCache(true)
                        .into(typedHolder.thumbnailImageView);
                break;
            case "video":
                // Local storage wins over the queue, so a file that is both stored and queued
                // counts as DOWNLOADED; audio and doc follow the same order.
                if (ScFileUtils.isVideoFileInStorage(context, attachmentId)) {
                    setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADED);
                    typedHolder.thumbnailImageView.setVisibility(View.VISIBLE);
                    typedHolder.iconImageView.setVisibility(View.VISIBLE);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    typedHolder.iconImageView.setColorFilter(Color.WHITE);
                    // A stored video shows its own local file as the thumbnail, with a white play
                    // icon drawn over it.
                    Glide.with(context)
                            .load(Uri.fromFile(ScFileUtils.getMessagingFile(context, attachmentId, null)))
                            .into(typedHolder.thumbnailImageView);
                } else if (ScMessagingMessageUtils.getInstance().getFromAttachmentQueue(attachmentId) != null) {
                    // Queued and not-downloaded videos look the same; only the recorded status
                    // differs, and the click handler has no DOWNLOADING case, so taps on a queued
                    // video do nothing.
                    setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADING);
                    typedHolder.thumbnailImageView.setVisibility(View.GONE);
                    typedHolder.iconImageView.setVisibility(View.VISIBLE);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
                    typedHolder.iconImageView.setColorFilter(ContextCompat.getColor(context, R.color.sc_icon_color));
                } else {
                    setAttachmentStatus(ScAttachmentStatusEnum.NOT_DOWNLOADED);
                    typedHolder.thumbnailImageView.setVisibility(View.GONE);
                    typedHolder.iconImageView.setVisibility(View.VISIBLE);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
                    typedHolder.iconImageView.setColorFilter(ContextCompat.getColor(context, R.color.sc_icon_color));
                }
                break;
            case "audio":
                // Audio rows never show a thumbnail, and the tint is set once here for every icon
                // chosen below.
                typedHolder.thumbnailImageView.setVisibility(View.GONE);
                typedHolder.iconImageView.setVisibility(View.VISIBLE);
                typedHolder.iconImageView.setColorFilter(ContextCompat.getColor(context, R.color.sc_icon_color));
                if (ScFileUtils.isAudioFileInStorage(context, attachmentId)) {
                    setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADED);
                    // Only the attachment the media manager currently holds reflects the player
                    // state: preparing shows the dots icon, playing shows pause, paused shows
                    // play.
                    if (ScMediaManager.getInstance().isPlayingAttachment(attachmentId)) {
                        if (ScMediaManager.getInstance().isPreparingMediaPlayer) {
                            typedHolder.iconImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                        } else if (ScMediaManager.getInstance().isPlayingMediaPlayer()) {
                            typedHolder.iconImageView.setImageResource(R.drawable.ic_pause_white_24dp);
                        } else {
                            typedHolder.iconImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                        }
                    } else {
                        typedHolder.iconImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    }
                } else if (ScMessagingMessageUtils.getInstance().getFromAttachmentQueue(attachmentId) != null) {
                    // A queued audio file shows the dots icon, the same one a tap on
                    // NOT_DOWNLOADED sets while the download starts.
                    setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADING);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                } else {
                    setAttachmentStatus(ScAttachmentStatusEnum.NOT_DOWNLOADED);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
                break;
            case "doc":
                typedHolder.thumbnailImageView.setVisibility(View.GONE);
                typedHolder.iconImageView.setVisibility(View.VISIBLE);
                typedHolder.iconImageView.setColorFilter(ContextCompat.getColor(context, R.color.sc_icon_color));
                // The storage check for documents needs the extension, unlike the video and audio
                // checks.
                if (ScFileUtils.isDocumentFileInStorage(context, attachmentId, extension)) {
                    setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADED);
                    int docResource = ScFileUtils.getDocumentDrawableResourceFromMimeType(file.mime_type);
                    typedHolder.iconImageView.setImageResource(docResource);
                } else if (ScMessagingMessageUtils.getInstance().getFromAttachmentQueue(attachmentId) != null) {
                    setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADING);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                } else {
                    setAttachmentStatus(ScAttachmentStatusEnum.NOT_DOWNLOADED);
                    typedHolder.iconImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
                }
                break;
        }

        // The listener is attached again on each bind so it captures this bind's id and link on a
        // recycled view.
        setUpItemClick(context, typedHolder, attachmentId, attachmentLink);
    }

    private void setUpItemClick(final Context context, final ScMessagingFileViewHolder viewHolder, final String attachmentId, final String attachmentLink) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty covers both null and "", so a missing message id falls back to
                // the attachment id for the download calls.
                String messagingId = file.message_id;
                if (TextUtils.isEmpty(messagingId)) {
                    messagingId = attachmentId;
                }

                switch (file.type) {
                    case "image":
                        ScAttachmentImageActivity.start(context, attachmentLink);
                        break;
                    case "audio":
                        // Only NOT_DOWNLOADED and DOWNLOADED are handled; a tap during DOWNLOADING
                        // falls through with no effect.
                        switch(getAttachmentStatus()) {
                            case NOT_DOWNLOADED:
                                // The icon turns to dots at once, before the download request is
                                // made, matching what the next bind shows for a queued file.
                                viewHolder.iconImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                                ScMessagingMessageUtils.getAudio(context, file.qb_chat_id, messagingId, attachmentId, attachmentLink);
                                break;
                            case DOWNLOADED:
                                // If this attachment is already loaded, taps are ignored while the
                                // player prepares and otherwise toggle pause and play with the
                                // icon swapped to match.
                                if (ScMediaManager.getInstance().isPlayingAttachment(attachmentId)) {
                                    if (ScMediaManager.getInstance().isPreparingMediaPlayer) {
                                        return;
                                    }

                                    if (ScMediaManager.getInstance().isPlayingMediaPlayer()) {
                                        ScMediaManager.getInstance().pauseMediaPlayer();
                                        viewHolder.iconImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                                    } else {
                                        ScMediaManager.getInstance().playMediaPlayer();
                                        viewHolder.iconImageView.setImageResource(R.drawable.ic_pause_white_24dp);
                                    }
                                } else {
                                    // Whatever else is loaded is stopped before this attachment
                                    // starts, so only one attachment is handed to the player at a
                                    // time.
                                    ScMediaManager.getInstance().stopMediaPlayer();
                                    ScMediaManager.getInstance().startMediaPlayer(file.qb_chat_id, attachmentId, attachmentLink);
                                }
                                break;
                        }
                        break;
                    case "video":
                        switch(getAttachmentStatus()) {
                            // Same pattern as audio: request the download and show dots, or open
                            // the video viewer once the file is stored.
                            case NOT_DOWNLOADED:
                                viewHolder.iconImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                                ScMessagingMessageUtils.getVideo(context, file.qb_chat_id, messagingId, attachmentId, attachmentLink);
                                break;
                            case DOWNLOADED:
                                ScFileUtils.startViewVideoActivity(context, attachmentId);
                                break;
                        }
                        break;
                    case "doc":
                        switch(getAttachmentStatus()) {
                            case NOT_DOWNLOADED:
                                viewHolder.iconImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                                // The extension computed at bind is passed on, so the saved file
                                // matches the name that isDocumentFileInStorage looks for.
                                ScMessagingMessageUtils.getDocument(context, file.qb_chat_id, messagingId, attachmentId, attachmentLink, extension);
                                break;
                            case DOWNLOADED:
                                ScFileUtils.startViewDocumentActivity(context, attachmentId, file.mime_type, extension);
                                break;
                        }
                        break;
                    default:
                        break;
                }

            }
        });
    }

}
