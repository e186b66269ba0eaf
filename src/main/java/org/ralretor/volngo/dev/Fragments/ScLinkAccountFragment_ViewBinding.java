/*
 * Wires ScLinkAccountFragment to its layout. The constructor looks up the logo row, both logo
 * images and the submit button by id, then routes submit clicks to submitOnClick. unbind clears
 * those fields and the click listener, and a second call throws.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScLinkAccountFragment_ViewBinding implements Unbinder {
    private ScLinkAccountFragment target;

    /**
     * Keeps the submit button so that unbind can remove its listener.
     */
    private View view2131297360;

    public ScLinkAccountFragment_ViewBinding(final ScLinkAccountFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent or the view has another type, so
        // layout changes fail here.
        target.logosLinearLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_link_account_ll_logos, "field 'logosLinearLayout'", LinearLayout.class);
        target.logoLeftImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_link_account_iv_logo_left, "field 'logoLeftImageView'", ImageView.class);
        target.logoRightImageView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_link_account_iv_logo_right, "field 'logoRightImageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.fragment_sc_link_account_btn_submit, "field 'submitButton' and method 'submitOnClick'");
        target.submitButton = Utils.castView(view, R.id.fragment_sc_link_account_btn_submit, "field 'submitButton'", Button.class);
        view2131297360 = view;
        // The debouncing listener drops taps that come in quick succession, so a double tap calls
        // submitOnClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        ScLinkAccountFragment target = this.target;
        // The target is cleared before the fields, so a repeated unbind hits this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.logosLinearLayout = null;
        target.logoLeftImageView = null;
        target.logoRightImageView = null;
        target.submitButton = null;

        view2131297360.setOnClickListener(null);
        view2131297360 = null;
    }
}
