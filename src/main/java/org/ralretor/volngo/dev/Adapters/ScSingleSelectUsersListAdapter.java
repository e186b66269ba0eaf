/*
 * Backs a filterable, single-choice list of users in a RecyclerView, where tapping a row hands
 * that user to a ScSelectedUserInterface. `users` is the list on screen and `usersCopy` is the
 * full snapshot; filterUsers rebuilds the first from the second. In VOLUNTEER mode each row shows
 * a name chosen by language, status labels, phone numbers with a dial button and, when allowed, a
 * chat button that posts an EventBus event. In any other mode a row shows only the first and last
 * name.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.quickblox.chat.model.QBDialogType;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Interfaces.ScSelectedUserInterface;
import org.ralretor.volngo.dev.Models.ScAuthModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScSingleSelectUsersListAdapter extends RecyclerView.Adapter<ScSingleSelectUsersListAdapter.ViewHolder> {

    public static final String USER = "USER";
    public static final String VOLUNTEER = "VOLUNTEER";

    /**
     * Displayed rows; this is the same list object the caller passed in, so filterUsers empties
     * and refills the caller's list too.
     */
    private ArrayList<ScUserModel> users;
    /**
     * Full unfiltered snapshot that filterUsers searches, so cleared rows can be restored.
     */
    private ArrayList<ScUserModel> usersCopy = new ArrayList<>();
    private Context context;
    private ScSelectedUserInterface userInterface;
    private String mode;

    public ScSingleSelectUsersListAdapter(ArrayList<ScUserModel> users, Context context, ScSelectedUserInterface userInterface, String mode) {
        this.users = users;
        // Copies the elements rather than sharing the list, so clearing `users` during a filter
        // does not also empty the snapshot.
        this.usersCopy.addAll(users);
        this.context = context;
        this.userInterface = userInterface;
        this.mode = mode;
    }

    /**
     * Takes the new list as the displayed one and refreshes the snapshot from it, so later filters
     * search the new data.
     */
    public void updateUsers(ArrayList<ScUserModel> users) {
        this.users = users;
        this.usersCopy.clear();
        usersCopy.addAll(users);
        notifyDataSetChanged();
    }

    public void filterUsers(String whatToSearch) {
        users.clear();

        //Case-insensitive match against names (whitespace removed), phones and emails.
        if (whatToSearch.length() <= 0) {
            // An empty query restores every user from the snapshot.
            users.addAll(usersCopy);
        } else {
            whatToSearch = whatToSearch.toLowerCase();
            for (int i = 0; i < usersCopy.size(); i++) {
                ScUserModel user = usersCopy.get(i);
                // Whitespace is stripped from names only, so a full name of "Ann Lee" becomes
                // "AnnLee" and the query "annl" matches it.
                String first_name = user.first_name.replaceAll("\\s+","");
                String last_name = user.last_name.replaceAll("\\s+","");
                String full_name = user.full_name == null ? "" : user.full_name.replaceAll("\\s+","");
                String full_name_chi = user.full_name_chi == null ? "" : user.full_name_chi.replaceAll("\\s+","");
                String phone = user.phone == null ? "" : user.phone;
                String other_phone = user.other_phone == null ? "" : user.other_phone;
                String email = user.email == null? "" : user.email;
                String other_email = user.other_email == null? "" : user.other_email;

                // All fields are joined with no separator, so a match may span two fields, such as
                // the end of the last name and the start of the full name.
                String keyToSearch = (first_name + last_name + full_name + full_name_chi + phone + other_phone + email + other_email).toLowerCase();
                if (keyToSearch.contains(whatToSearch)) {
                    users.add(user);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ScSingleSelectUsersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_selectable_user_item, parent, false);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ScSingleSelectUsersListAdapter.ViewHolder holder, int pos) {
        ScUserModel contact = users.get(pos);
        // The avatar helper receives the first character of full_name as an initial, or an empty
        // string when there is no name.
        String initial = (contact.full_name == null || contact.full_name.isEmpty()) ? "" : contact.full_name.substring(0, 1);
        ScMediaManager.setRoundedAvatarList(context, holder.avatarImageView, contact.profile_pic_uri, initial);

        // The row stores its listener and user as view tags, so the single click listener set in
        // ViewHolder reads the current user at click time.
        holder.itemView.setTag(R.id.tag_user_interface, userInterface);
        holder.itemView.setTag(R.id.tag_user, contact);

        // Rows are recycled, so every optional view and listener is reset here; otherwise labels,
        // buttons or a dial listener from a previous user would remain.
        holder.custTextView.setVisibility(View.GONE);
        holder.callImageView.setVisibility(View.GONE);
        holder.callImageView.setOnClickListener(null);
        holder.infoTextView.setVisibility(View.GONE);
        holder.infoTextView.setText("");
        holder.messageImageView.setVisibility(View.GONE);

        // The mode is compared case-insensitively, and any value other than VOLUNTEER takes the
        // plain-name branch.
        if (mode.equalsIgnoreCase(VOLUNTEER)) {
            if(ScConstants.getUserLanguage().contains("en")) {
                holder.nameTextView.setText(contact.full_name);
            } else {
                holder.nameTextView.setText(contact.full_name_chi);
            }
            // The green star appears only for users who have associations and are not custom
            // users.
            if (ScArrayUtils.isNotEmpty(contact.users_assocs) && ScBooleanUtils.isNotTrue(ScBooleanUtils.toBooleanObject(contact.is_custom_user))) {
                holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_stars_green_24dp, 0);
            } else {
                holder.nameTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // At most one label shows, checked in this order: custom user, then not activated,
            // then dependent.
            if (ScBooleanUtils.isTrue(ScBooleanUtils.toBooleanObject(contact.is_custom_user))) {
                holder.custTextView.setVisibility(View.VISIBLE);
                holder.custTextView.setText(this.context.getString(R.string.CUSTOM_USER));
            } else if (!contact.is_activated) {
                holder.custTextView.setVisibility(View.VISIBLE);
                holder.custTextView.setText(this.context.getString(R.string.USER_NOT_ACTIVATED));
            } else if (contact.is_dependent) {
                holder.custTextView.setVisibility(View.VISIBLE);
                holder.custTextView.setText(this.context.getString(R.string.DEPENDENT_USER));
            }
            if ((contact.phone != null && !contact.phone.isEmpty()) || (contact.other_phone != null && !contact.other_phone.isEmpty())) {
                holder.callImageView.setVisibility(View.VISIBLE);
                holder.infoTextView.setVisibility(View.VISIBLE);
                // For phone "123" and other_phone "456" the text is "123, 456"; with only
                // other_phone set it is "456".
                String info = "";
                if (contact.phone != null && !contact.phone.isEmpty()) {
                    info += contact.phone;
                }
                if (contact.other_phone != null && !contact.other_phone.isEmpty()) {
                    if (!info.isEmpty()) {
                        info += ", ";
                    }
                    info += contact.other_phone;
                }
                holder.infoTextView.setText(info);
                holder.callImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read again at click time because filtering can move the
                        // user after binding, and NO_POSITION skips rows that are being removed.
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            ScUserModel user = users.get(position);
                            // Fallback number used when the user now at this position has neither
                            // phone set.
                            Uri number = Uri.parse("tel:0");
                            if (user.phone != null && !user.phone.isEmpty()) {
                                number = Uri.parse("tel:" + user.phone);
                            } else if (user.other_phone != null && !user.other_phone.isEmpty()) {
                                number = Uri.parse("tel:" + user.other_phone);
                            }
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            context.startActivity(callIntent);
                        }
                    }
                });
            }
            // Chat is allowed unless the logged-in user's auth explicitly sets can_use_chat to
            // false.
            ScAuthModel authModel = ScConstants.getLoggedInUser().auth;
            boolean isAllowedToChat = true;
            if(authModel != null && authModel.can_use_chat != null) {
                isAllowedToChat = authModel.can_use_chat;
            }
            // The message button needs a positive qb_id, push settings marked as on a device, and
            // chat permission.
            if (contact.qb_id > 0 && contact.push_settings != null && contact.push_settings.is_on_device
                    && isAllowedToChat) {
                holder.messageImageView.setVisibility(View.VISIBLE);
                holder.messageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION && users.get(position) != null) {
                            final Integer opponentId = users.get(position).id;
                            // Posts a request to start a group dialog with this user's id; a
                            // subscriber on the default EventBus acts on it.
                            EventBus.getDefault().post(new ScMessagingEvent("TYPE_CREATE_START_DIALOG", opponentId, QBDialogType.GROUP));
                        }
                    }
                });
            }
        } else {
            holder.nameTextView.setText(ScStringManager.getUserFullName(contact.first_name, contact.last_name));
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any pending Glide load on the recycled avatar, so an image that arrives late does
        // not appear in a reused row.
        Glide.clear(holder.avatarImageView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarImageView;
        private TextView nameTextView;
        private TextView custTextView;
        private TextView infoTextView;
        private ImageView messageImageView;
        private ImageView callImageView;
        private ViewHolder(View v) {
            super(v);
            avatarImageView = (RoundedImageView)v.findViewById(R.id.selectable_user_iv_avatar);
            nameTextView = (TextView) v.findViewById(R.id.selectable_user_tv_name);
            custTextView = (TextView) v.findViewById(R.id.selectable_user_tv_cust);
            infoTextView = (TextView) v.findViewById(R.id.selectable_user_tv_info);
            messageImageView = (ImageView) v.findViewById(R.id.selectable_user_iv_message);
            callImageView = (ImageView) v.findViewById(R.id.selectable_user_iv_call);
            // One listener is created for each holder; it reads the user and callback from the
            // tags set in onBindViewHolder, so it never holds stale data.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScUserModel item = (ScUserModel) v.getTag(R.id.tag_user);
                    ScSelectedUserInterface userInterface = (ScSelectedUserInterface) v.getTag(R.id.tag_user_interface);
                    userInterface.returnUser(item);
                }
            });

        }

    }

}
