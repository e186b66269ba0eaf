/*
 * Shows contacts with a selection checkbox and reports the ids of every checked contact after each
 * tap. Each displayed contact is looked up by an id list kept in step with a map, since a map has
 * no index. A second map and id list hold the full unfiltered set; filtering rebuilds the visible
 * pair from them. Selection is read from the full copy, so contacts hidden by a filter stay
 * selected. Binding fills the name, avatar, phone/email and job-tag lines.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Interfaces.ScSelectedUsersInterface;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScContactRecyclerViewAdapter extends RecyclerView.Adapter<ScContactRecyclerViewAdapter.ViewHolder>
{
    /**
     * The caller's map, which filterContacts clears and refills. Its keys are mirrored in order by
     * contactIds.
     */
    private LinkedHashMap<String, ScUserModel> contacts;
    private LinkedHashMap<String, ScUserModel> contactsCopy = new LinkedHashMap<>();
    private Context context;
    private ScSelectedUsersInterface usersInterface;

    /**
     * Positional index into contacts. onBindViewHolder turns a row position into a map key through
     * it, so it must always list the same keys, in the same order, as contacts.
     */
    private ArrayList<String> contactIds;
    private ArrayList<String> contactIdsCopy;

    public ScContactRecyclerViewAdapter(Context context, LinkedHashMap<String, ScUserModel> contacts, ScSelectedUsersInterface usersInterface)
    {
        this.context = context;
        this.contacts = contacts;
        this.contactsCopy.putAll(contacts);
        // The id lists are built from keySet, so they follow the map's insertion order. This lets
        // position i in each list line up with the i-th entry of its map.
        this.contactIds = new ArrayList<>(contacts.keySet());
        this.contactIdsCopy = new ArrayList<>(contactsCopy.keySet());
        this.usersInterface = usersInterface;
    }

    public void updateContacts(LinkedHashMap<String, ScUserModel> updatedContacts)
    {
        this.contacts = updatedContacts;
        this.contactsCopy.clear();
        this.contactsCopy.putAll(updatedContacts);
        this.contactIds = new ArrayList<>(contacts.keySet());
        this.contactIdsCopy = new ArrayList<>(contactsCopy.keySet());

        notifyDataSetChanged();
    }

    /**
     * Walks the full copy, not the filtered view, so the result keeps checked contacts even while
     * a filter hides them. The ids come back in insertion order.
     */
    public ArrayList<String> getSelected()
    {
        ArrayList<String> array = new ArrayList<>();

        for (int i = 0; i < contactIdsCopy.size(); i++)
        {
            ScUserModel contact = contactsCopy.get(contactIdsCopy.get(i));
            if (contact.checked)
            {
                array.add(contactIdsCopy.get(i));
            }
        }

        return array;
    }

    public ArrayList<ScUserModel> getSelectedUsers()
    {
        ArrayList<ScUserModel> array = new ArrayList<>();

        for (int i = 0; i < contactIdsCopy.size(); i++)
        {
            ScUserModel contact = contactsCopy.get(contactIdsCopy.get(i));
            if (contact.checked)
            {
                array.add(contact);
            }
        }

        return array;
    }

    public void filterContacts(String filterString)
    {
        // Both the map and its id list are cleared together so that positions and keys stay
        // paired.
        contacts.clear();
        contactIds.clear();

        if (filterString.length() <= 0)
        {
            contacts.putAll(contactsCopy);
            contactIds.addAll(contactIdsCopy);
        }
        else
        {
            filterString = filterString.toLowerCase();
            for (int i = 0; i < contactsCopy.size(); i++)
            {
                ScUserModel contact = contactsCopy.get(contactIdsCopy.get(i));
                String firstNameString = contact.first_name.replaceAll("\\s+", "");
                String lastNameString = contact.last_name.replaceAll("\\s+", "");
                String fullNameString = contact.full_name != null ? contact.full_name.replaceAll("\\s+", "") : "";

                // The whitespace-free first, last and full names are joined before matching, so
                // the filter can span name boundaries. For example, first "Ana" and last "Li" with
                // no full name give "AnaLi"; "nal" then matches. Emails and phones are checked
                // separately.
                String fullString = firstNameString + lastNameString + fullNameString;

                if (fullString.toLowerCase().contains(filterString)
                        || ScDataManager.isInStringArray(contact.emails, filterString)
                        || ScDataManager.isInStringArray(contact.phones, filterString))
                {
                    contacts.put(contactIdsCopy.get(i), contact);
                    contactIds.add(contactIdsCopy.get(i));
                }
            }
        }

        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_contact_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        ScUserModel contact = contacts.get(contactIds.get(position));
        // The checkbox state is read from the full copy, the same place tap handling writes to.
        ScUserModel contactCopy = contactsCopy.get(contactIds.get(position));

        String mDisplayName = "";

        if (contact.full_name != null)
        {
            mDisplayName = contact.full_name;
        }
        else
        {
            // When full_name is null, the display name is built from the first and last name,
            // gender and age.
            mDisplayName = ScStringManager.getUserFullNameGenderAndAge(contact.first_name, contact.last_name, contact.gender, contact.age);
        }

        // The first character of the display name is the avatar fallback initial; an empty name
        // gives none.
        ScMediaManager.setRoundedAvatarList(context, holder.avatarImageView, contact.profile_pic_uri,
                mDisplayName.isEmpty() ? "" : mDisplayName.substring(0, 1));
        holder.nameTextView.setText(mDisplayName);

        String info1String = "";
        String info2String = "";

        if (contact.phones != null && contact.phones.size() > 0)
        {
            holder.info1TextView.setVisibility(View.VISIBLE);
            // The first info line holds the phones followed by a space, then the emails. Its text
            // is only set when the view is visible.
            info1String = info1String + ScStringManager.getCommaSeparatedString(contact.phones) + " ";
        }

        if (contact.emails != null && contact.emails.size() > 0)
        {
            holder.info1TextView.setVisibility(View.VISIBLE);
            info1String = info1String + ScStringManager.getCommaSeparatedString(contact.emails);
        }

        if (holder.info1TextView.getVisibility() == View.VISIBLE)
        {
            holder.info1TextView.setText(info1String);
        }

        if (contact.jobs != null && contact.jobs.size() > 0)
        {
            holder.info2TextView.setVisibility(View.VISIBLE);
            ArrayList<String> keyArray = new ArrayList<>(contact.jobs.keySet());

            for (int i = 0; i < keyArray.size(); i++)
            {
                if (i > 0)
                {
                    info2String = info2String + ", ";
                }

                ScJobModel job = contact.jobs.get(keyArray.get(i));

                // Each job entry is written as its key followed by its tags in brackets, or the
                // no-tag string when the tags are empty. Entries are joined by ", ", for example
                // "Cook: [tags], Drive: [no-tag text]".
                info2String = info2String + keyArray.get(i) + ": [";
                if (job.tags != null && job.tags.size() > 0)
                {
                    info2String = info2String + ScStringManager.getCommaSeparatedString(job.tags);
                }
                else
                {
                    info2String = info2String + context.getString(R.string.CHAT_APPLICANT_NO_TAG);
                }

                info2String = info2String + "]";
            }

        }

        if (holder.info2TextView.getVisibility() == View.VISIBLE)
        {
            holder.info2TextView.setText(info2String);
        }

        holder.checkBox.setChecked(contactCopy.checked);

        holder.itemView.setTag(R.id.tag_user, contact);
        holder.itemView.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
				ScUserModel user = (ScUserModel) view.getTag(R.id.tag_user);
				// The toggle changes the contact object stored in the row tag, which is then
				// written into the full copy under the id at the holder's current position. That
				// position is looked up at tap time, because the bind-time position may be stale.
				user.checked = !user.checked;
                holder.checkBox.setChecked(user.checked);
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                {
                    contactsCopy.put(contactIds.get(position), user);
                }
				// The listener gets the complete selected id list after every tap, not just the
				// change.
				usersInterface.returnUsers(getSelected());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return contacts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private RoundedImageView avatarImageView;
        private TextView nameTextView;
        private TextView info1TextView;
        private TextView info2TextView;
        private CheckBox checkBox;

        private ViewHolder(View itemView)
        {
            super(itemView);
            avatarImageView = itemView.findViewById(R.id.contact_iv_avatar);
            nameTextView = itemView.findViewById(R.id.contact_tv_name);
            info1TextView = itemView.findViewById(R.id.contact_tv_info1);
            info2TextView = itemView.findViewById(R.id.contact_tv_info2);
            checkBox = itemView.findViewById(R.id.contact_cb_selected);
        }
    }

     @Override
     public void onViewRecycled(@NonNull ScContactRecyclerViewAdapter.ViewHolder holder)
     {
         super.onViewRecycled(holder);
         // The pending Glide load for the avatar is cancelled, so a recycled row does not later
         // show the previous contact's image.
         Glide.clear(holder.avatarImageView);
     }
}
