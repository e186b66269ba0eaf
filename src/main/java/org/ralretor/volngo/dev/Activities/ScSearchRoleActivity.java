package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScRolesGridViewAdapter;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Views.ExpandableHeightGridView;

/**
 * The UI Controller to select a role
 */

public class ScSearchRoleActivity extends ScBaseActivity {

    private Context context;
    // region UI Bindings
    @BindView(R.id.activity_sc_search_role_toolbar)
    Toolbar searchRoleToolbar;
    @BindView(R.id.activity_sc_search_role_gv)
    ExpandableHeightGridView gridView;
    @BindView(R.id.search_aid_header)
    TextView headerTextView;
    @BindView(R.id.search_aid_sub_header)
    TextView subHeaderTextView;
    /**
     * This list goes to the adapter and is returned by closeActivity. onCreate replaces it with
     * the caller's CURRENT_SELECTED list before the adapter is built.
     */
    ArrayList<String> interestedRoles = new ArrayList<>(); //Roles Selected
    ScRolesGridViewAdapter rolesGridViewAdapter;
    /**
     * Stays null when shared preferences hold no roles, and the activity then finishes without
     * showing a grid.
     */
    ScSettingsDataModel roles[];
    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_search_role);
        ButterKnife.bind(this);

        //Set up context and the rootview
        context = this;
        rootView = findViewById(R.id.activity_sc_search_role_root);

        //Set up toolbar
        searchRoleToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(searchRoleToolbar);
        // An empty title leaves only the close icon in the toolbar.
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        //Set up saved data
        interestedRoles = this.getIntent().getExtras().getStringArrayList("CURRENT_SELECTED");
        //Render data
        setUpData();
    }

    /**
     * Function to set up UI with data and handle any clicks
     */
    private void setUpData() {
        gridView.setExpanded(true);
        headerTextView.setVisibility(View.VISIBLE);
        subHeaderTextView.setVisibility(View.VISIBLE);

        headerTextView.setText(getString(R.string.ROLE_WHICH_ROLE_ARE_YOU_MOST_INTERESTED_IN));
        subHeaderTextView.setText(getString(R.string.ROLE_SERVE_THE_COMMUNITY_BY_FINDING_A_POST_YOU_ARE_INTERESTED_IN_AND_SUITABLE_FOR_YOU));

        //Get data from shared preferences
        roles = (ScSettingsDataModel[]) ScSharedPreferencesManager.getFromSharedPreferences(this, "SC_ROLES_PREFERENCES", ScSettingsDataModel[].class);
        // With no stored roles, finish() runs without setResult, so the caller gets
        // RESULT_CANCELED and no data.
        if (roles != null) {
            rolesGridViewAdapter = new ScRolesGridViewAdapter(context, roles, interestedRoles);
            gridView.setAdapter(rolesGridViewAdapter);

            // Selection is single-choice. A click replaces the whole list with one key_id and
            // returns at once. Position i indexes roles directly, which holds because the adapter
            // was built from this same array.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //When an item in the roles listed is clicked
                    interestedRoles.clear();
                    interestedRoles.add(roles[i].key_id);
                    closeActivity();
                }
            });
        } else {
            //Do not have any data so finish the activity
            finish();
        }
    }

    // region Life-cycle activity overrides

    /**
     * Function when a toolbar item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Closing from the toolbar returns no data, so the caller never sees the list the
            // adapter was given.
            setResult(RESULT_CANCELED);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    /**
     * Function to close the activity
     */
    public void closeActivity() {
        Intent resultIntent = new Intent();

        Bundle bundle = new Bundle();
        // The result uses the same key as the incoming extra, so the caller reads it back under
        // one name.
        bundle.putStringArrayList("CURRENT_SELECTED", interestedRoles);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
