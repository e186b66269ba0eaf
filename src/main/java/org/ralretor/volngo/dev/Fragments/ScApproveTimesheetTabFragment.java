/*
 * Shows a list of check-ins in a RecyclerView, passing the fixed status "CHECKEDOUT" to the
 * adapter, and hands pull-to-refresh to the host activity. The host first stores a list with
 * addCheckinList; onCreateView builds the adapter from whatever was stored, which is null if
 * nothing was. Fresh data later comes back through updateCheckinList, which stops the spinner and
 * gives the adapter any non-null list. The host must be a ScApproveTimesheetUserActivity, because
 * onCreate casts it to that type.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Activities.ScApproveTimesheetUserActivity;
import org.ralretor.volngo.dev.Adapters.ScApproveTimesheetUserRecyclerViewAdapter;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;

public class ScApproveTimesheetTabFragment extends Fragment {

    ArrayList<ScCheckinModel> checkins;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    private ScApproveTimesheetUserActivity parentActivity;
    ScApproveTimesheetUserRecyclerViewAdapter recyclerViewAdapter;

    RecyclerView.LayoutManager layoutManager;

    /**
     * Every adapter this fragment builds gets this status, so the tab always represents
     * checked-out entries.
     */
    private final String status = "CHECKEDOUT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        parentActivity = (ScApproveTimesheetUserActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sc_approve_timesheet_tab, container, false);

        swipeRefreshLayout = rootView.findViewById(R.id.fragment_sc_approve_timesheet_srl);
        recyclerView = rootView.findViewById(R.id.fragment_sc_approve_timesheet_rv);
        layoutManager = new LinearLayoutManager(parentActivity);
        recyclerView.setLayoutManager(layoutManager);

        setUpSwipeToRefresh();
        setUpData();

        return rootView;
    }

    private void setUpData() {
        recyclerView.setVisibility(View.VISIBLE);
        // Uses the checkins field as it is at view creation, so a list stored by addCheckinList
        // after this point never reaches the adapter through this path.
        recyclerViewAdapter = new ScApproveTimesheetUserRecyclerViewAdapter(parentActivity, checkins, status);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(parentActivity));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fragment does not load anything itself, and the spinner keeps spinning until
                // the activity calls updateCheckinList.
                parentActivity.updateUserLists();
            }
        });
    }

    public void updateCheckinList(ArrayList<ScCheckinModel> checkins) {

        // The spinner is cleared even when the list is null, so a failed load still ends the
        // refresh animation.
        swipeRefreshLayout.setRefreshing(false);
        if(checkins != null){
            // Depends on onCreateView having already run, since recyclerViewAdapter is only
            // assigned there.
            recyclerViewAdapter.updateCheckinsList(checkins);
        }
    }

    public void addCheckinList(ArrayList<ScCheckinModel> checkins) {
        // Only keeps the reference for the next setUpData call and does not touch an adapter that
        // already exists.
        this.checkins = checkins;
    }
}
