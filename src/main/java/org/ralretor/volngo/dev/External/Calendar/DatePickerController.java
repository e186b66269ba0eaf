package org.ralretor.volngo.dev.External.Calendar;

/**
 * The host of a DayPickerView: it bounds the months shown and hears the taps. Months are
 * zero-based, as in java.util.Calendar.
 */
public interface DatePickerController {

    /**
     * The last year shown; the picker runs from the current month to this year's December.
     */
    int getMaxYear();

    /**
     * Called for every tapped day.
     */
    void onDayOfMonthSelected(int year, int month, int day);

    /**
     * Called when a tap completes a range, with its earlier day first.
     */
    void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays);
}
