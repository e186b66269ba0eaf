/*
 * Binds the home fragment's layout views into its fields and clears them again on unbind,
 * following ButterKnife's Unbinder contract. The constructor must run after the layout is
 * inflated, and unbind once the view is no longer used.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScHomeFragment_ViewBinding implements Unbinder {
    private ScHomeFragment target;

    public ScHomeFragment_ViewBinding(ScHomeFragment target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_home_root, "field 'rootView'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.fragment_sc_home_toolbar, "field 'toolbar'", Toolbar.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_home_srl_main, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_home_rv_main, "field 'recyclerView'", RecyclerView.class);
        // A plain findViewById instead of a required lookup, so this field is null when the layout
        // has no status bar view rather than failing the whole bind.
        target.statusBarView = source.findViewById(R.id.fragment_sc_home_v_status);
    }

    @Override
    public void unbind() {
        ScHomeFragment target = this.target;
        // Nulling target before anything else makes any second unbind throw here instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.toolbar = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.statusBarView = null;
    }
}
