/*
 * Renders a chat message that carries a document attachment. It fills in the file name and a
 * details line, tints the text by message direction, and picks an action icon from whether the
 * file is already stored, queued for download, or absent. bindViewHolder reads the attachment
 * properties into fields. setUpDocument and the click listener then reuse those fields, so the
 * listener works with values from the most recent bind. A tap asks the adapter to retry a failed
 * send, starts a download, or opens the stored file, depending on the send status and the
 * attachment status.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.Enums.ScAttachmentStatusEnum;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingDocumentViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

public class ScMessagingDocumentMessageItem extends ScMessagingMessageItem {
    private String attachmentId;
    private String name;
    private String size;
    private String mimeType;
    private String extension;

    public ScMessagingDocumentMessageItem(QBChatMessage chatMessage, String serverUserId) {
        super(chatMessage, serverUserId);

        type = "doc";
    }

    /**
     * Equality rests only on the message id from getId(), so two items with the same id are equal
     * even if their attachment data differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ScMessagingDocumentMessageItem) {
            return ((ScMessagingDocumentMessageItem)o).getId().equals(getId());
        }

        return false;
    }

    @Override
    public ScMessagingDocumentViewHolder createViewHolder(View v, FlexibleAdapter a) {
        return new ScMessagingDocumentViewHolder(v, a);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_document_item;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder messageViewHolder, int position, List payloads) {
        // Binding is skipped for any other holder type because the code below casts to the
        // document holder.
        if (!(messageViewHolder instanceof ScMessagingDocumentViewHolder)) {
            return;
        }

        super.bindViewHolder(adapter, messageViewHolder, position, payloads);

        final ScMessagingDocumentViewHolder documentViewHolder = (ScMessagingDocumentViewHolder)messageViewHolder;
        final Context context = documentViewHolder.itemView.getContext();

        setUpContentContainerClick(context, adapter, documentViewHolder);

        // These fields are overwritten on every bind, and the click listener set up just above
        // reads them when it fires later.
        attachmentId = getAttachment().getId();
        name = getProperty("filename");
        size = getProperty("filesize");
        extension = getProperty("ext");
        mimeType = getProperty("mime");

        //Set the name of the document
        if (!TextUtils.isEmpty(name)) {
            documentViewHolder.nameTextView.setText(name);
        } else {
            documentViewHolder.nameTextView.setText("");
        }

        // Details are joined with a bullet, so size "2048" and extension "pdf" give the readable
        // form of 2048 bytes, then " • PDF".
        String details = "";
        // Only an all-digit size is parsed, so values such as "12.5" or "-1" are left out of the
        // details.
        if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
            if (!TextUtils.isEmpty(details)) {
                details += " \u2022 ";
            }
            details += ScFileUtils.getReadableFileSize(Long.parseLong(size));
        }

        if (!TextUtils.isEmpty(extension)) {
            if (!TextUtils.isEmpty(details)) {
                details += " \u2022 ";
            }
            details += extension.toUpperCase();
        }

        // The details line is hidden when neither a usable size nor an extension produced any
        // text.
        if (!TextUtils.isEmpty(details)) {
            documentViewHolder.detailsTextView.setVisibility(View.VISIBLE);
            documentViewHolder.detailsTextView.setText(details);
        } else {
            documentViewHolder.detailsTextView.setVisibility(View.GONE);
        }

        // Incoming messages get left padding, the regular text color and an icon refresh on every
        // bind; outgoing ones use white text.
        if (isIncoming()) {
            documentViewHolder.authorTextView.setPadding(ScResourceUtils.dimen_8, 0, 0, 0);
            documentViewHolder.detailsTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            documentViewHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            setUpDocument(context, documentViewHolder);
        } else {
            documentViewHolder.authorTextView.setPadding(0,0,0,0);
            documentViewHolder.detailsTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            documentViewHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));

            // For outgoing messages only the delivered status reaches setUpDocument. Other
            // statuses leave the icon and attachment status as they were.
            if (getStatus().equals("STATUS_DELIVERED") || getStatus().equals("STATUS_SEND_SUCCESS")) {
                switch (getStatus()) {
                    case "STATUS_SENDING":
                        break;
                    case "STATUS_DELIVERED":
                        setUpDocument(context, documentViewHolder);
                        break;
                    case "STATUS_SEND_SUCCESS":
                        break;
                    case "STATUS_SEND_FAIL":
                        break;
                }
            }
        }
    }

    /**
     * States are checked in order: a stored file gives DOWNLOADED with a mime-based icon, a queued
     * attachment gives DOWNLOADING, and anything else gives NOT_DOWNLOADED. A null attachmentId
     * leaves both the status and the icon unchanged.
     */
    private void setUpDocument(Context context, ScMessagingDocumentViewHolder holder) {
        if (attachmentId == null) {
            return;
        }

        if (ScFileUtils.isDocumentFileInStorage(context, attachmentId, extension)) {
            setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADED);
            int resId = ScFileUtils.getDocumentDrawableResourceFromMimeType(mimeType);
            holder.actionImageView.setImageResource(resId);
        } else if (ScMessagingMessageUtils.getInstance().getFromAttachmentQueue(attachmentId) != null) {
            setAttachmentStatus(ScAttachmentStatusEnum.DOWNLOADING);
            holder.actionImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
        } else {
            setAttachmentStatus(ScAttachmentStatusEnum.NOT_DOWNLOADED);
            holder.actionImageView.setImageResource(R.drawable.ic_file_download_white_24dp);
        }
    }

    private void setUpContentContainerClick(final Context context, final FlexibleAdapter adapter, final ScMessagingDocumentViewHolder holder) {
        // The cast means this item only works inside a ScChatAdapter; any other adapter throws
        // ClassCastException during bind.
        ScChatAdapter chatAdapter = (ScChatAdapter)adapter;

        holder.contentContainterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed send always goes to the retry prompt, whatever the attachment status
                // is.
                if (getStatus().equals("STATUS_SEND_FAIL")) {
                    chatAdapter.promptRetryOfFailedItem(ScMessagingDocumentMessageItem.this);
                } else {
                    // Outgoing messages that are not yet delivered ignore taps, as does any
                    // attachment status other than the two cases below.
                    if (isIncoming() || getStatus().equals("STATUS_DELIVERED")) {
                        switch (getAttachmentStatus()) {
                            case NOT_DOWNLOADED:
                                // The icon switches to the ellipsis at once, before the download
                                // call, while the attachment status itself stays NOT_DOWNLOADED
                                // until the next bind.
                                holder.actionImageView.setImageResource(R.drawable.ic_more_horiz_white_24dp);
                                ScMessagingMessageUtils.getDocument(context, getDialogId(), getId(), getAttachment().getId(), getAttachment().getUrl(), extension);
                                break;
                            case DOWNLOADED:
                                // The document is opened with the id, mime type and extension
                                // captured at the last bind.
                                ScFileUtils.startViewDocumentActivity(context, attachmentId, mimeType, extension);
                                break;
                            default:
                                //Do nothing
                                break;
                        }
                    }
                }
            }
        });
    }
}
