/*
 * Shows terms and conditions for confirmation as a stepper, with one step per display-settings
 * group when application settings are present, or a single plain step when they are not. Provider
 * and token come from the launching intent on first creation and from the saved bundle afterwards.
 * Settings, config and user info are read from ScDataHolder when no ScDataFragment with the tag
 * exists, then stored in a new one; when the tagged fragment is found, they are read from it
 * instead. Every step fragment gets the same provider, token, config and user info. Back or the
 * toolbar home button ends the activity with RESULT_OK, the provider and token, and a false
 * SUCCESS flag.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Fragments.ScTermsAndConditionsConfirmFragment;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;

public class ScTermsAndConditionsConfirmActivity extends ScStepperActivity {

    /**
     * PROVIDER and TOKEN are read from the launching intent, written to the saved bundle and put
     * in the result intent; SUCCESS is only put in the result.
     */
    public static final String PROVIDER = "PROVIDER";
    public static final String SUCCESS = "SUCCESS";
    public static final String TOKEN = "TOKEN";

    public static final String IS_TNC_AGREED = "IS_TNC_AGREED";
    public static final String SUBSCRIBE_EDM = "SUBSCRIBE_EDM";
    /**
     * The DATA_ keys name the three values both in ScDataHolder and in the data fragment.
     */
    public static final String DATA_SETTINGS = "DATA_SETTINGS";
    public static final String DATA_CONFIG = "DATA_CONFIG";
    public static final String DATA_USER_INFO = "DATA_USER_INFO";

    private String provider;
    private String token;
    private ScConfigModel config;
    /**
     * Passed as is to every step fragment.
     */
    private LinkedHashMap<String, Object> userInfo;
    /**
     * Null selects the single plain step and the terms and conditions toolbar title.
     */
    private ScApplicationSettingsModel settings;
    /**
     * Found or created under the tag "SC_DATA_FRAGMENT_TAG", and written to again in onDestroy.
     */
    private ScDataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means a fresh launch, so the intent is the source; otherwise
        // onSaveInstanceState wrote both values.
        if (savedInstanceState == null) {
            provider = getIntent().getStringExtra(PROVIDER);
            token = getIntent().getStringExtra(TOKEN);
        } else {
            provider = savedInstanceState.getString(PROVIDER);
            token = savedInstanceState.getString(TOKEN);
        }

        FragmentManager fm = getSupportFragmentManager();
        // The tag must match the one used when the fragment is added below, or each creation would
        // make a new fragment and read from ScDataHolder again.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        //retrieve data from ScDataFragment if it exists, if not retrieve data from ScDataHolder
        if (dataFragment == null) {

            //attach data to dataFragment
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            // commit() only schedules the add, but addData is called on the instance itself, so
            // the values are stored at once.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            //retrieve data from ScDataHolder
            settings = (ScApplicationSettingsModel) ScDataHolder.getInstance().getData(DATA_SETTINGS);
            config = (ScConfigModel) ScDataHolder.getInstance().getData(DATA_CONFIG);
            // The cast checks only the LinkedHashMap type; its key and value types are unchecked.
            userInfo = (LinkedHashMap<String, Object>) ScDataHolder.getInstance().getData(DATA_USER_INFO);

            //save data to dataFragment
            dataFragment.addData(DATA_SETTINGS, settings);
            dataFragment.addData(DATA_CONFIG, config);
            dataFragment.addData(DATA_USER_INFO, userInfo);

        } else {
            settings = (ScApplicationSettingsModel) dataFragment.getData(DATA_SETTINGS);
            config = (ScConfigModel) dataFragment.getData(DATA_CONFIG);
            userInfo = (LinkedHashMap<String, Object>) dataFragment.getData(DATA_USER_INFO);
        }

        if(settings != null) {
            setUpToolbar(toolbar, getString(R.string.ASSOCIATE_SIGNUP_TITLE));
        } else {
            setUpToolbar(toolbar, getString(R.string.HOME_TERMS_N_CONDITIONS));
        }

        // Runs after the three values are loaded, because getFragment reads config and userInfo.
        setUpData();
    }

    private void setUpData() {
        final LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();
        //each display setting group gets its own step

        //without settings only the plain terms and conditions are shown
        if(settings != null) {
            // One step per group: with three groups, the steps get positions 0, 1 and 2, each with
            // a total of 3.
            for (int i = 0; i < settings.extraFields.DisplaySettings.size(); i++) {
                ScDisplaySettingsModel display = settings.extraFields.DisplaySettings.get(i);
                // The edits below are made on the clones, not on settings.extraFields or display,
                // which later iterations and the title lookup still read.
                ScExtraFieldsModel tempField = ScSerializationUtils.clone(settings.extraFields);
                ScDisplaySettingsModel tempDisplay = ScSerializationUtils.clone(display);

                ArrayList<ScDisplaySettingsModel> displaySettings = new ArrayList<>();
                // Only the clone loses its group name; the original display still supplies the
                // step title.
                tempDisplay.groupName = null;
                displaySettings.add(tempDisplay);

                // The copy now carries exactly one display setting, the current group.
                tempField.DisplaySettings = displaySettings;

                // Steps are keyed by the group name in the user's language. LinkedHashMap keeps
                // them in group order, and a repeated (or missing) name gets a trailing space so
                // each group keeps its own step.
                String title = display.groupName.get(ScConstants.getUserLanguage());
                // For example, two groups named "Terms" give the keys "Terms" and "Terms ". A
                // missing name is stored under null first, and a second missing name becomes " ".
                while (fragments.containsKey(title)) {
                    title = (title == null ? "" : title) + " ";
                }
                // The position is the group index and the total is the full group count;
                // settings.extraTncs is passed unchanged to every step.
                fragments.put(title,
                        getFragment(i, settings.extraFields.DisplaySettings.size(), tempField, settings.extraTncs));
            }
        } else {
            // Without settings there is one step, at position 0 of 1, with no extra fields or
            // extra terms.
            fragments.put("ONE_TAB_TITLE",
                    getFragment(0, 1, null, null));
        }

        // The steps follow the map's insertion order, which is the group order.
        setUpStepper(fragments);
    }

    /**
     * Builds one step fragment; provider, token, config and userInfo must already be set, because
     * they are passed in here.
     */
    private ScTermsAndConditionsConfirmFragment getFragment(int position, int totalCount, ScExtraFieldsModel extraFields, ArrayList<HashMap<String, String>> extraTncs) {
        ScTermsAndConditionsConfirmFragment fragment = new ScTermsAndConditionsConfirmFragment();
        fragment.setData(provider, token, extraFields, extraTncs, config, userInfo);
        fragment.setStep(position);
        fragment.setTotalSteps(totalCount);

        return fragment;
    }

    @Override
    public void submit() {

    }

    /**
     * Back and the toolbar home button both end here with RESULT_OK, SUCCESS set to false, and the
     * provider and token echoed back.
     */
    public void closeActivity() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ScTermsAndConditionsConfirmActivity.PROVIDER, provider);
        returnIntent.putExtra(ScTermsAndConditionsConfirmActivity.SUCCESS, false);
        returnIntent.putExtra(ScTermsAndConditionsConfirmActivity.TOKEN, token);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        // super still runs after closeActivity for every item, home included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Writes the current values back into the tagged fragment, which the next creation reads
        // when it finds it.
        super.onDestroy();

        //save data to dataFragment
        dataFragment.addData(DATA_SETTINGS, settings);
        dataFragment.addData(DATA_CONFIG, config);
        dataFragment.addData(DATA_USER_INFO, userInfo);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two strings go into the bundle; the models are restored from the data fragment
        // instead.
        outState.putString(PROVIDER, provider);
        outState.putString(TOKEN, token);
    }
}
