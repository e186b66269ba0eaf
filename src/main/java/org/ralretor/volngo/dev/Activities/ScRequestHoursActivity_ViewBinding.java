/*
 * Generated binding for ScRequestHoursActivity. The constructor looks up the toolbar, the banner
 * parts, the progress layout and five action buttons by id in a source view, by default the
 * window's decor view, and assigns each to the activity's matching field. unbind then sets every
 * one of those fields back to null and detaches the binding, so each instance can be cleared only
 * once.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScRequestHoursActivity_ViewBinding implements Unbinder {

    private ScRequestHoursActivity target;

    public ScRequestHoursActivity_ViewBinding(ScRequestHoursActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScRequestHoursActivity_ViewBinding(ScRequestHoursActivity target, View source) {
        this.target = target;

        // Each required lookup raises an error that names the field when the id is absent from the
        // layout or the view is not of the requested class.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_ngo_toolbar, "field 'toolbar'", Toolbar.class);
        target.bannerLinearLayout = Utils.findRequiredViewAsType(source, R.id.banner_item, "field 'bannerLinearLayout'", LinearLayout.class);
        target.bannerTextView = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'bannerTextView'", TextView.class);
        // bannerDivider is looked up without a type cast, so any View at that id is accepted.
        target.bannerDivider = Utils.findRequiredView(source, R.id.banner_divider, "field 'bannerDivider'");
        // progressLinearLayout and the five buttons below are required, so the layout must contain
        // all of them or binding fails.
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.saveButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_ngo_btn_save, "field 'saveButton'", Button.class);
        target.deleteButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_ngo_btn_delete, "field 'deleteButton'", Button.class);
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_ngo_btn_submit, "field 'submitButton'", Button.class);
        target.signatureButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_ngo_btn_signature, "field 'signatureButton'", Button.class);
        target.cancelSubmitButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_ngo_btn_cancel_submit, "field 'cancelSubmitButton'", Button.class);

    }


    @Override public void unbind() {
        ScRequestHoursActivity target = this.target;
        // target doubles as the bound/unbound flag, so calling unbind twice throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to its views once binding is
        // released.
        target.toolbar = null;
        target.bannerLinearLayout = null;
        target.bannerTextView = null;
        target.bannerDivider = null;
        target.progressLinearLayout = null;
        target.saveButton = null;
        target.deleteButton = null;
        target.submitButton = null;
        target.signatureButton = null;
        target.cancelSubmitButton = null;

    }

}
