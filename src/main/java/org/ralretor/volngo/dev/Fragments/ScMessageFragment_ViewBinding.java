/*
 * Wires ScMessageFragment to its layout. The constructor resolves the root, the toolbar, a
 * progress row, two swipe-refresh layouts, the list, the placeholder text and button, and the
 * search widgets into the target's fields. The status bar view is the one optional lookup. unbind
 * nulls every field and throws if called twice. No click handlers are attached here.
 */
package org.ralretor.volngo.dev.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import org.ralretor.volngo.dev.R;

public class ScMessageFragment_ViewBinding implements Unbinder {
    private ScMessageFragment target;

    public ScMessageFragment_ViewBinding(ScMessageFragment target, View source) {
        this.target = target;

        // rootView is looked up without a type check and kept as a plain View.
        target.rootView = Utils.findRequiredView(source, R.id.fragment_sc_message_root, "field 'rootView'");
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.fragment_sc_message_toolbar, "field 'toolbar'", Toolbar.class);
        // sc_progress and the widget_sc_search ids belong to included widgets. The fragment's
        // layout must contain them, or these required lookups throw.
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        // There are two separate refresh layouts: one wraps the placeholder and one wraps the
        // dialog list.
        target.placeholderSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_message_srl_placeholder, "field 'placeholderSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_sc_message_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.dialogsRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_message_rv, "field 'dialogsRecyclerView'", RecyclerView.class);
        target.placeholderTextView = Utils.findRequiredViewAsType(source, R.id.fragment_sc_message_tv_placeholder, "field 'placeholderTextView'", TextView.class);
        target.placeholderButton = Utils.findRequiredViewAsType(source, R.id.fragment_sc_message_btn_login, "field 'placeholderButton'", Button.class);
        target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_ll, "field 'searchLinearLayout'", LinearLayout.class);
        target.searchFrameLayout = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_fl, "field 'searchFrameLayout'", FrameLayout.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_et, "field 'searchEditText'", TextInputEditText.class);
        target.searchClearImageView = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_iv_clear, "field 'searchClearImageView'", ImageView.class);
        target.searchProgressBar = Utils.findRequiredViewAsType(source, R.id.widget_sc_search_pb, "field 'searchProgressBar'", ProgressBar.class);

        // This uses plain findViewById, so statusBarView is null when the layout lacks the view,
        // and code using it must check for null.
        target.statusBarView = source.findViewById(R.id.fragment_sc_message_v_status);

    }

    @Override
    public void unbind() {
        // Taking a local copy and clearing this.target first means a second unbind fails at the
        // null check.
        ScMessageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every view field stops the fragment from holding on to views it no longer uses.
        target.rootView = null;
        target.toolbar = null;
        target.progressLinearLayout = null;
        target.placeholderSwipeRefreshLayout = null;
        target.swipeRefreshLayout = null;
        target.dialogsRecyclerView = null;
        target.placeholderTextView = null;
        target.placeholderButton = null;
        target.searchLinearLayout = null;
        target.searchFrameLayout = null;
        target.searchEditText = null;
        target.searchClearImageView = null;
        target.searchProgressBar = null;
        target.statusBarView = null;

    }
}
