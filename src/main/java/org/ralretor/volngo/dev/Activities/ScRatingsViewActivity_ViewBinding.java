/*
 * Connects ScRatingsViewActivity's toolbar, progress layout and scroll view fields to the views
 * with matching ids, searching from the window's decor view when only the activity is given.
 * unbind sets those fields to null, and a second unbind throws IllegalStateException because the
 * first one clears target.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScRatingsViewActivity_ViewBinding implements Unbinder {
    private ScRatingsViewActivity target;

    public ScRatingsViewActivity_ViewBinding(ScRatingsViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ScRatingsViewActivity_ViewBinding(ScRatingsViewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing under source or the view has
        // another type, and the message names the field.
        target.ratingsViewToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_view_toolbar, "field 'ratingsViewToolbar'", Toolbar.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.activity_sc_ratings_view_sv, "field 'scrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        ScRatingsViewActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ratingsViewToolbar = null;
        target.progressLinearLayout = null;
        target.scrollView = null;
    }
}
