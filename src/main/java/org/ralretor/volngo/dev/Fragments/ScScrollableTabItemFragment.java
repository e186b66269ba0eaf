/*
 * Renders one schedule model as table rows for schedules, address, specials and remarks.
 * setSchedule supplies the model on a fresh instance, onSaveInstanceState stores it as JSON, and
 * onCreate restores it, so it outlives recreation. onCreateView binds the views through
 * ButterKnife, builds the texts, and removes rows that have nothing to show. onDestroyView then
 * releases the bindings.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplayModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplaySchedulesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**************************************************************
 *                                                            *
 *         ACTIVITIES ARE TRANSIENT                           *
 *                                                            *
 *         THIS CAN BE EXTENDED BY ANY OTHER CLASS            *
 *                                                            *
 *                                                            *
 ************************************************************/
public class ScScrollableTabItemFragment extends Fragment {
    /**
     * Host activity, used as the context when partner details are formatted.
     */
    private             ScBaseActivity                  parentActivity;
    private             ScSchedulesDisplayModel         schedule;

    // general
    private             Unbinder                        unbinder;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tr_schedules)
    TableRow schedulesTableRow;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tr_address)
    TableRow addressTableRow;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tr_specials)
    TableRow specialsTableRow;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tr_remarks)
    TableRow remarksTableRow;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tv_schedules)
    TextView schedulesTextView;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tv_address)
    TextView addressTextView;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tv_specials)
    TextView specialsTextView;
    @BindView(R.id.fragment_sc_scrollable_tab_item_tv_remarks)
    TextView remarksTextView;

    /**
     * Bundle key under which the schedule's JSON is saved.
     */
    private final String SCHEDULE = "SCHEDULE";

    public ScScrollableTabItemFragment() {
    }

    /**
     * Call this before the view is created on a fresh instance, because onCreateView dereferences
     * schedule without a null check.
     */
    public void setSchedule(ScSchedulesDisplayModel schedule) {
        this.schedule = schedule;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be a ScBaseActivity or a subclass, or the cast throws.
        parentActivity = (ScBaseActivity) getActivity();

        // On recreation the model is rebuilt from the saved JSON, as a new object holding only
        // what Gson can map.
        if (savedInstanceState != null) {
            Gson gson = new GsonBuilder().create();
            schedule = gson.fromJson(savedInstanceState.getString(SCHEDULE),ScSchedulesDisplayModel.class);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_scrollable_tab_item, container,false);
        unbinder = ButterKnife.bind(this,view);

        // One schedule gets plain lines and its own address row; any other count, zero included,
        // takes the bulleted branch, where addresses go inline.
        if (schedule.schedules.length == 1) {
            ScSchedulesDisplaySchedulesModel scheduleModel = schedule.schedules[0];
            StringBuilder schedulesTrimmed = new StringBuilder();
            // Joins the datetimes with newlines and no trailing one: ["Mon 9am", "Tue 10am"] gives
            // "Mon 9am\nTue 10am", and an empty list gives "".
            for (int j=0;j<scheduleModel.datetime.size();j++) {
                if (j < (scheduleModel.datetime.size() - 1)) {
                    schedulesTrimmed.append(scheduleModel.datetime.get(j));
                    schedulesTrimmed.append("\n");
                }
                else {
                    schedulesTrimmed.append(scheduleModel.datetime.get(j));
                }
            }

            // Partner details follow on a new line, formatted by ScStringManager with the activity
            // as context.
            if (scheduleModel.partner_details != null && scheduleModel.partner_details.size() > 0) {

                schedulesTrimmed.append("\n");
                schedulesTrimmed.append(ScStringManager.getNewLineSeparatedString(parentActivity, scheduleModel.partner_details));
            }
            schedulesTextView.setText(schedulesTrimmed.toString());

            // The row is removed from its parent when the address is null or empty, so no blank
            // row is left.
            if (scheduleModel.address == null || scheduleModel.address.isEmpty()) {
                ((ViewGroup)addressTableRow.getParent()).removeView(addressTableRow);
            }
            else {
                addressTextView.setText(scheduleModel.address);
            }
        }
        else {
            // delete address
            ((ViewGroup)addressTableRow.getParent()).removeView(addressTableRow);

            // Starts empty; each schedule is appended below as its own bulleted block.
            CharSequence scheduleStr = TextUtils.concat("");
            for (int j=0; j<schedule.schedules.length;j++) {

                // Same join as the single-schedule case: the newline goes before every entry
                // except the first.
                StringBuilder tempStr = new StringBuilder();
                for (int k=0; k<schedule.schedules[j].datetime.size(); k++) {
                    if (k>0) {
                        tempStr.append("\n");
                    }
                    tempStr.append(schedule.schedules[j].datetime.get(k));
                }


                if (schedule.schedules[j].partner_details != null && schedule.schedules[j].partner_details.size() > 0) {

                    tempStr.append("\n");
                    tempStr.append(ScStringManager.getNewLineSeparatedString(parentActivity, schedule.schedules[j].partner_details));
                }

                // Only null is skipped here, so an empty address still adds a newline.
                if (schedule.schedules[j].address != null) {
                    tempStr.append("\n");
                    tempStr.append(schedule.schedules[j].address);
                }

                SpannableString tempStr2;
                // Every block except the last gets two trailing newlines as a gap. With blocks "A"
                // and "B" the result is "A\n\nB".
                if (j < schedule.schedules.length - 1) {
                    tempStr2 = new SpannableString(tempStr + "\n\n");

                }
                else {
                    tempStr2 = new SpannableString(tempStr.toString());
                }

                // The span covers only the block's own text, so the gap lines after it get no
                // bullet; 16 is the gap width in pixels.
                tempStr2.setSpan(new BulletSpan(16), 0, tempStr.length(), 0);

                // TextUtils.concat keeps each part's spans, where joining as String would drop the
                // bullets.
                scheduleStr = TextUtils.concat(scheduleStr, tempStr2);
            }

            schedulesTextView.setText(scheduleStr);

        }


        // Specials are joined one per line, like the datetimes; the row is removed when the list
        // is null or empty.
        if (schedule.specials != null) {

            StringBuilder specialsTrimmed = new StringBuilder();
            for (int j=0;j<schedule.specials.size();j++) {
                if (j < (schedule.specials.size() - 1)) {
                    specialsTrimmed.append(schedule.specials.get(j));
                    specialsTrimmed.append("\n");
                }
                else {
                    specialsTrimmed.append(schedule.specials.get(j));
                }
            }
            specialsTextView.setText(specialsTrimmed.toString());

            if (schedule.specials.size() <= 0) {
                ((ViewGroup)specialsTableRow.getParent()).removeView(specialsTableRow);
            }
        }
        else {
            ((ViewGroup)specialsTableRow.getParent()).removeView(specialsTableRow);
        }

        // The remarks row is never removed; with null remarks the layout's own text stays.
        if (schedule.remarks != null) {
            remarksTextView.setText(schedule.remarks);

        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references; onCreateView binds again when a new view is made.
        unbinder.unbind();
    }

    // persist the schedule as JSON so it can be restored in onCreate()
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Serialised so onCreate can rebuild the model after the fragment is recreated.
        Gson gson = new GsonBuilder().create();
        String scheduleJsonStr = gson.toJson(schedule);

        outState.putString(SCHEDULE, scheduleJsonStr);
    }
}
