/*
 * Turns a list of job models into horizontal cards that show the job name, the organization name
 * and a banner image, and opens a job detail screen or an NGO profile screen on tap.
 * onBindViewHolder stores the job, its ngo and the adapter's context as view tags. The click
 * handlers read those tags back instead of capturing an item, so a recycled holder opens whatever
 * it was last bound to. The selected object reaches the next screen through the ScDataHolder
 * singleton, which is filled just before startActivity.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

public class ScJobHorizontalRecyclerViewAdapter extends RecyclerView.Adapter<ScJobHorizontalRecyclerViewAdapter.ViewHolder> {
    private ArrayList<ScJobModel> jobs;

    /**
     * The same context is used for Glide loads and is stored in view tags so the click handlers
     * can start activities.
     */
    public Context context;

    public ScJobHorizontalRecyclerViewAdapter(ArrayList<ScJobModel> jobs, Context context) {
        this.jobs = jobs;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_job_horizontal_card_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ScJobModel job = jobs.get(position);

        holder.jobNameTextView.setText(job.name);
        // goToJobDetail reads these two tags; the banner carries the same pair so both views open
        // the same job.
        holder.jobNameTextView.setTag(R.id.tag_job, job);
        holder.jobNameTextView.setTag(R.id.tag_context, context);

        holder.organizationNameTextView.setText(job.ngo.name);
        holder.organizationNameTextView.setTag(R.id.tag_ngo, job.ngo);
        holder.organizationNameTextView.setTag(R.id.tag_context, context);
        // The organization listener is reset on every bind because it depends on each job's source
        // and a recycled holder may still carry the previous job's listener.
        setUpOrganizationView(holder, job);

        // Blanking the image first keeps a recycled holder from showing the previous job's banner
        // while the new load is pending.
        holder.jobBannerImageView.setImageDrawable(null);
        holder.jobBannerImageView.setTag(R.id.tag_job, job);
        holder.jobBannerImageView.setTag(R.id.tag_context, context);

        // skipMemoryCache(true) keeps these banners out of Glide's memory cache, so each bind
        // loads them again from a lower cache level or the network.
        if (job.media.uri != null) {
            Glide.with(context)
                    .load(job.media.uri)
                    .skipMemoryCache(true)
                    .into(holder.jobBannerImageView);
        } else {
            // With no media uri, the banner falls back to the role image mapped from the first
            // role tag, so tags_roles needs at least one entry here.
            String uri = ScConstants.getRolesImages().get(job.tags_roles.get(0));
            Glide.with(context)
                    .load(uri)
                    .skipMemoryCache(true)
                    .into(holder.jobBannerImageView);
        }
    }

    /**
     * TextUtils.isEmpty counts both null and "" as empty, and only those jobs get a clickable
     * organization name.
     */
    private void setUpOrganizationView(@NonNull ViewHolder holder, ScJobModel job) {
        if (TextUtils.isEmpty(job.source)) {
            holder.organizationNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = (Context) view.getTag(R.id.tag_context);
                    ScNgoModel ngo = (ScNgoModel) view.getTag(R.id.tag_ngo);

                    Intent intent = new Intent(context, ScNgoProfileActivity.class);
                    // The ngo is handed to the profile screen through the shared holder under the
                    // key "DATA_NGO", not through intent extras.
                    ScDataHolder.getInstance().addData("DATA_NGO", ngo);
                    context.startActivity(intent);
                }
            });
        } else {
            // Setting a non-null listener makes a View clickable, so besides removing the
            // listener, clickable is turned off to undo an earlier bind.
            holder.organizationNameTextView.setOnClickListener(null);
            holder.organizationNameTextView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

        // Clearing cancels any pending load, so a slow request cannot finish into a holder that
        // now shows another job.
        Glide.clear(holder.jobBannerImageView);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView jobBannerImageView;
        private TextView organizationNameTextView, jobNameTextView;

        private ViewHolder(View view) {
            super(view);

            jobNameTextView = view.findViewById(R.id.job_horizontal_card_tv_name);
            organizationNameTextView = view.findViewById(R.id.job_horizontal_card_tv_org_name);
            jobBannerImageView = view.findViewById(R.id.job_horizontal_card_iv_banner);

            // These listeners are attached once per holder and depend on the tags that
            // onBindViewHolder sets on every bind.
            jobBannerImageView.setOnClickListener(view1 -> goToJobDetail(view1));
            jobNameTextView.setOnClickListener(view1 -> goToJobDetail(view1));
        }

        private void goToJobDetail(View view) {
            ScJobModel job = (ScJobModel) view.getTag(R.id.tag_job);
            Context context = (Context) view.getTag(R.id.tag_context);
            Intent intent = new Intent(context, ScJobDetailActivity.class);
            ScDataHolder.getInstance().setHolderJob(job);
            context.startActivity(intent);
        }
    }
}
