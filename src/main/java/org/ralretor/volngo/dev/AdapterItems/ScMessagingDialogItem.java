package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogCustomData;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingDialogViewHolder;

/**
 * List row for one chat dialog. The avatar, unread badge, time and broadcast label are all set or
 * reset on every bind, because the view holder can be reused for another dialog.
 */
public class ScMessagingDialogItem extends AbstractFlexibleItem<FlexibleViewHolder> {
    private QBChatDialog dialog;

    public ScMessagingDialogItem(QBChatDialog dialog) {
        super();
        this.dialog = dialog;
    }

    public QBChatDialog getDialog() {
        return dialog;
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when both hold a dialog and the dialog IDs match. If either has no
        // dialog, only the same instance is equal.
        if (o instanceof ScMessagingDialogItem) {
            ScMessagingDialogItem item = (ScMessagingDialogItem)o;

            if (item.dialog != null && dialog != null) {
                return dialog.getDialogId().equals(((ScMessagingDialogItem)o).dialog.getDialogId());
            }
        }

        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_dialog_item;
    }

    @Override
    public ScMessagingDialogViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingDialogViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder viewHolder, int position, List payloads) {
        if (!(viewHolder instanceof ScMessagingDialogViewHolder)) {
            return;
        }

        ScMessagingDialogViewHolder myHolder = (ScMessagingDialogViewHolder)viewHolder;
        final Context context = myHolder.itemView.getContext();
        myHolder.dialogImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        //Now Load the profile picture
        //-------------------------------------------------------------------------------------------
        // ==== PROFILE PICTURE CODE ===
        //-------------------------------------------------------------------------------------------
        //----------- If picture is set and when NOT equal to the tag of the image view -------------
        if (dialog.getPhoto() != null) {
            // The image view's tag records which photo it last loaded. A reused holder therefore
            // reloads only when it has no drawable or the photo differs from the one it shows.
            if (myHolder.dialogImageView.getDrawable() == null || !StringUtils.nullSafeCharSequenceEquals((String) myHolder.dialogImageView.getTag(R.id.tag_id), dialog.getPhoto())) {
                ScMediaManager.setAvatarWithProfilePicUri(myHolder.dialogImageView, dialog.getPhoto());

                //Now set the tag
                myHolder.dialogImageView.setTag(R.id.tag_id, dialog.getPhoto());
            }
        } else {
            //Set the name first or just make colored circle (like in gmail)
            ScMediaManager.setAvatarWithoutProfilePicUri(myHolder.dialogImageView, dialog.getName().substring(0, 1));
            myHolder.dialogImageView.setTag(R.id.tag_id, null);
        }

        myHolder.nameTextView.setText(ScMessagingDialogUtils.getInstance().getDialogName(dialog));
        myHolder.lastMessageTextView.setText(prepareTextLastMessage(context, dialog));

        int unreadMsgCount = getUnreadMsgCount(dialog);

        // Both branches set the typeface, so a reused row never keeps bold text from an earlier
        // unread dialog.
        if (unreadMsgCount == 0) {
            myHolder.unreadCounterTextView.setVisibility(View.GONE);
            myHolder.nameTextView.setTypeface(null, Typeface.NORMAL);
            myHolder.lastMessageTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            myHolder.unreadCounterTextView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped for display, e.g. 150 shows "99+" and 42 shows "42".
            myHolder.unreadCounterTextView.setText((unreadMsgCount > 99 ? "99+" : String.valueOf(unreadMsgCount)));
            myHolder.nameTextView.setTypeface(null, Typeface.BOLD);
            myHolder.lastMessageTextView.setTypeface(null, Typeface.BOLD);
        }

        if (dialog.getUpdatedAt() != null) {
            myHolder.timeTextView.setVisibility(View.VISIBLE);
            // The label is shown only when getUpdatedAt is set, but the time shown comes from the
            // last message's sent date. That value is scaled by 1000 from seconds to milliseconds,
            // e.g. 1700 becomes 1700000.
            myHolder.timeTextView.setText(ScDateTimeManager.getMessageDate((dialog.getLastMessageDateSent()) * 1000L));
        } else {
            myHolder.timeTextView.setVisibility(View.GONE);
        }

        //Hide the broadcast text view by default
        myHolder.broadcastTextView.setVisibility(View.GONE);

        QBDialogCustomData customData = dialog.getCustomData();
        if (customData!= null) {
            // The broadcast label shows only when this custom-data flag is present and true. A
            // missing flag, or no custom data, leaves the label hidden as set just above.
            Boolean isReadOnly = customData.getBoolean("data[is_user_readonly]");
            if (isReadOnly != null) {
                if (isReadOnly) {
                    myHolder.broadcastTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        setUpDialogClick(context, myHolder);
    }

    private int getUnreadMsgCount(QBChatDialog chatDialog) {
        Integer unreadMessageCount = chatDialog.getUnreadMessageCount();

        // A missing unread count counts as zero, which hides the badge.
        if (unreadMessageCount == null) {
            return 0;
        } else {
            return unreadMessageCount;
        }
    }

    private String prepareTextLastMessage(Context context, QBChatDialog chatDialog) {
        // A null or empty last message shows the "no new message" string instead.
        if (chatDialog.getLastMessage() != null && !chatDialog.getLastMessage().isEmpty()) {
            return chatDialog.getLastMessage();
        } else {
            return context.getString(R.string.CHAT_NO_NEW_MSG);
        }
    }

    private void setUpDialogClick(final Context context, ScMessagingDialogViewHolder viewHolder) {
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Now we can start the new dialog!
                ScMessagingDialogUtils.getInstance().startDialogActivity(context, dialog.getDialogId());
            }
        });
    }
}
