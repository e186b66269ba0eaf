/*
 * Shows a read-only list of strings passed in the Intent extra "SC_LIST", each turned into display
 * text with ScStringManager, under a toolbar titled with the LOCATIONS string and an up button. A
 * missing extra closes the screen right away.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScListRecyclerViewAdapter;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScListActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_list_toolbar)
    Toolbar listToolbar;

    @BindView(R.id.activity_sc_list_rv)
    RecyclerView listRecyclerView;

    private ArrayList<String> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_list);
        ButterKnife.bind(this);

        //Set up fields
        rootView	= this.findViewById(R.id.activity_sc_list_root);

        setSupportActionBar(listToolbar);
        setTitle(getResources().getString(R.string.LOCATIONS));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Replaces the empty default list with the Intent's list; it is null when the extra is
        // absent.
        list = getIntent().getStringArrayListExtra("SC_LIST");

        if (list == null) {
            // Returns right after finishing, so setUpLayout and the loop never see a null list.
            closeActivity();
            return;
        }


        setUpLayout();

        // Replaces each entry in place with its resource text, in the same list object handed to
        // the adapter in setUpLayout.
        for (int i = 0; i < list.size(); i++) {
            list.set(i, ScStringManager.getStringResourceByKey(this, list.get(i)));
        }
    }

    private void setUpLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listRecyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecor = new DividerItemDecoration(listRecyclerView.getContext(), layoutManager.getOrientation());
        listRecyclerView.addItemDecoration(itemDecor);

        ScListRecyclerViewAdapter searchLinkedAdapter = new ScListRecyclerViewAdapter(list, null);
        listRecyclerView.setAdapter(searchLinkedAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this screen only; the call below still passes the item to the base
            // class.
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
