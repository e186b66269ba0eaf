/*
 * Shows strings as single text rows and can share one click listener across every row. When a
 * listener is given, each row's string is stored as its itemView tag, so the shared listener can
 * find the tapped row with view.getTag(). updateList swaps in a new list and rebinds every row.
 */
package org.ralretor.volngo.dev.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.ralretor.volngo.dev.R;

public class ScListRecyclerViewAdapter extends RecyclerView.Adapter<ScListRecyclerViewAdapter.ViewHolder> {
    private ArrayList<String> list;
    private View.OnClickListener onClick = null;

    public ScListRecyclerViewAdapter(ArrayList<String> list, View.OnClickListener onClick) {
        this.list = list;
        this.onClick = onClick;
    }

    /**
     * The new list is held by reference, not copied, and notifyDataSetChanged makes every visible
     * row rebind.
     */
    public void updateList(ArrayList<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_list_text_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.titleTextView.setText(list.get(position));

        // Without a listener, the row's background is removed and no tag or listener is set.
        if (onClick == null) {
            holder.itemView.setBackgroundResource(0);
        } else {
            // The tag is what the shared listener sees: tapping the third row of ["a", "b", "c"]
            // gives it "c".
            holder.itemView.setTag(list.get(position));
            holder.itemView.setOnClickListener(onClick);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        private ViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.list_text_title);
        }
    }
}
