/*
 * Wraps another SpinnerAdapter and adds one leading entry that shows a placeholder layout, so the
 * spinner can start with nothing chosen. Every position above 0 is shifted down by EXTRA and
 * passed to the wrapped adapter. Position 0 returns a null item, is disabled, and in the dropdown
 * shows either its own layout or an empty View. Data-set observers are registered on the wrapped
 * adapter, so its change notifications reach the spinner directly.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class ScNoDefaultSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    // Leading slot for the nothing-selected placeholder
    private static final int EXTRA = 1;

    protected SpinnerAdapter adapter;
    protected Context context;
    private int nothingSelectedLayout;
    private int nothingSelectedDropdownLayout;
    private LayoutInflater layoutInflater;

    public ScNoDefaultSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context) {
        // -1 means there is no dropdown placeholder layout, and getDropDownView then uses an empty
        // View for position 0.
        this(spinnerAdapter, nothingSelectedLayout, -1, context);
    }

    public ScNoDefaultSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, int nothingSelectedDropdownLayout, Context context) {
        this.adapter = spinnerAdapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.nothingSelectedDropdownLayout = nothingSelectedDropdownLayout;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * convertView is never reused, and null is passed down. The placeholder and the item rows use
     * different layouts while getViewTypeCount reports a single type, so a reused view could have
     * the wrong layout.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = getNothingSelectedView(parent);
        } else {
            view = adapter.getView(position - 1, null, parent);
        }
        return view;
    }

    private View getNothingSelectedView(ViewGroup parent) {
        return layoutInflater.inflate(nothingSelectedLayout, parent, false);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = (nothingSelectedDropdownLayout == -1) ? new View(context) : getNothingSelectedDropdownView(parent);
        } else {
            // The wrapped adapter's dropdown views must be TextViews or this cast fails.
            // setSingleLine(false) is posted to run later on the view's queue rather than applied
            // at once, and it lets long entries wrap.
            final TextView textView = (TextView) adapter.getDropDownView(position - 1, null, parent);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setSingleLine(false);
                }
            });
            view = textView;
        }
        return view;
    }

    private View getNothingSelectedDropdownView(ViewGroup parent) {
        return layoutInflater.inflate(nothingSelectedDropdownLayout, parent, false);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter gives 0 rather than 1, so the placeholder never appears alone.
        // For example, 3 wrapped items give 4 positions.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public long getItemId(int position) {
        // Position 0 gets id -1, and position 2 gets the wrapped adapter's id for its item 1.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // This delegates directly, which agrees with getCount returning 0 exactly when the wrapped
        // adapter has no items.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        adapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        adapter.unregisterDataSetObserver(dataSetObserver);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Not all items are enabled because the placeholder at position 0 cannot be picked from
        // the dropdown.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
            return position != 0;
        }
}
