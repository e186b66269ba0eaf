/*
 * Implements an apply tab that hosts a ScDynamicScheduleFragment as a child. The child is fed with
 * the schedules, groups, rules and settings of the job held by the parent
 * ScJobApplyCalendarActivity. In edit mode the application's chosen schedule ids are preselected
 * per title, and schedules from past applications are disabled, again whenever a REMOVE_SCHEDULES
 * event arrives on EventBus. Titles and the child fragment survive recreation through the saved
 * state. setTitlesData must be called before the first onCreateView, and isDataValid refreshes the
 * flag that isTabValid returns.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Activities.ScJobApplyCalendarActivity;
import org.ralretor.volngo.dev.Events.ScCalendarApplicationEvent;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplayModel;
import org.ralretor.volngo.dev.Models.ScSchedulesDisplaySchedulesModel;
import org.ralretor.volngo.dev.R;

public class ScApplyDefaultTabFragment extends ScApplyBaseTabFragment {
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private final String TITLES = "TITLES";
    private final String DYNAMIC_SCHEDULE_FRAGMENT = "DYNAMIC_SCHEDULE_FRAGMENT";

    //dynamic schedule
    ScDynamicScheduleFragment dynamicScheduleFragment;

    //titles
    ArrayList<String> titles;

    /**
     * Holds the cached result of the last isDataValid call, and is false until that method runs.
     */
    private boolean isTabValid;

    /**
     * The fragment must be hosted by ScJobApplyCalendarActivity, because the cast in onCreate
     * requires it.
     */
    ScJobApplyCalendarActivity parentActivity;

    public ScApplyDefaultTabFragment(){

    }

    public void setTitlesData(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (ScJobApplyCalendarActivity) getActivity();

        //populate the data
        if (savedInstanceState != null){
            //Set data
            Gson gson = new GsonBuilder().create();
            String titlesJson = savedInstanceState.getString(TITLES);
            // Titles are restored from the JSON string array that onSaveInstanceState wrote.
            titles = new ArrayList<>(Arrays.asList(gson.fromJson(titlesJson,String[].class)));
            // The restored child instance is reused so its selections are kept. A new child is
            // created only when none was restored.
            dynamicScheduleFragment = (ScDynamicScheduleFragment) getChildFragmentManager().getFragment(savedInstanceState,DYNAMIC_SCHEDULE_FRAGMENT);
        }
        if (dynamicScheduleFragment == null){
            dynamicScheduleFragment = new ScDynamicScheduleFragment();
        }

        // Registering here and unregistering in onDestroy ties the subscription to this fragment's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // Called on the main thread when a ScCalendarApplicationEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScCalendarApplicationEvent event) {
        // Both event types re-apply the activity's current pastChosenScheduleIds to the child, and
        // all other types are ignored.
        switch (event.getType()){
            case "REMOVE_SCHEDULES":
            case "REMOVE_SCHEDULES_UPDATE_INFO":
                dynamicScheduleFragment.setSchedulesToDisable(parentActivity.pastChosenScheduleIds);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.fragment_sc_apply_default_tab, container, false);

        // Runs on every view creation, so the child is reconfigured and placed into the container
        // again each time.
        setUpData();

        return rootView;
    }

    private void setUpData(){
        dynamicScheduleFragment.setScheduleData(titles, parentActivity.job.schedules_display, parentActivity.job.schedule_groups, parentActivity.job.schedule_rules);
        // set the job settings
        dynamicScheduleFragment.setJobSettings(parentActivity.job.jobSettings);

        // In edit mode every title gets a list, and missing ones get an empty list. For example,
        // titles Mon and Tue, with only Mon chosen as [3,5], give {Mon:[3,5], Tue:[]}.
        if(parentActivity.isEdit){
            //set the information we had chosen in the thing
            HashMap<String,ArrayList<Integer>> schedule_ids_map = new HashMap<>();

            for(String key: titles){
                ArrayList<Integer> temp = parentActivity.application.chosen_schedule_ids.get(key);
                if (temp == null){
                    temp = new ArrayList<>();
                }

                schedule_ids_map.put(key,temp);
            }

            dynamicScheduleFragment.setScheduleInformation(schedule_ids_map);
        }

        if(parentActivity.isPastApplication){
            // if there are past applications, disable the schedules chosen in them
            dynamicScheduleFragment.setSchedulesToDisable(parentActivity.pastChosenScheduleIds);
        }

        // replace swaps whatever child was in the container for this one, and the transaction is
        // committed asynchronously.
        getChildFragmentManager().beginTransaction().
                replace(R.id.fragment_sc_apply_default_fragment_container, dynamicScheduleFragment).
                commit();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new GsonBuilder().create();
        // save the titles
        String titlesJson = gson.toJson(titles);
        outState.putString(TITLES,titlesJson);

        // putFragment needs the child to be attached to this child manager, so an unattached child
        // is not saved and onCreate will build a fresh one.
        if(dynamicScheduleFragment.isAdded()){
            // save the dynamic schedule fragment
            getChildFragmentManager().putFragment(outState,DYNAMIC_SCHEDULE_FRAGMENT,dynamicScheduleFragment);
        }
    }



    //this will be called to check if the tab is actually valid, and to change the tab UI to either error or nothing
    @Override
    public boolean isTabValid() {
        return isTabValid;
    }

    @Override
    public boolean isDataValid() {
        // Past applications are always treated as valid. Otherwise validity comes from the child's
        // current selection.
        if(parentActivity.isPastApplication){
            isTabValid = true;
        }else {
            isTabValid = dynamicScheduleFragment.selectedSchedulesAreValid();
        }

        return isTabValid;
    }

    /**
     * For each selected id, the method scans every schedule in every group and matches on ids[0].
     * The result maps group title to a joined datetime string, which in turn maps to the address.
     * For example, datetimes Sat 10:00 and Sun 10:00 in group Weekend at Hall give {Weekend:{"Sat
     * 10:00, Sun 10:00":Hall}}. The same datetime string within one group keeps only the last
     * address.
     */
    public LinkedHashMap<String,LinkedHashMap<String,String>> getData(){
        LinkedHashMap<String,LinkedHashMap<String,String>> donation_schedule = new LinkedHashMap<>();

        //choose schedules from job
        ArrayList<Integer> selected_schedule_ids = dynamicScheduleFragment.getScheduleData();

        for(int j = 0; j< selected_schedule_ids.size(); j++){
            //current loop in job schedules
            for(String group_key: new ArrayList<>(parentActivity.job.schedule_groups.keySet())){
                ScSchedulesDisplayModel schedule_group = parentActivity.job.schedule_groups.get(group_key);

                for(ScSchedulesDisplaySchedulesModel schedule: schedule_group.schedules){
                    if(schedule.ids[0] != selected_schedule_ids.get(j)) continue;

                    String datetime = "";
                    for(int i = 0; i< schedule.datetime.size(); i++){
                        if(i< schedule.datetime.size()-1){
                            datetime += schedule.datetime.get(i) + ", ";
                        }else {
                            datetime += schedule.datetime.get(i);
                        }
                    }

                    // Reuses the inner map of an already-seen title, so groups that share a title
                    // merge into one entry.
                    LinkedHashMap<String,String> temp = (donation_schedule.get(schedule_group.title)) == null? new LinkedHashMap<>() : donation_schedule.get(schedule_group.title);
                    temp.put(datetime, schedule.address);
                    donation_schedule.put(schedule_group.title, temp);
                }
            }
        }

        return donation_schedule;
    }

    /**
     * Returns the child's raw selected schedule ids, without the grouping that getData adds.
     */
    public ArrayList<Integer> getChosenSchedulesData() {
        return dynamicScheduleFragment.getScheduleData();
    }
}
