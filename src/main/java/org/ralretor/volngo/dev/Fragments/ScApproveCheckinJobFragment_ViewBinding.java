/*
 * Butter Knife binding for ScApproveCheckinJobFragment. The constructor looks up the root,
 * progress, swipe-refresh and recycler views by id in the inflated layout and stores them in the
 * fragment's fields, and unbind clears those fields again.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScApproveCheckinJobFragment_ViewBinding implements Unbinder {
    private ScApproveCheckinJobFragment target;

    public ScApproveCheckinJobFragment_ViewBinding(ScApproveCheckinJobFragment target, View source) {
        this.target = target;

        // Each lookup is required, so a layout missing any of these ids fails at bind time instead
        // of leaving a null field.
        target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_approve_checkin_job_root, "field 'rootView'");
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_approve_checkin_job_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_approve_checkin_job_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScApproveCheckinJobFragment target = this.target;
        // The target is dropped on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
