/*
 * Wraps one QuickBlox chat message as a FlexibleAdapter list item and binds it to the shared
 * message view holder. Every accessor reads from the wrapped message and returns null or 0 when
 * there is none, which is how the progress subclass runs with no message. When binding, it looks
 * at the item one position earlier in the adapter to decide whether to show a date header and
 * whether to tighten padding for a run of messages from one sender. It then compares the sender
 * with the logged-in user from ScConstants. Incoming messages go on the left with the author's
 * name and avatar, and outgoing ones go on the right with an icon for their send status.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Enums.ScAttachmentStatusEnum;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

/**
 * Subclasses override the layout, view holder creation and equality, and reuse the grouping and
 * day logic defined here.
 */
public class ScMessagingMessageItem extends AbstractFlexibleItem<ScMessagingMessageViewHolder> {

    //Either STATUS_SENDING or STATUS_SEND_SUCCESS or STATUS_DELIVERED or STATUS_SEND_FAIL
    private String status;
    /**
     * A null message marks an item that carries no chat message, and every getter below then falls
     * back to null or 0.
     */
    private QBChatMessage qbChatMessage;
    /**
     * Package-private so subclasses can set it; the status subclass sets it to "status", and it
     * stays null here.
     */
    String type;
    
    /**
     * Not set by the constructor, so it is null until setAttachmentStatus is called.
     */
    private ScAttachmentStatusEnum attachmentStatus;

    /**
     * Constructor, if qbChatMessage is null, it is a ScMessagingProgressItem
     * @param qbChatMessage the wrapped chat message
     * @param status message send status
     */
    public ScMessagingMessageItem(QBChatMessage qbChatMessage, String status) {
        this.qbChatMessage = qbChatMessage;
        this.status = status;
    }

    public String getType(){
        return type;
    }

