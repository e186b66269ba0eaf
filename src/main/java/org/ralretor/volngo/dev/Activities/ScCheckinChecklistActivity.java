package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.makeramen.roundedimageview.RoundedImageView;

import org.ralretor.volngo.dev.Adapters.ScCheckinChecklistRecyclerViewAdapter;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * Edits a checklist template, or shows a volunteer's checklist when status is "VIEW". Data arrives
 * through ScDataHolder and is kept in an ScDataFragment so a recreated instance can restore it.
 */
public class ScCheckinChecklistActivity
        extends ScBaseActivity
{
    @BindView(R.id.activity_sc_checkin_checklist_toolbar)
    Toolbar checklistToolbar;
    @BindView(R.id.job_header_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.job_header_tv_ngo_name)
    TextView ngoNameTextView;
    @BindView(R.id.volunteer_item)
    LinearLayout volunteerLinearLayout;
    @BindView(R.id.volunteer_avatar)
    RoundedImageView volunteerAvatarImageView;
    @BindView(R.id.volunteer_name)
    TextView volunteerNameTextView;
    @BindView(R.id.volunteer_id)
    TextView volunteerIdTextView;
    @BindView(R.id.activity_sc_checkin_checklist_rv)
    RecyclerView recyclerView;

    LinearLayoutManager layoutManager;
    ScCheckinChecklistRecyclerViewAdapter recyclerViewAdapter;
    String status;

    public ScJobModel job;
    ScUserModel volunteer;
    ScDataFragment dataFragment;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_checkin_checklist);
        ButterKnife.bind(this);

        context = this;
        rootView = findViewById(R.id.activity_sc_checkin_checklist_root);

        // Look up the saved data fragment
        FragmentManager fm = getSupportFragmentManager();
        // This tag must match the one used in add below, or a recreated activity never finds its
        // saved data.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // If the Fragment is null, this is not an orientation change, so load data from ScDataHolder
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            // Clear any existing items saved to other instances of ScDataFragment
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            // status must be non-null; it is later compared with equalsIgnoreCase without a null
            // check.
            status = ScDataHolder.getInstance().getHolderStatus();
            job = ScDataHolder.getInstance().getHolderJob();
            volunteer = ScDataHolder.getInstance().getHolderUser();

            // Update the DataFragment after receiving data from ScDataHolder
            dataFragment.setSavedStatus(status);
            dataFragment.setSavedJob(job);
            dataFragment.setSavedUser(volunteer);

        }
        else {
            // Else this instance of DataFragment has already been saved, so restore its data
            status = dataFragment.getSavedStatus();
            job = dataFragment.getSavedJob();
            volunteer = dataFragment.getSavedUser();
        }

        // If job is null, close the activity and return to previous screen
        if (job == null) {
            // Returning here skips the toolbar and list setup. onDestroy still runs and stores the
            // null job in the fragment.
            closeActivity();
            return;
        }

        // Set up the toolbar
        setSupportActionBar(checklistToolbar);
        this.setTitle(getString(R.string.EDIT_CHECKLIST));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Now data is ready, show the recyclerview
        setUpData();

    }

    // Set the variables and populate the views
    private void setUpData()
    {
        // Now set up the adapter and recycler view
        layoutManager = new LinearLayoutManager(context);
        // also set up a divider to allow breaks in list of items
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recyclerView.getContext(),layoutManager.getOrientation());

        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // disable nested scrolling in order to show all checklist items
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter holds the edited checklist and volunteer; setUpReturnData reads them back
        // from it, so it must exist before any return path runs.
        recyclerViewAdapter = new ScCheckinChecklistRecyclerViewAdapter(
                context, job.ChecklistSettings, status, volunteer);
        recyclerView.setAdapter(recyclerViewAdapter);

        jobNameTextView.setText(job.name);
        ngoNameTextView.setVisibility(View.GONE);

        // If viewing a volunteer's checklist, set up the volunteer views
        if (status.equalsIgnoreCase("VIEW")) {
            volunteerLinearLayout.setVisibility(View.VISIBLE);
            // In VIEW mode, volunteer must be non-null. The first character of full_name becomes
            // the avatar placeholder, so a name "Ann" gives "A", and a missing name gives none.
            ScMediaManager.setRoundedAvatarList(
                    context, volunteerAvatarImageView, volunteer.profile_pic_uri,
                    (volunteer.full_name == null || volunteer.full_name.isEmpty()) ? "" : volunteer.full_name.substring(0,1));
            volunteerNameTextView.setText(volunteer.full_name);
            volunteerIdTextView.setText(ScStringManager.getUserId(volunteer.id));
        }
        else {
            // If editing a template checklist, enable drag and drop
            ItemTouchHelper.Callback item = new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                {
                    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    // Only drag flags are set and no swipe directions, so onSwiped is never
                    // called.
                    return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
                {
                    // swap positions for the items; the adapter reports whether they were moved
                    return recyclerViewAdapter.swapItems(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
                {
                    // no need to use this for this case
                }
            };
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(item);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        }
    }

    // Save data prior to destroying activity
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This runs on every destroy, including rotation, so the next instance restores these
        // values from the fragment. ScDataHolder changes made after the first onCreate are
        // therefore not picked up.
        dataFragment.setSavedStatus(status);
        dataFragment.setSavedJob(job);
        dataFragment.setSavedUser(volunteer);
    }

    // Before returning to the previous screen, save the data to the ScDataHolder
    // so it can be shown when required on the previous screen
    private void setUpReturnData()
    {
        // Both branches report RESULT_OK; the caller tells the cases apart by what was placed in
        // ScDataHolder.
        if (status.equalsIgnoreCase("VIEW")) {
            // if viewing a volunteer's checklist, save the volunteer to the ScDataHolder
            ScDataHolder.getInstance().setHolderUser(recyclerViewAdapter.getVolunteer());
            setResult(Activity.RESULT_OK);
        }
        else {
            // Else save the checklist content to the ScDataHolder
            ScDataHolder.getInstance().setHolderChecklist(recyclerViewAdapter.getChecklist());
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Return data must be stored before finishing so it is in place when the previous
            // screen resumes.
            setUpReturnData();
            closeActivity();
        }
        // The home item also reaches super, after finish has already been requested.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Must come before super.onBackPressed, which finishes the activity.
        setUpReturnData();
        super.onBackPressed();
    }

    public void closeActivity()
    {
        // closes this activity
        finish();
    }

}
