/*
 * Shows a chat message that carries an audio attachment and drives download and playback from a
 * tap on its bubble. Binding first runs the parent message binding and then picks the play icon
 * from three sources: whether the file is already stored, whether a download is queued, and what
 * the shared media player is doing. The tap handler reads the message status and the attachment
 * status at tap time to decide between retrying a failed send, starting a download, or playing,
 * pausing or switching playback. Incoming and outgoing messages differ in colours and in when the
 * audio controls are set up.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.Enums.ScAttachmentStatusEnum;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingAudioViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

/**
 * Audio chat item; the attachment status it records while binding feeds the tap handler.
 */
public class ScMessagingAudioMessageItem extends ScMessagingMessageItem {

    /**
     * Cached on each bind from the message's attachment; setUpAudio returns early when it is null.
     */
    private String attachmentId;

    public ScMessagingAudioMessageItem(QBChatMessage chatMessage, String dialogId) {
        super(chatMessage, dialogId);
        this.type = "audio";
    }

    /**
     * Two items are equal when their message ids match, even if they are distinct objects; any
     * other type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScMessagingAudioMessageItem) {
            ScMessagingAudioMessageItem otherItem = (ScMessagingAudioMessageItem) o;
            return otherItem.getId().equals(this.getId());
        } else {
            return false;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_audio_item;
    }

    @Override
    public ScMessagingAudioViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingAudioViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        // Returns early if the adapter hands over any other holder type, before any parent binding
        // runs.
        if (!(holder instanceof ScMessagingAudioViewHolder)) {
            return;
        }
        super.bindViewHolder(adapter, holder, position, payloads);

        ScChatAdapter chatAdapter = (ScChatAdapter) adapter;
        ScMessagingAudioViewHolder audioViewHolder = (ScMessagingAudioViewHolder) holder;
        Context context = audioViewHolder.itemView.getContext();
        QBAttachment attachment = getAttachment();
        attachmentId = getAttachment().getId();

        // content container onclick listener
        setUpContentContainerClick(context, adapter, audioViewHolder, attachment);

        audioViewHolder.timeTextView.setText(ScMessagingMessageUtils.getInstance().getDurationPropertyAsString(this));

        // Incoming audio is always prepared; outgoing audio is prepared only once the status is
        // "STATUS_DELIVERED".
        if (isIncoming()) {
            audioViewHolder.contentContainterChildLinearLayout.setPadding(ScResourceUtils.dimen_12, ScResourceUtils.dimen_4, ScResourceUtils.dimen_12, ScResourceUtils.dimen_4);
            audioViewHolder.authorTextView.setPadding(0, 0, 0, 0);

            // color
            audioViewHolder.playImageView.setColorFilter(ScConstants.getAccentColor(context));
            audioViewHolder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            audioViewHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));

            setUpAudio(context, audioViewHolder);
        } else {
            audioViewHolder.contentContainterChildLinearLayout.setPadding(ScResourceUtils.dimen_12, ScResourceUtils.dimen_4, ScResourceUtils.dimen_12, ScResourceUtils.dimen_4);

            // color
            audioViewHolder.playImageView.setColorFilter(Color.WHITE);
            audioViewHolder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            audioViewHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));

            // An outgoing message that is neither delivered nor sent successfully shows the busy
            // icon; a "STATUS_SEND_SUCCESS" message leaves the icon untouched.
            if (!getStatus().equals("STATUS_DELIVERED") && !getStatus().equals("STATUS_SEND_SUCCESS")) {
                audioViewHolder.playImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
            } else {
                switch (getStatus()) {
                    case "STATUS_SENDING":
                        break;
                    case "STATUS_SEND_SUCCESS":
                        break;
                    case "STATUS_DELIVERED":
                        setUpAudio(context, audioViewHolder);
                        break;
                    case "STATUS_SEND_FAIL":
                        break;
                }
            }
        }
    }

    /**
     * Maps the attachment to one of three states and the matching icon: stored file (play, pause
     * or busy, from the player), queued download (busy), or nothing yet (download).
     */
    private void setUpAudio(Context context, ScMessagingAudioViewHolder audioViewHolder) {
        if (attachmentId == null) {
            return;
        }

        if (ScFileUtils.isAudioFileInStorage(context, attachmentId)) {
            setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADED);

            // Player state is read only when the shared player holds this attachment; any other
            // stored clip shows a plain play icon.
            if (ScMediaManager.getInstance().isPlayingAttachment(attachmentId)) {
                if (ScMediaManager.getInstance().isPreparingMediaPlayer) {
                    audioViewHolder.playImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                } else if (ScMediaManager.getInstance().isPlayingMediaPlayer()) {
                    audioViewHolder.playImageView.setImageResource(R.drawable.ic_pause_white_24dp);
                } else {
                    audioViewHolder.playImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            } else {
                audioViewHolder.playImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        } else {
            if (ScMessagingMessageUtils.getInstance().getFromAttachmentQueue(attachmentId) != null) {
                setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADING);
                audioViewHolder.playImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
            } else {
                setAttachmentStatus(ScAttachmentStatusEnum.NOT_DOWNLOADED);
                audioViewHolder.playImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
            }
        }
    }

    /**
     * The listener checks state at tap time rather than at bind time, so it follows status changes
     * that happen after binding.
     */
    private void setUpContentContainerClick(Context context, FlexibleAdapter adapter, ScMessagingAudioViewHolder audioViewHolder, QBAttachment attachment) {
        ScChatAdapter chatAdapter = ((ScChatAdapter) adapter);

        audioViewHolder.contentContainterLinearLayout.setOnClickListener(view -> {
            // A failed send takes priority: the tap asks the chat adapter to prompt a retry and
            // never touches audio.
            if (getStatus().equals("STATUS_SEND_FAIL")) {
                chatAdapter.promptRetryOfFailedItem(this);
            } else if (getAttachmentStatus() != null) {
                switch (getAttachmentStatus()) {
                    case NOT_DOWNLOADED:
                        audioViewHolder.playImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);

                        // Shows the busy icon at once, then asks for the file by dialog, message
                        // and attachment ids plus its URL.
                        ScMessagingMessageUtils.getAudio(context, getDialogId(), getId(), getAttachment().getId(), getAttachment().getUrl());
                        break;
                    case DOWNLOADED:
                        if (ScMediaManager.getInstance().isPlayingAttachment(attachmentId)) {
                            // Taps while the player is still preparing this clip are dropped to
                            // avoid clashing with its startup.
                            if (ScMediaManager.getInstance().isPreparingMediaPlayer) {
                                return;
                            }

                            if (ScMediaManager.getInstance().isPlayingMediaPlayer()) {
                                ScMediaManager.getInstance().pauseMediaPlayer();
                                audioViewHolder.playImageView.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            } else {
                                ScMediaManager.getInstance().playMediaPlayer();
                                audioViewHolder.playImageView.setImageResource(R.drawable.ic_pause_white_24dp);
                            }
                        } else {
                            // Another clip is stopped before this one starts, so only one
                            // attachment plays at a time.
                            ScMediaManager.getInstance().stopMediaPlayer();
                            ScMediaManager.getInstance().startMediaPlayer(getDialogId(), attachmentId, attachment.getUrl());
                        }
                        break;
                    // Taps while a download is running do nothing.
                    case DOWNLOADING:
                        break;
                }
            }
        });
    }
}
