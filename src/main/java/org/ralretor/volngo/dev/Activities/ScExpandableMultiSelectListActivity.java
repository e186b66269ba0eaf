package org.ralretor.volngo.dev.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScExpandableMultiSelectListAdapter;
import org.ralretor.volngo.dev.Models.ScDistrictAreaModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;

/**
 * Expandable ListActivity with Multi-select.
 *
 * Activity displays a list with multi-select functionality called from any {@link AppCompatActivity}
 * The list provides a predefined set of list items to be displayed.
 * A header and a subheader text views are also provided which can be used to provide listing instructions.
 *
 * Selected list items can be saved by calling from the activity menu.
 *
 * The list displays CheckBoxes for each item.
 * When an item is selected, the API calls the adapter
 * to update its selected data and returns the selected data as an ArrayList.
 *
 */
public class ScExpandableMultiSelectListActivity extends ScBaseActivity {

    /**
     * The toolbar for this activity.
     */
    @BindView(R.id.activity_sc_expandable_multi_select_list_toolbar)
    Toolbar expandableMultiSelectListToolbar;

    /**
     * {@link TextView} for list header.
     * Only displayed if header is not null or empty.
     */
    @BindView(R.id.search_aid_header)
    TextView headerTextView;

    /**
     * {@link TextView} for list subHeader.
     * Only displayed if subHeader is not null or empty.
     */
    @BindView(R.id.search_aid_sub_header)
    TextView subHeaderTextView;

    /**
     * {@link ExpandableListView} that displays MultiSelect ArrayList.
     */
    @BindView(R.id.activity_sc_expandable_multi_select_list_elv)
    ExpandableListView expandableListView;

    /**
     * {@link ScExpandableMultiSelectListAdapter} that handles list items.
     */
    private ScExpandableMultiSelectListAdapter listAdapter;

    /**
     * The current saved ArrayList of selected items.
     */
    private ArrayList<String> listSelectedData = new ArrayList<>();

    /**
     * Used by saved instance to recreate list in case of rotation and pause.
     */
    final private String LIST_TITLE = "LIST_TITLE";
    private String listTitle;
    /**
     * Used by saved instance to recreate list header in case of rotation and pause.
     */
    final private String LIST_HEADER = "LIST_HEADER";
    private String listHeader;
    /**
     * Used by saved instance to recreate list subHeader in case of rotation and pause.
     */
    final private String LIST_SUB_HEADER = "LIST_SUB_HEADER";
    private String listSubHeader;
    /**
     * Used to retrieve the associated shared preferences for the list's data.
     */
    final private String LIST_DATA_PREFERENCES_KEY = "LIST_DATA_PREFERENCES_KEY";
    private String listDataPreferencesKey;
    /**
     * Used by saved instance to recreate selected items in case of rotation and pause.
     */
    final private String CURRENT_SELECTED = "CURRENT_SELECTED";
    /**
     * Filled by setUpList from shared preferences. It stays null when no entry exists under
     * listDataPreferencesKey, and then no adapter or click listeners are installed.
     */
    ScDistrictAreaModel[] data;

    /**
     * The same key strings name both the caller's intent extras and the saved-state entries, so
     * callers must use these exact names.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_expandable_multi_select_list);

        ButterKnife.bind(this);

        rootView = findViewById(R.id.activity_sc_complex_multi_select_list_root);
        // Saved state wins over the intent, so selections made before a rotation are not reset to
        // the caller's initial ones.
        if (savedInstanceState != null) {
            listTitle = savedInstanceState.getString(LIST_TITLE);
            listHeader = savedInstanceState.getString(LIST_HEADER);
            listSubHeader = savedInstanceState.getString(LIST_SUB_HEADER);
            listDataPreferencesKey = savedInstanceState.getString(LIST_DATA_PREFERENCES_KEY);
            // getStringArrayList returns null when the key is absent, so listSelectedData can be
            // null from here on.
            listSelectedData = savedInstanceState.getStringArrayList(CURRENT_SELECTED);
        } else {
            listTitle = getIntent().getStringExtra(LIST_TITLE);
            listHeader = getIntent().getStringExtra(LIST_HEADER);
            listSubHeader = getIntent().getStringExtra(LIST_SUB_HEADER);
            listDataPreferencesKey = getIntent().getStringExtra(LIST_DATA_PREFERENCES_KEY);
            listSelectedData = getIntent().getExtras().getStringArrayList(CURRENT_SELECTED);
        }

        expandableMultiSelectListToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(expandableMultiSelectListToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Runs after the toolbar is installed as the action bar, so setTitle applies to it.
        setUpList();
    }

    /**
     * Sets up the list with header views and data.
     */
    private void setUpList() {
        // The header views are only made visible, never hidden, so empty text keeps whatever
        // visibility the layout declares.
        if ((listHeader != null) && (!listHeader.isEmpty())) {
            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.setText(listHeader);
        }
        if ((listSubHeader != null) && (!listSubHeader.isEmpty())) {
            subHeaderTextView.setVisibility(View.VISIBLE);
            subHeaderTextView.setText(listSubHeader);
        }
        setTitle(listTitle);
        data = (ScDistrictAreaModel[]) ScSharedPreferencesManager.getFromSharedPreferences(applicationContext, listDataPreferencesKey, ScDistrictAreaModel[].class);

        if (data != null) {
            setUpAdapter(data);
        }
    }

