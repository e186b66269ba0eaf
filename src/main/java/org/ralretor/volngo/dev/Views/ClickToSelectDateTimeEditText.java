/*
 * An EditText that cannot be typed into or long-pressed. After setData, a tap opens a date picker
 * and then a time picker, keeping the chosen parts in int fields. setData or setDate must run
 * before a tap, because setUpDateVars reads the Calendar, and setData also supplies the
 * FragmentManager that shows both dialogs. When the time is picked, onTimeSet passes year, month,
 * day, hour and minute to the listener from setOnDateSetListener, so that listener must be set by
 * then. The hosting Context must be a ScBaseActivity, since the click handler casts it.
 */
package org.ralretor.volngo.dev.Views;

import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Interfaces.ScDateTimeInterface;

public class ClickToSelectDateTimeEditText extends AppCompatEditText implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private Context context;
    CharSequence mHint;
    Calendar date;
    /**
     * Cached parts of date, filled by setUpDateVars and overwritten by the picker callbacks; month
     * keeps Calendar's zero-based value (March is 2) and goes to the date picker as is.
     */
    int year, month, dayOfMonth, hour, minute;
    FragmentManager fragmentManager;
    ScDateTimeInterface onDateTimeSetListener;

    public ClickToSelectDateTimeEditText(Context context) {
        super(context);
        init(context);
    }

    public ClickToSelectDateTimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickToSelectDateTimeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.mHint = getHint();
        // Returning false from onCreateActionMode stops the selection action bar (copy, paste)
        // from appearing.
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs on every redraw, so the view is forced back to not focusable and clickable
        // on each pass; without focus the keyboard does not open, and a tap reaches the click
        // listener.
        this.setFocusable(false);
        this.setClickable(true);
    }

    /**
     * The hint is only stored in mHint and is not passed to setHint; startDate must be non-null
     * because setUpDateVars reads it at once.
     */
    public void setData(String hint, Calendar startDate, FragmentManager fragmentManager) {
        mHint = hint;
        date = startDate;
        this.fragmentManager = fragmentManager;
        setUpDateVars();
        configureOnClickListener();
    }

    /**
     * Refreshes the cached parts so the next picker opens at this date; the shown text is not
     * changed.
     */
    public void setDate(Calendar date) {
        this.date = date;
        setUpDateVars();
    }

    private void setUpDateVars() {
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH);
        dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
        // HOUR_OF_DAY gives 0 to 23, so 3 PM is stored as 15, which is the value the time picker
        // receives.
        hour = date.get(Calendar.HOUR_OF_DAY);
        minute = date.get(Calendar.MINUTE);
    }

    private void configureOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws ClassCastException if the view was built with a Context that is not a
                // ScBaseActivity.
                ScBaseActivity activity = (ScBaseActivity) context;
                activity.dismissKeyboard();
                activity.clearAnyFocus();

                DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        ClickToSelectDateTimeEditText.this, year, month, dayOfMonth);
                // The empty tag given here is read back in onDateSet and reused for the time
                // picker.
                datePickerDialog.show(fragmentManager, "");

            }
        });
    }

    public void setOnDateSetListener(final ScDateTimeInterface onDateTimeSetListener) {
        this.onDateTimeSetListener = onDateTimeSetListener;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = day;
        // Chains straight into the time picker, seeded with the previous hour and minute; the
        // false flag selects 12-hour mode in this library.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(ClickToSelectDateTimeEditText.this, hour, minute, false);
        timePickerDialog.show(fragmentManager, datePickerDialog.getTag());
    }

    @Override
    public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
        // The seconds value is ignored, and the date Calendar itself is never updated, only the
        // cached ints.
        this.hour = hourOfDay;
        this.minute = minute;

        // Called on every confirmed time, with the month still zero-based.
        onDateTimeSetListener.onDateTimeSet(this.year, this.month, this.dayOfMonth, this.hour, this.minute);
    }


    private class ActionModeCallbackInterceptor implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }


        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

}
