/*
 * Assigns the twenty-two view fields of ScJobApplyActivity by finding each id in a root view, and
 * nulls them all again in unbind. The ids come from both the activity_sc_job_apply and
 * widget_job_apply resource names, yet all are looked up under one root, so the widget's views
 * must sit inside the same view tree. Each field is required, so construction throws if any id is
 * missing or has a different view type. The single-argument constructor uses the window's decor
 * view as the root.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

public class ScJobApplyActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind; null afterwards.
   */
  private ScJobApplyActivity target;

  public ScJobApplyActivity_ViewBinding(ScJobApplyActivity target) {
    // Uses the window's decor view as the root, so every id below must be found there.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds the fields from the given root; a view that is missing or of the wrong class makes this
   * throw.
   */
  public ScJobApplyActivity_ViewBinding(ScJobApplyActivity target, View source) {
    this.target = target;

    target.jobApplyToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_toolbar, "field 'jobApplyToolbar'", Toolbar.class);
    target.applicationLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_ll_application, "field 'applicationLinearLayout'", LinearLayout.class);
    // Contact info block and its text view, looked up by their widget_job_apply ids.
    target.contactInfoLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_info, "field 'contactInfoLinearLayout'", LinearLayout.class);
    target.contactInfoTextView = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_tv_contact_info, "field 'contactInfoTextView'", TextView.class);
    // The name, email and phone inputs are each bound as a pair: the TextInputLayout wrapper and
    // the edit text inside it.
    target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_last_name, "field 'lastNameTextInputLayout'", TextInputLayout.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_last_name, "field 'lastNameEditText'", TextInputEditText.class);
    target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_first_name, "field 'firstNameTextInputLayout'", TextInputLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_first_name, "field 'firstNameEditText'", TextInputEditText.class);
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_email, "field 'emailTextInputLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_email, "field 'emailEditText'", TextInputEditText.class);
    target.phoneTextInputLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_til_phone, "field 'phoneTextInputLayout'", TextInputLayout.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_et_phone, "field 'phoneEditText'", TextInputEditText.class);
    // Extra details section: its title, the add-children row and button, and the table for
    // children rows.
    target.extraDetailsLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_ll_extra_details, "field 'extraDetailsLinearLayout'", LinearLayout.class);
    target.extraDetailTitleTextView = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_tv_extra_detail_title, "field 'extraDetailTitleTextView'", TextView.class);
    target.addChildrenLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_ll_add_children, "field 'addChildrenLinearLayout'", LinearLayout.class);
    target.addChildrenButton = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_btn_add_children, "field 'addChildrenButton'", Button.class);
    target.childrenTableLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_tl_children, "field 'childrenTableLayout'", TableLayout.class);
    // Schedules container, found by its widget_job_apply id.
    target.schedulesLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_job_apply_ll_schedules, "field 'schedulesLinearLayout'", LinearLayout.class);
    // The group count views use activity_sc_job_apply ids: a row, its title, a NumberPicker and a
    // button.
    target.groupCountLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_ll_group_count, "field 'groupCountLinearLayout'", LinearLayout.class);
    target.groupCountTitleTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_tv_group_count_title, "field 'groupCountTitleTextView'", TextView.class);
    target.groupCountNumberPicker = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_np_group_count, "field 'groupCountNumberPicker'", NumberPicker.class);
    target.groupCountButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_job_apply_btn_group_count, "field 'groupCountButton'", Button.class);
  }

  @Override
  public void unbind() {
    ScJobApplyActivity target = this.target;
    // Throws on a second unbind instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a failure while clearing still leaves this binding marked as
    // unbound.
    this.target = null;

    // Releases all twenty-two view references so the activity stops pointing at its detached
    // views.
    target.jobApplyToolbar = null;
    target.applicationLinearLayout = null;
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
    target.groupCountLinearLayout = null;
    target.groupCountTitleTextView = null;
    target.groupCountNumberPicker = null;
    target.groupCountButton = null;
  }
}
