/*
 * Holds a chat message list on FlexibleAdapter, with one scrollable footer item kept after all
 * messages. New messages go in just above the footer and the list scrolls to the bottom. A message
 * whose id matches an existing item replaces it in place. Scrolling uses the RecyclerView captured
 * on attachment, so scroll calls made before attachment do nothing. A failed message can be
 * retried or deleted through a two-button dialog; either choice removes its row, then resends it
 * or drops the stored unsent copy.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.quickblox.chat.model.QBChatMessage;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingFooterItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingMessageItem;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScChatAdapter extends FlexibleAdapter<ScMessagingMessageItem> {

    private Context context;
    private ScMessagingFooterItem footerItem;
    private RecyclerView recyclerView;

    public ScChatAdapter(Context context, ArrayList<ScMessagingMessageItem> messageModels) {
        super(messageModels, null, false);
        this.context = context;
        // The footer is added at construction, so every later position calculation can assume it
        // sits at the last position.
        addOrUpdateScrollableFooter();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for scrollToBottom; scrolling right away puts the newest messages in view when the
        // list first appears.
        this.recyclerView = recyclerView;
        scrollToBottom();
    }

    /**
     * Linear scan by id; an item with a null id on either side never matches, so such a message is
     * always appended instead of updated.
     */
    public void addOrUpdateItem(ScMessagingMessageItem itemToSet) {
        boolean updated = false;
        for (int position = 0; position < getCurrentItems().size(); position++) {
            ScMessagingMessageItem itemToUpdate = getCurrentItems().get(position);
            if (itemToUpdate.getId() != null && itemToSet.getId() != null
                    && itemToUpdate.getId().equals(itemToSet.getId())) {
                scUpdateItem(position, itemToSet);
                updated = true;
                break;
            }
        }
        if (!updated) {
            scAddItem(itemToSet);
        }
    }

    /**
     * Matches either the message id or its attachment id and rebinds the first match with its own
     * item object, so only its view is refreshed.
     */
    public void updateItemById(String id) {

        for (int position = 0; position < getCurrentItems().size(); position++) {
            ScMessagingMessageItem it = getCurrentItems().get(position);
            if (StringUtils.nullSafeCharSequenceEquals(it.getId(), id)
                    || it.getAttachment() != null && StringUtils.nullSafeCharSequenceEquals(it.getAttachment().getId(), id)) {
                //Update the item whose id or attachment id matches
                scUpdateItem(position, it);
                break;
            }
        }
    }

    public void scAddItem(ScMessagingMessageItem addedItem) {
        // getItemCount()-1 is the footer's position, so the message goes just above it; e.g. three
        // messages plus footer give a count of 4, so the new item lands at 3 and the footer moves
        // to 4.
        addItem(getItemCount() -1, addedItem);
        addOrUpdateScrollableFooter();
        scrollToBottom();
    }

    public void scUpdateItem(int positionElement, ScMessagingMessageItem setItem) {
        updateItem(setItem);
        // count-2 is the last message, directly above the footer; updating it also rebinds the
        // footer.
        if(positionElement == getItemCount() -2) {
            addOrUpdateScrollableFooter();
        }
    }

    /**
     * Returns null when no current item has the given id.
     */
    private ScMessagingMessageItem getItemById(String itemId) {
        ScMessagingMessageItem findItem = null;
        for (int position = 0; position < getCurrentItems().size(); position++) {
            ScMessagingMessageItem itemFromPosition = getCurrentItems().get(position);
            if(itemFromPosition.getId().equals(itemId)) {
                findItem = itemFromPosition;
                break;
            }
        }
        return findItem;
    }

    /**
     * Returns null when there is no item at the position.
     */
    public String getItemTextByPosition(int positionElement) {
        ScMessagingMessageItem itemFromPosition = getItem(positionElement);
        String text = null;
        if(itemFromPosition != null) {
            text = itemFromPosition.getBody();
        }
        return text;
    }

    public void scrollToBottom() {
        if (recyclerView != null) {
            // count-1 is the footer, so scrolling to it brings the last message and the footer
            // into view.
            recyclerView.scrollToPosition(getItemCount() -1);
        }
    }

    private void addOrUpdateScrollableFooter() {
        // Only the first call creates and adds the footer; later calls just rebind the item at the
        // last position.
        if (footerItem == null) {
            footerItem = new ScMessagingFooterItem();
            addScrollableFooter(footerItem);
        } else {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void promptRetryOfFailedItem(final ScMessagingMessageItem item) {
        // The dialog is shown only when a stored unsent copy exists for this dialog and message
        // id; otherwise nothing happens.
        final QBChatMessage chatMessage = ScMessagingMessageUtils.getInstance().getUnsentMessageById(item.getDialogId(), item.getId());
        if (chatMessage != null) {

            String dialogTitle      = context.getString(R.string.CHAT_MESSAGE_FAILED_TO_SEND);
            String positiveButton   = context.getString(R.string.CHAT_TRY_AGAIN_MESSAGE);
            String negativeButton   = context.getString(R.string.CHAT_DELETE_MESSAGE);

            DialogInterface.OnClickListener positiveButtonClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed at its current global position before the stored message
                    // is resent with the item's type.
                    removeItem(getGlobalPositionOf(item));
                    ScMessagingMessageUtils.performRetryOfUnsentMessage(context, chatMessage, item.getType());
                }
            };

            DialogInterface.OnClickListener negativeButtonClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    removeItem(getGlobalPositionOf(item));
                    // Delete removes both the row and the stored unsent copy, so the message is
                    // not offered again.
                    ScMessagingMessageUtils.getInstance().removeUnsentMessageFromDBById(item.getDialogId(), item.getId());
                }
            };
            ScPromptUtils.showCustomTwoButtonDialog(context, null, dialogTitle, positiveButton, positiveButtonClick, negativeButton, negativeButtonClick, true);
        }
    }
}
