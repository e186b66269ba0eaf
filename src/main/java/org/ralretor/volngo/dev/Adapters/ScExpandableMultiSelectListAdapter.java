/*
 * Shows a two-level list of groups and their items, with a checkbox on each item that is checked
 * when the item's key is in a list of selected keys. Each entry of the data array supplies a group
 * title in k and its children in v, and each child gives its key in k and its display text in v.
 * Every group and child view is inflated fresh on each call, with no reuse of convertView.
 * refreshSelectedItems swaps the selection and redraws; updateSelectedItems only swaps it.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Models.ScDistrictAreaModel;
import org.ralretor.volngo.dev.R;

public class ScExpandableMultiSelectListAdapter extends BaseExpandableListAdapter
{
	// GLOBAL VARIABLES //////////////////////////////////////////////////////////////////////////////////////////
	private LayoutInflater layoutInflater;
    private ArrayList<String> selectedItems;
    private ScDistrictAreaModel[] data;
	

	// CONSTRUCTOR //////////////////////////////////////////////////////////////////////////////////////////
    public ScExpandableMultiSelectListAdapter(Context context, ScDistrictAreaModel[] data, ArrayList<String> selectedItems)
    {
        this.data = data;
        this.selectedItems = selectedItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void refreshSelectedItems(ArrayList<String> updatedItems)
    {
        this.selectedItems = updatedItems;
        this.notifyDataSetChanged();
    }

	 
	 // @OVERRIDE METHODS  //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getGroupCount() 
    {
        return data.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) 
    {
        // Group and child positions index straight into the array and each group's list, so
        // out-of-range positions throw.
        return data[groupPosition].v.size();
    }

    @Override
    public Object getGroup(int groupPosition) 
    {
        return data[groupPosition].k;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) 
    {
        return data[groupPosition].v.get(childPosition).v;
    }

    @Override
    public long getGroupId(int groupPosition) 
    {
        // Positions serve as ids. hasStableIds still reports true, which holds only while the data
        // array does not change order.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) 
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() 
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
    {
        String headerTitle = (String)getGroup(groupPosition);
		// A new view is inflated with a null parent on every call, and convertView is ignored.
		View view = layoutInflater.inflate(R.layout.list_sc_expandable_multi_select_item_header, null);
		TextView titleTextView = view.findViewById(R.id.list_sc_expandable_multi_select_title);

		if (titleTextView != null) 
        {
			titleTextView.setText(headerTitle);
		}
		
    	return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
    {
        String title = (String)getChild(groupPosition, childPosition);
		View view = layoutInflater.inflate(R.layout.list_sc_multi_select_item, null);
        TextView textView  = view.findViewById(R.id.list_sc_multi_select_item_title);
        CheckBox checkBox = view.findViewById(R.id.list_sc_multi_select_item_checkbox);
        textView.setText(title);
		
		// Matching uses the child's key rather than its displayed title, so selected keys must be
		// keys.
		String key = data[groupPosition].v.get(childPosition).k;

        if (selectedItems != null)
        {
            for (int i = 0; i < selectedItems.size(); i++)
            {
                // Comparison ignores case, so a selected entry "north" checks a child whose key is
                // "North". A null selection list leaves every box at its layout default.
                if (key.equalsIgnoreCase(selectedItems.get(i)))
                {
                    checkBox.setChecked(true);
                    break;
                }
            }
        }

    	return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) 
    {
        return true;
    }
    
    
    
    
    // PUBLIC METHODS ////////////////////////////////////////////////////////////////////////////////////
    public void updateSelectedItems(ArrayList<String> updatedItems)
    {
        // Unlike refreshSelectedItems, this does not notify the list, so rows already shown keep
        // their old checks until they are next redrawn.
        this.selectedItems = updatedItems;
    }

}
