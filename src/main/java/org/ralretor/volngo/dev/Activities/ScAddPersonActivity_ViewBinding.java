/*
 * Looks up each view of the add-person screen once by its resource id and stores it in the
 * matching field of the activity. unbind later clears those fields and the binder's own reference,
 * so the views are no longer held through the activity. The binding must be made after the
 * activity's layout is set, and unbind may run only once.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

/** Binds the add-person views (the form ButterKnife generates from the @BindView fields). */
public class ScAddPersonActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; null after unbind, which is how a second unbind is detected.
     */
    private ScAddPersonActivity target;

    public ScAddPersonActivity_ViewBinding(ScAddPersonActivity target) {
        // With no root view given, the search starts at the window's decor view, which holds the
        // whole content layout, so setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    public ScAddPersonActivity_ViewBinding(ScAddPersonActivity target, View source) {
        this.target = target;

        // Each lookup requires the view to exist under the source and to be of the given class.
        // Otherwise ButterKnife's helper throws with the quoted field name, so a layout change
        // that drops or retypes a view fails here rather than at first use.
        target.addPersonToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_toolbar, "field 'addPersonToolbar'", Toolbar.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_iv_avatar, "field 'avatarImageView'", ImageView.class);
        target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_et_last_name, "field 'lastNameEditText'", TextInputEditText.class);
        target.lastNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_til_last_name, "field 'lastNameTextInputLayout'", TextInputLayout.class);
        target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_et_first_name, "field 'firstNameEditText'", TextInputEditText.class);
        target.firstNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_til_first_name, "field 'firstNameTextInputLayout'", TextInputLayout.class);
        target.emailEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_et_email, "field 'emailEditText'", TextInputEditText.class);
        target.genderRadioGroup = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_rg_gender, "field 'genderRadioGroup'", RadioGroup.class);
        target.emailTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_til_email, "field 'emailTextInputLayout'", TextInputLayout.class);
        target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_et_phone, "field 'phoneEditText'", TextInputEditText.class);
        target.phoneTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_til_phone, "field 'phoneTextInputLayout'", TextInputLayout.class);
        target.ageEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_et_age, "field 'ageEditText'", TextInputEditText.class);
        target.ageTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_til_age, "field 'ageTextInputLayout'", TextInputLayout.class);
        target.externalIdEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_et_external_id, "field 'externalIdEditText'", TextInputEditText.class);
        target.externalIdTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_add_person_til_external_id, "field 'externalIdTextInputLayout'", TextInputLayout.class);
    }

    @Override
    public void unbind() {
        // The target is taken into a local and the field cleared before anything else, so a second
        // call finds null and throws.
        ScAddPersonActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is set back to null here. A newly bound field needs a
        // line in both places, or the activity keeps holding that view.
        target.addPersonToolbar = null;
        target.avatarImageView = null;
        target.lastNameEditText = null;
        target.lastNameTextInputLayout = null;
        target.firstNameEditText = null;
        target.firstNameTextInputLayout = null;
        target.emailEditText = null;
        target.genderRadioGroup = null;
        target.emailTextInputLayout = null;
        target.phoneEditText = null;
        target.phoneTextInputLayout = null;
        target.ageEditText = null;
        target.ageTextInputLayout = null;
        target.externalIdEditText = null;
        target.externalIdTextInputLayout = null;
    }
}
