/*
 * Binds one session model into a recycled list row, showing its time range, job title,
 * organisation, address, volunteer message and a status-specific look. The bind step first resets
 * every view it may later change to a default state, because the same view holder can be reused
 * for different sessions. It then applies the session data and status rules on top of those
 * defaults. Clicks open the session detail screen, a maps search for the address or the QR code
 * screen, or go to an external remove listener. The setters configure which of these behaviours
 * apply, so they must be called before the row is bound.
 */
package org.ralretor.volngo.dev.AdapterItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Activities.ScSessionDetailActivity;
import org.ralretor.volngo.dev.Activities.ScViewQrCodeActivity;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.ViewHolders.ScSessionViewHolder;

/**
 * Adapter item that displays a single session.
 */
public class ScSessionItem extends AbstractFlexibleItem<ScSessionViewHolder> {

    /**
     * Session shown by this row; all displayed text and status rules are read from it on each
     * bind.
     */
    private ScSessionModel session;

    /**
     * Flags read only during binding: detail navigation on the title, edit mode (remove icon
     * shown, QR icon hidden) and the volunteer message.
     */
    private boolean isSessionDetailViewable = true;
    private boolean isEdit;
    private boolean showMessage = true;

    /**
     * Shared listener for the remove icon; it identifies the row through the position and session
     * tags set on the icon during binding.
     */
    private View.OnClickListener removeClick;

    public ScSessionItem(ScSessionModel s) {
        this.session = s;
    }

    public void setEdit(boolean isEditAble) {
        this.isEdit = isEditAble;
    }

    public void setSessionDetailViewable(boolean sessionDetail){
        this.isSessionDetailViewable = sessionDetail;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public void setRemoveClick(View.OnClickListener view) {
        this.removeClick = view;
    }

    /**
     * Identity equality, so each item equals only itself, even when two items wrap the same
     * session.
     */
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.widget_session_item;
    }

