/*
 * Reads the form's fields and title from ScDataHolder on the first creation and copies them into
 * an ScDataFragment found by tag, so a recreated activity reads them from that fragment instead of
 * the holder. The form itself is an ScDynamicFormFragment. It is taken from the saved state when
 * one was put there, given the fields, and placed in the container on every creation. The save
 * menu item asks that fragment to validate, and only a valid form's data reaches the holder.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

/**
 * A form built from the fields in ScDataHolder, titled with the holder status, such as the
 * logbook asked for at checkout. Saving a valid form puts its data in the holder's form data and
 * answers RESULT_OK; anything else the caller parked in the holder is left for it to read back.
 */
public class ScDynamicFormActivity extends ScBaseActivity {

    /**
     * Key under which the form fragment is put into the saved-state bundle and read back from it.
     */
    private static final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";

    private ScDataFragment dataFragment;
    private ScExtraFieldsModel fields;
    private String statusText;
    private ScDynamicFormFragment dynamicFormFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_dynamic_form);
        rootView = findViewById(R.id.activity_sc_dynamic_form_root);
        Toolbar toolbar = findViewById(R.id.activity_sc_dynamic_form_toolbar);

        FragmentManager fm = getSupportFragmentManager();
        // Reusing the saved fragment keeps what the user already entered; when none was saved, an
        // empty form is built.
        if (savedInstanceState != null) {
            dynamicFormFragment = (ScDynamicFormFragment) fm.getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }
        if (dynamicFormFragment == null) {
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        // No data fragment under the tag means a first creation, so the holder is read here and
        // its values are copied into the new fragment for later recreations.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            fields = ScDataHolder.getInstance().getHolderFields();
            statusText = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedFields(fields);
            dataFragment.setSavedStatus(statusText);
        } else {
            fields = dataFragment.getSavedFields();
            statusText = dataFragment.getSavedStatus();
        }

        // Without fields there is no form to build, so the screen closes before any toolbar or
        // fragment setup.
        if (fields == null) {
            closeActivity();
            return;
        }

        setSupportActionBar(toolbar);
        setTitle(statusText);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        dynamicFormFragment.setFormData(fields);
        fm.beginTransaction().replace(R.id.activity_sc_dynamic_form_fragment_container, dynamicFormFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the current values back so that a recreation finds the same fields and title.
        dataFragment.setSavedFields(fields);
        dataFragment.setSavedStatus(statusText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment needs a fragment attached to this manager, hence the isAdded check.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

    private void doSave() {
        // An invalid form keeps the screen open and sets no result.
        if (!dynamicFormFragment.selectedExtrasAreValid()) {
            return;
        }
        ScDataHolder.getInstance().setHolderFormData(dynamicFormFragment.getExtraDetailData());
        setResult(RESULT_OK);
        closeActivity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sc_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes without calling setResult, so the caller gets RESULT_CANCELED, Android's
            // default.
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.menu_sc_save_btn:
                doSave();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
