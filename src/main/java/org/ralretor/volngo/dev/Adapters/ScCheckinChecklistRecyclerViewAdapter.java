/*
 * Serves a checklist in modes chosen by a status string. In "EDIT" mode each row renames an entry
 * and picks checkbox or text type. A blank trailing row becomes a real entry on its first
 * keystroke and spawns a new blank row; entries can also be deleted or swapped. Outside "EDIT",
 * the volunteer's first hire supplies stored answers and remarks, and a remarks row is appended.
 * "VIEW" rows then show a checkbox, text field or remarks field whose edits go into a map keyed by
 * entry name. getChecklist and getVolunteer read the results back out.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Models.ScNameTypeModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;

public class ScCheckinChecklistRecyclerViewAdapter extends RecyclerView.Adapter<ScCheckinChecklistRecyclerViewAdapter.ViewHolder>{

    public Context context;
    private ArrayList<ScNameTypeModel> checklist;
    /**
     * Answers keyed by entry name: a Boolean for checkbox entries, a String for text entries;
     * LinkedHashMap keeps insertion order.
     */
    private LinkedHashMap<String, Object> volunteerChecklist;
    /**
     * Remarks text, loaded from the first hire and overwritten by edits in the remarks field.
     */
    private String remarks;
    private ScUserModel volunteer;
    private String status;
    private ArrayAdapter<String> spinnerAdapter;

    public ScCheckinChecklistRecyclerViewAdapter(Context context, ArrayList<ScNameTypeModel> checklist, String status, ScUserModel volunteer){
        // Copies the caller's list, so adds, removes and swaps here leave the caller's list
        // untouched.
        this.checklist          = new ArrayList<>();
        this.volunteerChecklist = new LinkedHashMap<>();
        this.remarks            = null;
        this.context            = context;
        this.status             = status;
        this.checklist.addAll(checklist);
        this.volunteer          = volunteer;

        // "EDIT" always appends the blank placeholder row. Any other status appends the remarks
        // row and loads answers only when a volunteer is given; with a null volunteer neither row
        // is added.
        if(status.equalsIgnoreCase("EDIT")){
            addNewItem();
        }
        else{
            if(volunteer != null){
                // Reads hires.get(0), so the volunteer must have at least one hire.
                volunteerChecklist.putAll(volunteer.hires.get(0).checklist);
                remarks = volunteer.hires.get(0).remarks;
                addRemarks();
            }
        }

        // The order sets spinner indices: 0 is checkbox and 1 is text, which onBindViewHolder
        // relies on for both selection and listener.
        ArrayList<String> checklistTypes = new ArrayList<>();
        checklistTypes.add(context.getString(R.string.COMMON_CHECKBOX));
        checklistTypes.add(context.getString(R.string.COMMON_TEXT));

        spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, checklistTypes);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void addNewItem(){
        // The empty name and isNew true mark the placeholder; its watcher in onBindViewHolder
        // promotes it on the first edit.
        checklist.add(new ScNameTypeModel("", "CHECKBOX", true));
        this.notifyItemInserted(checklist.size()-1);
    }

    private void addRemarks(){
        // The remarks row uses type "MTEXT" and the localized remarks label as its name.
        checklist.add(new ScNameTypeModel(context.getString(R.string.DETAILS_REMARKS), "MTEXT", false));
        this.notifyItemInserted(checklist.size()-1);
    }

    /**
     * The last row (placeholder in EDIT, remarks row otherwise) stays pinned, so any swap touching
     * it is refused; e.g. with 5 rows swapItems(2, 4) returns false and nothing moves.
     */
    public boolean swapItems(int from, int to) {
        if (from == checklist.size()-1 || to == checklist.size()-1) {
            return false;
        }
        Collections.swap(checklist, from, to);
        this.notifyItemMoved(from, to);
        return true;
    }

    private void removeItem(int position){
        checklist.remove(position);
        this.notifyItemRemoved(position);
    }

    /**
     * Returns a copy without empty-named rows such as the trailing placeholder. The i-- re-checks
     * the same index after a removal shifts later elements left; e.g. two blank rows at indices 1
     * and 2 are both dropped.
     */
    public ArrayList<ScNameTypeModel> getChecklist() {
        ArrayList<ScNameTypeModel> list = new ArrayList<ScNameTypeModel>();
        list.addAll(checklist);

        for(int i=0; i<list.size(); i++){
            if(list.get(i).name.isEmpty()){
                list.remove(i);
                i--;
            }
        }
        return list;
    }

    /**
     * Assigns this adapter's own map and remarks into the first hire and returns the same
     * volunteer object, not a copy.
     */
    public ScUserModel getVolunteer() {
        volunteer.hires.get(0).checklist = volunteerChecklist;
        volunteer.hires.get(0).remarks   = remarks;
        return volunteer;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_checkin_checklist_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.spinner.setAdapter(spinnerAdapter);
        final ScNameTypeModel item = checklist.get(position);
        // The watcher is detached before setText, so writing this item's name into a recycled row
        // cannot fire the previous item's watcher and overwrite that item.
        holder.editText.removeTextChangedListener(holder.nameWatcher);
        holder.editText.setText(item.name);

        if(status.equalsIgnoreCase("VIEW")){

            holder.spinner.setVisibility(View.GONE);
            holder.deleteImageView.setVisibility(View.GONE);
            holder.reorderImageView.setVisibility(View.GONE);
            holder.editText.setEnabled(false);
            // Data watcher and checkbox listener are cleared before values are reset, so the reset
            // does not write into the map for the previously bound entry.
            holder.dataEditText.removeTextChangedListener(holder.dataWatcher);
            holder.dataEditText.setText("");
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(false);
            holder.dataEditText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.remarksEditText.setVisibility(View.GONE);

            // The stored answer is looked up by entry name and applied only when its Java type
            // matches the entry type (String for text, Boolean for checkbox).
            Object data = volunteerChecklist.get(item.name);

            if(data != null){
                if(item.type.equalsIgnoreCase("TEXT")){
                    if(data instanceof String){
                        holder.dataEditText.setText((String)data);
                    }
                }
                else if(item.type.equalsIgnoreCase("CHECKBOX")){
                    if(data instanceof Boolean){
                        holder.checkBox.setChecked((Boolean) data );
                    }
                }
            }

            if(remarks != null){
                holder.remarksEditText.setText(remarks);
            }

            // Listeners are attached only after the values are set, so filling the row writes
            // nothing; only user edits update the map.
            if(item.type.equalsIgnoreCase("TEXT")){
                holder.dataEditText.setVisibility(View.VISIBLE);
                holder.dataWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        volunteerChecklist.put(item.name, s.toString());
                    }
                };
                holder.dataEditText.addTextChangedListener(holder.dataWatcher);
            }
            else if(item.type.equalsIgnoreCase("CHECKBOX")){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                volunteerChecklist.put(item.name, isChecked);
                            }
                        }
                );
            }
            else if(item.type.equalsIgnoreCase("MTEXT")){
                holder.remarksEditText.setVisibility(View.VISIBLE);
                holder.remarksEditText.addTextChangedListener(new TextWatcher() {
                    public void afterTextChanged(Editable s) {}
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        remarks = s.toString();
                    }
                });
            }

        }
        else if(status.equalsIgnoreCase("EDIT")) {

            // Index 1 is text and 0 is checkbox, matching the order of checklistTypes.
            if (item.type.equalsIgnoreCase("TEXT")) {
                holder.spinner.setSelection(1);
            } else if (item.type.equalsIgnoreCase("CHECKBOX")) {
                holder.spinner.setSelection(0);
            }

            if (item.isNew) {
                holder.deleteImageView.setVisibility(View.INVISIBLE);
                holder.editText.setHint(context.getString(R.string.COMMON_ADD));
            } else {
                holder.deleteImageView.setVisibility(View.VISIBLE);
            }

            holder.nameWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The first keystroke in the placeholder turns it into a real entry and
                    // appends a new placeholder, so one blank trailing row always remains.
                    if (item.isNew) {
                        item.isNew = false;
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                        holder.editText.setHint(null);
                        addNewItem();
                    }
                    item.name = s.toString();
                    // Writes at the holder's current position, since rows may have moved or been
                    // removed since this bind.
                    checklist.set(holder.getAdapterPosition(), item);
                }
            };
            holder.editText.addTextChangedListener(holder.nameWatcher);

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Spinner index 0 maps back to "CHECKBOX" and 1 to "TEXT"; the item object is
                    // changed in place.
                    if (position == 0) {
                        item.type = "CHECKBOX";
                    } else if (position == 1) {
                        item.type = "TEXT";
                    }
                    checklist.set(holder.getAdapterPosition(), item);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION check skips clicks on a row that has no adapter position,
                    // such as one being removed.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) removeItem(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return checklist.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private EditText editText;
        private AppCompatSpinner spinner;
        private ImageView deleteImageView;
        private CheckBox checkBox;
        private EditText remarksEditText;
        private EditText dataEditText;
        private ImageView reorderImageView;
        /**
         * Watchers are kept on the holder so the next bind can detach the ones installed for the
         * previous item.
         */
        private TextWatcher nameWatcher;
        private TextWatcher dataWatcher;

        private ViewHolder(View itemView) {
            super(itemView);
            editText            = (EditText) itemView.findViewById(R.id.checkin_checklist_et);
            spinner             = (AppCompatSpinner) itemView.findViewById(R.id.checkin_checklist_acs);
            deleteImageView     = (ImageView) itemView.findViewById(R.id.checkin_checklist_iv);
            checkBox            = (CheckBox) itemView.findViewById(R.id.checkin_checklist_cb);
            dataEditText        = (EditText) itemView.findViewById(R.id.checkin_checklist_et_data);
            remarksEditText     = (EditText) itemView.findViewById(R.id.checkin_checklist_et_remarks);
            reorderImageView    = (ImageView) itemView.findViewById(R.id.checkin_checklist_iv_reorder);
        }
    }
}
