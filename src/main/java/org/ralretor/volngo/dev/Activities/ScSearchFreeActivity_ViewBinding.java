/*
 * Looks up the five views of the free-text search screen by id, stores them in that activity's
 * fields, and clears those fields again on unbind.
 */
package org.ralretor.volngo.dev.Activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import org.ralretor.volngo.dev.R;

public class ScSearchFreeActivity_ViewBinding implements Unbinder {

    private ScSearchFreeActivity target;

    /**
     * Uses the window's decor view as the root in which every id is looked up.
     */
    public ScSearchFreeActivity_ViewBinding(ScSearchFreeActivity target) {

        this(target, target.getWindow().getDecorView());
    }

    public ScSearchFreeActivity_ViewBinding(ScSearchFreeActivity target, View source) {

        this.target = target;

        // Each lookup must find a view of the given type; the quoted field name is what the error
        // names when it does not.
        target.searchFreeToolbar = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_free_toolbar, "field 'searchFreeToolbar'", Toolbar.class);
        target.searchHistoryLinearLayout = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_free_ll_history, "field 'searchHistoryLinearLayout'", LinearLayout.class);
        target.searchHistoryTextView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_free_tv_history, "field 'searchHistoryTextView'", TextView.class);
        target.searchEditText = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_free_et, "field 'searchEditText'", AppCompatEditText.class);
        target.searchRecyclerView = Utils.findRequiredViewAsType(source, R.id.activity_sc_search_free_rv, "field 'searchRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {

        ScSearchFreeActivity target = this.target;

        // A second unbind throws, because target is set to null before the fields are cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.searchFreeToolbar = null;
        target.searchHistoryLinearLayout = null;
        target.searchHistoryTextView = null;
        target.searchEditText = null;
        target.searchRecyclerView = null;
    }
}
