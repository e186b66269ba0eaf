/*
 * Spinner adapter that treats its last backing entry as a hint. The hint is hidden from the count,
 * while the constructors pass straight through to ArrayAdapter.
 */
package org.ralretor.volngo.dev.Adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class ScHintSpinnerAdapter<T> extends ArrayAdapter<T> {


    /**
     * A backing list of four entries reports 3, so index 3 is never offered in the dropdown. An
     * empty list reports 0 rather than -1.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        // The last item is the hint, so it is not counted
        return count > 0 ? count - 1 : count;
    }

    public ScHintSpinnerAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ScHintSpinnerAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ScHintSpinnerAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public ScHintSpinnerAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ScHintSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public ScHintSpinnerAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

}
