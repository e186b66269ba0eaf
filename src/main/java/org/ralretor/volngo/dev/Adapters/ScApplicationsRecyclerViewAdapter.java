/*
 * Lists jobs by application end date, shown as month and day, with partner logos, a pending count
 * and a hired-to-quota count, and supports filtering by name and sorting by end date. Two lists
 * are kept: jobs is what the RecyclerView shows, and jobsCopy is the full set that
 * filterApplications narrows from and restores. Each row's overflow icon carries the context and
 * the job as tags. A popup menu on that icon opens the applicants screen or the job detail screen,
 * or shares the job, and it hands the job over through ScDataHolder.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import org.ralretor.volngo.dev.Activities.ScApproveApplicantsActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScApplicationsRecyclerViewAdapter
        extends RecyclerView.Adapter<ScApplicationsRecyclerViewAdapter.ViewHolder> {

    public Context context;
    private ArrayList<ScJobModel> jobs;
    /**
     * Snapshot of the jobs given to the constructor or to updateJobsList. filterApplications always
     * rebuilds the visible list from this snapshot.
     */
    private ArrayList<ScJobModel> jobsCopy = new ArrayList<>();

    /**
     * The visible list is the caller's own list object, while jobsCopy holds a separate copy of
     * its elements, so filtering empties and refills the caller's list in place.
     */
    public ScApplicationsRecyclerViewAdapter(Context context, ArrayList<ScJobModel> jobs) {
        this.context = context;
        this.jobs = jobs;
        this.jobsCopy.addAll(jobs);
    }

    /**
     * jobsCopy is refreshed here, so a later filter works on these jobs.
     */
    public void updateJobsList(ArrayList<ScJobModel> jobs) {
        this.jobs = jobs;
        this.jobsCopy.clear();
        this.jobsCopy.addAll(jobs);
        notifyDataSetChanged();
    }

    @Override
    public ScApplicationsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                           int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_applications_item, parent, false);

        return new ViewHolder(view);
    }

    public void filterApplications(String constraint) {
        // Clearing first means the visible list is always rebuilt from jobsCopy in jobsCopy's
        // order, so any earlier sort is lost.
        jobs.clear();

        // An empty constraint restores every job; a null constraint throws a NullPointerException
        // here.
        if (constraint.length() <= 0) {
            jobs.addAll(jobsCopy);
        } else {
            // Whitespace is stripped from both the query and the job name before a lower-case
            // substring test. For example, "Beach Clean" becomes "beachclean", which is found in
            // "beachcleanup", the reduced form of "Beach Cleanup".
            constraint = constraint.replaceAll("\\s+", "").toLowerCase();

            for (int i = 0; i < jobsCopy.size(); i++) {
                ScJobModel job = jobsCopy.get(i);
                String name = job.name.replaceAll("\\s+", "").toLowerCase();

                if (name.contains(constraint)) {
                    jobs.add(job);
                }
            }
        }

        notifyDataSetChanged();
    }

    public void sortApplications(final boolean ascending) {
        // The comparator returns what ScDateTimeManager.isBefore gives for the two end dates, and
        // descending order just swaps the arguments. Only jobs is reordered, so a later filter
        // goes back to jobsCopy's unsorted order.
        Collections.sort(jobs, (job1, job2) -> {
            if (ascending) {
                return ScDateTimeManager.isBefore(job1.application_end_date,
                        job2.application_end_date);
            } else {
                return ScDateTimeManager.isBefore(job2.application_end_date,
                        job1.application_end_date);
            }
        });

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ScApplicationsRecyclerViewAdapter.ViewHolder holder, int position) {
        ScJobModel job = jobs.get(position);
        holder.monthTextView.setText(ScDateTimeManager.toLocalMonth(context,
                job.application_end_date));
        holder.dayTextView.setText(ScDateTimeManager.toLocalDay(context,
                job.application_end_date));
        holder.jobNameTextView.setText(job.name);

        // A recycled row may still hold logos and a visible partnership section from another job.
        // Those views are cleared and hidden first, and shown again only if this job needs them.
        holder.partnershipLinearLayout.removeAllViews();
        holder.partnershipTextView.setVisibility(View.GONE);
        holder.partnershipLinearLayout.setVisibility(View.GONE);

        // A delegated job shows its own NGO's logo, followed by each partner NGO's logo. Either
        // condition alone is enough to make the partnership section visible.
        if (job.is_delegated) {
            holder.partnershipTextView.setVisibility(View.VISIBLE);
            holder.partnershipLinearLayout.setVisibility(View.VISIBLE);
            holder.partnershipLinearLayout
                    .addView(ScMediaManager.getLogoImageView(context, job.ngo.logo_uri));
        }

        if (job.partner_ngos != null && job.partner_ngos.size() > 0) {
            holder.partnershipTextView.setVisibility(View.VISIBLE);
            holder.partnershipLinearLayout.setVisibility(View.VISIBLE);

            for (ScNgoModel ngo : job.partner_ngos) {
                holder.partnershipLinearLayout
                        .addView(ScMediaManager.getLogoImageView(context, ngo.logo_uri));
            }
        }

        // Example: a job with 3 pending applications, 5 hired and a quota of 10 shows the pending
        // label followed by " (3)" and the approved label followed by " (5/10)".
        String pending_txt = context.getString(R.string.NGO_LANDING_PENDING) + " (" +
                Integer.toString(job.pending_applications) + ")";
        holder.pendingTextView.setText(pending_txt);

        String approvedTxt = context.getString(R.string.NGO_LANDING_APPRQUO) + " (" +
                Integer.toString(job.hire_count) + "/" +
                Integer.toString(job.total_quota) + ")";
        holder.approvedTextView.setText(approvedTxt);
        // moreOnClick reads these tags to find out which job's menu to open.
        holder.moreImageView.setTag(R.id.tag_context, context);
        holder.moreImageView.setTag(R.id.tag_job, job);
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView monthTextView, dayTextView, jobNameTextView, partnershipTextView,
                pendingTextView, approvedTextView;
        private LinearLayout partnershipLinearLayout;
        private ImageView moreImageView;
        /**
         * The holder keeps this listener across rebinds, and it reads the job from the tapped
         * view's tags, so it acts on whichever job was bound to the row last.
         */
        private View.OnClickListener moreOnClick = view -> {
            Context context = (Context) view.getTag(R.id.tag_context);
            ScJobModel job = (ScJobModel) view.getTag(R.id.tag_job);

            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.END);
            popupMenu.inflate(R.menu.menu_sc_applications);
            ScViewUtils.forceShowPopupMenuIcons(popupMenu);
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.menu_sc_applications_btn_applicants:
                        // A job that cannot be approved on mobile gets an OK dialog instead of the
                        // applicants screen; the click is treated as handled in both cases.
                        if (!job.can_approve_in_mobile) {
                            ScPromptUtils.showSimpleOkDialog(context, null,
                                    context.getString(R.string.NGO_HANDLE_IN_WEB), null);
                        } else {
                            Intent intent = new Intent(context, ScApproveApplicantsActivity.class);
                            ScDataHolder.getInstance().setHolderJob(job);
                            context.startActivity(intent);
                        }
                        return true;
                    case R.id.menu_sc_applications_btn_view:
                        Intent jobIntent = new Intent(context, ScJobDetailActivity.class);
                        ScDataHolder.getInstance().setHolderJob(job);
                        context.startActivity(jobIntent);
                        return true;
                    case R.id.menu_sc_applications_btn_share:
                        ScDataManager.doJobShare(context, job, job.ngo);
                        return true;
                    // Returning false leaves any other menu item unhandled.
                    default:
                        return false;
                }
            });
        };

        private ViewHolder(View itemView) {
            super(itemView);
            monthTextView = itemView.findViewById(R.id.applications_tv_month);
            dayTextView = itemView.findViewById(R.id.applications_tv_day);
            jobNameTextView = itemView.findViewById(R.id.applications_tv_job_name);
            partnershipTextView = itemView.findViewById(R.id.applications_tv_partnership);
            partnershipLinearLayout = itemView.findViewById(R.id.applications_ll_partnership);
            pendingTextView = itemView.findViewById(R.id.applications_tv_pending);
            approvedTextView = itemView.findViewById(R.id.applications_tv_approved);
            moreImageView = itemView.findViewById(R.id.applications_iv_more);

            moreImageView.setOnClickListener(moreOnClick);
        }
    }
}
