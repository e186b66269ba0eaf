/*
 * Attaches the activity's root, toolbar, tab layout and pager views to its package-visible fields
 * by resource ID, and clears those fields again on unbind. The one-argument constructor searches
 * the window's decor view. The two-argument one searches any given view, and each lookup fails if
 * its view is missing or of the wrong type.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.ralretor.volngo.dev.R;

public class ScDialogAddJobParticipantActivity_ViewBinding implements Unbinder {

    public ScDialogAddJobParticipantActivity_ViewBinding(ScDialogAddJobParticipantActivity target) {
        // The decor view covers the whole window, so every view set by setContentView can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    public ScDialogAddJobParticipantActivity_ViewBinding(ScDialogAddJobParticipantActivity target, View source) {
        this.target = target;


        // The quoted field name is only used in the error message when the ID is not found.
        target.rootView = Utils.findRequiredView(source, R.id.activity_sc_dialog_add_job_participant_root, "field 'rootView'");

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_job_participant_toolbar, "field 'toolbar'", Toolbar.class);

        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_job_participant_tabs, "field 'tabLayout'", TabLayout.class);

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_add_job_participant_view_pager, "field 'viewPager'", ViewPager.class);
    }

    private ScDialogAddJobParticipantActivity target;

    @Override
    public void unbind() {
        ScDialogAddJobParticipantActivity target = this.target;
        // A cleared target marks an earlier unbind, so a second call throws instead of silently
        // nulling fields again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rootView = null;
        target.toolbar = null;
        target.tabLayout = null;
        target.viewPager = null;
    }
}
