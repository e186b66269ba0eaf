/*
 * Renders a chat message that shares a location as a map image, with a progress spinner for
 * outgoing sends. Incoming messages load the image at once. Outgoing ones load it only in the
 * delivered status and show the spinner while sending. Tapping a failed message asks the chat
 * adapter for a retry. Tapping an incoming or delivered one opens ScDialogLocationActivity at the
 * coordinates parsed from the attachment data.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.bumptech.glide.Glide;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Activities.ScDialogLocationActivity;
import org.ralretor.volngo.dev.Adapters.ScChatAdapter;
import org.ralretor.volngo.dev.Models.ScLatLngModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScLocationUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingLocationViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

public class ScMessagingLocationMessageItem extends ScMessagingMessageItem {

    public ScMessagingLocationMessageItem(QBChatMessage qbChatMessage, String opponentId) {
        super(qbChatMessage, opponentId);
        type = "location";
    }

    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ScMessagingLocationMessageItem) {
            ScMessagingLocationMessageItem inItem = (ScMessagingLocationMessageItem) inObject;
            return inItem.getId().equals(getId());
        }
        return false;
    }

    @Override
    public ScMessagingLocationViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingLocationViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        // Any other holder type returns before the base binding runs.
        if (!(holder instanceof ScMessagingLocationViewHolder)) return;
        super.bindViewHolder(adapter, holder, position, payloads);

        final ScMessagingLocationViewHolder locationViewHolder = (ScMessagingLocationViewHolder) holder;
        final Context context = locationViewHolder.itemView.getContext();

        setUpContentContainerClick(context, adapter, locationViewHolder);

        locationViewHolder.progressBar.setBackgroundColor(Color.TRANSPARENT);

        // Incoming messages are already received, so the spinner is hidden and the image loads
        // straight away. The author text is indented by 8.
        if (isIncoming()) {
            locationViewHolder.authorTextView.setPadding(ScResourceUtils.dimen_8, 0, 0, 0);

            locationViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.SRC_IN);
            locationViewHolder.progressBar.setVisibility(View.GONE);
            setUpActionClick(context, locationViewHolder);
        } else {
            locationViewHolder.authorTextView.setPadding(0, 0, 0, 0);

            locationViewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

            // A status outside these four cases leaves the spinner visibility as the recycled
            // holder last had it. The image loads only once the message is delivered.
            switch (getStatus()) {
                case "STATUS_SENDING":
                    locationViewHolder.progressBar.setVisibility(View.VISIBLE);
                    break;
                case "STATUS_SEND_SUCCESS":
                    locationViewHolder.progressBar.setVisibility(View.GONE);
                    break;
                case "STATUS_SEND_FAIL":
                    locationViewHolder.progressBar.setVisibility(View.GONE);
                    break;
                case "STATUS_DELIVERED":
                    locationViewHolder.progressBar.setVisibility(View.GONE);
                    setUpActionClick(context, locationViewHolder);
                    break;
            }
        }
    }

    /**
     * Glide is skipped when the view already has a drawable and its tag matches the attachment
     * URL. If a recycled holder shows URL A and is bound to URL B, the tag differs and B loads.
     * The null-safe compare handles an untagged view.
     */
    private void setUpActionClick(final Context context, final ScMessagingLocationViewHolder holder) {
        if (holder.attachmentImageView.getDrawable() == null
                || !StringUtils.nullSafeCharSequenceEquals((String) holder.attachmentImageView.getTag(R.id.tag_id), getAttachment().getUrl())) {
            final String imageUri = getAttachment().getUrl();

            Glide
                    .with(context)
                    .load(imageUri)
                    .skipMemoryCache(true)
                    .into(holder.attachmentImageView);

            holder.progressBar.setVisibility(View.GONE);
            // The URL tag is stored after the load starts, so rebinding the same message does not
            // request the image again.
            holder.attachmentImageView.setTag(R.id.tag_id, getAttachment().getUrl());
        }
    }

    private void setUpContentContainerClick(final Context context, final FlexibleAdapter adapter, final ScMessagingLocationViewHolder holder) {
        final ScChatAdapter chatAdapter = (ScChatAdapter) adapter;
        // A failed send prompts a retry. Incoming or delivered messages open the map dialog. An
        // outgoing message that is sending or only sent ignores taps.
        holder.contentContainterLinearLayout.setOnClickListener((View v) -> {
            if (getStatus().equals("STATUS_SEND_FAIL")) {
                chatAdapter.promptRetryOfFailedItem(this);
            } else if (isIncoming() || getStatus().equals("STATUS_DELIVERED")) {
                ScLatLngModel latLng = ScLocationUtils.getLatLngFromJson(getAttachment().getData());
                Intent navigate = new Intent(context, ScDialogLocationActivity.class);
                navigate.putExtra("EXTRA_LOCATION_LATITUDE", latLng.lat);
                navigate.putExtra("EXTRA_LOCATION_LONGITUDE", latLng.lng);
                navigate.putExtra("EXTRA_LOCATION_MESSAGE", true);
                // The marker name is added only when the sender is found among known messaging
                // users. Otherwise the activity gets no name extra.
                ScUserModel user = ScMessagingUserUtils.getInstance().getUserById(getSenderId());
                if (user != null) {
                    navigate.putExtra("EXTRA_LOCATION_MARKER_NAME", user.full_name);
                }
                context.startActivity(navigate);
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_location_item;
    }
}
