/*
 * Binds a list of hires to rows showing job and NGO names, each row with a report-hours button.
 * Each bind copies the names onto the model and tags the row and the button with the context and
 * the current hire. The click listeners are created once per ViewHolder and read those tags when
 * clicked. A row click passes the hire through the ScDataHolder singleton to the detail screen. A
 * button click passes the hire to the edit screen as JSON and sets a status in the same holder.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScHireDetailActivity;
import org.ralretor.volngo.dev.Activities.ScHireEditActivity;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

/**
* specifically used to display list of hires. To be used in a recycler view.
 */
public class ScHireApproveRecyclerViewAdapter extends RecyclerView.Adapter<ScHireApproveRecyclerViewAdapter.ViewHolder> {

    private ArrayList<ScHireModel> hires;
    private Context context;

    /**
     * Keeps the given list reference; the adapter reads positions from it directly.
     */
    public ScHireApproveRecyclerViewAdapter(ArrayList<ScHireModel> items, Context context) {
        this.hires = items;
        this.context = context;
    }

    /**
     * Swaps in a new list and redraws every row, since no per-item diff is computed.
     */
    public void updateHires(ArrayList<ScHireModel> items) {
        this.hires = items;
        notifyDataSetChanged();
    }

    @Override
    public ScHireApproveRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_hire_approve_item, parent, false);
        return new ScHireApproveRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ScHireApproveRecyclerViewAdapter.ViewHolder holder, int position) {
        // hire.job and hire.ngo must be non-null, or binding throws a NullPointerException.
        ScHireModel hire = hires.get(position);
        // need to update job_name and ngo_name first
        hire.job_name = hire.job.name;
        hire.ngo_name = hire.ngo.name;

        holder.jobNameTextView.setText(hire.job.name);
        holder.ngoNameTextView.setText(hire.ngo.name);

        // The tags are rewritten on every bind so that a recycled holder's listeners act on the
        // hire it currently shows, not the one it was created for.
        holder.itemView.setTag(R.id.tag_context, context);
        holder.itemView.setTag(R.id.tag_hire, hire);

        holder.reportHoursButton.setTag(R.id.tag_context, context);
        holder.reportHoursButton.setTag(R.id.tag_hire, hire);
    }

    @Override
    public int getItemCount() {
        return hires.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView jobNameTextView;
        private TextView ngoNameTextView;
        private Button reportHoursButton;

        private ViewHolder(View itemView) {
            super(itemView);

            // The detail screen gets the hire through ScDataHolder rather than through the intent.
            // The holder is set just before startActivity so the new screen can read it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = (Context) v.getTag(R.id.tag_context);
                    ScHireModel hire = (ScHireModel) v.getTag(R.id.tag_hire);

                    final Intent i = new Intent(context, ScHireDetailActivity.class);
                    ScDataHolder.getInstance().setHolderHire(hire);
                    context.startActivity(i);
                }
            });

            jobNameTextView = itemView.findViewById(R.id.hire_approve_job_name);
            ngoNameTextView = itemView.findViewById(R.id.hire_approve_ngo_name);
            reportHoursButton = itemView.findViewById(R.id.hire_approve_btn);
            // Unlike the row click, this path serializes the whole hire, including the copied
            // job_name and ngo_name, to JSON under the extra "SC_HIRE". It also marks ScDataHolder
            // with "OPEN_HIRE_DETAIL" before launching the edit screen.
            reportHoursButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = (Context) v.getTag(R.id.tag_context);
                    ScHireModel hire = (ScHireModel) v.getTag(R.id.tag_hire);

                    final Intent i = new Intent(context, ScHireEditActivity.class);
                    i.putExtra("SC_HIRE", new GsonBuilder().create().toJson(hire));
                    ScDataHolder.getInstance().setHolderStatus("OPEN_HIRE_DETAIL");
                    context.startActivity(i);
                }
            });
        }
    }

}
