package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.External.Calendar.DatePickerController;
import org.ralretor.volngo.dev.External.Calendar.DayPickerView;
import org.ralretor.volngo.dev.External.Calendar.SimpleMonthAdapter;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;

/**
 * Picks a date range and a repeat choice. Dates arrive and are returned as START_DATE and END_DATE
 * in yyyy-MM-dd HH:mm:ss. REPEATING holds one of the search_date_option_values.
 */
public class ScSearchDateActivity extends ScBaseActivity implements DatePickerController {

    Context context;

    @BindView(R.id.activity_sc_search_date_toolbar)
    Toolbar searchDateToolbar;
    @BindView(R.id.activity_sc_search_date_s_choices)
    Spinner choicesSpinner;

    @BindView(R.id.activity_sc_search_date_tv_start)
    TextView startTextView;
    @BindView(R.id.activity_sc_search_date_tv_end)
    TextView endTextView;
    @BindView(R.id.activity_sc_search_date_picker_view)
    DayPickerView dayPickerView;

    String[] spinnerItemValues;

    DateTime startDateTime;
    DateTime endDateTime;

    String jobRepeating;

    /**
     * True between complete ranges. Each day tap flips it, so saving needs an even number of taps.
     */
    boolean isFirstSelection = true;
    boolean isReset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_search_date);

        // bind your views
        ButterKnife.bind(this);
        // set up context
        context = this;

        rootView = findViewById(R.id.activity_sc_search_date_root);

        searchDateToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(searchDateToolbar);
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        String jobStartDate = getIntent().getStringExtra("START_DATE");
        String jobEndDate = getIntent().getStringExtra("END_DATE");
        jobRepeating = getIntent().getStringExtra("REPEATING");

        // Both dates are required; if only one is given, neither is parsed and the picker starts
        // empty.
        if (jobStartDate != null && jobEndDate != null) {
            // parse the date
            startDateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(jobStartDate, "yyyy-MM-dd HH:mm:ss");
            endDateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(jobEndDate, "yyyy-MM-dd HH:mm:ss");
        }

        setUpData();
    }

    private void setUpData() {

        // populate choices spinner
        String[] spinnerItemValues = getResources().getStringArray(R.array.search_date_option_values);
        this.spinnerItemValues = spinnerItemValues;


        // if a repeating value was passed, set the spinner to the matching choice
        if (jobRepeating != null) {
            // Matching ignores case, and with no break the last match wins. If nothing matches,
            // the spinner keeps its default item.
            for (int i = 0; i < spinnerItemValues.length; i++) {
                if (spinnerItemValues[i].equalsIgnoreCase(jobRepeating)) {
                    choicesSpinner.setSelection(i);
                }
            }
        }

        // set up change listener
        choicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {

                // jobRepeating holds the stored option value, not the label shown.
                jobRepeating = spinnerItemValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                // fall back to the first choice
                jobRepeating = spinnerItemValues[0];
            }
        });

        // setup the full datepicker
        dayPickerView.setController(this);

        // CalendarDay months are zero-based while Joda's run 1–12, hence the -1 below: March,
        // month 3, becomes 2.
        if (startDateTime != null && endDateTime != null) {

            // create calendar days so that the full picker can show the job time in a range
            SimpleMonthAdapter.CalendarDay firstDay = new SimpleMonthAdapter.CalendarDay(startDateTime.getYear(), startDateTime.getMonthOfYear() - 1, startDateTime.getDayOfMonth());
            SimpleMonthAdapter.CalendarDay lastDay = new SimpleMonthAdapter.CalendarDay(endDateTime.getYear(), endDateTime.getMonthOfYear() - 1, endDateTime.getDayOfMonth());

            // set the start and end textviews
            setStartDate();
            setEndDate();

            // The text views are filled before the picker shows the range.
            dayPickerView.setSelectedRange(firstDay, lastDay);

        }

    }

    private void setStartDate() {

        // "EEEEE" gives the full weekday name and "MMM dd" the short month with a two-digit day,
        // on two lines.
        if (startDateTime != null) {
            // start datetime exists, set up start textview
            String startTextViewDayString = ScDateTimeManager.parseDateTimeToStringUsingPattern(startDateTime, "EEEEE");
            String startTextViewDateString = ScDateTimeManager.parseDateTimeToStringUsingPattern(startDateTime, "MMM dd");

            // show it on the textview
            startTextView.setText(startTextViewDayString + "\n" + startTextViewDateString);

        } else {
            // start datetime does not exist, set specifying prompt
            startTextView.setText(getString(R.string.SEARCH_START_DATE));
        }

    }

    private void setEndDate() {
        if (endDateTime != null) {
            // end datetime exists, setup end textview
            String endTextViewDayString = ScDateTimeManager.parseDateTimeToStringUsingPattern(endDateTime, "EEEEE");
            String endTextViewDateString = ScDateTimeManager.parseDateTimeToStringUsingPattern(endDateTime, "MMM dd");

            // show it on the textview
            endTextView.setText(endTextViewDayString + "\n" + endTextViewDateString);

        } else {
            // end datetime does not exist, set specifying prompt
            endTextView.setText(getString(R.string.SEARCH_END_DATE));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only when isReset is set does this return RESULT_OK with all three extras null. Otherwise no
     * result is set and the caller gets RESULT_CANCELED with no data.
     */
    public void closeActivity() {
        // null out everything
        if (isReset) {
            Intent intent = new Intent();

            Bundle extras = new Bundle();
            extras.putString("START_DATE", null);
            extras.putString("END_DATE", null);
            extras.putString("REPEATING", null);

            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    public int getMaxYear() {
        // need one year from the current year in the picker
        return DateTime.now().getYear() + 1;
    }


    @Override
    public void onDayOfMonthSelected(int year, int month, int day) {

        // alternates between starting a new range and completing it
        if (isFirstSelection) {
            // start of a new range
            // parse the calendar day to a timestamp, the month is zero based
            startDateTime = new DateTime(year, month + 1, day, 0, 0, 0);
            // A new start clears the end, so saveDateOnClick refuses until the range is completed.
            endDateTime = null;

            setStartDate();
            setEndDate();

            // The second tap only flips the flag back. The end date arrives through
            // onDateRangeSelected.
            isFirstSelection = false;

        } else
            isFirstSelection = true;

    }

    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {

        // start at the beginning of the first day
        startDateTime = new DateTime(selectedDays.getFirst().getDate());
        startDateTime = startDateTime.withTimeAtStartOfDay();
        // set text on start
        setStartDate();
        // end at the last second of the last day
        endDateTime = new DateTime(selectedDays.getLast().getDate());
        // This keeps any time during the last day inside the range.
        endDateTime = endDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59);
        // set text on end
        setEndDate();


    }

    public void saveDateOnClick(View view) {

        // A half-finished selection or a missing end makes this tap do nothing.
        if (startDateTime != null && endDateTime != null && isFirstSelection) {

            // Uses the same pattern as the incoming extras, so a result can be passed back in
            // unchanged.
            String startDateString = ScDateTimeManager.parseDateTimeToStringUsingPattern(startDateTime, "yyyy-MM-dd HH:mm:ss");
            String endDateString = ScDateTimeManager.parseDateTimeToStringUsingPattern(endDateTime, "yyyy-MM-dd HH:mm:ss");

            Intent intent = new Intent();

            Bundle extras = new Bundle();
            extras.putString("START_DATE", startDateString);
            extras.putString("END_DATE", endDateString);
            extras.putString("REPEATING", jobRepeating);

            intent.putExtras(extras);
            setResult(RESULT_OK, intent);
            finish();

        }

    }

}
