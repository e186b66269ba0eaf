/*
 * Binds the logbook screen's toolbar and two text views into the activity's fields by id, either
 * from the window's decor view or from a given view, and clears them on unbind. A missing or
 * wrongly typed view throws during binding, and a second unbind throws because the target was
 * already cleared.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScCheckinoutLogbookActivity_ViewBinding implements Unbinder
{
    private ScCheckinoutLogbookActivity target;

    public ScCheckinoutLogbookActivity_ViewBinding(ScCheckinoutLogbookActivity target)
    {
        this(target, target.getWindow().getDecorView());
    }

    public ScCheckinoutLogbookActivity_ViewBinding(ScCheckinoutLogbookActivity target, View source)
    {
        this.target = target;

        target.hireEditToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_logbook_toolbar, "field 'hireEditToolbar'", Toolbar.class);
        target.welcomeTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_logbook_tv_welcome, "field 'welcomeTextView'", TextView.class);
        target.helpTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_checkinout_logbook_tv_help, "field 'helpTextView'", TextView.class);
    }

    @Override
    public void unbind()
    {
        ScCheckinoutLogbookActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared first, so a repeated unbind hits the null check above.
        this.target = null;

        target.hireEditToolbar = null;
        target.welcomeTextView = null;
        target.helpTextView = null;
    }
}
