/*
 * Binds eighteen views of ScSessionEditPendingActivity's layout to its fields by resource id and
 * nulls them again on unbind. The views are a toolbar, a contact-info block with its text, last
 * name, first name, email and phone inputs each with its TextInputLayout, an extra-details block
 * with a title, an add-children block with its button and a children table, a schedules container
 * and a cancel button. Lookups start from the window's decor view unless a source view is passed,
 * so the layout must be in place before construction.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

public class ScSessionEditPendingActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled; unbind sets this to null so the binding can be cleared
     * only once.
     */
    private ScSessionEditPendingActivity target;

    /**
     * Uses the whole window as the search root, so a view anywhere in the activity's content can
     * be found.
     */
    public ScSessionEditPendingActivity_ViewBinding(ScSessionEditPendingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root searched for every id; fields are assigned in order, and the first
     * missing or mistyped view throws, leaving the later fields unassigned.
     */
    public ScSessionEditPendingActivity_ViewBinding(ScSessionEditPendingActivity target, View source) {
        this.target = target;

        target.sessionEditToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_session_edit_pending_toolbar, "field 'sessionEditToolbar'", Toolbar.class);
        target.contactInfoLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_info, "field 'contactInfoLinearLayout'", LinearLayout.class);
        target.contactInfoTextView = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_tv_contact_info, "field 'contactInfoTextView'", TextView.class);
        // Each input appears twice: the TextInputLayout wrapper and the TextInputEditText inside
        // it are separate fields with separate ids.
        target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_last_name, "field 'lastNameTextInputLayout'", TextInputLayout.class);
        target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_last_name, "field 'lastNameEditText'", TextInputEditText.class);
        target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_first_name, "field 'firstNameTextInputLayout'", TextInputLayout.class);
        target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_first_name, "field 'firstNameEditText'", TextInputEditText.class);
        target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_email, "field 'emailTextInputLayout'", TextInputLayout.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_email, "field 'emailEditText'", TextInputEditText.class);
        target.phoneTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_phone, "field 'phoneTextInputLayout'", TextInputLayout.class);
        target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_phone, "field 'phoneEditText'", TextInputEditText.class);
        target.extraDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_ll_extra_details, "field 'extraDetailsLinearLayout'", LinearLayout.class);
        target.extraDetailTitleTextView = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_tv_extra_detail_title, "field 'extraDetailTitleTextView'", TextView.class);
        target.addChildrenLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_ll_add_children, "field 'addChildrenLinearLayout'", LinearLayout.class);
        target.addChildrenButton = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_btn_add_children, "field 'addChildrenButton'", Button.class);
        target.childrenTableLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_tl_children, "field 'childrenTableLayout'", TableLayout.class);
        target.schedulesLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_ll_schedules, "field 'schedulesLinearLayout'", LinearLayout.class);
        target.cancelButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_session_edit_pending_btn_cancel, "field 'cancelButton'", Button.class);
    }

    @Override
    public void unbind() {
        // target is copied to a local before the field is cleared, so the nulling below still
        // reaches the activity after this.target is null.
        ScSessionEditPendingActivity target = this.target;
        // Calling unbind a second time throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is cleared here; a field added above must also be
        // nulled here, or the activity keeps a reference to that view after unbind.
        target.sessionEditToolbar = null;
        target.contactInfoLinearLayout = null;
        target.contactInfoTextView = null;
        target.lastNameTextInputLayout = null;
        target.lastNameEditText = null;
        target.firstNameTextInputLayout = null;
        target.firstNameEditText = null;
        target.emailTextInputLayout = null;
        target.emailEditText = null;
        target.phoneTextInputLayout = null;
        target.phoneEditText = null;
        target.extraDetailsLinearLayout = null;
        target.extraDetailTitleTextView = null;
        target.addChildrenLinearLayout = null;
        target.addChildrenButton = null;
        target.childrenTableLayout = null;
        target.schedulesLinearLayout = null;
        target.cancelButton = null;
    }
}
