/*
 * Adds the footer row at the end of the chat list, showing the avatars of users who have read the
 * most recent message. It reuses the message item base with a null message and body. Equality is
 * by instance only, while the hash comes from a fixed string, so equal items always share a hash.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingUserUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingFooterViewHolder;
import org.ralretor.volngo.dev.ViewHolders.ScMessagingMessageViewHolder;

public class ScMessagingFooterItem extends ScMessagingMessageItem {

    /**
     * Identical for every footer instance, so all footers hash alike; this stays consistent with
     * the instance-only equals.
     */
    private String id = "ScMessagingFooterItem";

    public ScMessagingFooterItem() {
        super(null, null);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_messaging_footer_item;
    }

    @Override
    public ScMessagingFooterViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScMessagingFooterViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScMessagingMessageViewHolder holder, int position, List payloads) {
        if (!(holder instanceof ScMessagingFooterViewHolder)) {
            return;
        }

        final ScMessagingFooterViewHolder typedHolder = (ScMessagingFooterViewHolder) holder;
        final Context context = typedHolder.itemView.getContext();

        // Avatars from the previous bind are removed first so rebinding does not add them twice.
        typedHolder.flexboxLayout.removeAllViews();

        // The item at index getMainItemCount() - 1 is taken as the latest message, and its readers
        // decide which avatars are shown.
        ScMessagingMessageItem mostRecentItem = (ScMessagingMessageItem) adapter.getItem(adapter.getMainItemCount()-1);
        ArrayList<ScUserModel> readingUsers = ScMessagingUserUtils.getInstance().getReadUsersFromMessage(mostRecentItem);
        RoundedImageView avatarImageView;

        for (int i = 0; i < readingUsers.size(); i++) {
            ScUserModel user = readingUsers.get(i);

            // One new view per reader, sized dimen_24 square with dimen_4 margins on every side
            // except the bottom.
            avatarImageView = new RoundedImageView(context);
            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ScResourceUtils.dimen_24, ScResourceUtils.dimen_24);
            layoutParams.setMargins(ScResourceUtils.dimen_4, ScResourceUtils.dimen_4, ScResourceUtils.dimen_4, 0);
            avatarImageView.setLayoutParams(layoutParams);
            avatarImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarImageView.setCornerRadius(ScResourceUtils.dimen_12);
            // The avatar comes from the user's picture URI, with the full name and an empty last
            // argument passed to setAvatar.
            ScMediaManager.setAvatar(avatarImageView, user.profile_pic_uri, user.full_name, "");

            typedHolder.flexboxLayout.addView(avatarImageView);
        }
    }

}
