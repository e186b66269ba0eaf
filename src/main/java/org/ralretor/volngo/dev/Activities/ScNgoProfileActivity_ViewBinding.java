/*
 * Binds ScNgoProfileActivity's root view, toolbar, tab layout and view pager under a given root,
 * by default the window's decor view, and nulls those fields on unbind. The root is looked up with
 * findRequiredView because its field is a plain View, while the other three are type-checked. Any
 * missing id or wrong type throws IllegalStateException naming the field, and a second unbind
 * throws as well.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import org.ralretor.volngo.dev.R;

public class ScNgoProfileActivity_ViewBinding implements Unbinder {
  private ScNgoProfileActivity target;

  public ScNgoProfileActivity_ViewBinding(ScNgoProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScNgoProfileActivity_ViewBinding(ScNgoProfileActivity target, View source) {
    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.activity_sc_ngo_profile_root, "field 'rootView'");
    target.ngoProfileToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_ngo_profile_toolbar, "field 'ngoProfileToolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_ngo_profile_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.activity_sc_ngo_profile_view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ScNgoProfileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.ngoProfileToolbar = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
