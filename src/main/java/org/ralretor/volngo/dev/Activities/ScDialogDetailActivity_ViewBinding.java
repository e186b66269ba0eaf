/*
 * Binds the views of a ScDialogDetailActivity layout onto the activity's fields and wires its
 * clickable rows and button to the activity's click methods, then undoes all of it in unbind. The
 * constructor looks up each view by id inside a source view, casts it to the field's type where
 * needed, and for each view that gets a listener keeps it in a private view field so the listener
 * can be detached later. unbind may run only once: it drops the target, nulls every bound field
 * and removes each stored listener.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScDialogDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, and a null here is how a second unbind is
   * detected.
   */
  private ScDialogDetailActivity target;

  /**
   * This and the six view fields below hold the views that received click listeners, since unbind
   * needs them to detach those listeners after the target's own fields have been cleared.
   */
  private View view7f090105;

  private View view7f090101;

  private View view7f090100;

  private View view7f090106;

  private View view7f0900fd;

  private View view7f090102;

  private View view7f090103;

  public ScDialogDetailActivity_ViewBinding(ScDialogDetailActivity target) {
    // Searches the whole window by using its decor view, so the activity's content view must
    // already be set or the required lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  public ScDialogDetailActivity_ViewBinding(final ScDialogDetailActivity target, View source) {
    this.target = target;

    View view;
    // The quoted string names the field in the exception that findRequiredView throws when the id
    // is absent from source.
    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_root, "field 'rootView'");
    target.messageDetailToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_toolbar, "field 'messageDetailToolbar'", Toolbar.class);
    // One lookup serves both the field and the click handler, so the same view instance is cast
    // into the field, stored for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_ll_name, "field 'nameLinearLayout' and method 'onNameClick'");
    target.nameLinearLayout = Utils.castView(view, R.id.activity_sc_dialog_detail_ll_name, "field 'nameLinearLayout'", LinearLayout.class);
    view7f090105 = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous click's
    // posted reset has run, so a rapid double tap calls onNameClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNameClick();
      }
    });
    target.photoImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_iv_photo, "field 'photoImageView'", ImageView.class);
    target.photoIconImageView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_iv_photo_icon, "field 'photoIconImageView'", ImageView.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_tv_name, "field 'nameTextView'", TextView.class);
    target.subheadTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_tv_subhead, "field 'subheadTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_ll_broadcast, "field 'broadcastLinearLayout' and method 'onBroadcastClick'");
    target.broadcastLinearLayout = Utils.castView(view, R.id.activity_sc_dialog_detail_ll_broadcast, "field 'broadcastLinearLayout'", LinearLayout.class);
    view7f090101 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBroadcastClick();
      }
    });
    target.broadcastSwitchCompat = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_sc_broadcast, "field 'broadcastSwitchCompat'", SwitchCompat.class);
    target.broadcastDividerView = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_v_broadcast_divider, "field 'broadcastDividerView'");
    target.membersLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_ll_members, "field 'membersLinearLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_ll_add_participants, "field 'addParticipantsLinearLayout' and method 'onAddParticipantsClick'");
    target.addParticipantsLinearLayout = Utils.castView(view, R.id.activity_sc_dialog_detail_ll_add_participants, "field 'addParticipantsLinearLayout'", LinearLayout.class);
    view7f090100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddParticipantsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_ll_share_secret, "field 'shareSecretLinearLayout' and method 'onShareSecretClick'");
    target.shareSecretLinearLayout = Utils.castView(view, R.id.activity_sc_dialog_detail_ll_share_secret, "field 'shareSecretLinearLayout'", LinearLayout.class);
    view7f090106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareSecretClick();
      }
    });
    target.usersRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_dialog_detail_rv_users, "field 'usersRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_btn_leave, "field 'leaveButton' and method 'onLeaveClick'");
    target.leaveButton = Utils.castView(view, R.id.activity_sc_dialog_detail_btn_leave, "field 'leaveButton'", Button.class);
    view7f0900fd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeaveClick();
      }
    });
    // The files and jobs rows have no field on the activity, only a click method, so the stored
    // view field is their sole reference here.
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_ll_files, "method 'onFilesClick'");
    view7f090102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilesClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_sc_dialog_detail_ll_jobs, "method 'onJobsClick'");
    view7f090103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJobsClick();
      }
    });
  }

  @Override
  public void unbind() {
    ScDialogDetailActivity target = this.target;
    // Calling unbind twice fails here instead of dereferencing cleared view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first makes any later unbind call hit the check above.
    this.target = null;

    target.rootView = null;
    target.messageDetailToolbar = null;
    target.nameLinearLayout = null;
    target.photoImageView = null;
    target.photoIconImageView = null;
    target.nameTextView = null;
    target.subheadTextView = null;
    target.broadcastLinearLayout = null;
    target.broadcastSwitchCompat = null;
    target.broadcastDividerView = null;
    target.membersLinearLayout = null;
    target.addParticipantsLinearLayout = null;
    target.shareSecretLinearLayout = null;
    target.usersRecyclerView = null;
    target.leaveButton = null;

    // Each anonymous listener captures the final target, so removing the listeners stops these
    // views from keeping the activity reachable after unbinding.
    view7f090105.setOnClickListener(null);
    view7f090105 = null;
    view7f090101.setOnClickListener(null);
    view7f090101 = null;
    view7f090100.setOnClickListener(null);
    view7f090100 = null;
    view7f090106.setOnClickListener(null);
    view7f090106 = null;
    view7f0900fd.setOnClickListener(null);
    view7f0900fd = null;
    view7f090102.setOnClickListener(null);
    view7f090102 = null;
    view7f090103.setOnClickListener(null);
    view7f090103 = null;
  }
}
