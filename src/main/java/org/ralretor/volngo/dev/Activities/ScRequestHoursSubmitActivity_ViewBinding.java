/*
 * Generated binding for ScRequestHoursSubmitActivity. The constructor finds the root, toolbar,
 * banner parts and submit button by id in a source view, by default the window's decor view, and
 * assigns them to the activity's fields. unbind nulls each of those fields and can run only once
 * per binding.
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

public class ScRequestHoursSubmitActivity_ViewBinding implements Unbinder {

    private ScRequestHoursSubmitActivity target;

    public ScRequestHoursSubmitActivity_ViewBinding(ScRequestHoursSubmitActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScRequestHoursSubmitActivity_ViewBinding(ScRequestHoursSubmitActivity target, View source) {
        this.target = target;

        // rootView and bannerDivider use the untyped lookup, so any View at those ids is accepted;
        // the other lookups also check the class.
        target.rootView = Utils.findRequiredView(source, R.id.activity_sc_request_hours_submit_root, "field 'rootView'");
        target.dynamicFormToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_hours_submit_toolbar, "field 'dynamicFormToolbar'", Toolbar.class);
        target.bannerLinearLayout = Utils.findRequiredViewAsType(source, R.id.banner_item, "field 'bannerLinearLayout'", LinearLayout.class);
        target.bannerTextView = Utils.findRequiredViewAsType(source, R.id.banner_text, "field 'bannerTextView'", TextView.class);
        target.bannerDivider = Utils.findRequiredView(source, R.id.banner_divider, "field 'bannerDivider'");
        // A missing or wrongly typed view at any of these ids makes binding fail with an error
        // naming the field.
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_request_hours_submit_btn_submit, "field 'submitButton'", Button.class);

    }


    @Override public void unbind() {
        ScRequestHoursSubmitActivity target = this.target;
        // The cleared target marks the binding as released, so a repeated unbind throws
        // IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's bound fields are null, so code that reads them after unbind
        // would fail.
        target.rootView = null;
        target.dynamicFormToolbar = null;
        target.bannerLinearLayout = null;
        target.bannerTextView = null;
        target.bannerDivider = null;
        target.submitButton = null;

    }


}
