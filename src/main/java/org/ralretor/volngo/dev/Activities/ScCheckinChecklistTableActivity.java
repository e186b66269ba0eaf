/*
 * Shows a table of volunteers for one job on a chosen day, lets the user check each volunteer in
 * and edit their checklist answers on the server. onCreate restores the job and date, from
 * ScDataHolder the first time and from the tagged ScDataFragment afterwards, sets isFutureDate and
 * calls setUpData. setUpData builds a header row and requests the check-ins, and each returned
 * user becomes a row through setUpRowForUser. Row widgets call doCheckin or
 * updateVolunteerChecklist, and every request is added to compositeDisposable. The row builders
 * read job, isFutureDate and the shared layoutParams, so setUpData must run before any row or cell
 * is made.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedHashMap;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationsRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNameTypeModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScCheckinChecklistTableActivity extends ScBaseActivity {

    private Context context;
    /**
     * Same key is used to read the date from ScDataHolder and to store and read it in
     * dataFragment.
     */
    public static final String DATA_SELECTED_DATE_STRING = "DATA_SELECTED_DATE_STRING";

    /**
     * True only when the selected day is strictly after today; when set, the header and every user
     * row leave out the leading check-in column.
     */
    public boolean isFutureDate;
    public ScJobModel job;
    public String selectedDateString;

    ScDataFragment dataFragment;

    @BindView(R.id.activity_sc_checkin_checklist_table_toolbar)
    Toolbar tableToolbar;

    @BindView(android.R.id.content)
    View parentLayout;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.job_header_tv_job_name)
    TextView jobNameTextView;

    @BindView(R.id.job_header_tv_ngo_name)
    TextView ngoNameTextView;

    @BindView(R.id.activity_sc_checkin_checklist_table_tl)
    TableLayout tableLayout;

    /**
     * Set in setUpData from dimension resources; the int cast truncates any fractional pixel
     * value.
     */
    int padding;
    int minWidth;

    /**
     * One instance shared by every cell built by the get* helpers, so each cell gets the same
     * margins on all four sides.
     */
    TableRow.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_checkin_checklist_table);
        context = this;
        ButterKnife.bind(this);

        rootView = findViewById(R.id.activity_sc_checkin_checklist_table_root);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Whether a fragment with this tag already exists decides between first creation and
        // restoring saved values.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            // clearDatabase runs before the job and date are stored, so those two writes come
            // after it.
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            job = ScDataHolder.getInstance().getHolderJob();
            selectedDateString = (String)ScDataHolder.getInstance().getData(DATA_SELECTED_DATE_STRING);

            dataFragment.setSavedJob(job);
            dataFragment.addData(DATA_SELECTED_DATE_STRING, selectedDateString);
        } else {
            job = dataFragment.getSavedJob();
            selectedDateString = (String) dataFragment.getData(DATA_SELECTED_DATE_STRING);
        }

        // A missing job ends the activity before the date is parsed or any view reads job.name.
        if (job == null) {
            closeActivity();
            return;
        }

        // Check-ins are only possible for today or past dates
        DateTime selectedDate = ScDateTimeManager.parseStringToDateTimeUsingPattern(
                selectedDateString, "yyyy-MM-dd");
        DateTime today = new DateTime();
        // Both sides are cut to the start of the day, so a date equal to today counts as not in
        // the future whatever the current hour.
        isFutureDate = selectedDate.withTimeAtStartOfDay()
                                   .isAfter(today.withTimeAtStartOfDay());

        setSupportActionBar(tableToolbar);
        setTitle(getString(R.string.VIEW_CHECKLIST));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setUpData();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // setUpData clears the table first, so a reload after reconnecting does not stack
        // duplicate rows.
        setUpData();
    }

    private void setUpData() {
        // Without this, each call to setUpData (reconnect, retry) would add another header and
        // another set of user rows.
        tableLayout.removeAllViews();

        jobNameTextView.setText(job.name);
        ngoNameTextView.setVisibility(View.GONE);

        padding = (int)getResources().getDimension(R.dimen.padding_8);
        minWidth = (int)getResources().getDimension(R.dimen.min_et_width);
        layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, padding);

        // Header cells must line up with setUpRowForUser: an empty cell over the icon column when
        // not future, a name label, one label per ChecklistSettings entry in list order, and the
        // name label again at the end.
        TableRow tableRow = getTableRow();
        // Empty header cell above the check-in column
        if (!isFutureDate) {
            tableRow.addView(new View(this));
        }
        tableRow.addView(getTextView(getString(R.string.NGO_LANDING_ACCOUNT_NAME)));
        for (int i = 0; i < job.ChecklistSettings.size(); i++) {
            tableRow.addView(getTextView(job.ChecklistSettings.get(i).name));
        }
        tableRow.addView(getTextView(getString(R.string.NGO_LANDING_ACCOUNT_NAME)));
        tableLayout.addView(tableRow);

        // Falls back to "job" when object_type is null; doCheckin applies the same rule.
        String objectType = "job";
        if (job.object_type != null) {
            objectType = job.object_type;
        }
        // Requests check-ins for the selected date; callbacks run on the main thread because they
        // change views.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScCheckinsAPI.class)
                .scCheckinsList(objectType, job.id, "ALL",
                        selectedDateString, job.source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(
                        context,
                        ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel checkinsResponseModel) {
                        progressLinearLayout.setVisibility(View.GONE);
                        tableLayout.setVisibility(View.VISIBLE);

                        // A null users list leaves only the header row in the table.
                        if (checkinsResponseModel.users != null) {
                            for (int i = 0; i < checkinsResponseModel.users.size(); i++) {
                                setUpRowForUser(checkinsResponseModel.users.get(i));
                            }
                        }
                    }

                    @Override
                    public void scOnError(Throwable error) {
                        progressLinearLayout.setVisibility(View.GONE);
                        tableLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String error) {
                        // A null or empty message shows nothing; otherwise an indefinite snackbar
                        // offers a retry that calls setUpData, which clears and rebuilds the
                        // table.
                        if (!TextUtils.isEmpty((error))) {
                            ScSnackbarUtils.getInstance().
                                    showNonNetworkSnackbarIndefinite(
                                            rootView, error,
                                            getString(R.string.ACTION_TRY_AGAIN),
                                            view -> setUpData(), false);
                        }
                    }
                }));
    }

    private void setUpRowForUser(ScUserModel user) {
        // Only the first hire is read. The listeners below change this map in place and send the
        // whole map each time, so every edit uploads all answers for that hire.
        LinkedHashMap<String, Object> volunteerChecklist = user.hires.get(0).checklist;

        TableRow tableRow = getTableRow();
        if (!isFutureDate) {
            ImageView imageView = getImageView();
            // A status of PENDING in any case gives a tappable check-in icon; any other status
            // shows the green tick with no click listener.
            if (user.hires.get(0).status.equalsIgnoreCase("PENDING")){
                imageView.setImageResource(R.drawable.ic_person_checkin_black_24dp);
                imageView.setOnClickListener(view -> doCheckin(user, imageView));
            } else {
                imageView.setImageResource(R.drawable.ic_check_circle_green_24dp);
            }
            tableRow.addView(imageView);
        }
        tableRow.addView(getTextView(user.full_name));
        for (int i = 0; i < job.ChecklistSettings.size(); i++) {
            ScNameTypeModel item = job.ChecklistSettings.get(i);
            // Looked up by the setting's name; a missing key gives null and the widget stays
            // empty.
            Object value = volunteerChecklist.get(job.ChecklistSettings.get(i).name);
            // Types are matched ignoring case; a null or unknown type gets an empty View so later
            // columns stay aligned with the header.
            if (item.type != null &&
                    item.type.equalsIgnoreCase("TEXT")) {
                EditText editText = getEditText();
                editText.setMinimumWidth(minWidth);
                // Values that are not Strings are ignored and the field shows only its hint.
                if (value instanceof String) {
                    editText.setText((String)value);
                }
                // Added after setText, so the stored value does not trigger an upload; after that
                // every character change sends a full update request.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        volunteerChecklist.put(item.name, charSequence.toString());
                        updateVolunteerChecklist(user.hires.get(0).application_id,
                                user.hires.get(0).remarks,
                                volunteerChecklist);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                tableRow.addView(editText);
            } else if (item.type != null &&
                    item.type.equalsIgnoreCase("CHECKBOX"))
            {
                CheckBox checkBox = getCheckbox();
                // Non-Boolean values leave the box unchecked.
                if (value instanceof Boolean) {
                    checkBox.setChecked(((Boolean)value).booleanValue());
                }
                // Attached after setChecked for the same reason as the text listener: only user
                // changes reach the server.
                checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    volunteerChecklist.put(item.name, isChecked);
                    updateVolunteerChecklist(user.hires.get(0).application_id,
                            user.hires.get(0).remarks,
                            volunteerChecklist);
                });
                tableRow.addView(checkBox);
            } else {
                tableRow.addView(new View(this));
            }
        }
        // Name repeated in the last column, matching the header's final label.
        tableRow.addView(getTextView(user.full_name));
        tableLayout.addView(tableRow);
    }

    private TableRow getTableRow() {
        TableRow tableRow = new TableRow(this);
        // Each row takes the full table width and wraps its height.
        tableRow.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

        return tableRow;
    }

    private TextView getTextView(String string) {
        TextView textView = new TextView(this);
        // Relies on layoutParams set in setUpData; a call before that would pass null.
        textView.setLayoutParams(layoutParams);
        textView.setText(string);
        textView.setTypeface(null, Typeface.BOLD);

        return textView;
    }

    private EditText getEditText() {
        EditText editText = new EditText(this);
        editText.setLayoutParams(layoutParams);
        editText.setHint(getString(R.string.COMMON_ENTER_TEXT));

        return editText;
    }

    private CheckBox getCheckbox() {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setLayoutParams(layoutParams);

        return checkBox;
    }

    private ImageView getImageView() {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(layoutParams);

        return imageView;
    }

    /**
     * Sends a check-in for the user on the selected date, converting the date from "yyyy-MM-dd" to
     * "yyyyMMdd" form (the hyphens dropped) for the request.
     */
    public void doCheckin(ScUserModel user, ImageView imageView) {
        String objectType = "job";
        if (job.object_type != null) {
            objectType = job.object_type;
        }
        ScCheckinsRequestModel checkinsRequestModel = new ScCheckinsRequestModel();
        checkinsRequestModel.checkinModel(user.id);
        DateTime date = ScDateTimeManager.parseStringToDateTimeUsingPattern(
                selectedDateString, "yyyy-MM-dd");
        String checkinDate = ScDateTimeManager.parseDateTimeToStringUsingPattern(
                date, "yyyyMMdd");

        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScCheckinsAPI.class)
                .scCheckinsCheckin(objectType, job.id, checkinDate, job.source, checkinsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScCheckinsResponseModel>(
                        context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScCheckinsResponseModel checkinsResponseModel) {
                        // Swapping the icon and removing the listener stops a second tap from
                        // sending another check-in for the same user.
                        imageView.setImageResource(R.drawable.ic_check_circle_green_24dp);
                        imageView.setOnClickListener(null);
                        showSnackbar(getString(R.string.CHECKIN_SUCCESS));
                    }

                    @Override
                    public void scOnError(Throwable error) {

                    }
                }));
    }

    /**
     * The application id is sent as a decimal string both in the request body and as the edit
     * target; the response is not used.
     */
    private void updateVolunteerChecklist(int applicationId, String remarks,
                                          LinkedHashMap<String, Object> checklist) {

        String applicationIdString = Integer.toString(applicationId);

        ScApplicationsRequestModel applicationsRequestModel =
                new ScApplicationsRequestModel();
        applicationsRequestModel.updateVolunteerChecklist(applicationIdString,
                remarks, checklist);
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScApplicationsAPI.class)
                .scApplicationsEdit(applicationIdString, job.source, applicationsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(
                        context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel checkinsResponseModel) {

                    }

                    @Override
                    public void scOnError(Throwable error) {

                    }
                }));
    }

    private void showSnackbar(String message) {
        // Anchored on the window content view bound as parentLayout.
        Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_SHORT);
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
            }
        });
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes job and date back into the fragment, which is where the else branch in onCreate
        // reads them on the next creation.
        dataFragment.setSavedJob(job);
        dataFragment.addData(DATA_SELECTED_DATE_STRING, selectedDateString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        if (id == android.R.id.home) {
            // RESULT_OK is set before finishing; the event is still passed to super afterwards.
            setResult(RESULT_OK);
            closeActivity();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public void closeActivity() {
        finish();
    }
}
