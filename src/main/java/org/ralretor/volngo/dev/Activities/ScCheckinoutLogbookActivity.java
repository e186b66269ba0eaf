/*
 * Shows a form of extra logbook fields to the user and, on save, hands the entered values back
 * through ScDataHolder. The first time, fields, user, status and any earlier form data are read
 * from ScDataHolder and copied into a ScDataFragment found by tag. When the activity is recreated
 * they are read back from that fragment, and onDestroy writes them into it again. The
 * ScDynamicFormFragment is either restored from the saved-state bundle or created new, then filled
 * in setUpData and placed in its container. Back does nothing, so the user leaves through save,
 * which requires the form's extras to be valid.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

public class ScCheckinoutLogbookActivity extends ScBaseActivity
{
    //**********************************************************************************************
    // VARIABLES
    //**********************************************************************************************
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";
    private ScExtraFieldsModel logbookFields;
    private ScUserModel user;
    private String publicId;
    /**
     * Form values from an earlier pass; null means this is the first fill, which also chooses the
     * help text.
     */
    private HashMap<String, Object> logbookData;
    private ScDynamicFormFragment dynamicFormFragment;
    /**
     * Carries the four values across recreation; found through the SC_DATA_FRAGMENT_TAG tag.
     */
    private ScDataFragment dataFragment;

    //**********************************************************************************************
    // LIFECYCLE
    //**********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_checkinout_logbook);

        ButterKnife.bind(this);

        rootView = findViewById(R.id.activity_sc_checkinout_logbook_root);

        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float)1.5; //0.85 small size, 1 normal size, 1,15 bigger etc
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // scaledDensity sets sp text sizes, so it is recomputed from the new fontScale; for
        // example, density 2.0 with fontScale 1.5 gives 3.0.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Updates the base context's resources, so text on this screen uses the larger scale.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

        if (savedInstanceState != null)
        {
            // getFragment returns the instance saved in onSaveInstanceState, which keeps the form
            // the user was editing.
            dynamicFormFragment = (ScDynamicFormFragment)getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }

        if (dynamicFormFragment == null)
        {
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment)fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // A missing data fragment means a fresh start, so values come from ScDataHolder; otherwise
        // the earlier values come from the fragment instead of the holder.
        if (dataFragment == null)
        {
            dataFragment = new ScDataFragment();
            // clearDatabase runs only on the fresh-start path, before the fragment is added.
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            logbookFields = ScDataHolder.getInstance().getHolderFields();
            user = ScDataHolder.getInstance().getHolderUser();
            // The holder's status slot carries the public id, and doSave writes it back to the
            // same slot.
            publicId = ScDataHolder.getInstance().getHolderStatus();
            logbookData = ScDataHolder.getInstance().getHolderFormData();
            dataFragment.setSavedFields(logbookFields);
            dataFragment.setSavedUser(user);
            dataFragment.setSavedStatus(publicId);
            dataFragment.setSavedFormData(logbookData);
        }
        else
        {
            logbookFields = dataFragment.getSavedFields();
            user = dataFragment.getSavedUser();
            publicId = dataFragment.getSavedStatus();
            logbookData = dataFragment.getSavedFormData();
        }

        setTitle("Logbook");

        // Setups
        setSupportActionBar(hireEditToolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // No up arrow, which matches the ignored back button.
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        setUpData();
    }

    //**********************************************************************************************
    // DATA
    //**********************************************************************************************
    private void setUpData()
    {
        // user must be non-null here; it comes from the holder or from the data fragment.
        String welcomeMessage = "Hi " + user.full_name + "!";
        welcomeTextView.setText(welcomeMessage);

        if (logbookData == null)
        {
            helpTextView.setText("Fill in these extra details to help keep track of your data");
        }
        else
        {
            helpTextView.setText("Please review your data before you checkout");
        }

        dynamicFormFragment.setFormData(logbookFields);

        // A copy is passed, so edits in the form do not change logbookData; edited values reach
        // the holder only through doSave.
        if (logbookData != null)
        {
            dynamicFormFragment.setApplicationData(new LinkedHashMap<>(logbookData));
        }

        // replace, not add, so a restored form fragment is not stacked a second time after
        // recreation.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_sc_checkinout_logbook_fragment_container_extra_details, dynamicFormFragment).commit();
    }

    private void doSave()
    {
        // An invalid form keeps the screen open and sets no result.
        if (!dynamicFormFragment.selectedExtrasAreValid()) {
            return;
        }

        // RESULT_OK is set before finishing so the caller receives it; the saved data comes from
        // the form fragment, not logbookData, so the edits are stored.
        setResult(RESULT_OK);
        ScDataHolder.getInstance().setHolderFormData(dynamicFormFragment.getExtraDetailData());
        ScDataHolder.getInstance().setHolderUser(user);
        ScDataHolder.getInstance().setHolderStatus(publicId);
        closeActivity();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Keeps the latest values in the data fragment for a recreated activity to read in
        // onCreate.
        dataFragment.setSavedFields(logbookFields);
        dataFragment.setSavedUser(user);
        dataFragment.setSavedStatus(publicId);
        dataFragment.setSavedFormData(logbookData);
    }

    //**********************************************************************************************
    // MENU
    //**********************************************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sc_save, menu);
        // Returns true directly so the save menu is shown.
        return true;
    }

    //**********************************************************************************************
    // ON SAVE INSTANCE
    //**********************************************************************************************
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // putFragment accepts only a fragment attached to this manager, which is why isAdded is
        // checked first.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded())
        {
            getSupportFragmentManager().putFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

    //**********************************************************************************************
    // OPTIONS MENU
    //**********************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_sc_save_btn:
            {
                // Saving is the only way out of this screen, because back is ignored.
                doSave();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeActivity()
    {
        finish();
    }

    //**********************************************************************************************
    // ORIENTATION & BACK
    //**********************************************************************************************
    @Override
    public String getScreenOrientation()
    {
        return "LANDSCAPE";
    }

    /**
     * Back is ignored so the user cannot leave without saving.
     */
    @Override
    public void onBackPressed() {
        // do nothing;
    }

    //**********************************************************************************************
    // UI
    //**********************************************************************************************
    @BindView(R.id.activity_sc_checkinout_logbook_toolbar)
    Toolbar hireEditToolbar;
    /**
     * Bound in onCreate by ButterKnife.bind and filled in setUpData.
     */
    @BindView(R.id.activity_sc_checkinout_logbook_tv_welcome)
    TextView welcomeTextView;
    @BindView(R.id.activity_sc_checkinout_logbook_tv_help)
    TextView helpTextView;
}
