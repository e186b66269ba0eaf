/*
 * Feeds a RecyclerView with one row per month, counting positions from the month in which the
 * adapter was built. Each row is built in code as a title over a MonthView, which draws its own
 * grid and turns a tap into a day. Taps go from a MonthView to this adapter's onDayTapped, which
 * updates the one shared SelectedDays and calls the controller. Every MonthView reads that same
 * object while drawing, so a single notifyDataSetChanged repaints the selection in all rows.
 * setSelectedRange writes both ends directly and makes no controller call.
 */
package org.ralretor.volngo.dev.External.Calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ralretor.volngo.dev.R;

/**
 * The months of a DayPickerView, from the current month to December of the controller's
 * getMaxYear(). Each row is a month title above a grid of its days. It keeps the selected range:
 * a tap starts a range, the next tap ends it (the two days in either order), the one after starts
 * a new one.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthViewHolder> {

    private final Context context;
    private final DatePickerController controller;
    /**
     * startYear and startMonth are read once here, so position 0 stays on that month even if the
     * screen stays open past a month boundary.
     */
    private final int startYear;
    private final int startMonth;
    /**
     * A single instance is read by every MonthView and passed by reference to the controller, so a
     * kept reference changes with later taps.
     */
    private final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller) {
        this.context = context;
        this.controller = controller;
        Calendar now = Calendar.getInstance();
        startYear = now.get(Calendar.YEAR);
        startMonth = now.get(Calendar.MONTH);
    }

    @NonNull
    @Override
    public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code rather than inflated, and one view type serves every position.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView title = new TextView(context);
        int padding = dp(16);
        title.setPadding(padding, padding, padding, dp(8));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        MonthView monthView = new MonthView(context, this);
        layout.addView(monthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new MonthViewHolder(layout, title, monthView);
    }

    @Override
    public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
        // Position plus startMonth counts months since January of startYear. For example,
        // startMonth 10 (November) at position 3 gives 13, so the year is startYear + 1 and the
        // month is 13 % 12 = 1, February.
        int months = startMonth + position;
        int year = startYear + months / 12;
        int month = months % 12;
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so that only the year, the month and day 1 are
        // set.
        calendar.clear();
        calendar.set(year, month, 1);
        holder.title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime()));
        holder.monthView.setMonth(year, month);
    }

    @Override
    public int getItemCount() {
        // The controller is asked on every call, so a change in getMaxYear takes effect at the
        // next count.
        int maxYear = controller.getMaxYear();
        // Counts the months from startMonth through December of maxYear, inclusive. With maxYear
        // equal to startYear and startMonth 9 (October), the count is 12 - 9 = 3. A maxYear before
        // startYear gives a negative value, which is clamped to 0.
        return Math.max(0, (maxYear - startYear) * 12 + 12 - startMonth);
    }

    /**
     * The list position of the day's month, or -1 when it is not shown.
     */
    public int getPosition(CalendarDay day) {
        if (day == null) {
            return -1;
        }
        // Inverts the mapping in onBindViewHolder and ignores the day of month. Months before the
        // start give a negative value and months after December of maxYear reach or pass the
        // count; both cases become -1.
        int position = (day.year - startYear) * 12 + day.month - startMonth;
        return position >= 0 && position < getItemCount() ? position : -1;
    }

    /**
     * Shows a complete range without calling the controller.
     */
    public void setSelectedRange(CalendarDay first, CalendarDay last) {
        // Reorders the ends so first is never later than last. If either end is null, no swap
        // happens and both values are stored as given.
        if (first != null && last != null && first.compareTo(last) > 0) {
            CalendarDay swap = first;
            first = last;
            last = swap;
        }
        selectedDays.setFirst(first);
        selectedDays.setLast(last);
        // A full refresh is needed because the band can span any number of months.
        notifyDataSetChanged();
    }

    void onDayTapped(CalendarDay day) {
        // The controller hears every tap before the range logic runs, including a tap that starts
        // a new range.
        controller.onDayOfMonthSelected(day.year, day.month, day.day);

        CalendarDay first = selectedDays.getFirst();
        // The range is open when first is set and last is null, and this tap closes it. Any other
        // state, empty or already complete, makes this tap the start of a new range.
        if (first != null && selectedDays.getLast() == null) {
            // A close that is earlier than the start swaps the ends. Tapping the 10th and then the
            // 4th stores the 4th as first and the 10th as last.
            if (day.compareTo(first) < 0) {
                selectedDays.setFirst(day);
                selectedDays.setLast(first);
            } else {
                selectedDays.setLast(day);
            }
            controller.onDateRangeSelected(selectedDays);
        } else {
            selectedDays.setFirst(day);
            // Setting last to null marks the range as open, so the next tap completes it.
            selectedDays.setLast(null);
        }
        notifyDataSetChanged();
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and rounds. For example, 16 at density 2.0
        // gives 32.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    static class MonthViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final MonthView monthView;

        MonthViewHolder(View itemView, TextView title, MonthView monthView) {
            super(itemView);
            this.title = title;
            this.monthView = monthView;
        }
    }

    /**
     * A day: year, zero-based month and day of month.
     */
    public static class CalendarDay implements Serializable, Comparable<CalendarDay> {
        /**
         * The fields are package-private, so the adapter and MonthView read them directly. equals
         * and hashCode depend on them, so they must not change while the day is a key in a hashed
         * collection.
         */
        int year;
        int month;
        int day;

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * The start of this day in the default time zone.
         */
        public Date getDate() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar.getTime();
        }

        @Override
        public int compareTo(CalendarDay other) {
            // Compares year, then month, then day, which gives chronological order for valid
            // dates.
            if (year != other.year) {
                return Integer.compare(year, other.year);
            }
            if (month != other.month) {
                return Integer.compare(month, other.month);
            }
            return Integer.compare(day, other.day);
        }

        @Override
        public boolean equals(Object o) {
            // instanceof makes null or any other type compare unequal; otherwise equality follows
            // compareTo.
            return o instanceof CalendarDay && compareTo((CalendarDay) o) == 0;
        }

        @Override
        public int hashCode() {
            // Packs the fields so that valid dates (month below 12, day below 32) get distinct
            // hashes. For example, year 1, month 0, day 5 gives (12 + 0) * 32 + 5 = 389.
            return (year * 12 + month) * 32 + day;
        }

        @Override
        public String toString() {
            // Shows the month one-based, and Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
        }
    }

    /**
     * The two ends of a range. last is null while only the first day has been tapped.
     */
    public static class SelectedDays<K> implements Serializable {
        private K first;
        private K last;

        public K getFirst() {
            return first;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public K getLast() {
            return last;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }

    /**
     * One month's grid: a row of weekday letters, then a week per row. The range ends are drawn
     * as filled circles, the days between them on a light band, today in the accent colour.
     */
    static class MonthView extends View {
        /**
         * One column per weekday.
         */
        private static final int COLUMNS = 7;

        private final SimpleMonthAdapter adapter;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int accentColor;
        private final int textColor = 0xDE000000;
        /**
         * The header height is 28 dp and the row height is 44 dp, both converted to pixels in the
         * constructor.
         */
        private final int headerHeight;
        private final int rowHeight;
        private final String[] weekdayLetters = new String[COLUMNS];
        /**
         * A Calendar weekday constant (SUNDAY is 1) from the default locale, shown in column 0.
         */
        private final int firstDayOfWeek;

        private int year;
        private int month;
        private int daysInMonth;
        /**
         * Column of the month's first day.
         */
        private int offset;
        /**
         * The day of month that is today when the shown month is the current month, or -1
         * otherwise.
         */
        private int today = -1;

        MonthView(Context context, SimpleMonthAdapter adapter) {
            super(context);
            this.adapter = adapter;
            float density = context.getResources().getDisplayMetrics().density;
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            headerHeight = Math.round(28 * density);
            rowHeight = Math.round(44 * density);

            TypedValue typedValue = new TypedValue();
            // The theme's accent is used only if the attribute resolves to a colour int; otherwise
            // a fixed colour is used.
            if (context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true)
                    && typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
                    && typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                accentColor = typedValue.data;
            } else {
                accentColor = 0xFF1976D2;
            }

            textPaint.setTextAlign(Paint.Align.CENTER);
            // Text sizes use scaledDensity, so they follow the user's font scale.
            textPaint.setTextSize(14 * scaledDensity);
            headerPaint.setTextAlign(Paint.Align.CENTER);
            headerPaint.setTextSize(12 * scaledDensity);
            headerPaint.setColor(0x8A000000);
            selectedPaint.setColor(accentColor);
            rangePaint.setColor(accentColor);
            // setAlpha comes after setColor so the band keeps the accent hue with only its alpha
            // changed.
            rangePaint.setAlpha(0x40);

            firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
            String[] shortWeekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
            for (int i = 0; i < COLUMNS; i++) {
                // Maps column i to a weekday and wraps after 7. With firstDayOfWeek 2 (MONDAY), i
                // = 6 gives (1 + 6) % 7 + 1 = 1, SUNDAY, which also indexes getShortWeekdays.
                int weekday = (firstDayOfWeek - 1 + i) % COLUMNS + 1;
                String name = shortWeekdays[weekday];
                // Keeps only the first letter, upper-cased; an empty name gives an empty label.
                weekdayLetters[i] = name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }

        void setMonth(int year, int month) {
            this.year = year;
            this.month = month;
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, 1);
            // getActualMaximum gives the real length of this month and year, so February of a leap
            // year has 29 days.
            daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Counts the empty columns before day 1. A month starting on a WEDNESDAY (4) with
            // weeks starting on MONDAY (2) gives (4 - 2 + 7) % 7 = 2. Adding 7 keeps the value
            // non-negative before the modulo.
            offset = (calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + COLUMNS) % COLUMNS;
            Calendar now = Calendar.getInstance();
            today = now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month
                    ? now.get(Calendar.DAY_OF_MONTH) : -1;
            // requestLayout is needed because the row count, and so the height, differs between
            // months; invalidate redraws the days.
            requestLayout();
            invalidate();
        }

        private int rows() {
            // Ceiling division of the used cells by 7. An offset of 6 with 31 days gives (6 + 31 +
            // 6) / 7 = 6 rows.
            return (offset + daysInMonth + COLUMNS - 1) / COLUMNS;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Takes the width the parent offers; the height comes only from the header, the rows
            // and the bottom padding.
            setMeasuredDimension(width, headerHeight + rows() * rowHeight + getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float cellWidth = getWidth() / (float) COLUMNS;
            Paint.FontMetrics headerMetrics = headerPaint.getFontMetrics();
            // ascent is negative, so subtracting half of ascent + descent moves the baseline down
            // until the letters' middle sits on the header's middle.
            float headerBaseline = headerHeight / 2f - (headerMetrics.ascent + headerMetrics.descent) / 2f;
            for (int i = 0; i < COLUMNS; i++) {
                canvas.drawText(weekdayLetters[i], cellWidth * (i + 0.5f), headerBaseline, headerPaint);
            }

            CalendarDay first = adapter.selectedDays.getFirst();
            CalendarDay last = adapter.selectedDays.getLast();
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // The circle fits the smaller of cell width and row height, less 2 pixels of margin.
            float radius = Math.min(cellWidth, rowHeight) / 2f - 2;
            for (int day = 1; day <= daysInMonth; day++) {
                // The cell index counts from the grid's first cell, so day 1 lands in column
                // offset. cell % 7 gives the column and cell / 7 gives the row.
                int cell = offset + day - 1;
                float centerX = cellWidth * (cell % COLUMNS + 0.5f);
                float top = headerHeight + (cell / COLUMNS) * rowHeight;
                float centerY = top + rowHeight / 2f;
                CalendarDay current = new CalendarDay(year, month, day);

                // equals returns false for a null argument, so a missing end matches no day.
                boolean isEnd = current.equals(first) || current.equals(last);
                // Only days strictly between the two ends of a complete range get the band. The
                // band spans the full cell width, so neighbouring days join into one strip.
                boolean isBetween = first != null && last != null
                        && current.compareTo(first) > 0 && current.compareTo(last) < 0;
                if (isBetween) {
                    canvas.drawRect(centerX - cellWidth / 2f, centerY - radius,
                            centerX + cellWidth / 2f, centerY + radius, rangePaint);
                }
                if (isEnd) {
                    canvas.drawCircle(centerX, centerY, radius, selectedPaint);
                    // textPaint is shared by all days, so its colour and typeface are set again
                    // for each day.
                    textPaint.setColor(Color.WHITE);
                } else {
                    textPaint.setColor(day == today ? accentColor : textColor);
                }
                textPaint.setTypeface(day == today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
                canvas.drawText(Integer.toString(day), centerX, baseline, textPaint);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true on ACTION_DOWN claims the gesture; otherwise this view would
                    // not receive the ACTION_UP.
                    return true;
                case MotionEvent.ACTION_UP:
                    // The day is taken from where the finger lifts.
                    int day = dayAt(event.getX(), event.getY());
                    if (day > 0) {
                        adapter.onDayTapped(new CalendarDay(year, month, day));
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /**
         * The day under a point, or -1 for the header or an empty cell.
         */
        private int dayAt(float x, float y) {
            if (y < headerHeight || x < 0 || x >= getWidth()) {
                return -1;
            }
            // Example: with offset 2, a point in the fourth column (index 3) of the second row
            // (index 1) gives 1 * 7 + 3 - 2 + 1 = 9.
            int column = (int) (x / (getWidth() / (float) COLUMNS));
            int row = (int) ((y - headerHeight) / rowHeight);
            int day = row * COLUMNS + column - offset + 1;
            // Cells before day 1 or after the last day, and points below the grid, fall outside
            // 1..daysInMonth and return -1.
            return day >= 1 && day <= daysInMonth ? day : -1;
        }
    }
}
