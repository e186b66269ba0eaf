/*
 * Shows a fixed action row at the top of the messaging dialogs list, either to start a new
 * conversation or to enter a chat invitation code. Each action gets its own label and icon, and
 * both send taps on the whole row to the listener passed in.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.amulyakhare.textdrawable.TextDrawable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingDialogActionViewHolder;

public class ScMessagingDialogActionItem extends AbstractFlexibleItem<FlexibleViewHolder> {

    /**
     * Chooses the label and icon drawn in bindViewHolder; the listener is stored unchanged and
     * attached to the row.
     */
    private ScDialogActionEnum type;
    private View.OnClickListener onClick;

    public ScMessagingDialogActionItem(ScDialogActionEnum type, View.OnClickListener onClick) {
        this.type = type;
        this.onClick = onClick;
    }

    public enum ScDialogActionEnum {
        NEW_CONVERSATION,
        CHAT_INVITATION
    }

    /**
     * Returning false tells the adapter not to rebind this row when the data set is updated, since
     * its content depends only on its fixed type.
     */
    @Override
    public boolean shouldNotifyChange(IFlexible newItem) {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_dialog_action_item;
    }

    @Override
    public ScMessagingDialogActionViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingDialogActionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, FlexibleViewHolder holder, int position, List payloads) {
        // Other holder types are ignored, so a mismatched holder leaves the row unbound.
        if (!(holder instanceof ScMessagingDialogActionViewHolder)) {
            return;
        }
        ScMessagingDialogActionViewHolder actionViewHolder = (ScMessagingDialogActionViewHolder) holder;
        Context context = actionViewHolder.itemView.getContext();

        switch (type) {
            case CHAT_INVITATION:
                actionViewHolder.nameTextView.setText(context.getString(R.string.CHAT_ENTER_INVITATION_CODE));
                actionViewHolder.dialogImageView.setImageResource(R.drawable.ic_confirmation_number_black_24dp);
                actionViewHolder.rootLayout.setOnClickListener(this.onClick);
                break;
            case NEW_CONVERSATION:
                actionViewHolder.nameTextView.setText(context.getString(R.string.CHAT_NEW_CONVERSATION));
                // getDimension returns pixels as a float and is rounded to an int, for example
                // 48.4 becomes 48, giving a square icon the same size as list avatars.
                int width = Math.round(context.getApplicationContext().getResources().getDimension(R.dimen.avatar_height_width_list));
                // Draws a white bold "+" on an accent-coloured rectangle in place of an avatar
                // image.
                TextDrawable txtIcon = TextDrawable
                        .builder()
                        .beginConfig()
                        .textColor(Color.WHITE)
                        .height(width)// in pixels
                        .width(width)// in pixels
                        .toUpperCase()
                        .bold()
                        .endConfig()
                        .rect() // rectangle shape
                        .build("+", ScConstants.getAccentColor(context));
                actionViewHolder.dialogImageView.setImageDrawable(txtIcon);
                actionViewHolder.rootLayout.setOnClickListener(this.onClick);
                break;
        }
    }
}
