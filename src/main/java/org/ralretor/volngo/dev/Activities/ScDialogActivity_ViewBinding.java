/*
 * Binds the chat dialog screen's views into ScDialogActivity fields and clears them again, as a
 * ButterKnife Unbinder. The constructor fills the toolbar, title and subtitle, input, send and
 * attachment controls, recording panel and message list by resource id, and gives the title a
 * click handler that calls setUpChatTitleClick. unbind() empties every bound field, removes that
 * click handler and drops the activity reference, so it may be called once per binding.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.R;

public class ScDialogActivity_ViewBinding implements Unbinder {
    private ScDialogActivity target;
    /**
     * The title view is kept here, apart from the activity field, so unbind() can remove its click
     * listener after the activity field has been set to null.
     */
    private View titleClickView;

    public ScDialogActivity_ViewBinding(ScDialogActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScDialogActivity_ViewBinding(final ScDialogActivity target, View source) {
        this.target = target;

        target.chatToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_toolbar, "field 'chatToolbar'", Toolbar.class);
        // The title is found as a plain View first so the same instance can take both the click
        // listener and the TextView cast below; the lookup throws if the id is absent, naming both
        // the field and the method.
        titleClickView =  Utils.findRequiredView(source, R.id.activity_sc_dialog_title, "field 'chatToolbarTitle' and method 'setUpChatTitleClick'");
        target.chatToolbarTitle = Utils.castView(titleClickView, R.id.activity_sc_dialog_title, "field 'chatToolbarTitle'", TextView.class);
        // The debouncing listener drops clicks that arrive too quickly one after another, so one
        // tap triggers one setUpChatTitleClick call.
        titleClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setUpChatTitleClick();
            }
        });
        target.chatToolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_subtitle, "field 'chatToolbarSubtitle'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_chat, "field 'progressBar'", ProgressBar.class);
        target.messageEditText = Utils.findRequiredViewAsType(source, R.id.edit_chat_message, "field 'messageEditText'", EditText.class);
        target.avatarImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_avatar, "field 'avatarImageView'", RoundedImageView.class);
        target.sendCardView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_cv_input, "field 'sendCardView'", CardView.class);
        target.broadcastTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_tv_broadcast, "field 'broadcastTextView'", TextView.class);
        target.textContainerLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_ll_text_container, "field 'textContainerLinearLayout'", LinearLayout.class);
        target.sendImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_iv_send, "field 'sendImageView'", ImageView.class);
        target.addImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_iv_add, "field 'addImageView'", ImageView.class);
        target.audioImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_iv_audio, "field 'audioImageView'", ImageView.class);
        target.recordTimeText = Utils.findRequiredViewAsType(source, R.id.recording_time_text, "field 'recordTimeText'", TextView.class);
        // The record panel and slide text are bound without a type check, as plain views.
        target.recordPanel = Utils.findRequiredView(source, R.id.record_panel, "field 'recordPanel'");
        target.slideText = Utils.findRequiredView(source, R.id.slideText, "field 'slideText'");
        target.attachmentPreviewContainerLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_attachment_preview_container, "field 'attachmentPreviewContainerLayout'", LinearLayout.class);
        target.chatRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_rv, "field 'chatRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ScDialogActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing the reference first makes any later unbind() call reach the
        // IllegalStateException above.
        this.target = null;

        target.chatToolbar = null;
        target.chatToolbarTitle = null;
        target.chatToolbarSubtitle = null;
        target.progressBar = null;
        target.messageEditText = null;
        target.avatarImageView = null;
        target.sendCardView = null;
        target.broadcastTextView = null;
        target.textContainerLinearLayout = null;
        target.sendImageView = null;
        target.addImageView = null;
        target.audioImageView = null;
        target.recordTimeText = null;
        target.recordPanel = null;
        target.slideText = null;
        target.attachmentPreviewContainerLayout = null;
        target.chatRecyclerView = null;

        // Removing the listener stops a retained title view from calling back into the activity
        // after unbind.
        titleClickView.setOnClickListener(null);
        titleClickView = null;
    }
}
