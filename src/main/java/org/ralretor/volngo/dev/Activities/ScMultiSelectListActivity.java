/*
 * Shows a checkable list of options read from shared preferences, lets the user change which ones
 * are selected, and returns the selection to the caller. The starting intent supplies the title,
 * an optional header and subheader, the preferences key that holds the option array, and the
 * current selection under CURRENT_SELECTED. Tapping a row toggles its checkbox and adds or removes
 * its key_id in listSelectedData. The save menu item returns that list under the same
 * CURRENT_SELECTED key with RESULT_OK; the home button returns RESULT_CANCELED with no data.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScMultiSelectListAdapter;
import org.ralretor.volngo.dev.Models.ScSettingsDataModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;

public class ScMultiSelectListActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_multi_select_list_toolbar)
    Toolbar multiSelectListToolbar;
    @BindView(R.id.search_aid_header)
    TextView headerTextView;
    @BindView(R.id.search_aid_sub_header)
    TextView subHeaderTextView;
    @BindView(R.id.activity_sc_multi_select_list_lv)
    ListView listView;

    String listTitle;
    String listHeader;
    String listSubHeader;
    String listDataPreferencesKey;
    /**
     * Holds the key_id values of checked options. onCreate replaces it with the list from the
     * intent, and that same reference is passed to the adapter and later returned in the result.
     */
    ArrayList<String> listSelectedData = new ArrayList<>();

    ScMultiSelectListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_multi_select_list);

        ButterKnife.bind(this);
        // rootView is not declared in this class, so this assigns a field inherited from
        // ScBaseActivity.
        rootView = findViewById(R.id.activity_sc_multi_select_list_root);

        multiSelectListToolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(multiSelectListToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listTitle = getIntent().getStringExtra("LIST_TITLE");
        listHeader = getIntent().getStringExtra("LIST_HEADER");
        listSubHeader = getIntent().getStringExtra("LIST_SUB_HEADER");
        listDataPreferencesKey = getIntent().getStringExtra("LIST_DATA_PREFERENCES_KEY");
        // If the caller omits CURRENT_SELECTED this is null; the add branch of the click handler
        // handles that by creating a new list.
        listSelectedData = getIntent().getExtras().getStringArrayList("CURRENT_SELECTED");

        setUpList();
    }

    private void setUpList() {
        // The header and subheader views keep their layout visibility unless non-empty text was
        // passed.
        if (listHeader != null && !listHeader.isEmpty()) {
            headerTextView.setVisibility(View.VISIBLE);
            headerTextView.setText(listHeader);
        }
        if (listSubHeader != null && !listSubHeader.isEmpty()) {
            subHeaderTextView.setVisibility(View.VISIBLE);
            subHeaderTextView.setText(listSubHeader);
        }
        this.setTitle(listTitle);
        // The options are an ScSettingsDataModel array stored under the passed key. When nothing
        // is stored, the adapter, height sizing and click handling are all skipped, leaving only
        // the title and headers.
        ScSettingsDataModel[] listData = (ScSettingsDataModel[]) ScSharedPreferencesManager.getFromSharedPreferences(this.applicationContext, listDataPreferencesKey, ScSettingsDataModel[].class);
        if (listData != null) {
            adapter = new ScMultiSelectListAdapter(this.applicationContext, listData, listSelectedData);
            listView.setAdapter(adapter);
            setListViewHeightBasedOnChildren(listView);
            handleListViewItemClick();
        }
    }

    // Sizes the list view to the summed height of all its rows
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The list's current width is used as the width spec with UNSPECIFIED mode, so each row
        // measures to its natural size rather than being constrained.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Passing the previous row's view back as convertView lets the adapter reuse one view
            // when measuring every row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers fall only between rows, hence count minus one: three rows of 48 px with a 2 px
        // divider give 144 + 2 × 2 = 148 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void handleListViewItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.list_sc_multi_select_item_checkbox);
                ScSettingsDataModel clickedItem = (ScSettingsDataModel) listView.getItemAtPosition(position);

                // The on-screen checkbox state decides the branch. A checked row has its first
                // case-insensitive key_id match removed; an unchecked row is appended, with no
                // check for an existing duplicate.
                if(itemCheckBox.isChecked()) {
                    for (int i = 0; i < listSelectedData.size(); i++) {
                        if (clickedItem.key_id.equalsIgnoreCase(listSelectedData.get(i))) {
                            listSelectedData.remove(i);
                            break;
                        }
                    }
                    itemCheckBox.setChecked(false);
                }
                else {
                    if (listSelectedData == null) {
                        listSelectedData = new ArrayList<>();
                    }
                    listSelectedData.add(clickedItem.key_id);
                    itemCheckBox.setChecked(true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sc_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home discards any toggles made here by finishing with RESULT_CANCELED and no intent
        // data.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else if(item.getItemId() == R.id.menu_sc_save_btn){
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putStringArrayList("CURRENT_SELECTED", listSelectedData);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
