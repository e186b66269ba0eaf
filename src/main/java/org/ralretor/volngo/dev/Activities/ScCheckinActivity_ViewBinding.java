/*
 * Binds the check-in screen's toolbar, title, tabs, pager, action button and search views to
 * fields of its activity, then clears them on unbind. All lookups run in the constructor, so
 * afterwards either all seven fields are non-null or construction has thrown. Unbind reverses the
 * same seven assignments.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import org.ralretor.volngo.dev.R;

public class ScCheckinActivity_ViewBinding implements Unbinder {
  private ScCheckinActivity target;

  public ScCheckinActivity_ViewBinding(ScCheckinActivity target) {
    // Delegates with the window's decor view as the search root, which finds these ids only once
    // the content view has been inflated.
    this(target, target.getWindow().getDecorView());
  }

  public ScCheckinActivity_ViewBinding(ScCheckinActivity target, View source) {
    this.target = target;

    // Each lookup casts to the given class and throws if the id is missing or the view has another
    // type. For example, a plain View found under the TabLayout id fails here rather than later.
    target.checkinToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_toolbar, "field 'checkinToolbar'", Toolbar.class);
    target.checkinToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_title, "field 'checkinToolbarTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_view_pager, "field 'viewPager'", ViewPager.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_fab, "field 'actionButton'", FloatingActionButton.class);
    target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkin_et_search, "field 'searchEditText'", AppCompatEditText.class);
  }

  @Override
  public void unbind() {
    ScCheckinActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting the target to null before clearing the views makes the binding single-use, so any
    // later unbind hits the exception above.
    this.target = null;

    target.checkinToolbar = null;
    target.checkinToolbarTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.actionButton = null;
    target.searchLinearLayout = null;
    target.searchEditText = null;
  }
}
