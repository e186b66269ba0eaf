/*
 * Binds the current-jobs screen's views into ScCurrentJobsActivity fields and clears them again,
 * as a ButterKnife Unbinder. The constructor fills the toolbar, title, search row and input,
 * progress row, swipe-refresh container and list by resource id. unbind() empties those same
 * fields and drops the activity reference, so it may be called once per binding.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCurrentJobsActivity_ViewBinding implements Unbinder {
    private ScCurrentJobsActivity target;

    public ScCurrentJobsActivity_ViewBinding(ScCurrentJobsActivity target) {
        // With no root view given, lookup starts at the window's decor view, so ids anywhere in
        // the activity's content can be found.
        this(target, target.getWindow().getDecorView());
    }

    public ScCurrentJobsActivity_ViewBinding(ScCurrentJobsActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view is of a different type; the
        // quoted field name appears in that error.
        target.currentJobsToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_current_jobs_toolbar, "field 'currentJobsToolbar'", Toolbar.class);
        target.currentJobsToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_current_jobs_title, "field 'currentJobsToolbarTitle'", TextView.class);
        target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_current_jobs_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_current_jobs_et_search, "field 'searchEditText'", AppCompatEditText.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_current_jobs_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_current_jobs_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScCurrentJobsActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing the reference first makes a second unbind() reach the IllegalStateException
        // above.
        this.target = null;

        target.currentJobsToolbar = null;
        target.currentJobsToolbarTitle = null;
        target.searchLinearLayout = null;
        target.searchEditText = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
