/*
 * Connects the edit screen's toolbar, volunteer row, job header, time texts, two check boxes and
 * delete section to fields of the activity by resource id, and clears them again. The constructors
 * do every lookup under a single root. unbind nulls the same fields and works only once per
 * binding.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.R;

public class ScHireEditActivity_ViewBinding implements Unbinder {
    private ScHireEditActivity target;

    public ScHireEditActivity_ViewBinding(ScHireEditActivity target) {
        // Defaults the root to the window's decor view, so the content view has to be set before
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public ScHireEditActivity_ViewBinding(ScHireEditActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, with the field
        // name in the message.
        target.hireEditToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_toolbar, "field 'hireEditToolbar'", Toolbar.class);
        target.volunteerLinearLayout = Utils.findRequiredViewAsType(source, R.id.volunteer_item, "field 'volunteerLinearLayout'", LinearLayout.class);
        // The avatar must be a RoundedImageView from the rounded image view library; a plain image
        // view under this id fails the type check.
        target.volunteerAvatarImageView = Utils.findRequiredViewAsType(source, R.id.volunteer_avatar, "field 'volunteerAvatarImageView'", RoundedImageView.class);
        target.volunteerNameTextView = Utils.findRequiredViewAsType(source, R.id.volunteer_name, "field 'volunteerNameTextView'", TextView.class);
        target.volunteerIdTextView = Utils.findRequiredViewAsType(source, R.id.volunteer_id, "field 'volunteerIdTextView'", TextView.class);
        // Both screens look up the job and organisation name views under the same ids.
        target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
        target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
        target.startTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_tv_start, "field 'startTextView'", TextView.class);
        target.endTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_tv_end, "field 'endTextView'", TextView.class);
        target.hoursTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_tv_hours, "field 'hoursTextView'", TextView.class);
        target.extraDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_ll_extra_details, "field 'extraDetailsLinearLayout'", LinearLayout.class);
        target.absentCheckBox = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_cb_absent, "field 'absentCheckBox'", CheckBox.class);
        target.noShowCheckBox = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_cb_no_show, "field 'noShowCheckBox'", CheckBox.class);
        target.deleteLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_hire_edit_ll_delete, "field 'deleteLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        ScHireEditActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Fields are nulled in the order they were bound, after target itself has been cleared.
        target.hireEditToolbar = null;
        target.volunteerLinearLayout = null;
        target.volunteerAvatarImageView = null;
        target.volunteerNameTextView = null;
        target.volunteerIdTextView = null;
        target.jobNameTextView = null;
        target.ngoNameTextView = null;
        target.startTextView = null;
        target.endTextView = null;
        target.hoursTextView = null;
        target.extraDetailsLinearLayout = null;
        target.absentCheckBox = null;
        target.noShowCheckBox = null;
        target.deleteLinearLayout = null;
    }
}