    /**
     * Sets up the list view adapter with data and configures the selected data attribute.
     * @param data - the district groups and their areas supplied to the View.
     */
    private void setUpAdapter(ScDistrictAreaModel[] data) {
        // The adapter is given the activity's selected list, and every toggle is pushed to it
        // again through updateSelectedItems.
        listAdapter = new ScExpandableMultiSelectListAdapter(applicationContext, data, listSelectedData);

        expandableListView.setAdapter(listAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Called before the view toggles the group, so the height is computed for the
                // state after the click.
                setListViewHeight(parent, groupPosition);
                // Returning false keeps the default expand or collapse behaviour.
                return false;
            }
        });

        handleExpandableListViewItemClick();
    }

    //Programmatic Resize of list view to expand above and below selected group view
    private void setListViewHeight(ExpandableListView listView,
                                   int group) {
        int totalHeight = 0;
        // Width is fixed to the list's width so wrapped rows measure correctly. Height is
        // UNSPECIFIED so each row reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // A null convertView makes the adapter inflate a fresh view just for measuring.
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                    totalHeight += listView.getDividerHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        totalHeight += (listView.getDividerHeight() * listAdapter.getGroupCount());
        // Minimum height when the measured list is nearly empty
        if (totalHeight < 10) {
            totalHeight = 200;
        }

        // The height is in pixels and replaces any layout height, so the list grows to show all
        // rows without scrolling itself.
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    private void handleExpandableListViewItemClick() {
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The stored value is the child's k string, not its label or position.
                String selectedChoice = data[groupPosition].v.get(childPosition).k;
                CheckBox isSelectedCheckBox = view.findViewById(R.id.list_sc_multi_select_item_checkbox);

                // The checkbox state before this click decides the toggle. Removal matches
                // case-insensitively and drops only the first match.
                if (isSelectedCheckBox.isChecked()) {
                    for (int i = 0; i < listSelectedData.size(); i++) {
                        if (selectedChoice.equalsIgnoreCase(listSelectedData.get(i))) {
                            listSelectedData.remove(i);
                            break;
                        }
                    }
                    isSelectedCheckBox.setChecked(false);
                } else {
                    if (listSelectedData == null) {
                        listSelectedData = new ArrayList<>();
                    }
                    listSelectedData.add(selectedChoice);
                    isSelectedCheckBox.setChecked(true);
                }

                // Resyncs the adapter so recycled child views show the right checkbox state.
                listAdapter.updateSelectedItems(listSelectedData);

                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sc_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up/close discards the selections and returns RESULT_CANCELED without data.
        if (item.getItemId() == android.R.id.home) {
            setResult(AppCompatActivity.RESULT_CANCELED);
            finish();
        } else if (item.getItemId() == R.id.menu_sc_save_btn) {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes the ListActivity and returns the selected data ArrayList.
     */
    public void closeActivity() {
        Intent dataIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putStringArrayList(CURRENT_SELECTED, listSelectedData);
        dataIntent.putExtras(bundle);

        setResult(AppCompatActivity.RESULT_OK, dataIntent);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The data array is not saved. It is reloaded from preferences using the saved key.
        super.onSaveInstanceState(outState);

        outState.putString(LIST_TITLE, listTitle);
        outState.putString(LIST_HEADER, listHeader);
        outState.putString(LIST_SUB_HEADER, listSubHeader);
        outState.putString(LIST_DATA_PREFERENCES_KEY, listDataPreferencesKey);
        outState.putStringArrayList(CURRENT_SELECTED, listSelectedData);
    }

}
