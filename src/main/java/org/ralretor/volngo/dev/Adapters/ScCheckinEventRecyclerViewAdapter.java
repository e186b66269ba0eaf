/*
 * Shows a list of jobs as rows and opens a check-in, approval or check-in/out screen when a row is
 * tapped, depending on the adapter's type string. The adapter keeps the visible list and a full
 * snapshot: filtering rebuilds the visible list from the snapshot, and updateJobsList replaces
 * both. Binding stores the activity, job, type and date string as tags on each row, because the
 * static ViewHolder's click listener has no reference to the adapter and reads them back from the
 * tapped view. Before any screen is started, the chosen job is handed over through the
 * ScDataHolder singleton.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScApproveCheckinJobActivity;
import org.ralretor.volngo.dev.Activities.ScApproveTimesheetJobActivity;
import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinoutActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinoutCheckinActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScCheckinUtils;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScCheckinEventRecyclerViewAdapter extends RecyclerView.Adapter<ScCheckinEventRecyclerViewAdapter.ViewHolder>
{
    /**
     * The list passed in by the caller, not a copy, so filterJobs clears and refills the caller's
     * list too.
     */
    private ArrayList<ScJobModel> jobs;
    /**
     * Unfiltered snapshot that filterJobs always rebuilds from. It is refreshed only by the
     * constructor and updateJobsList.
     */
    private ArrayList<ScJobModel> jobsCopy = new ArrayList<>();
    /**
     * One of "CHECKIN", "APPROVE_CHECKIN", "APPROVE_TIMESHEET" or "CHECKINOUT_CHECKIN". It selects
     * both the row layout and the screen a tap opens; any other value leaves the sub text unset
     * and makes taps do nothing.
     */
    private String type;
    public ScBaseActivity context;
    private String dateTimeString;
    public ScCheckinEventRecyclerViewAdapter(ScBaseActivity context, ArrayList<ScJobModel> jobs, String type, String dateTimeString)
    {
        this.context = context;
        this.jobs = jobs;
        this.jobsCopy.addAll(jobs);
        this.type = type;
        this.dateTimeString = dateTimeString;
    }

    public void filterJobs(String filterString)
    {
        // Clearing first means every call starts from the snapshot, so one filter never narrows
        // the result of an earlier one.
        jobs.clear();
        if (filterString.length() <= 0)
        {
            jobs.addAll(jobsCopy);
        }
        else
        {
            filterString = filterString.toLowerCase();
            for (int i = 0; i < jobsCopy.size(); i++)
            {
                ScJobModel job = jobsCopy.get(i);
                // Whitespace is removed from the job name but not from the filter. For example,
                // "Beach Clean" becomes "beachclean": "clean" matches it, but "beach clean" does
                // not.
                if (job.name.replaceAll("\\s+", "").toLowerCase().contains(filterString))
                {
                    jobs.add(job);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Searches only the currently visible (filtered) jobs, not the snapshot, so a job hidden by a
     * filter counts as not found.
     */
    public void openJobWithIdIfExists(int jobId)
    {
        boolean foundJob = false;

        for (int i = 0; i < jobs.size(); i++)
        {
            ScJobModel job = jobs.get(i);
            if (job.id == jobId)
            {
                foundJob = true;
                Intent intent = new Intent(context, ScCheckinoutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The job must be stored in the holder before the activity starts, because the new
                // screen reads it from there rather than from the intent. Request code 3 is the
                // same one the CHECKINOUT_CHECKIN row tap uses.
                ScDataHolder.getInstance().setHolderJob(job);
                context.startActivityForResult(intent, 3);

                return;
            }
        }

        if (!foundJob)
        {
            Intent intent = new Intent(context, ScCheckinoutCheckinActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            // With no match, the user is sent to the check-in list instead, and the open job id is
            // reset to 0.
            ScCheckinUtils.getInstance().setCurrentlyOpenJobId(0);
        }
    }

    @NonNull
    @Override
    public ScCheckinEventRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_checkin_event_item, parent, false);

        return new ScCheckinEventRecyclerViewAdapter.ViewHolder(view);
    }

    public void updateJobsList(ArrayList<ScJobModel> updatedJobsList, String dateTimeString)
    {
        // The new list replaces the visible list by reference, while the snapshot gets its own
        // copy of the entries.
        this.jobs = updatedJobsList;
        this.jobsCopy.clear();
        this.jobsCopy.addAll(updatedJobsList);
        this.dateTimeString = dateTimeString;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ScCheckinEventRecyclerViewAdapter.ViewHolder holder, int position)
    {
        ScJobModel job = jobs.get(position);

        // These tags are the only way the static ViewHolder's click listener learns the activity,
        // job, row type and selected date for the tapped row.
        holder.itemView.setTag(R.id.tag_context, context);
        holder.itemView.setTag(R.id.tag_job, job);
        holder.itemView.setTag(R.id.tag_status, type);
        holder.itemView.setTag(R.id.tag_datetime, dateTimeString);

        holder.headTextView.setText(job.name);

        // Rows are recycled, so any logos and visibility from a previous job are cleared before
        // the new job decides what to show.
        holder.partnershipLinearLayout.removeAllViews();
        holder.partnershipTextView.setVisibility(View.GONE);
        holder.partnershipLinearLayout.setVisibility(View.GONE);

        if (job.is_delegated)
        {
            holder.partnershipTextView.setVisibility(View.VISIBLE);
            holder.partnershipLinearLayout.setVisibility(View.VISIBLE);

            // A delegated job shows the logo of its own NGO first. Partner logos are then appended
            // after it in list order.
            holder.partnershipLinearLayout.addView(ScMediaManager.getLogoImageView(context, job.ngo.logo_uri));
        }

        if (job.partner_ngos != null && job.partner_ngos.size() > 0)
        {
            holder.partnershipTextView.setVisibility(View.VISIBLE);
            holder.partnershipLinearLayout.setVisibility(View.VISIBLE);

            for (ScNgoModel partnerNgo : job.partner_ngos)
            {
                holder.partnershipLinearLayout.addView(ScMediaManager.getLogoImageView(context, partnerNgo.logo_uri));
            }
        }

        // The badge starts hidden on every bind and is shown only for the two approval types when
        // their count is above zero.
        holder.badgeImageView.setVisibility(View.GONE);

        switch (type)
        {
            case "CHECKIN":
            {
                String text = Integer.toString(job.volunteer_count) + " " + context.getString(R.string.NGO_VOLUNTEERS);
                holder.subTextView.setText(text);

                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.timeTextView.setText(ScDateTimeManager.toLocalTime(context, job.start_datetime));
                break;
            }

            case "APPROVE_CHECKIN":
            {
                String text = Integer.toString(job.volunteer_count) + " " + context.getString(R.string.NGO_VOLUNTEERS);
                holder.subTextView.setText(text);

                // For "APPROVE_CHECKIN" the badge counts waiting_count, while "APPROVE_TIMESHEET"
                // below counts pending_checkins.
                if (job.waiting_count > 0)
                {
                    holder.badgeImageView.setVisibility(View.VISIBLE);
                    ScMediaManager.setNumberBadge(context, holder.badgeImageView, job.waiting_count);
                }

                break;
            }

            case "APPROVE_TIMESHEET":
            {
                String text = Integer.toString(job.volunteer_count) + " " + context.getString(R.string.NGO_VOLUNTEERS);
                holder.subTextView.setText(text);

                if (job.pending_checkins > 0)
                {
                    holder.badgeImageView.setVisibility(View.VISIBLE);
                    ScMediaManager.setNumberBadge(context, holder.badgeImageView, job.pending_checkins);
                }

                break;
            }

            case "CHECKINOUT_CHECKIN":
            {
                String text = Integer.toString(job.volunteer_count) + " " + context.getString(R.string.NGO_VOLUNTEERS);
                holder.subTextView.setText(text);

                holder.timeTextView.setVisibility(View.VISIBLE);
                holder.timeTextView.setText(ScDateTimeManager.toLocalTime(context, job.start_datetime));
                break;
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return jobs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView headTextView;
        private TextView partnershipTextView;
        private LinearLayout partnershipLinearLayout;
        private TextView subTextView;
        private TextView timeTextView;
        private ImageView badgeImageView;

        private ViewHolder(View itemView)
        {
            super(itemView);
            headTextView = itemView.findViewById(R.id.checkin_event_head);
            partnershipTextView = itemView.findViewById(R.id.checkin_event_tv_partnership);
            partnershipLinearLayout = itemView.findViewById(R.id.checkin_event_ll_partnership);
            subTextView = itemView.findViewById(R.id.checkin_event_sub);
            timeTextView = itemView.findViewById(R.id.checkin_event_time);
            badgeImageView = itemView.findViewById(R.id.checkin_event_badge);
            // Field initializers run right after super(itemView), so itemViewOnClick is already
            // assigned when it is set as the listener here.
            itemView.setOnClickListener(itemViewOnClick);
        }

        private View.OnClickListener itemViewOnClick = view ->
        {
            ScBaseActivity context = (ScBaseActivity) view.getTag(R.id.tag_context);
            ScJobModel job = (ScJobModel) view.getTag(R.id.tag_job);
            String status = (String) view.getTag(R.id.tag_status);
            String dateTimeString = (String) view.getTag(R.id.tag_datetime);

            switch (status)
            {
                case "CHECKIN":
                {
                    Intent intent = new Intent(context, ScCheckinActivity.class);
                    ScDataHolder.getInstance().setHolderJob(job);
                    // Only the "CHECKIN" flow also passes the selected date string, under the key
                    // "DATA_SELECTED_DATE_STRING".
                    ScDataHolder.getInstance().addData("DATA_SELECTED_DATE_STRING", dateTimeString);
                    context.startActivity(intent);

                    break;
                }

                case "APPROVE_CHECKIN":
                {
                    Intent intent = new Intent(context, ScApproveCheckinJobActivity.class);
                    ScDataHolder.getInstance().setHolderJob(job);
                    context.startActivity(intent);

                    break;
                }

                case "APPROVE_TIMESHEET":
                {
                    Intent intent = new Intent(context, ScApproveTimesheetJobActivity.class);
                    ScDataHolder.getInstance().setHolderJob(job);
                    context.startActivity(intent);

                    break;
                }

                case "CHECKINOUT_CHECKIN":
                {
                    // A progress dialog is shown on the UI thread before the background task
                    // starts. That task stores the job, starts the activity for result with code
                    // 3, and then posts the dismiss back to the UI thread.
                    AlertDialog dialog = ScPromptUtils.getProgressDialog(context);
                    dialog.show();
                    AsyncTask.execute(() ->
                    {
                        Intent intent = new Intent(context, ScCheckinoutActivity.class);
                        ScDataHolder.getInstance().setHolderJob(job);
                        context.startActivityForResult(intent, 3);
                        context.runOnUiThread(dialog::dismiss);
                    });

                    break;
                }

            }

        };
    }

}
