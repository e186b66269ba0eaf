/*
 * Generated binding that fills ScRedemptionHistoryActivity's toolbar and list fields from its
 * window's decor view, and nulls them again in unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScRedemptionHistoryActivity_ViewBinding implements Unbinder {

    private ScRedemptionHistoryActivity target;

    public ScRedemptionHistoryActivity_ViewBinding(ScRedemptionHistoryActivity target) {
        // With no source view given, lookups search the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    public ScRedemptionHistoryActivity_ViewBinding(ScRedemptionHistoryActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the field if the id is missing or the
        // view has the wrong type.
        target.redemptionHistoryToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_redemption_history_toolbar, "field 'redemptionHistoryToolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_redemption_history_rv, "field 'recyclerView'", RecyclerView.class);

    }


    @Override public void unbind() {
        ScRedemptionHistoryActivity target = this.target;
        // A second unbind throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.redemptionHistoryToolbar = null;
        target.recyclerView = null;

    }


}
