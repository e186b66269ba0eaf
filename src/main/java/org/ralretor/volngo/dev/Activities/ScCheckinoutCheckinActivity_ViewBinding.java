/*
 * Binds the check-in screen's views into its fields by resource id and clears them again on
 * unbind. The one-argument constructor searches the whole window through its decor view, and the
 * two-argument constructor searches a given view. unbind works only once: it drops the activity
 * reference first, so a second call finds null and throws.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCheckinoutCheckinActivity_ViewBinding implements Unbinder
{
    private ScCheckinoutCheckinActivity target;

    /**
     * The decor view holds the content only after setContentView, so binding earlier makes the
     * lookups fail.
     */
    public ScCheckinoutCheckinActivity_ViewBinding(ScCheckinoutCheckinActivity target)
    {
        this(target, target.getWindow().getDecorView());
    }

    public ScCheckinoutCheckinActivity_ViewBinding(ScCheckinoutCheckinActivity target, View source)
    {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type,
        // and the message names the field.
        target.checkinoutCheckinToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_toolbar, "field 'checkinoutCheckinToolbar'", Toolbar.class);
        target.checkinoutCheckinToolbarTitle = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_title, "field 'checkinoutCheckinToolbarTitle'", TextView.class);
        target.progressLinearLayout = Utils.findRequiredViewAsType(source, R.id.sc_progress, "field 'progressLinearLayout'", LinearLayout.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_srl, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_rv, "field 'recyclerView'", RecyclerView.class);
        target.placeholderTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_tv_placeholder, "field 'placeholderTextView'", TextView.class);
        target.searchLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_ll_search, "field 'searchLinearLayout'", LinearLayout.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_checkin_et_search, "field 'searchEditText'", AppCompatEditText.class);
    }

    @Override
    public void unbind()
    {
        ScCheckinoutCheckinActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        // Nulling the fields releases the views while the activity object itself may still exist.
        target.checkinoutCheckinToolbar = null;
        target.checkinoutCheckinToolbarTitle = null;
        target.progressLinearLayout = null;
        target.swipeRefreshLayout = null;
        target.recyclerView = null;
        target.placeholderTextView = null;
        target.searchLinearLayout = null;
        target.searchEditText = null;
    }
}
