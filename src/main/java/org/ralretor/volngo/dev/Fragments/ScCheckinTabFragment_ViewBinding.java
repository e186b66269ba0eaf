/*
 * Fills the fragment's four bound view fields from the inflated layout and clears them again on
 * unbind. The constructor looks up each id in source, and the lookup fails if a view is missing or
 * has the wrong type. unbind clears the stored target before nulling the fields, so a second call
 * throws IllegalStateException instead of running twice.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCheckinTabFragment_ViewBinding implements Unbinder {

    private ScCheckinTabFragment target;

    public ScCheckinTabFragment_ViewBinding(ScCheckinTabFragment target, View source) {

        this.target = target;

        target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_checkin_tab_root, "field 'rootView'");
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_tab_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_checkin_tab_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {

        ScCheckinTabFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.rootView = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