    @Override
    public int hashCode() {
        // Items that wrap the same message id get the same hash; an item with no message falls
        // back to identity hashing.
        if(qbChatMessage != null) {
            return qbChatMessage.getId().hashCode();
        }
        return super.hashCode();
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int getLayoutRes() {
        return 0;
    }

    public String getId(){
        if(qbChatMessage != null){
            return qbChatMessage.getId();
        }else {
            return null;
        }
    }

    public String getDialogId(){
        if(qbChatMessage != null){
            return qbChatMessage.getDialogId();
        }else {
            return null;
        }
    }

    /**
     * The value is in seconds: every caller here multiplies it by 1000 before treating it as epoch
     * milliseconds.
     */
    public long getDateSent(){
        if(qbChatMessage != null){
            return qbChatMessage.getDateSent();
        }else {
            return 0;
        }
    }

    public String getBody(){
        if(qbChatMessage != null){
            return qbChatMessage.getBody();
        }else {
            return null;
        }
    }

    public ArrayList<Integer> getReadIds(){
        if(qbChatMessage != null){
            // Copying into a new ArrayList means a caller that changes the returned list does not
            // change the message's own read ids.
            return new ArrayList<>(qbChatMessage.getReadIds());
        }else {
            return null;
        }
    }

    Integer getSenderId(){
        if(qbChatMessage != null){
            return qbChatMessage.getSenderId();
        }else {
            return null;
        }
    }

    private Map<String, String> getProperties(){
        if(qbChatMessage != null){
            return qbChatMessage.getProperties();
        }else {
            return null;
        }
    }

    public String getProperty(String key) {
        // Gives null both when there is no message and when the key is absent.
        return getProperties() == null ? null : getProperties().get(key);
    }

    public QBAttachment getAttachment(){
        if(qbChatMessage != null){
            Collection<QBAttachment> attachmentCollection = qbChatMessage.getAttachments();
            if(attachmentCollection != null && attachmentCollection.size()>0) {
                // Only the first attachment in the collection's iteration order is returned; an
                // empty or null collection gives null.
                return attachmentCollection.iterator().next();
            }else{
                return null;
            }
        }else {
            return null;
        }
    }
    //Getter and setter for the attachmentStatus
    ScAttachmentStatusEnum getAttachmentStatus() {
        return attachmentStatus;
    }
    void setAttachmentStatus(ScAttachmentStatusEnum status) {
        this.attachmentStatus = status;
    }

    boolean isIncoming(){
        // A null sender id counts as outgoing, so an item without a message is never incoming.
        return getSenderId() != null && !getSenderId().equals(ScConstants.getLoggedInUser().qb_id);
    }

    /**
     * Every adapter item must be a ScMessagingMessageItem, or the cast throws. The result is true
     * only when both sender ids are known and equal, and it is always false at position 0.
     */
    private boolean isPreviousMessageSameUser(FlexibleAdapter adapter, int position){
        boolean isSameAuthor = false;

        if(position > 0){
            ScMessagingMessageItem previousMessageItem = (ScMessagingMessageItem)adapter.getItem(position-1);
            if(previousMessageItem != null && previousMessageItem.qbChatMessage != null && previousMessageItem.getSenderId() != null && getSenderId() != null) {
                if(previousMessageItem.getSenderId().equals(getSenderId())){
                    isSameAuthor = true;
                }
            }
        }

        return isSameAuthor;
    }

    /**
     * Both dates are cut to the start of their day in the default time zone. For example, 23:50 on
     * one day and 00:10 on the next give different days, so the result is true. When the previous
     * item has no message, as with a progress item, the result is false.
     */
    public boolean isPreviousMessageDifferentDay(FlexibleAdapter adapter, int position){
        boolean isDifferentDay = false;

        if(position > 0){
            ScMessagingMessageItem previousMessageItem = (ScMessagingMessageItem)adapter.getItem(position-1);
            if(previousMessageItem != null && previousMessageItem.qbChatMessage != null){
                DateTime previousMessageDate = new DateTime(previousMessageItem.getDateSent() * 1000);
                DateTime currentMessageDate = new DateTime(getDateSent() * 1000);

                if(!previousMessageDate.withTimeAtStartOfDay().equals(currentMessageDate.withTimeAtStartOfDay())){
                    isDifferentDay = true;
                }
            }
        }else if(position == 0){
            // At position 0 the header shows only when the adapter holds a single main item.
            if(adapter.getMainItemCount() == 1) {
                isDifferentDay = true;
            }
        }

        return isDifferentDay;
    }



    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ScMessagingMessageViewHolder holder, int position, List payloads) {
        final Context context = holder.itemView.getContext();

        //Reset click listeners
        holder.contentContainterLinearLayout.setOnClickListener(null);
        // Holders are recycled, so listeners left from an earlier bind would otherwise fire for
        // this message.
        holder.contentContainterLinearLayout.setOnLongClickListener(null);

        // For a failed send, setUpSendFail runs later and overwrites this time text.
        holder.infoTextView.setText(ScDateTimeManager.getTime(getDateSent() * 1000));

        // Both flags are computed once, then used for the date header and again for the padding
        // below.
        boolean isPreviousDifferentDay = isPreviousMessageDifferentDay(adapter, position);
        boolean isPreviousMessageSameUser = isPreviousMessageSameUser(adapter, position);

        if (isPreviousDifferentDay) {
            holder.dateTextView.setVisibility(View.VISIBLE);
            holder.dateTextView.setText(ScDateTimeManager.getDate(getDateSent() * 1000));
        } else {
            holder.dateTextView.setVisibility(View.GONE);
        }

        //Handle the item info visibility
        if (isIncoming()) {
            holder.containterLinearLayout.setGravity(Gravity.LEFT);
            holder.contentContainterChildLinearLayout.setGravity(Gravity.LEFT);
            holder.statusImageView.setVisibility(View.GONE);
            holder.authorTextView.setVisibility(View.VISIBLE);
            holder.statusImageView.setVisibility(View.GONE);

            // Incoming bubbles use a fixed white card, while outgoing ones take their colour from
            // the send status.
            holder.contentContainterLinearLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.sc_theme_white));

            // A null lookup result gives the unknown-volunteer label and the default avatar.
            ScUserModel vol = ScMessagingUserUtils.getInstance().getUserById(getSenderId());

            if (vol != null) {

                holder.authorTextView.setText(vol.full_name);

            } else {
                holder.authorTextView.setText(ScResourceUtils.getString(R.string.CHAT_UNKNOWN_VOLUNTEER));
            }

