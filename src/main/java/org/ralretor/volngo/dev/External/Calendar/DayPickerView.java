package org.ralretor.volngo.dev.External.Calendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of months in which a first tap picks the start and a second tap the end of a
 * date range. It shows nothing until setController is called.
 */
public class DayPickerView extends RecyclerView {

    private SimpleMonthAdapter adapter;

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DatePickerController controller) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new SimpleMonthAdapter(getContext(), controller);
        setAdapter(adapter);
    }

    /**
     * Shows a complete range, without calling the controller, and scrolls to its first month.
     * setController must have been called.
     */
    public void setSelectedRange(SimpleMonthAdapter.CalendarDay first, SimpleMonthAdapter.CalendarDay last) {
        adapter.setSelectedRange(first, last);
        int position = adapter.getPosition(first);
        int lastPosition = adapter.getPosition(last);
        if (lastPosition >= 0 && lastPosition < position) {
            position = lastPosition;
        }
        if (position >= 0) {
            scrollToPosition(position);
        }
    }
}
