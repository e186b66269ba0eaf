/*
 * Binds the seven views of ScSessionEditActivity's layout to its fields by resource id and nulls
 * them again on unbind. The one-argument constructor searches under the window's decor view, so
 * setContentView must already have run.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSessionEditActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; once it is null the binding counts as cleared.
     */
    private ScSessionEditActivity target;

    public ScSessionEditActivity_ViewBinding(ScSessionEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScSessionEditActivity_ViewBinding(ScSessionEditActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing under source or the view is not of the requested
        // type, naming the field in the message.
        target.sessionEditToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_session_edit_toolbar, "field 'sessionEditToolbar'", Toolbar.class);
        target.headerLinearLayout = Utils.findRequiredViewAsType(source, R.id.session_info_ll_header, "field 'headerLinearLayout'", LinearLayout.class);
        target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_job_name, "field 'jobNameTextView'", TextView.class);
        target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
        target.dateTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_date, "field 'dateTextView'", TextView.class);
        target.linkTextView = Utils.findRequiredViewAsType(source, R.id.session_info_tv_link, "field 'linkTextView'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_session_edit_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScSessionEditActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sessionEditToolbar = null;
        target.headerLinearLayout = null;
        target.jobNameTextView = null;
        target.ngoNameTextView = null;
        target.dateTextView = null;
        target.linkTextView = null;
        target.recyclerView = null;
    }
}
