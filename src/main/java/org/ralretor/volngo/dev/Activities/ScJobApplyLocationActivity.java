/*
 * Lets the user choose schedules at one location within one schedule group of a job, and switch
 * between that group's locations with a toolbar spinner. On a first launch the job, chosen
 * sessions and earlier schedule ids come from the ScDataHolder singleton and are stored in an
 * ScDataFragment added under a tag without a container. When the activity is recreated they are
 * read back from that fragment, and onDestroy writes them to it again. The group title and
 * location key come from the intent or from saved state. ScApplyLocationFragment shows the
 * location and keeps the choices, which the continue item copies back to ScDataHolder before
 * finishing with RESULT_OK.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.Fragments.ScApplyLocationFragment;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScLocGroupingsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScJobApplyLocationActivity extends ScBaseActivity {

    /**
     * These keys serve both as intent extra names and as saved-state keys, so callers must send
     * the group title and location under these exact strings.
     */
    private final String GROUP_TITLE = "GROUP_TITLE";
    private final String SELECTED_LOCATION = "SELECTED_LOCATION";
    private final String APPLY_LOCATION_FRAGMENT= "APPLY_LOCATION_FRAGMENT";

    public ScJobModel  job;
    /**
     * The empty map is only a default, because onCreate always replaces it with the holder's or
     * the data fragment's map.
     */
    private HashMap<String, HashMap<String, ArrayList<Integer>>> chosenSchedules = new HashMap<>();
    /**
     * This can stay null, which is why it is checked before being passed to the fragment.
     */
    private HashMap<String, ArrayList<Integer>> pastChosenScheduleIds;
    private String groupTitle;
    private Context context;
    private ScDataFragment dataFragment;
    private ArrayList<String> locationNames = new ArrayList<>();
    private String selectedLocationKey;
    private ScApplyLocationFragment applyLocationFragment;

    @BindView(R.id.activity_sc_job_apply_location_toolbar) Toolbar jobApplyLocationToolbar;
    @BindView(R.id.activity_sc_job_apply_location_s_locations) Spinner locationsSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        FragmentManager fm = getSupportFragmentManager();
        // Finding the tagged fragment means the activity is being recreated, so the data is taken
        // from it instead of from the singleton.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            job = ScDataHolder.getInstance().getHolderJob();
            chosenSchedules = ScDataHolder.getInstance().getHolderLocationSessions();
            pastChosenScheduleIds = ScDataHolder.getInstance().getHolderScheduleIds();

            dataFragment.setSavedJob(job);
            dataFragment.setSavedLocationSessions(chosenSchedules);
            dataFragment.setSavedScheduleIds(pastChosenScheduleIds);
        }
        else {
            job = dataFragment.getSavedJob();
            chosenSchedules = dataFragment.getSavedLocationSessions();
            pastChosenScheduleIds = dataFragment.getSavedScheduleIds();
        }

        if (savedInstanceState != null) {
            groupTitle = savedInstanceState.getString(GROUP_TITLE);
            selectedLocationKey = savedInstanceState.getString(SELECTED_LOCATION);
            // This restores the instance that onSaveInstanceState stored, provided it was added at
            // that time.
            applyLocationFragment = (ScApplyLocationFragment) getSupportFragmentManager().getFragment(savedInstanceState, APPLY_LOCATION_FRAGMENT);
        }
        else {
            groupTitle = getIntent().getStringExtra(GROUP_TITLE);
            selectedLocationKey = getIntent().getStringExtra(SELECTED_LOCATION);
        }

        // No fragment was restored on a first launch, or when the fragment was not added at save
        // time, so a fresh one is made.
        if (applyLocationFragment == null) {
            applyLocationFragment = new ScApplyLocationFragment();
        }

        // With no job the activity finishes before setContentView, so no bound view or setUpData
        // is ever reached.
        if (job == null) {
            closeActivity();
        }
        else {
            // setTheme has to run before setContentView so the inflated layout uses it. A result
            // of zero or less keeps the default theme.
            if (job.theme != null) {
                int inTheme = ScStringManager.getThemeResourceByNgoTheme(context, job.theme);
                if (inTheme > 0) {
                    setTheme(inTheme);
                }
            }

            setContentView(R.layout.activity_sc_job_apply_location);
            ButterKnife.bind(this);

            // rootView is inherited from ScBaseActivity.
            rootView = findViewById(R.id.activity_sc_job_apply_location_root);
            setTitle("");
            setSupportActionBar(jobApplyLocationToolbar);

            setUpData();
        }
    }

    private void setUpData() {
        // groupTitle must be a key of job.schedule_groups, and the lookup dereferences the result
        // directly.
        final HashMap<String, ScLocGroupingsModel> locationGroupings = job.schedule_groups.get(groupTitle).loc_groupings;
        // locationKeys and locationNames share indexes, so spinner position i stands for
        // locationKeys.get(i). For example, keys [a, b] with names [North, South] mean that
        // choosing position 1 selects key b.
        final ArrayList<String> locationKeys = new ArrayList<>(locationGroupings.keySet()); //loc groups indexes
        for (int i = 0; i < locationKeys.size(); i++) {
            locationNames.add(locationGroupings.get(locationKeys.get(i)).name);
        }

        String[] locationNamesArray = new String[locationNames.size()];
        locationNamesArray = locationNames.toArray(locationNamesArray);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item, locationNamesArray) {

            // Only the closed spinner's displayed view gets white text. Dropdown rows keep the
            // default colour because getDropDownView is not overridden.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTextColor(ContextCompat.getColor(context, R.color.sc_txt_color_white));
                return view;
            }
        };

        locationsSpinner.setAdapter(adapter);
        // indexOf returns -1 when selectedLocationKey is not one of the group's keys.
        locationsSpinner.setSelection(locationKeys.indexOf(selectedLocationKey));

        // The fragment gets its data before the transaction attaches it.
        applyLocationFragment.setData(job, groupTitle, selectedLocationKey, locationGroupings.get(selectedLocationKey), chosenSchedules);
        if (pastChosenScheduleIds != null) {
            applyLocationFragment.setSchedulesToDisable(pastChosenScheduleIds);
        }

        // replace removes whatever fragment occupies the container, including an instance restored
        // from saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_sc_job_apply_location_fl_container, applyLocationFragment).commit();

        // The listener is set after the initial selection. The equality check means a callback for
        // the location already shown does not reload the fragment.
        locationsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // selectedLocationKey must be non-null here, since equals is called on it.
                if (!selectedLocationKey.equals(locationKeys.get(i))) {
                    selectedLocationKey = locationKeys.get(i);
                    applyLocationFragment.changeLocation(groupTitle, selectedLocationKey, locationGroupings.get(selectedLocationKey));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Storing the current values lets a recreated instance find them through the data
        // fragment.
        dataFragment.setSavedJob(job);
        dataFragment.setSavedLocationSessions(chosenSchedules);
        dataFragment.setSavedScheduleIds(pastChosenScheduleIds);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sc_continue, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without setting a result or copying the fragment's choices to
        // ScDataHolder. Only continue does both.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        else if (item.getItemId() == R.id.menu_sc_continue_btn) {
            setResult(RESULT_OK);
            ScDataHolder.getInstance().setHolderLocationSessions(applyLocationFragment.getChosenSchedules());
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(GROUP_TITLE, groupTitle);
        outState.putString(SELECTED_LOCATION, selectedLocationKey);
        // putFragment accepts only a fragment that is currently added to this manager, hence the
        // isAdded check.
        if (applyLocationFragment != null && applyLocationFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, APPLY_LOCATION_FRAGMENT, applyLocationFragment);
        }

    }
}
