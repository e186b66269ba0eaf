/*
 * Binding class that fills ScApproveCheckinActivity's view fields from a view hierarchy and clears
 * them again on unbind. The one-argument constructor searches the window's decor view. Every
 * lookup is required, so a missing id or wrong view type throws with the field name in the
 * message. unbind clears its target reference first, so a second call throws
 * IllegalStateException.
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

public class ScApproveCheckinActivity_ViewBinding implements Unbinder {

    private ScApproveCheckinActivity target;

    public ScApproveCheckinActivity_ViewBinding(ScApproveCheckinActivity target) {
        // The decor view is the window's root, so every view inflated by setContentView can be
        // found from it.
        this(target, target.getWindow().getDecorView());
    }

    public ScApproveCheckinActivity_ViewBinding(ScApproveCheckinActivity target, View source) {
        this.target = target;

        // rootView is a plain View, so it needs no type check, unlike the typed lookups below.
        target.rootView = Utils.findRequiredView(source, R.id.activity_sc_approve_checkin_root, "field 'rootView'");
        target.approveCheckinToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_toolbar, "field 'approveCheckinToolbar'", Toolbar.class);
        target.approveCheckinToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_title, "field 'approveCheckinToolbarTitle'", TextView.class);
        target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_et_search, "field 'searchEditText'", AppCompatEditText.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_approve_checkin_rv, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScApproveCheckinActivity target = this.target;

        // A second unbind finds target already null and fails here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before its fields, so this binding holds no reference to the
        // activity afterwards.
        this.target = null;

        // Nulling each field drops the activity's references to its views.
        target.rootView = null;
        target.approveCheckinToolbar = null;
        target.approveCheckinToolbarTitle = null;
        target.searchLinearLayout = null;
        target.searchEditText = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
    }
}