    @Override
    public ScSessionViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ScSessionViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final ScSessionViewHolder holder,
                               final int position, List<Object> payloads) {

        final Context context = holder.itemView.getContext();

        // Both timestamps must match this pattern, for example "2020-01-01 09:00:00" style text,
        // before they can be formatted as clock times.
        DateTime sessionStartDateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(session.start_datetime, "yyyy-MM-dd HH:mm:ss");
        DateTime sessionEndDateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(session.end_datetime, "yyyy-MM-dd HH:mm:ss");

        String sessionStart = ScDateTimeManager.parseDateTimeToStringUsingPattern(sessionStartDateTime, "h:mm a");
        String sessionEnd = null;

        // The end time is shown only when both times fall on the same calendar day: start 9:00 AM
        // and end 5:30 PM on one day shows both, but an end after midnight leaves sessionEnd null
        // and hides the end label.
        if (sessionStartDateTime.withTimeAtStartOfDay().equals(sessionEndDateTime.withTimeAtStartOfDay()))
            sessionEnd= ScDateTimeManager.parseDateTimeToStringUsingPattern(sessionEndDateTime, "h:mm a");

        //Set UI into default state
        holder.itemView.setBackground(null);
        // Reset section: each later branch only switches things on, so anything a previous session
        // turned on (strike-through, pending label, QR icon, listeners) must be cleared here
        // first.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.sc_theme_white));
        // The "& ~" mask clears only the strike-through bit and keeps other paint flags; the
        // ABSENT case sets it again with "|".
        holder.jobTitleTextView.setPaintFlags(holder.jobTitleTextView.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
        holder.ngoNameTextView.setPaintFlags(holder.ngoNameTextView.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
        holder.sessionAddressLinearLayout.setVisibility(View.GONE);
        holder.sessionAddressLinearLayout.setOnClickListener(null);
        // Accent colour is the default for the address; PENDING, ONHOLD and ABSENT switch it to
        // the plain text colour below.
        holder.addressIconImageView.setColorFilter(ScConstants.getAccentColor(context));
        holder.addressTextView.setPaintFlags(holder.addressTextView.getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
        holder.addressTextView.setText(null);
        holder.addressTextView.setTextColor(ScConstants.getAccentColor(context));
        holder.pendingTextView.setVisibility(View.GONE);
        holder.messageTextView.setVisibility(View.GONE);
        holder.qrCodeImageView.setVisibility(View.GONE);
        holder.qrCodeImageView.setOnClickListener(null);
        holder.startTimeTextView.setText(sessionStart);

        if (sessionEnd == null)
            holder.endTimeTextView.setVisibility(View.GONE);
        else {
            holder.endTimeTextView.setVisibility(View.VISIBLE);
            holder.endTimeTextView.setText(sessionEnd);
        }

        String jobTitle = session.job.name + " - " + session.schedule_title_display;

        holder.jobTitleTextView.setText(jobTitle);
        if (isSessionDetailViewable) {
            // The session is attached as a tag and read back from the clicked view inside the
            // listener.
            holder.jobTitleTextView.setTag(R.id.tag_session, session);
            holder.jobTitleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScSessionModel session = (ScSessionModel) v.getTag(R.id.tag_session);
                    Intent intent = new Intent(context, ScSessionDetailActivity.class);
                    // The session reaches the detail screen through the shared ScDataHolder, not
                    // as an Intent extra, so it is stored there just before the activity starts.
                    ScDataHolder.getInstance().setHolderSession(session);
                    context.startActivity(intent);
                }
            });
        } else
            holder.jobTitleTextView.setOnClickListener(null);

        holder.ngoNameTextView.setText(session.ngo.name);

        if (session.location != null) {
            holder.sessionAddressLinearLayout.setVisibility(View.VISIBLE);
            holder.addressTextView.setText(session.location);

            // For these statuses the address is greyed out and gets no click listener, so it
            // cannot open a map.
            if (session.status.equalsIgnoreCase("PENDING") || session.status.equalsIgnoreCase("ONHOLD") || session.status.equalsIgnoreCase("ABSENT")) {
                holder.addressIconImageView.setColorFilter(ContextCompat.getColor(context, R.color.sc_txt_color));
                holder.addressTextView.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color));
            } else {
                holder.sessionAddressLinearLayout.setTag(R.id.tag_session, session);
                holder.sessionAddressLinearLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ScSessionModel session = (ScSessionModel) v.getTag(R.id.tag_session);
                        String location = session.location;

                        // A geo URI with 0,0 coordinates and a q query asks a maps app to search
                        // for the text; Uri.encode escapes it, so "Main St 5" becomes
                        // "Main%20St%205".
                        String geoSearch = "geo:0,0?q=" + Uri.encode(location);

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoSearch));

                        // resolveActivity returns null when no installed app handles the URI; a
                        // toast is shown instead of calling startActivity.
                        if(mapIntent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(mapIntent);
                        } else
                            Toast.makeText(context, context.getString(R.string.NO_MAPS_APPLICATION), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        // The remove icon appears only in edit mode, for sessions that are not ABSENT or CHECKEDIN
        // and not timesheet based.
        if (isEdit && !session.status.equalsIgnoreCase("ABSENT") && !session.status.equalsIgnoreCase("CHECKEDIN") && !session.is_timesheet_based) {
            holder.removeImageView.setVisibility(View.VISIBLE);
            // Position and session tags let the single removeClick listener tell which row and
            // session were tapped.
            holder.removeImageView.setTag(R.id.tag_integer, position);
            holder.removeImageView.setTag(R.id.tag_session, session);
            holder.removeImageView.setOnClickListener(removeClick);
        } else {
            holder.removeImageView.setVisibility(View.GONE);
            holder.removeImageView.setOnClickListener(null);
        }

        // Each level of the settings chain is checked for null before the messages map is read.
        if (showMessage && session.custom_settings != null && session.custom_settings.messageSettings != null &&
                session.custom_settings.messageSettings.volunteer_messages != null) {

            // Messages are picked by the current user language key and joined into one bulleted,
            // newline-separated string.
            ArrayList<String> customerMessages = session.custom_settings.messageSettings.volunteer_messages.get(ScConstants.getUserLanguage());
            String message = ScStringManager.getBulletNewLineSeparatedStringFromArrayList(context, customerMessages);

            // The message view stays hidden from the reset above unless the joined text is
            // non-empty.
            if(ScStringUtils.isNotEmpty(message)) {
                holder.messageTextView.setVisibility(View.VISIBLE);
                holder.messageTextView.setText(message);
            }
        }

        // Upper-casing with Locale.ROOT keeps matching independent of the device locale; statuses
        // not listed keep the default look.
        switch (session.status.toUpperCase(Locale.ROOT)) {
            case "PENDING":
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.hash_bg_repeat));
                holder.pendingTextView.setText(context.getString(R.string.SECTION_PENDING));
                holder.pendingTextView.setVisibility(View.VISIBLE);
                break;
            case "ONHOLD":
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.hash_bg_repeat));
                holder.pendingTextView.setText(context.getString(R.string.SECTION_ONHOLD));
                holder.pendingTextView.setVisibility(View.VISIBLE);
                break;
            case "ABSENT":
                holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.sc_background_color));
                holder.pendingTextView.setText(context.getString(R.string.SECTION_NOTIFIED));
                holder.pendingTextView.setVisibility(View.VISIBLE);
                holder.jobTitleTextView.setPaintFlags(holder.jobTitleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.ngoNameTextView.setPaintFlags(holder.ngoNameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.addressTextView.setPaintFlags(holder.addressTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                break;
            case "CONSENTING":
                holder.itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.hash_bg_repeat));
                holder.pendingTextView.setText(context.getString(R.string.SECTION_CONSENTING));
                holder.pendingTextView.setVisibility(View.VISIBLE);
                break;
            // STARTED has no body and falls through, so it gets the same QR icon as COMPLETED,
            // ACCEPTED and CHECKEDIN.
            case "STARTED":

            case "COMPLETED":
            case "ACCEPTED":
            case "CHECKEDIN":
                // In edit mode the QR icon stays hidden from the reset, leaving room for the
                // remove action.
                if (!isEdit) {
                    holder.qrCodeImageView.setVisibility(View.VISIBLE);
                    holder.qrCodeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, ScViewQrCodeActivity.class));
                        }
                    });
                }
                break;
        }
    }
}
