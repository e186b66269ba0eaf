/*
 * Shows check-in records for timesheet approval, one row each, with month, day, time range and
 * worked duration. One status string fixed at construction decides for every row whether confirmed
 * times or raw check-in/check-out times are shown, and whether tapping the row asks the activity
 * to confirm it. Each row's overflow icon carries the activity, the record and the status as view
 * tags. The holder's single click listener reads those tags to build a popup that calls back
 * unconfirm or delete on the activity. updateCheckinsList swaps the backing list and redraws every
 * row.
 */
package org.ralretor.volngo.dev.Adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScApproveTimesheetUserActivity;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;

public class ScApproveTimesheetUserRecyclerViewAdapter extends RecyclerView.Adapter<ScApproveTimesheetUserRecyclerViewAdapter.ViewHolder>{

    /**
     * Backing list; getItemCount reads its size, so it must not be null, and updateCheckinsList
     * replaces the reference outright.
     */
    private ArrayList<ScCheckinModel> checkins;
    /**
     * Compared case-insensitively with "CONFIRMED"; any other value gets the unconfirmed display
     * and tap behaviour. equalsIgnoreCase is called on it in each bind and each popup, so it must
     * be non-null.
     */
    private String status;
    /**
     * Serves both as the Context for date formatting and as the receiver of doConfirm, doUnconfirm
     * and doDelete.
     */
    public ScApproveTimesheetUserActivity context;

    public ScApproveTimesheetUserRecyclerViewAdapter(ScApproveTimesheetUserActivity context, ArrayList<ScCheckinModel> checkins, String status){
        this.context = context;
        this.checkins = checkins;
        this.status = status;
    }

    /**
     * Keeps the caller's list reference without copying it, and uses notifyDataSetChanged, so all
     * visible rows rebind with no per-item animation.
     */
    public void updateCheckinsList(ArrayList<ScCheckinModel> checkins){
        this.checkins = checkins;
        notifyDataSetChanged();
    }

    @Override
    public ScApproveTimesheetUserRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_timesheet_checkin_item, parent, false);
        return new ScApproveTimesheetUserRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScApproveTimesheetUserRecyclerViewAdapter.ViewHolder holder, int position) {
        final ScCheckinModel checkin = checkins.get(position);

        // Tags are rewritten on every bind because holders are recycled; the listener set once in
        // the ViewHolder constructor reads them at click time, so it always sees the record
        // currently shown.
        holder.moreImageView.setTag(R.id.tag_context, context);
        holder.moreImageView.setTag(R.id.tag_checkin, checkin);
        holder.moreImageView.setTag(R.id.tag_status, status);

        if(status.equalsIgnoreCase("CONFIRMED")){
            holder.itemView.setBackground(null);
            // Clearing the listener removes one a recycled holder may still carry from an
            // unconfirmed bind, so confirmed rows never trigger doConfirm.
            holder.itemView.setOnClickListener(null);

            String month = ScDateTimeManager.toLocalMonth(context, checkin.confirmed_start_datetime);
            holder.monthTextView.setText(month);

            String day = ScDateTimeManager.toLocalDay(context, checkin.confirmed_end_datetime);
            holder.dayTextView.setText(day);

            String timeRange = ScDateTimeManager.toTimeRange(context, checkin.confirmed_start_datetime, checkin.confirmed_end_datetime);
            holder.timeTextView.setText(timeRange);

            // Duration is taken as whole minutes between the two datetimes and then turned into
            // hours-and-minutes text.
            int minutesDifference   = ScDateTimeManager.getMinutesDifferenceAsInteger(checkin.confirmed_start_datetime, checkin.confirmed_end_datetime);
            String hoursAndMinutes  = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, minutesDifference);
            holder.hoursTextView.setText(hoursAndMinutes);
        }
        else{
            // A tap on an unconfirmed row hands the whole record to the activity's doConfirm.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.doConfirm(checkin);
                }
            });

            String month = ScDateTimeManager.toLocalMonth(context, checkin.check_in_datetime);
            holder.monthTextView.setText(month);

            String day = ScDateTimeManager.toLocalDay(context, checkin.check_out_datetime);
            holder.dayTextView.setText(day);

            String timeRange = ScDateTimeManager.toTimeRange(context, checkin.check_in_datetime, checkin.check_out_datetime);
            holder.timeTextView.setText(timeRange);

            int minutesDifference   = ScDateTimeManager.getMinutesDifferenceAsInteger(checkin.check_in_datetime, checkin.check_out_datetime);
            String hoursAndMinutes  = ScDateTimeManager.getMinutesAsHoursAndMinutes(context, minutesDifference);
            holder.hoursTextView.setText(hoursAndMinutes);
        }
    }

    @Override
    public int getItemCount() {
        return checkins.size();
    }

    /**
     * Holds one row's five views; the overflow listener is attached here once per holder rather
     * than on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        private TextView monthTextView;

        private TextView dayTextView;

        private TextView timeTextView;

        private TextView hoursTextView;

        private ImageView moreImageView;

        private ViewHolder(View itemView) {
            super(itemView);
            monthTextView   = (TextView) itemView.findViewById(R.id.timesheet_checkin_tv_month);
            dayTextView     = (TextView) itemView.findViewById(R.id.timesheet_checkin_tv_day);
            timeTextView    = (TextView) itemView.findViewById(R.id.timesheet_checkin_tv_time);
            hoursTextView   = (TextView) itemView.findViewById(R.id.timesheet_checkin_tv_hours);
            moreImageView   = (ImageView) itemView.findViewById(R.id.timesheet_checkin_iv_more);

            moreImageView.setOnClickListener(moreOnClick);
        }

        /**
         * Instance field initializers run before the constructor body, so this listener already
         * exists when the constructor attaches it.
         */
        private View.OnClickListener moreOnClick    = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ScApproveTimesheetUserActivity context   = (ScApproveTimesheetUserActivity) v.getTag(R.id.tag_context);
                final ScCheckinModel checkin                    = (ScCheckinModel) v.getTag(R.id.tag_checkin);
                String status                                   = (String) v.getTag(R.id.tag_status);

                // The popup is anchored to the tapped icon and aligned to its right.
                PopupMenu popup = new PopupMenu(context, v, Gravity.RIGHT);
                popup.inflate(R.menu.menu_sc_timesheet_checkin);

                // Only the unconfirm entry is switched on here, and only for confirmed lists;
                // every other entry keeps the visibility set in the menu resource.
                if(status.equalsIgnoreCase("CONFIRMED")) {
                    popup.getMenu().findItem(R.id.menu_sc_timesheet_checkin_btn_unconfirm).setVisible(true);
                }

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Both actions pass the record's start_date_key rather than the record;
                        // true marks the click as handled, and any other item returns false.
                        switch (item.getItemId()) {
                            case R.id.menu_sc_timesheet_checkin_btn_unconfirm: {
                                context.doUnconfirm(checkin.start_date_key);
                                return true;
                            }
                            case R.id.menu_sc_timesheet_checkin_btn_delete: {
                                context.doDelete(checkin.start_date_key);
                                return true;
                            }
                            default: {
                                return false;
                            }
                        }
                    }
                });
            }
        };
    }
}
