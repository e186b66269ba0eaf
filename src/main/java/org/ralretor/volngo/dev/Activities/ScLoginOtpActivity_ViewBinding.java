/*
 * Connects ScLoginOtpActivity's annotated fields to views looked up by id, and routes the submit
 * button's clicks to submitButtonClick. unbind clears the fields and removes the listener.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

public class ScLoginOtpActivity_ViewBinding implements Unbinder {
    private ScLoginOtpActivity target;

    private View view7f0901fa;

    /**
     * Without an explicit source view, views are searched from the activity window's decor view.
     */
    public ScLoginOtpActivity_ViewBinding(ScLoginOtpActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScLoginOtpActivity_ViewBinding(final ScLoginOtpActivity target, View source) {
        this.target = target;

        View view;
        // rootView is typed View, so a plain lookup is enough and no cast is needed.
        target.rootView = Utils.findRequiredView(source, R.id.activity_sc_login_otp_root, "field 'rootView'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_otp_toolbar, "field 'toolbar'", Toolbar.class);
        target.codeTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_otp_til_code, "field 'codeTextInputLayout'", TextInputLayout.class);
        target.codeEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_login_otp_et_code, "field 'codeEditText'", TextInputEditText.class);
        // The submit button is both a field and the click source, so it is looked up once and then
        // cast to Button for the field; a failed lookup or cast reports the quoted names.
        view = Utils.findRequiredView(source, R.id.activity_sc_login_otp_btn_submit, "field 'submitButton' and method 'submitButtonClick'");
        target.submitButton = Utils.castView(view, R.id.activity_sc_login_otp_btn_submit, "field 'submitButton'", Button.class);
        view7f0901fa = view;
        // Clicks repeated in quick succession are dropped by the debouncing listener before they
        // reach submitButtonClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        ScLoginOtpActivity target = this.target;
        // A second unbind throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.toolbar = null;
        target.codeTextInputLayout = null;
        target.codeEditText = null;
        target.submitButton = null;

        // Detaching the listener stops the button from keeping the activity reachable.
        view7f0901fa.setOnClickListener(null);
        view7f0901fa = null;
    }
}
