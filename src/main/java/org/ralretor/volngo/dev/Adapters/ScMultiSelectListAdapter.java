/*
 * Backs a list of settings items, each row with an icon, a title and a checkbox. A row is checked
 * when its key_id matches any selected string, ignoring case. getView inflates a fresh row on
 * every call and ignores convertView, so every row starts unchecked. Only a match sets the check.
 * refreshSelectedItems swaps the selection and asks the list to redraw.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.R;

public class ScMultiSelectListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ScSettingsDataModel[] dataSource;
    private ArrayList<String> selectedItems;

    public ScMultiSelectListAdapter(Context context, ScSettingsDataModel[] items, ArrayList<String> selectedItems) {
        this.context = context;
        this.dataSource = items;
        this.selectedItems = selectedItems;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refreshSelectedItems(ArrayList<String> selectedItems) {
        this.selectedItems = selectedItems;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.length;
    }

    @Override
    public Object getItem(int position) {
        return dataSource[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating anew instead of reusing convertView means a checked state from another row can
        // never carry over, at the cost of one inflation per displayed row.
        View view = layoutInflater.inflate(R.layout.list_sc_multi_select_item, parent, false);

        RoundedImageView icon = view.findViewById(R.id.list_sc_multi_select_item_icon);
        TextView title = view.findViewById(R.id.list_sc_multi_select_item_title);
        CheckBox checkBox = view.findViewById(R.id.list_sc_multi_select_item_checkbox);

        ScSettingsDataModel item = (ScSettingsDataModel) getItem(position);
        // The icon is loaded only when both media and its uri exist. The replace writes back into
        // the model in dataSource, so "x/icon.svg" is stored as "x/icon.png", and later calls find
        // nothing left to replace.
        if (item.media!= null && item.media.uri!= null) {
            item.media.uri = item.media.uri.replace(".svg", ".png");
            Glide.with(context)
                    .load(item.media.uri)
                    .skipMemoryCache(true)
                    .into(icon);
        }

        title.setText(item.title);

        // A null selection leaves every box unchecked. Matching ignores case, so "Teaching" checks
        // the item keyed "teaching", and the loop stops at the first match.
        if (selectedItems != null) {
            for (String each: selectedItems) {
                if (item.key_id.equalsIgnoreCase(each)) {
                    checkBox.setChecked(true);
                    break;
                }
            }
        }

        return view;
    }
}
