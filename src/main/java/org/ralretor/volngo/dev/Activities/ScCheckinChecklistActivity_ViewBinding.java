/*
 * Binds the eight views of the checklist screen, from the toolbar and job header to the volunteer
 * row and the list, into fields of ScCheckinChecklistActivity, and clears them on unbind. The
 * activity calls ButterKnife.bind right after setContentView, so the decor view already holds the
 * layout when these lookups run.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.R;

public class ScCheckinChecklistActivity_ViewBinding implements Unbinder {
  private ScCheckinChecklistActivity target;

  public ScCheckinChecklistActivity_ViewBinding(ScCheckinChecklistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScCheckinChecklistActivity_ViewBinding(ScCheckinChecklistActivity target, View source) {
    // rootView is not bound here because the activity sets it itself with findViewById in
    // onCreate.
    this.target = target;

    target.checklistToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_checklist_toolbar, "field 'checklistToolbar'", Toolbar.class);
    target.jobNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_job_name, "field 'jobNameTextView'", TextView.class);
    target.ngoNameTextView = Utils.findRequiredViewAsType(source, R.id.job_header_tv_ngo_name, "field 'ngoNameTextView'", TextView.class);
    // The volunteer row is bound in every mode, even though the activity makes it visible only in
    // VIEW status, so these ids must exist in the layout either way.
    target.volunteerLinearLayout = Utils.findRequiredViewAsType(source, R.id.volunteer_item, "field 'volunteerLinearLayout'", LinearLayout.class);
    target.volunteerAvatarImageView = Utils.findRequiredViewAsType(source, R.id.volunteer_avatar, "field 'volunteerAvatarImageView'", RoundedImageView.class);
    target.volunteerNameTextView = Utils.findRequiredViewAsType(source, R.id.volunteer_name, "field 'volunteerNameTextView'", TextView.class);
    target.volunteerIdTextView = Utils.findRequiredViewAsType(source, R.id.volunteer_id, "field 'volunteerIdTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_checklist_rv, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ScCheckinChecklistActivity target = this.target;
    // A second call throws here, because the first call already set the target to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checklistToolbar = null;
    target.jobNameTextView = null;
    target.ngoNameTextView = null;
    target.volunteerLinearLayout = null;
    target.volunteerAvatarImageView = null;
    target.volunteerNameTextView = null;
    target.volunteerIdTextView = null;
    // Once this runs, code that reads recyclerView or the other fields gets null, so the views
    // must not be used after unbind.
    target.recyclerView = null;
  }
}
