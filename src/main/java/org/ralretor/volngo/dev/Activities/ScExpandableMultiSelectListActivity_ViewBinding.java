/*
 * Connects the multi-select list activity's toolbar, header, subheader and expandable list fields
 * to views found in its layout, and clears them again in unbind. The one-argument constructor
 * searches the activity's window decor view, while the two-argument one searches any given root
 * view. Each lookup is required, so a missing id or a view of the wrong class fails as soon as the
 * binding is created, with the quoted field name in the message.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScExpandableMultiSelectListActivity_ViewBinding implements Unbinder {
    private ScExpandableMultiSelectListActivity target;

    public ScExpandableMultiSelectListActivity_ViewBinding(ScExpandableMultiSelectListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScExpandableMultiSelectListActivity_ViewBinding(ScExpandableMultiSelectListActivity target, View source) {
        this.target = target;

        target.expandableMultiSelectListToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_expandable_multi_select_list_toolbar, "field 'expandableMultiSelectListToolbar'", Toolbar.class);
        target.headerTextView = Utils.findRequiredViewAsType(source, R.id.search_aid_header, "field 'headerTextView'", TextView.class);
        target.subHeaderTextView = Utils.findRequiredViewAsType(source, R.id.search_aid_sub_header, "field 'subHeaderTextView'", TextView.class);
        target.expandableListView = Utils.findRequiredViewAsType(source, R.id.activity_sc_expandable_multi_select_list_elv, "field 'expandableListView'", ExpandableListView.class);
    }

    @Override
    public void unbind() {
        ScExpandableMultiSelectListActivity target = this.target;
        // A second call finds target already cleared and throws, so unbind can only run once per
        // binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.expandableMultiSelectListToolbar = null;
        target.headerTextView = null;
        target.subHeaderTextView = null;
        target.expandableListView = null;
    }
}