            // A message that follows the same sender on the same day gets a smaller top gap. Its
            // avatar becomes INVISIBLE rather than GONE, so the space is kept and the bubbles stay
            // aligned with the first message of the run.
            if(isPreviousMessageSameUser && !isPreviousDifferentDay){
                holder.containterLinearLayout.setPadding(ScResourceUtils.dimen_16, ScResourceUtils.dimen_4, ScResourceUtils.dimen_16, 0);
                holder.avatarImageView.setVisibility(View.INVISIBLE);
            }else{
                holder.containterLinearLayout.setPadding(ScResourceUtils.dimen_16, ScResourceUtils.dimen_8, ScResourceUtils.dimen_16, 0);
                holder.avatarImageView.setVisibility(View.VISIBLE);
                if (vol != null && vol.profile_pic_uri != null) {

                    // The tag records which picture URI was last loaded into this view, so a
                    // rebind with the same URI skips the reload.
                    if(holder.avatarImageView.getDrawable() == null || !StringUtils.nullSafeCharSequenceEquals(((String) holder.avatarImageView.getTag(R.id.tag_id)), vol.profile_pic_uri)) {

                        ScMediaManager.setAvatarWithProfilePicUri(holder.avatarImageView, vol.profile_pic_uri);
                        holder.avatarImageView.setTag(R.id.tag_id, vol.profile_pic_uri);
                    }

                }else if (vol != null) {

                    // Uses the first character of the name as the initial; a missing or empty
                    // name gives none.
                    ScMediaManager.setAvatarWithoutProfilePicUri(holder.avatarImageView,
                            (vol.full_name == null || vol.full_name.isEmpty()) ? "" : vol.full_name.substring(0, 1));
                    // Clearing the tag makes a later bind that has a picture URI load it again
                    // instead of matching a stale tag.
                    holder.avatarImageView.setTag(R.id.tag_id, null);

                }else{
                    // With no known user, the bundled default avatar is shown.
                    holder.avatarImageView.setImageResource(R.drawable.avatar);
                    holder.avatarImageView.setTag(R.id.tag_id, null);
                }
            }

        } else {
            // Outgoing messages align right and show no author or avatar.
            holder.containterLinearLayout.setGravity(Gravity.RIGHT);
            holder.contentContainterChildLinearLayout.setGravity(Gravity.RIGHT);

            holder.statusImageView.setVisibility(View.VISIBLE);
            holder.authorTextView.setVisibility(View.GONE);
            holder.avatarImageView.setVisibility(View.GONE);
            holder.statusImageView.setVisibility(View.VISIBLE);

            // The cases match the status names listed on the status field. SENDING shows a plain
            // check, while SEND_SUCCESS and DELIVERED share the filled circle check. Any other
            // value sets only the accent tint.
            switch (getStatus()) {
                case "STATUS_SENDING":
                    holder.contentContainterLinearLayout.setCardBackgroundColor(ScConstants.getAccentColor(context));
                    holder.statusImageView.setColorFilter(ScConstants.getAccentColor(context));
                    holder.statusImageView.setImageResource(R.drawable.ic_check_white_16dp);
                    break;
                case "STATUS_SEND_SUCCESS":
                    holder.contentContainterLinearLayout.setCardBackgroundColor(ScConstants.getAccentColor(context));
                    holder.statusImageView.setColorFilter(ScConstants.getAccentColor(context));
                    holder.statusImageView.setImageResource(R.drawable.ic_check_circle_white_16dp);
                    break;
                case "STATUS_DELIVERED":
                    holder.contentContainterLinearLayout.setCardBackgroundColor(ScConstants.getAccentColor(context));
                    holder.statusImageView.setColorFilter(ScConstants.getAccentColor(context));
                    holder.statusImageView.setImageResource(R.drawable.ic_check_circle_white_16dp);
                    break;
                case "STATUS_SEND_FAIL":
                    setUpSendFail(context, adapter, holder);
                    break;
                default:
                    holder.statusImageView.setColorFilter(ScConstants.getAccentColor(context));
                    holder.contentContainterLinearLayout.setCardBackgroundColor(ScConstants.getAccentColor(context));
                    break;
            }

            // The same grouping rule as for incoming messages sets the padding here, with no
            // avatar involved.
            if(isPreviousMessageSameUser && !isPreviousDifferentDay){
                holder.containterLinearLayout.setPadding(ScResourceUtils.dimen_16, ScResourceUtils.dimen_4, ScResourceUtils.dimen_16, 0);
            }else{
                holder.containterLinearLayout.setPadding(ScResourceUtils.dimen_16, ScResourceUtils.dimen_8, ScResourceUtils.dimen_16, 0);
            }
        }

    }

    /**
     * Must run after the time text is set in bindViewHolder, because it replaces that text with
     * the not-sent message and switches the card and icon to the warning colour.
     */
    private void setUpSendFail(Context context, FlexibleAdapter adapter, final ScMessagingMessageViewHolder holder){
        holder.contentContainterLinearLayout.setCardBackgroundColor(ContextCompat.getColor(context,R.color.sc_warn_color));
        holder.statusImageView.setColorFilter(ContextCompat.getColor(context, R.color.sc_warn_color));
        holder.statusImageView.setImageResource(R.drawable.ic_highlight_off_white_16dp);
        holder.infoTextView.setText(context.getString(R.string.CHAT_MESSAGE_NOT_SENT));
    }

    @Override
    public ScMessagingMessageViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        //No View holder needed, descendants are present
        return null;
    }

    /**
     * The subclasses override this with id or identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        //No equals implemented
        return false;
    }
}
