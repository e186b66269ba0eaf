/*
 * Shows one user as a list row with a name, an avatar, an optional extra line, and an optional
 * helper text, bordered text button and icon. The caller builds the item from a user and a type,
 * and may set the click listener and helper values through the setters before it is bound.
 * bindViewHolder reads every one of these each time, so any value left unset hides its view. The
 * type decides whether the display name or the email supplies the label and the avatar initial.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.ViewHolders.ScUserExpandableViewHolder;

public class ScMessagingUserItem extends AbstractFlexibleItem<ScUserExpandableViewHolder> {
    /**
     * Must be non-null when bound, because bindViewHolder reads its fields without a check.
     */
    private ScUserModel user;
    private ScMessagingUserItemEnum type;

    /**
     * When set, this listener is shared as given. The bind tags the row with the user under
     * R.id.tag_user so the listener can tell which user was tapped.
     */
    private View.OnClickListener onClick;
    private String helperText;
    private String helperBorderedText;
    private int helperIcon;

    /**
     * MEMBER and CONTACT are rendered the same way here, and CONTACT_OTHER shows the email instead
     * of the display name.
     */
    public enum ScMessagingUserItemEnum {
        MEMBER, CONTACT, CONTACT_OTHER
    }

    public ScMessagingUserItem(ScUserModel inUser, ScMessagingUserItemEnum type) {
        user = inUser;
        this.type = type;
    }

    public void setClick(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public void setHelperText(String helperText) {
        this.helperText = helperText;
    }

    public void setHelperBorderedText(String helperBorderedText) {
        this.helperBorderedText = helperBorderedText;
    }

    public void setHelperIcon(int helperIcon) {
        this.helperIcon = helperIcon;
    }

    /**
     * When both items have a user, they are compared by the users' id fields with ==. In every
     * other case, including a null user on either side, only the same instance is equal.
     */
    @Override
    public boolean equals(Object inObject) {
        if (inObject instanceof ScMessagingUserItem) {
            ScMessagingUserItem inItem = (ScMessagingUserItem) inObject;
            if (inItem.user != null && user != null) {
                return user.id == inItem.user.id;
            }
        }
        return this == inObject;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_user_item;
    }

    @Override
    public ScUserExpandableViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ScUserExpandableViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ScUserExpandableViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        // Recycled holders keep the extra views added for an earlier row, so they are removed
        // first; without this step, extra lines would pile up.
        holder.extraLinearLayout.removeAllViews();
        // The status takes precedence. The source label is used only when there is no status, the
        // source is non-empty and source_name is non-null, and it is looked up by the user's
        // language.
        if (!TextUtils.isEmpty(user.status)) {
            TextView extraTextView = holder.getExtraTextView(context);
            extraTextView.setText(user.status);
            holder.extraLinearLayout.addView(extraTextView);
        } else if (!TextUtils.isEmpty(user.source) && user.source_name != null) {
            TextView extraTextView = holder.getExtraTextView(context);
            extraTextView.setText(user.source_name.get(ScConstants.getUserLanguage()));
            holder.extraLinearLayout.addView(extraTextView);
        }

        // With a listener, the row gets a ripple background and the user tag. Without one, both
        // the background and the listener are cleared, so a recycled row does not stay clickable.
        if (onClick != null) {
            ScMediaManager.setRippleBackground(holder.itemView);
            holder.itemView.setTag(R.id.tag_user, user);
            holder.itemView.setOnClickListener(onClick);
        } else {
            holder.itemView.setBackground(null);
            holder.itemView.setOnClickListener(null);
        }

        if (!TextUtils.isEmpty(helperText)) {
            holder.helperTextView.setVisibility(View.VISIBLE);
            holder.helperTextView.setText(helperText);
        } else {
            holder.helperTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(helperBorderedText)) {
            holder.helperBorderedTextButton.setVisibility(View.VISIBLE);
            holder.helperBorderedTextButton.setText(helperBorderedText);
        } else {
            holder.helperBorderedTextButton.setVisibility(View.GONE);
        }

        // A zero or negative helperIcon hides the icon. Any other value is used as a drawable resource id.
        if (helperIcon > 0) {
            holder.helperIconImageView.setVisibility(View.VISIBLE);
            holder.helperIconImageView.setImageResource(helperIcon);
        } else {
            holder.helperIconImageView.setVisibility(View.GONE);
        }

        // The label and avatar initial come from substring(0, 1), so display_name, or email for
        // CONTACT_OTHER, must be non-null and non-empty. For example, "Ana" gives the initial "A".
        switch (type) {
            case MEMBER:
                holder.nameTextView.setText(user.display_name);
                ScMediaManager.setRoundedAvatarList(context, holder.iconImageView, user.profile_pic_uri, user.display_name.substring(0, 1));
                break;
            case CONTACT:
                holder.nameTextView.setText(user.display_name);
                ScMediaManager.setRoundedAvatarList(context, holder.iconImageView, user.profile_pic_uri, user.display_name.substring(0, 1));
                break;
            case CONTACT_OTHER:
                holder.nameTextView.setText(user.email);
                ScMediaManager.setRoundedAvatarList(context, holder.iconImageView, user.profile_pic_uri, user.email.substring(0, 1));
                break;
        }
    }
}
