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

import java.util.Calendar;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;

/**
 * Date field. A tap opens a date picker at the held date, and the listener hears the chosen
 * year, zero-based month and day.
 */
public class ClickToSelectDateEditText extends AppCompatEditText implements DatePickerDialog.OnDateSetListener {

    private Context context;
    CharSequence mHint;
    Calendar date;
    int year, month, dayOfMonth;
    FragmentManager fragmentManager;
    DatePickerDialog.OnDateSetListener onDateSetListener;

    public ClickToSelectDateEditText(Context context) {
        super(context);
        init(context);
    }

    public ClickToSelectDateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickToSelectDateEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        this.mHint = getHint();
        // No copy/paste selection menu on this read-only field.
        setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
        setLongClickable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The field never takes focus or opens the keyboard, and a single tap reaches the click
        // listener.
        this.setFocusable(false);
        this.setClickable(true);
    }

    /**
     * Must be called before the first tap.
     */
    public void setData(String hint, Calendar startDate, FragmentManager fragmentManager) {
        mHint = hint;
        this.fragmentManager = fragmentManager;
        setDate(startDate);
        configureOnClickListener();
    }

    /**
     * A null date (a cleared field) makes the picker open at today.
     */
    public void setDate(Calendar date) {
        this.date = date;
        Calendar shown = date != null ? date : Calendar.getInstance();
        // Calendar.MONTH is zero-based and is passed unchanged to the picker and the listener.
        year = shown.get(Calendar.YEAR);
        month = shown.get(Calendar.MONTH);
        dayOfMonth = shown.get(Calendar.DAY_OF_MONTH);
    }

    private void configureOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an ScBaseActivity, or this cast throws.
                ScBaseActivity activity = (ScBaseActivity) context;
                activity.dismissKeyboard();
                activity.clearAnyFocus();

                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                        ClickToSelectDateEditText.this, year, month, dayOfMonth);
                datePickerDialog.show(fragmentManager, "");
            }
        });
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.dayOfMonth = day;
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(datePickerDialog, year, month, day);
        }
    }

    /**
     * Returning false from onCreateActionMode cancels the action mode, so no selection menu is
     * shown.
     */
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
