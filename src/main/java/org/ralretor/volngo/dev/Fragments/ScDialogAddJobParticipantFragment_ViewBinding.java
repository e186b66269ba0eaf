/*
 * Connects the fragment's annotated view fields and click methods to views in the given layout,
 * and detaches them again. The constructor looks up each required view by id, and ButterKnife's
 * lookup fails with the given description when a view is missing or of the wrong type. The clear
 * icon and the "all" and "tag" rows get listeners that forward to clearOnClick, allOnClick and
 * tagOnClick. Those three views are kept in fields so unbind can later remove the listeners.
 * unbind nulls every bound field and listener, and may only be called once.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.textfield.TextInputEditText;

import org.ralretor.volngo.dev.R;

public class ScDialogAddJobParticipantFragment_ViewBinding implements Unbinder {

    /**
     * Non-null while bindings are active; unbind sets it to null to mark them cleared.
     */
    private ScDialogAddJobParticipantFragment target;

    /**
     * The three views below keep their click listeners until unbind removes them.
     */
    private View view2131298168;
    private View view2131297316;
    private View view2131297317;

    @UiThread
    public ScDialogAddJobParticipantFragment_ViewBinding(final ScDialogAddJobParticipantFragment
                                                              target, View source) {

        this.target = target;

        target.volunteersLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_dialog_add_job_participant_ll_vol,
                "field 'volunteersLinearLayout'", LinearLayout.class);
        target.allRadioButton = Utils.findRequiredViewAsType(source, R.id.fragment_sc_dialog_add_job_participant_rb_all,
                "field 'allRadioButton'", RadioButton.class);
        target.tagRadioButton = Utils.findRequiredViewAsType(source, R.id.fragment_sc_dialog_add_job_participant_rb_tag,
                "field 'tagRadioButton'", RadioButton.class);
        target.tagsFlexBox = Utils.findRequiredViewAsType(source, R.id.fragment_sc_dialog_add_job_participant_fl_tags,
                "field 'tagsFlexBox'", FlexboxLayout.class);
        target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_ll,
                "field 'searchLinearLayout'", LinearLayout.class);
        target.searchFrameLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_fl,
                "field 'searchFrameLayout'", FrameLayout.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_et, "field 'searchEditText'",
                TextInputEditText.class);

        // One lookup serves both the image field and the click method, so the failure description
        // names both.
        View view = Utils.findRequiredView(source, R.id.widget_sc_search_iv_clear, "field 'searchClearImageView' and method " +
                "'clearOnClick'");

        target.searchClearImageView = Utils.castView(view, R.id.widget_sc_search_iv_clear, "field 'searchClearImageView'",
                ImageView.class);

        view2131298168 = view;

        // ButterKnife's debouncing listener ignores rapid repeat clicks before forwarding to the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clearOnClick();
            }
        });

        target.searchProgressBar = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_pb, "field 'searchProgressBar'",
                ProgressBar.class);
        target.contactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_dialog_add_job_participant_rv,
                    "field 'contactsRecyclerView'", RecyclerView.class);

        // The "all" and "tag" rows are bound only for clicks and have no matching field in the
        // fragment.
        View view1 = Utils.findRequiredView(source, R.id.fragment_sc_dialog_add_job_participant_ll_all, "method 'allOnClick'");
        view2131297316 = view1;
        view1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.allOnClick();
            }
        });

        View view2 = Utils.findRequiredView(source, R.id.fragment_sc_dialog_add_job_participant_ll_tag, "method 'tagOnClick'");
        view2131297317 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.tagOnClick();
            }
        });
    }

    @Override
    public void unbind() {

        ScDialogAddJobParticipantFragment target = this.target;

        // A second call to unbind fails here instead of acting on cleared fields.
        if (target == null) {

            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.volunteersLinearLayout = null;
        target.allRadioButton = null;
        target.tagRadioButton = null;
        target.tagsFlexBox = null;
        target.searchLinearLayout = null;
        target.searchFrameLayout = null;
        target.searchEditText = null;
        target.searchClearImageView = null;
        target.searchProgressBar = null;
        target.contactsRecyclerView = null;

        // The listeners capture the fragment, so removing them stops the views from keeping it
        // reachable.
        view2131298168.setOnClickListener(null);
        view2131298168 = null;

        view2131297316.setOnClickListener(null);
        view2131297316 = null;

        view2131297317.setOnClickListener(null);
        view2131297317 = null;
    }
}
