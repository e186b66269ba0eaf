/*
 * Shows a list of check-ins handed in by ScApproveTimesheetUserActivity in a recycler view, always
 * with status CONFIRMED. The activity passes the list through addCheckinList before the view is
 * built. onCreateView then finds the views, wires pull-to-refresh and creates the adapter around
 * that list. A pull asks the activity to update its lists, and new data comes back through
 * updateCheckinList.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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

public class ScApproveHoursTabFragment extends Fragment {

    private ScApproveTimesheetUserActivity parentActivity;
    /**
     * Fixed to CONFIRMED by the constructor and passed to the adapter. Nothing in this class
     * changes it.
     */
    private final String status;
    ArrayList<ScCheckinModel> checkins;
    ScApproveTimesheetUserRecyclerViewAdapter recyclerViewAdapter;
    RecyclerView.LayoutManager layoutManager;

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;

    public ScApproveHoursTabFragment() {
        this.status = "CONFIRMED";
    }
    /**
     * Stores the reference without copying. It is read only when setUpData creates the adapter, so
     * a list set after the view exists is not shown; later data must go through updateCheckinList.
     */
    public void addCheckinList(ArrayList<ScCheckinModel> checkins) {
        this.checkins = checkins;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast here so parentActivity is ready for the layout manager and adapter; any other host
        // fails the cast.
        this.parentActivity = (ScApproveTimesheetUserActivity) this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sc_approve_hours_tab, container, false);

        this.swipeRefreshLayout = rootView.findViewById(R.id.fragment_sc_approve_hours_srl);
        this.recyclerView = rootView.findViewById(R.id.fragment_sc_approve_hours_rv);

        this.layoutManager = new LinearLayoutManager(this.parentActivity);
        this.recyclerView.setLayoutManager(this.layoutManager);

        setUpSwipeToRefresh();

        setUpData();

        return rootView;
    }

    private void setUpData() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.recyclerViewAdapter = new ScApproveTimesheetUserRecyclerViewAdapter(this.parentActivity,
                this.checkins, this.status);
        this.recyclerView.setAdapter(this.recyclerViewAdapter);
    }

    private void setUpSwipeToRefresh() {
        this.swipeRefreshLayout.setColorSchemeColors(ScConstants.getAccentColor(this.parentActivity));
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh is delegated to the host activity. The spinner keeps running until
                // updateCheckinList stops it.
                ScApproveHoursTabFragment.this.parentActivity.updateUserLists();
            }
        });
    }

    /**
     * code to update the data list of items that is displayed on the recycler view
     */
    public void updateCheckinList(ArrayList<ScCheckinModel> checkins) {
        // Requires onCreateView to have run, because both the swipe layout and the adapter are
        // created there.
        this.swipeRefreshLayout.setRefreshing(false);
        this.recyclerViewAdapter.updateCheckinsList(checkins);
    }
}
