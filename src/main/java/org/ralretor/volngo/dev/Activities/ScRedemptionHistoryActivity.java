/*
 * Shows the user's redemption histories as a divided vertical list under a toolbar whose up arrow
 * closes the screen. On first creation the list comes from the ScDataHolder singleton and is
 * handed to a ScDataFragment added under the tag "SC_DATA_FRAGMENT_TAG". On recreation the
 * fragment is found by that tag and the list is read back from it instead. onDestroy stores the
 * list in the fragment again, so the next instance finds it there. ButterKnife.bind must run
 * before setUpData, because setUpData uses the bound recyclerView.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.ralretor.volngo.dev.Adapters.ScRedemptionHistoriesRecyclerViewAdapter;
import org.ralretor.volngo.dev.Models.ScRedemptionHistoriesModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

public class ScRedemptionHistoryActivity extends ScBaseActivity {

    /**
     * Both views are assigned by ScRedemptionHistoryActivity_ViewBinding when
     * ButterKnife.bind(this) runs, and are null before that call.
     */
    @BindView(R.id.activity_sc_redemption_history_toolbar) Toolbar redemptionHistoryToolbar;
    @BindView(R.id.activity_sc_redemption_history_rv) RecyclerView recyclerView;

    ScRedemptionHistoriesRecyclerViewAdapter recyclerViewAdapter;
    LinearLayoutManager layoutManager;

    private ScDataFragment dataFragment;
    private ArrayList<ScRedemptionHistoriesModel> redemptionHistories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_redemption_history);
        ButterKnife.bind(this);

        // rootView is not declared here, so it is inherited from ScBaseActivity and is set by hand
        // rather than through a binding.
        rootView = findViewById(R.id.activity_sc_redemption_history_root);

        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup is null on a fresh launch and returns the fragment added earlier when the
        // activity is recreated, which decides where the list comes from.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // Only the first-creation path reads the singleton; a recreated activity never touches
            // ScDataHolder.
            redemptionHistories = ScDataHolder.getInstance().getHolderRedemptionHistories();
            dataFragment.setSavedRedemptionHistories(redemptionHistories);

        } else  {
            redemptionHistories = dataFragment.getSavedRedemptionHistories();
        }

        setSupportActionBar(redemptionHistoryToolbar);
        setTitle(getString(R.string.REDEEM_HISTORY));
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // Runs last so the toolbar, title and list are all set up before the adapter is attached.
        setUpData();

    }

    private void setUpData() {

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter is given the same list instance that onDestroy later hands back to
        // dataFragment.
        recyclerViewAdapter = new ScRedemptionHistoriesRecyclerViewAdapter(this, redemptionHistories);
        recyclerView.setAdapter(recyclerViewAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dataFragment is never null here, because both branches of onCreate assign it.
        dataFragment.setSavedRedemptionHistories(redemptionHistories);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes the activity, but the item is still passed on to the superclass.
        if((item.getItemId() == android.R.id.home)) closeActivity();

        return super.onOptionsItemSelected(item);

    }

    private void closeActivity() {
        finish();
    }
}
