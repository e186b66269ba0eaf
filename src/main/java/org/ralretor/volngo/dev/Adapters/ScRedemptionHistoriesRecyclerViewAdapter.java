/*
 * Shows redemption history records as rows with a title and a subhead. The title comes from the
 * field v and the subhead from record_date. The list is held by the reference passed to the
 * constructor, and nothing here notifies the view of changes, so whoever mutates that list has to
 * notify the adapter.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScRedemptionHistoriesModel;
import org.ralretor.volngo.dev.R;

public class ScRedemptionHistoriesRecyclerViewAdapter extends RecyclerView.Adapter<ScRedemptionHistoriesRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ScRedemptionHistoriesModel> redemptionHistories;

    public ScRedemptionHistoriesRecyclerViewAdapter(Context context, ArrayList<ScRedemptionHistoriesModel> redemptionHistories) {
        this.context = context;
        this.redemptionHistories = redemptionHistories;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_redemption_history_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position indexes the held list directly, so it has to stay in step with
        // getItemCount, which reads the size of that same list.
        ScRedemptionHistoriesModel redemptionHistory = redemptionHistories.get(position);

        holder.titleTextView.setText(redemptionHistory.v);
        holder.subheadTextView.setText(redemptionHistory.record_date);
    }

    @Override
    public int getItemCount() {
        return redemptionHistories.size();
    }

    /**
     * The two TextViews are looked up once per inflated row, so binding only sets text and avoids
     * calling findViewById again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView, subheadTextView;

        private ViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.redemption_history_title);
            subheadTextView = view.findViewById(R.id.redemption_history_subhead);
        }
    }
}
