package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.R;

/**
 * Shows a list of project items supplied from outside. It does not load any data itself.
 */
public class ScApproveProjectsFragment extends ScBaseFragment {
    @BindView(R.id.fragment_sc_approve_projects_root)
    View rootView;
    @BindView(R.id.fragment_sc_approve_projects_rv)
    RecyclerView recyclerView;

    private ArrayList<AbstractFlexibleItem> projectItems;
    private ScFlexibleAdapter adapter;

    /**
     * The items can arrive before or after the view exists. When the view exists they are
     * shown at once, otherwise onCreateView picks them up.
     */
    public void setProjects(ArrayList<? extends AbstractFlexibleItem> projectItems) {
        this.projectItems = new ArrayList<>(projectItems);
        if (isAdded() && getView() != null) {
            setUpAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sc_approve_projects, container, false);
        ButterKnife.bind(this, rootView);

        if (this.projectItems != null) {
            setUpAdapter();
        }

        return rootView;
    }

    private void setUpAdapter() {
        // The layout manager and adapter are set once per view. Later calls only replace the data set.
        if (this.adapter == null || this.recyclerView.getAdapter() != this.adapter) {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(layoutManager);

            this.adapter = new ScFlexibleAdapter(this.projectItems);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.updateDataSet(this.projectItems);
        }
    }
}
