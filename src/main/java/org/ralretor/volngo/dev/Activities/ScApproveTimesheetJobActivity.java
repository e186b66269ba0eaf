/*
 * Shows the hires of one job as expandable groups, one group per schedule, and lets the user
 * filter them by text and open a per-hire timesheet screen. onCreate gets the job from a fragment
 * found by tag, or else from the ScDataHolder singleton, and finishes at once if there is none.
 * setUpData fetches the check-ins list through Retrofit and RxJava, and processItems turns the
 * hires into header and user items. The first successful response creates the adapter and attaches
 * the search listener; later responses only replace its data set. The request is repeated on
 * resume, on reconnection, on swipe-to-refresh, from the retry snackbar and after an OK result
 * from the per-hire screen.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.AdapterItems.ScHeaderExpandableItem;
import org.ralretor.volngo.dev.AdapterItems.ScUserExpandableItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScHireModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScNgoModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScArrayUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScApproveTimesheetJobActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_approve_timesheet_job_toolbar) Toolbar approveTimesheetJobToolbar;
    @BindView(R.id.activity_sc_approve_timesheet_job_title) TextView approveTimesheetJobToolbarTitle;
    @BindView(R.id.activity_sc_approve_timesheet_job_ll_search) LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_approve_timesheet_job_et_search) AppCompatEditText searchEditText;
    @BindView(R.id.sc_progress) LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_approve_timesheet_job_srl) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.activity_sc_approve_timesheet_job_rv) RecyclerView recyclerView;

    private Context context;
    private ScFlexibleAdapter adapter;
    /**
     * The job whose hires are listed. Its id and source are the request parameters and its name is
     * the toolbar title; when it is null the activity closes.
     */
    public ScJobModel job;
    /**
     * True while the search field replaces the toolbar title; only toggleSearch flips it.
     */
    public boolean isSearchActive = false;
    /**
     * Carries the job across activity recreation; onCreate finds it by tag and onDestroy writes
     * the job back into it.
     */
    ScDataFragment dataFragment;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_sc_approve_timesheet_job );

        ButterKnife.bind(this);

        context = this;

        rootView = findViewById( R.id.activity_sc_approve_timesheet_job_root );

        // An existing fragment with this tag means the activity is being recreated, so the job is
        // read from it. Otherwise a new fragment is added with its database cleared, and the job
        // comes from the shared holder.
        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag( "SC_DATA_FRAGMENT_TAG" );
        if ( dataFragment == null ) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            job = ScDataHolder.getInstance().getHolderJob();
            dataFragment.setSavedJob( job );
        } else {
            job = dataFragment.getSavedJob();
        }

        // With no job there is nothing to request, and the setup below reads job.name and job.id,
        // so the method returns before reaching it.
        if ( job == null ) {
            closeActivity();
            return;
        }

        setSupportActionBar( approveTimesheetJobToolbar );
        approveTimesheetJobToolbarTitle.setText( job.name );
        // Clears the default title so only the custom title TextView shows the job name.
        setTitle( null );
        ActionBar ab = getSupportActionBar();
        if ( ab != null ) {
            ab.setDisplayHomeAsUpEnabled( true );
        }

        setUpLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        setUpData();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();

        setUpData();
    }

    /**
     * Sets a vertical list layout and the refresh listener before the first fetch, so the recycler
     * can accept the adapter when the response arrives.
     */
    private void setUpLayout() {
        LinearLayoutManager layoutManager = new LinearLayoutManager( context );
        recyclerView.setLayoutManager( layoutManager );

        setUpSwipeToRefresh();

        setUpData();
    }

    private void setUpSwipeToRefresh() {
        swipeRefreshLayout.setColorSchemeColors( ScConstants.getAccentColor( context ) );
        swipeRefreshLayout.setOnRefreshListener( () -> setUpData() );
    }

    /**
     * Requests the timesheet check-ins for the current job, passing an empty string as the second
     * argument. The work runs on the io scheduler and is delivered on the main thread. The
     * subscription goes into the inherited compositeDisposable.
     */
    private void setUpData() {
        ScCheckinsAPI client = ScRetrofitClient.getClient().create(ScCheckinsAPI.class);
        Single<ScCheckinsResponseModel> call = client.scCheckinsListTimesheet( job.id, "", job.source );
        compositeDisposable.add(
                call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(
                        new ScDisposableSingleObserver<ScCheckinsResponseModel>( context, ScErrorFeedbackEnum.CUSTOM ) {
                            @Override
                            public void scOnSuccess(ScCheckinsResponseModel response) {
                                // Stops the swipe spinner and hides the progress block before
                                // checking the payload, so both clear even when hires is null.
                                // When hires is null the current list is left unchanged.
                                swipeRefreshLayout.setRefreshing(false);
                                progressLinearLayout.setVisibility(View.GONE);
                                if ( response.hires != null ) {
                                    ArrayList<AbstractFlexibleItem> items = processItems(response.hires);
                                    // Only the first successful response creates the adapter and
                                    // attaches the text watcher, so the watcher is never added
                                    // twice. Later refreshes swap the items in the existing
                                    // adapter.
                                    if ( adapter == null ) {
                                        recyclerView.setVisibility( View.VISIBLE );
                                        adapter = new ScFlexibleAdapter(items);
                                        recyclerView.setAdapter(adapter);
                                        setUpSearchTextListener();
                                    } else {
                                        adapter.updateDataSet( items );
                                    }
                                }
                            }

                            // A failure only clears the loading indicators and keeps whatever list
                            // is already shown.
                            @Override
                            public void scOnError(Throwable throwable) {
                                swipeRefreshLayout.setRefreshing( false );
                                progressLinearLayout.setVisibility( View.GONE );
                            }

                            @Override
                            public void scOnCustomError(String detail) {
                                if ( !TextUtils.isEmpty( detail ) ) {
                                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite( rootView, detail,
                                            getString( R.string.ACTION_TRY_AGAIN ),
                                            view -> setUpData(), false );
                                }
                            }
                        }
                )
        );
    }

    /**
     * Groups the hires by schedule_title in a LinkedHashMap, so the groups keep the order in which
     * each title first appears. For example, titles A, B, A give header A with two users, then
     * header B with one user. An empty input returns an empty list.
     */
    private ArrayList<AbstractFlexibleItem> processItems(ArrayList<ScHireModel> hires) {
        LinkedHashMap<String, ArrayList<ScHireModel>> sourceList = new LinkedHashMap<>();

        for ( ScHireModel hire : hires ) {
            // The first hire with a given title finds no list and starts one. Putting an existing
            // list back under its own key changes nothing.
            ArrayList<ScHireModel> hireList = sourceList.get( hire.schedule_title );
            if ( hireList == null ) {
                hireList = new ArrayList<>();
            }
            hireList.add( hire );
            sourceList.put( hire.schedule_title, hireList );
        }

        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

        ArrayList<String> keys = new ArrayList<>( sourceList.keySet() );
        ArrayList<ScHireModel> hireList;
        for ( String key : keys ) {
            hireList = sourceList.get( key );

            // Every key was stored with at least one hire, so element 0 exists. The header label
            // is the display title of the group's first hire.
            ScHeaderExpandableItem header = new ScHeaderExpandableItem( hireList.get( 0 ).schedule_title_display );
            header.setExpanded(true);

            ScUserExpandableItem userItem;
            for (ScHireModel hire : hireList) {
                userItem = new ScUserExpandableItem(hire, hire.full_name, hire.profile_pic_uri);

                //Add member ngos
                if (ScArrayUtils.isNotEmpty(hire.member_of)) {
                    ArrayList<String> memberOfNgoLogoUrls = new ArrayList<>();
                    for ( ScNgoModel ngoModel : hire.member_of ) {
                        memberOfNgoLogoUrls.add( ngoModel.logo_uri );
                    }
                    userItem.setLogoUrls(memberOfNgoLogoUrls);
                }

                //Add custom chip for custom users
                if ( ScBooleanUtils.isTrue( ScBooleanUtils.toBooleanObject( hire.is_custom_user ) ) ) {
                    userItem.addChip( "CUSTOM_USER", getString( R.string.CUSTOM_USER ), ContextCompat.getColor(context, R.color.sc_txt_color_red ) );
                }

                //Add extra text
                userItem.addExtraIdText(hire.user_id);
                userItem.addExtraPhoneText(hire.phone);

                //Add extra button
                if (hire.status.equalsIgnoreCase( "COMPLETED" )) {
                    userItem.setHelperText( getString( R.string.STATUS_JOB_COMPLETED) );
                } else {
                    userItem.setHelperButtonTextWithClick(context.getString(R.string.VIEW) + " (" + Integer.toString(hire.pending_checkins) + ")", helperButtonClick);
                }
                header.addSubItem( userItem );
            }
            items.add( header );
        }
        return items;
    }

    /**
     * Reads the hire from the clicked view's tag_object tag and passes it to the next screen
     * through the ScDataHolder singleton, not through intent extras. Request code 1 is used, and
     * onActivityResult reloads on any OK result without checking the code.
     */
    private View.OnClickListener helperButtonClick = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            ScHireModel hire = (ScHireModel) v.getTag( R.id.tag_object );
            Intent userProfileIntent = new Intent(context, ScApproveTimesheetUserActivity.class);
            ScDataHolder.getInstance().setHolderHire( hire );
            startActivityForResult(userProfileIntent, 1);
        }
    };

    /**
     * Runs on every edit. All whitespace is stripped, so "jo hn" filters as "john". Filtering is
     * rescheduled only when the stripped text differs from the adapter's current filter, and it
     * waits SC_SEARCH_DEBOUNCE before running.
     */
    private void setUpSearchTextListener() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) { }
            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                String searchText = s.toString().replaceAll( "\\s+", "" );
                if ( adapter != null ) {
                    if ( adapter.hasNewFilter( searchText ) ) {
                        adapter.setFilter( searchText );
                        adapter.filterItems(ScConstants.SC_SEARCH_DEBOUNCE);
                    }
                }
            }
            @Override
            public void afterTextChanged( Editable s ) { }
        });
    }

    /**
     * Switches between the title and the search field and swaps the search and clear menu items.
     * Swipe-to-refresh is disabled while searching and enabled again when search closes.
     */
    private void toggleSearch() {
        if ( isSearchActive ) {
            isSearchActive = false;
            approveTimesheetJobToolbarTitle.setVisibility( View.VISIBLE );
            searchLinearLayout.setVisibility( View.GONE );
            showMenuItem( R.id.menu_sc_text_search_btn_search );
            hideMenuItem( R.id.menu_sc_text_search_btn_clear );
            dismissKeyboard();
            // Emptying the field goes through the text watcher, when one is attached, so the
            // adapter's filter resets to an empty string and the full list returns.
            searchEditText.setText( "" );
            swipeRefreshLayout.setEnabled( true );
        } else {
            isSearchActive = true;
            approveTimesheetJobToolbarTitle.setVisibility( View.GONE );
            searchLinearLayout.setVisibility( View.VISIBLE );
            hideMenuItem( R.id.menu_sc_text_search_btn_search );
            showMenuItem( R.id.menu_sc_text_search_btn_clear );
            searchEditText.requestFocus();
            showKeyboard();
            swipeRefreshLayout.setEnabled( false );
        }
    }

    /**
     * An OK result from the per-hire screen means its data may have changed, so the list is
     * fetched again.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( resultCode == Activity.RESULT_OK ) {
            setUpData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stores the job back in the fragment so that a recreated activity can read it in
        // onCreate.
        dataFragment.setSavedJob( job );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Keeps the inflated menu in the inherited field so that its search and clear items can be
        // shown or hidden later.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_sc_text_search, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The search and clear buttons both call toggleSearch, which chooses the direction from
        // isSearchActive; the home button closes the screen.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.menu_sc_text_search_btn_clear:
                toggleSearch();
                break;
            case R.id.menu_sc_text_search_btn_search:
                toggleSearch();
                break;
            default:break;
        }
        return super.onOptionsItemSelected( item );
    }

    public void closeActivity() {
        finish();
    }

}
