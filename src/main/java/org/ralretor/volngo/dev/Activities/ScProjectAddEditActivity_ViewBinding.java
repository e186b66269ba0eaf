/*
 * Binds views from the add/edit layout to the fields of ScProjectAddEditActivity and sends clicks
 * on four of them to its handler methods. The constructor looks up each view in the given root,
 * stores it on the target, and keeps the four clickable views in its own fields. unbind reverses
 * this by nulling every target field and detaching those listeners. The constructor must run
 * before unbind, and unbind works only once.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.ralretor.volngo.dev.R;

public class ScProjectAddEditActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind. unbind treats a null value here as proof that
     * it has already run.
     */
    private ScProjectAddEditActivity target;

    /**
     * view23368, view74e1, viewfffd and viewd77d hold the four views that got click listeners, so
     * unbind can detach them after the target's fields are nulled. Two of them, reject and accept,
     * have no target field at all.
     */
    private View view23368;

    private View view74e1;

    private View viewfffd;

    private View viewd77d;

    public ScProjectAddEditActivity_ViewBinding(ScProjectAddEditActivity target) {
        // Uses the window's decor view as the search root, so the activity's content view must
        // already be set.
        this(target, target.getWindow().getDecorView());
    }

    public ScProjectAddEditActivity_ViewBinding(final ScProjectAddEditActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws, naming the quoted field, if the id is absent from source.
        // The typed variant also checks the view's class.
        target.rootView = Utils.findRequiredView(source, R.id.activity_sc_project_add_edit_root, "field 'rootView'");
        target.projectAddEditToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_toolbar, "field 'projectAddEditToolbar'", Toolbar.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_nv, "field 'nestedScrollView'", NestedScrollView.class);
        target.statusCardView = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_cv_status, "field 'statusCardView'", CardView.class);
        target.statusTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_tv_status, "field 'statusTextView'", TextView.class);
        target.noteLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_ll_note, "field 'noteLinearLayout'", LinearLayout.class);
        target.noteTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_tv_note, "field 'noteTextView'", TextView.class);
        target.signContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_ll_sign_container, "field 'signContainerLinearLayout'", LinearLayout.class);
        // The sign row is both a field and a click target, so it is looked up once as a plain
        // View, cast for the field, and kept in view23368 for the listener.
        view = Utils.findRequiredView(source, R.id.activity_sc_project_add_edit_ll_sign, "field 'signLinearLayout' and method 'signOnClick'");
        target.signLinearLayout = Utils.castView(view, R.id.activity_sc_project_add_edit_ll_sign, "field 'signLinearLayout'", LinearLayout.class);
        view23368 = view;
        // The listener captures the final target, so a click calls signOnClick on the activity.
        // The debouncing base ignores further taps that come before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signOnClick();
            }
        });
        target.signCheckBox = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_cb_sign, "field 'signCheckBox'", CheckBox.class);
        target.signTextInputLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_til_sign, "field 'signTextInputLayout'", TextInputLayout.class);
        target.signEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_et_sign, "field 'signEditText'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.activity_sc_project_add_edit_btn_apply, "field 'submitButton' and method 'submitOnClick'");
        target.submitButton = Utils.castView(view, R.id.activity_sc_project_add_edit_btn_apply, "field 'submitButton'", Button.class);
        view74e1 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitOnClick();
            }
        });
        target.actionsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_ll_actions, "field 'actionsLinearLayout'", LinearLayout.class);
        target.receivedByTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_tv_received_by, "field 'receivedByTextView'", TextView.class);
        target.approvalRecordsLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_ll_approval_records, "field 'approvalRecordsLinearLayout'", LinearLayout.class);
        target.approvalRecordsTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_project_add_edit_tv_approval_records, "field 'approvalRecordsTextView'", TextView.class);
        // Reject and accept have handlers but no fields, so each view is kept only in viewfffd or
        // viewd77d, for unbind.
        view = Utils.findRequiredView(source, R.id.activity_sc_project_add_edit_btn_reject, "method 'rejectOnClick'");
        viewfffd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.rejectOnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_sc_project_add_edit_btn_accept, "method 'acceptOnClick'");
        viewd77d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.acceptOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        ScProjectAddEditActivity target = this.target;
        // A second call to unbind ends here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views once they are no longer
        // wanted.
        target.rootView = null;
        target.projectAddEditToolbar = null;
        target.progressLinearLayout = null;
        target.nestedScrollView = null;
        target.statusCardView = null;
        target.statusTextView = null;
        target.noteLinearLayout = null;
        target.noteTextView = null;
        target.signContainerLinearLayout = null;
        target.signLinearLayout = null;
        target.signCheckBox = null;
        target.signTextInputLayout = null;
        target.signEditText = null;
        target.submitButton = null;
        target.actionsLinearLayout = null;
        target.receivedByTextView = null;
        target.approvalRecordsLinearLayout = null;
        target.approvalRecordsTextView = null;

        // Removing the listeners releases the anonymous classes, which hold the activity through
        // target.
        view23368.setOnClickListener(null);
        view23368 = null;
        view74e1.setOnClickListener(null);
        view74e1 = null;
        viewfffd.setOnClickListener(null);
        viewfffd = null;
        viewd77d.setOnClickListener(null);
        viewd77d = null;
    }
}
