/*
 * Connects ScEditProfileActivity's view fields to the matching views of its layout, then later
 * disconnects them. A constructor looks up each of nineteen view IDs under a source view, casts
 * each match to the field's declared type and assigns it directly onto the activity, so those
 * fields must be reachable from this package rather than private. unbind reverses this by clearing
 * the same nineteen fields and the stored target, and it can succeed only once per binding.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

/**
 * Holds the activity from construction until unbinding; unbind is the only way to release the
 * views this object attached to it.
 */
public class ScEditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. After unbind it is null, and unbind checks this to
   * detect a second call.
   */
  private ScEditProfileActivity target;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set. If
   * it is not, the lookups in the other constructor find nothing and the first one throws.
   */
  public ScEditProfileActivity_ViewBinding(ScEditProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails fast: a missing ID, or a view of a different class, makes
   * findRequiredViewAsType throw, and the quoted field name appears in that error. The steps run
   * in order, so a failure leaves earlier fields assigned and later ones untouched.
   */
  public ScEditProfileActivity_ViewBinding(ScEditProfileActivity target, View source) {
    this.target = target;

    target.editProfileToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_toolbar, "field 'editProfileToolbar'", Toolbar.class);
    target.avatarFrameLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_fl_avatar, "field 'avatarFrameLayout'", FrameLayout.class);
    target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_iv_avatar, "field 'avatarImageView'", ImageView.class);
    // Every text entry binds its TextInputLayout wrapper and its TextInputEditText under separate
    // IDs, so both must exist in the layout.
    target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_til_last_name, "field 'lastNameTextInputLayout'", TextInputLayout.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_et_last_name, "field 'lastNameEditText'", TextInputEditText.class);
    target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_til_first_name, "field 'firstNameTextInputLayout'", TextInputLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_et_first_name, "field 'firstNameEditText'", TextInputEditText.class);
    target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_til_email, "field 'emailTextInputLayout'", TextInputLayout.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_et_email, "field 'emailEditText'", TextInputEditText.class);
    target.phoneTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_til_phone, "field 'phoneTextInputLayout'", TextInputLayout.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_et_phone, "field 'phoneEditText'", TextInputEditText.class);
    target.genderRadioGroup = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_rg_gender, "field 'genderRadioGroup'", RadioGroup.class);
    target.interestedDistrictsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_tv_interested_districts, "field 'interestedDistrictsTextView'", TextView.class);
    target.interestedRolesTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_tv_interested_roles, "field 'interestedRolesTextView'", TextView.class);
    target.interestedRecipientsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_tv_interested_recipients, "field 'interestedRecipientsTextView'", TextView.class);
    target.interestedCausesTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_tv_interested_causes, "field 'interestedCausesTextView'", TextView.class);
    target.englishOnlyTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_tv_english_only, "field 'englishOnlyTextView'", TextView.class);
    // The two switches are bound as SwitchCompat; a plain Switch under either ID would fail the
    // type check and throw.
    target.englishOnlySwitchCompat = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_sc_english_only, "field 'englishOnlySwitchCompat'", SwitchCompat.class);
    target.subscribeEdmSwitchCompat = Utils.findRequiredViewAsType(source, R.id.activity_sc_edit_profile_sc_subscribe_edm, "field 'subscribeEdmSwitchCompat'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    ScEditProfileActivity target = this.target;
    // Calling unbind a second time throws here instead of quietly clearing an activity that was
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the views, while the local copy still reaches the activity for
    // the assignments below.
    this.target = null;

    // Once this block finishes, all nineteen bound fields are null, so any activity code that runs
    // after unbind must not dereference them.
    target.editProfileToolbar = null;
    target.avatarFrameLayout = null;
    target.avatarImageView = null;
    target.lastNameTextInputLayout = null;
    target.lastNameEditText = null;
    target.firstNameTextInputLayout = null;
    target.firstNameEditText = null;
    target.emailTextInputLayout = null;
    target.emailEditText = null;
    target.phoneTextInputLayout = null;
    target.phoneEditText = null;
    target.genderRadioGroup = null;
    target.interestedDistrictsTextView = null;
    target.interestedRolesTextView = null;
    target.interestedRecipientsTextView = null;
    target.interestedCausesTextView = null;
    target.englishOnlyTextView = null;
    target.englishOnlySwitchCompat = null;
    target.subscribeEdmSwitchCompat = null;
  }
}
