/*
 * Shows applications as rows with job name, NGO name and a status label, and opens an editing
 * screen when a row is tapped. onBindViewHolder stores the context and the application on each row
 * view as tags. The holder's click listener reads those tags back, so it needs no reference to the
 * adapter. A tap puts the application into the ScDataHolder singleton, and for scheduled jobs also
 * the job and an "NGO_EDIT" status. It then starts the next activity, which receives no intent
 * extras from this code.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.ralretor.volngo.dev.Activities.ScJobApplyCalendarActivity;
import org.ralretor.volngo.dev.Activities.ScSessionEditPendingActivity;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

public class ScApplicationApproveRecyclerViewAdapter
        extends RecyclerView.Adapter<ScApplicationApproveRecyclerViewAdapter.ViewHolder> {
    private ArrayList<ScApplicationModel> applications;
    private Context context;

    public ScApplicationApproveRecyclerViewAdapter(ArrayList<ScApplicationModel> applications,
                                                   Context context) {
        this.applications = applications;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws every row, without working out which rows changed.
     */
    public void updateApplications(ArrayList<ScApplicationModel> applications) {
        this.applications = applications;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_hire_approve_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScApplicationModel application = applications.get(position);

        holder.jobNameTextView.setText(application.job.name);
        holder.ngoNameTextView.setText(application.ngo.name);

        // These two tags are all the click listener has to work with; a row bound without them
        // would give the listener nulls.
        holder.itemView.setTag(R.id.tag_context, context);
        holder.itemView.setTag(R.id.tag_application, application);
        holder.itemView
                .setBackground(ContextCompat.getDrawable(context, R.drawable.hash_bg_repeat));

        // The status is always shown and the button always hidden in this list, so a recycled row
        // never keeps another row's state.
        holder.statusTextView.setVisibility(View.VISIBLE);
        holder.button.setVisibility(View.GONE);

        // The match ignores case. Statuses other than these three clear the text.
        switch (application.status.toUpperCase(Locale.ROOT)) {
            case "ONHOLD":
                holder.statusTextView.setText(context.getString(R.string.SECTION_ONHOLD));
                break;
            case "PENDING":
                holder.statusTextView.setText(context.getString(R.string.SECTION_PENDING));
                break;
            case "CONSENTING":
                holder.statusTextView.setText(context.getString(R.string.SECTION_CONSENTING));
                break;
            default:
                holder.statusTextView.setText("");
                break;
        }
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    /**
     * Holds the row's views. The listener is created once per holder and keeps no row state,
     * taking everything from the tapped view's tags at click time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView jobNameTextView, ngoNameTextView, statusTextView;
        private Button button;
        private View.OnClickListener itemViewOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = (Context) v.getTag(R.id.tag_context);
                ScApplicationModel application = (ScApplicationModel) v
                        .getTag(R.id.tag_application);
                Intent intent;

                // Jobs with at least one schedule tab go to the calendar flow, with the job, the
                // application and the edit status stored first. A job whose schedule_tabs is null
                // or empty goes to the pending-session editor, with only the application stored.
                if (application.job.schedule_tabs != null &&
                        application.job.schedule_tabs.size() > 0) {
                    intent = new Intent(context, ScJobApplyCalendarActivity.class);
                    ScDataHolder.getInstance().setHolderJob(application.job);
                    ScDataHolder.getInstance().setHolderApplication(application);
                    ScDataHolder.getInstance().setHolderStatus("NGO_EDIT");
                } else {
                    intent = new Intent(context, ScSessionEditPendingActivity.class);
                    ScDataHolder.getInstance().setHolderApplication(application);
                }

                context.startActivity(intent);
            }
        };

        private ViewHolder(View itemView) {
            super(itemView);

            jobNameTextView = itemView.findViewById(R.id.hire_approve_job_name);
            ngoNameTextView = itemView.findViewById(R.id.hire_approve_ngo_name);
            button = itemView.findViewById(R.id.hire_approve_btn);
            statusTextView = itemView.findViewById(R.id.hire_status);

            itemView.setOnClickListener(itemViewOnClick);
        }
    }
}
