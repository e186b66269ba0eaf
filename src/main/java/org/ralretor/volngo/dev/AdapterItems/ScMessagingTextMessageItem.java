/*
 * Renders a chat text message as a list row and adds a link preview card when the body contains a
 * URL. bindViewHolder lets the parent class bind the shared parts first, then sets the tap and
 * long-press handlers and resets the preview views. It then either fills the card from the cached
 * og data for this message id or hands the URL to ScMessagingMessageUtils.getWebsite. The first
 * URL found is kept in urlIfExists, which the tap handler reads later. Text colours depend on
 * whether the message is incoming or outgoing.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScLinkUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingTextViewHolder;

public class ScMessagingTextMessageItem extends ScMessagingMessageItem {
    /**
     * First URL found in the body, rewritten on every bind and read by the tap handler at click
     * time; when it is null or empty, a tap does nothing unless the send failed.
     */
    private String urlIfExists;


    public ScMessagingTextMessageItem(QBChatMessage qbChatMessage, String dialogId) {
        super(qbChatMessage, dialogId);
        // Marks this item as a text message in the inherited type field.
        this.type = "text";
    }

    /**
     * Identity is the message id alone, so an item with a changed body or status still equals the
     * older item for the same message. Items of any other class are never equal, even when they
     * share the id.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ScMessagingTextMessageItem) {
            ScMessagingTextMessageItem inItem = (ScMessagingTextMessageItem) inObject;
            return inItem.getId().equals(this.getId());
        }
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_text_item;
    }

    @Override
    public ScMessagingTextViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingTextViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        // A holder of another type is left untouched, and the parent bind is skipped as well.
        if (!(holder instanceof ScMessagingTextViewHolder)) return;
        super.bindViewHolder(adapter, holder, position, payloads);

        final ScMessagingTextViewHolder textHolder = (ScMessagingTextViewHolder) holder;
        final Context context = textHolder.itemView.getContext();

        // The listeners are set again on every bind because holders are recycled between rows and
        // the handlers capture this item.
        setUpContentContainerClick(context, adapter, textHolder);

        // A recycled holder may still show a preview from another message, so the card is reset
        // before deciding whether this body has a link.
        clearUrlItems(textHolder);
        urlIfExists = ScLinkUtils.getFirstURLInStringIfExists(getBody());
        if (!TextUtils.isEmpty(urlIfExists)) {
            // With cached og data the card is filled now. Otherwise this item and the URL go to
            // getWebsite, and the card stays hidden for this bind.
            HashMap<String, String> ogData = ScMessagingMessageUtils.getInstance().getOgDataForMessage(getId());
            if (ogData != null) {
                loadUrlInformation(ogData, textHolder, context);
            } else {
                ScMessagingMessageUtils.getWebsite(this, urlIfExists);
            }
        }

        textHolder.bodyTextView.setText(getBody());

        // Both branches use the same content padding. Incoming text uses the normal text colour
        // with accent-coloured links, and the author padding is reset to zero. Outgoing text,
        // links and the card are all white, and the author padding is not touched.
        if(isIncoming()){
            textHolder.contentContainterChildLinearLayout.setPadding(ScResourceUtils.dimen_12,ScResourceUtils.dimen_4,ScResourceUtils.dimen_12,ScResourceUtils.dimen_4);
            textHolder.authorTextView.setPadding(0,0,0,0);
            textHolder.bodyTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            textHolder.bodyTextView.setLinkTextColor(ScConstants.getAccentColor(context));
            textHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            textHolder.urlTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            textHolder.urlDescTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
        }else{
            textHolder.contentContainterChildLinearLayout.setPadding(ScResourceUtils.dimen_12,ScResourceUtils.dimen_4,ScResourceUtils.dimen_12,ScResourceUtils.dimen_4);
            textHolder.bodyTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            textHolder.bodyTextView.setLinkTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            textHolder.infoTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            textHolder.urlTitleTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
            textHolder.urlDescTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
        }
    }

    /**
     * Hides the whole card, empties its texts, cancels any Glide load on the image and removes the
     * card's click listener. After this, loadUrlInformation only has to turn on the parts it
     * fills.
     */
    private void clearUrlItems(ScMessagingTextViewHolder textHolder){
        Glide.clear(textHolder.urlImageImageView);
        textHolder.urlTitleTextView.setText("");
        textHolder.urlDescTextView.setText("");
        textHolder.urlContainerLinearLayout.setVisibility(View.GONE);
        textHolder.urlDescTextView.setVisibility(View.GONE);
        textHolder.urlImageImageView.setVisibility(View.GONE);
        textHolder.urlContainerLinearLayout.setOnClickListener(null);
    }

    /**
     * The card is shown only when the title is non-empty; the description and image are optional.
     * For example, with title "A", an empty description and an image URL, the container, title and
     * image become visible, while the description stays hidden from clearUrlItems. With no title,
     * nothing is shown at all.
     */
    private void loadUrlInformation(HashMap<String, String> ogData, final ScMessagingTextViewHolder textHolder, final Context context){
        String title = ogData.get("title");
        String desc = ogData.get("description");
        String image = ogData.get("image");

        if (!TextUtils.isEmpty(title)) {
            textHolder.urlTitleTextView.setText(title);
            if (!TextUtils.isEmpty(desc)) {
                textHolder.urlDescTextView.setVisibility(View.VISIBLE);
                textHolder.urlDescTextView.setText(desc);
            }
            if (!TextUtils.isEmpty(image)) {
                textHolder.urlImageImageView.setVisibility(View.VISIBLE);
                // The image is loaded again only when the view has no drawable or when the URL
                // stored in its tag differs from this one, so a rebind with the same image skips
                // the reload.
                if (textHolder.urlImageImageView.getDrawable() == null
                        || !StringUtils.nullSafeCharSequenceEquals((String) textHolder.urlImageImageView
                        .getTag(R.id.tag_id), image)) {
                    // skipMemoryCache keeps this image out of Glide's memory cache.
                    Glide.with(context)
                            .load(image)
                            .skipMemoryCache(true)
                            .into(textHolder.urlImageImageView);
                    // Records the loaded URL so that the check above can compare against it on the
                    // next bind.
                    textHolder.urlImageImageView.setTag(R.id.tag_id, image);
                }
            } else {
                Glide.clear(textHolder.urlImageImageView);
            }
            textHolder.urlContainerLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The adapter is cast to ScChatAdapter, so this item can only be bound inside that adapter;
     * any other adapter throws ClassCastException here.
     */
    private void setUpContentContainerClick(final Context context, final FlexibleAdapter adapter, final ScMessagingMessageViewHolder textHolder) {
        final ScChatAdapter chatAdapter = (ScChatAdapter) adapter;
        textHolder.contentContainterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is read when the tap happens, not at bind time. A failed send takes
                // priority and asks to retry instead of opening the link.
                if (getStatus().equals("STATUS_SEND_FAIL")) {
                    chatAdapter.promptRetryOfFailedItem(ScMessagingTextMessageItem.this);
                    return;
                }
                if (!TextUtils.isEmpty(urlIfExists)) {
                    // Opens the stored URL with ACTION_VIEW, letting another app handle it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlIfExists));
                    context.startActivity(intent);
                }
            }
        });


        textHolder.contentContainterLinearLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press offers to copy the message body.
                ScPromptUtils.showCopyDialog(context, getBody());
                // Returning true consumes the long click.
                return true;
            }
        });
    }
}
