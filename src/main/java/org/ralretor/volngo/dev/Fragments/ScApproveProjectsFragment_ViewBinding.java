/*
 * Butter Knife binding for ScApproveProjectsFragment. It fills the root and recycler view fields
 * from the inflated layout with required lookups, so a missing id fails at bind time, and unbind
 * clears both fields.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScApproveProjectsFragment_ViewBinding implements Unbinder {
    private ScApproveProjectsFragment target;

    public ScApproveProjectsFragment_ViewBinding(ScApproveProjectsFragment target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_approve_projects_root, "field 'rootView'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_approve_projects_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScApproveProjectsFragment target = this.target;
        // The target is dropped on the first call, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.recyclerView = null;
    }
}
