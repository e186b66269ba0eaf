/*
 * Shows one job's check-ins in two tabs, to be approved (status CHECKED) and approved (status
 * CONFIRMED), each an ScApproveCheckinJobFragment in a ViewPager. It also hosts the actions on a
 * check-in: unconfirm, add a comment with rating, view comments and view bio. On first creation
 * the job is taken from ScDataHolder and stored in an ScDataFragment added under a tag; when the
 * activity is recreated, the job is read back from that fragment, and with no job the activity
 * finishes. Search text loses its whitespace and goes to both fragments. Successful actions,
 * reconnects and a RESULT_OK for REQUEST_CHECKINS refresh both lists.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Adapters.ScTabsAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScApproveCheckinJobFragment;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScCheckinsRequestModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScRatingsRequestModel;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScApproveCheckinJobActivity extends ScBaseActivity {

    /**
     * Request code checked in onActivityResult; only a RESULT_OK with this code refreshes the
     * lists.
     */
    public static final int REQUEST_CHECKINS = 0;
    /**
     * Found by the tag "SC_DATA_FRAGMENT_TAG"; it holds the job across activity recreation and is
     * written again in onDestroy.
     */
    ScDataFragment dataFragment;
    private Context context;

    public ScJobModel job;
    private boolean isSearchActive = false;
    /**
     * Labels indexed by tab position: 0 for to be approved, 1 for approved.
     */
    ArrayList<String> tabTitles = new ArrayList<>();
    ScTabsAdapter tabsAdapter;
    ScApproveCheckinJobFragment checkedTabFragment;
    ScApproveCheckinJobFragment confirmedTabFragment;

    @BindView(R.id.activity_sc_approve_checkin_job_toolbar)
    Toolbar approveCheckinJobToolbar;
    @BindView(R.id.activity_sc_approve_checkin_job_title)
    TextView approveCheckinJobToolbarTitle;
    @BindView(R.id.activity_sc_approve_checkin_job_ll_search)
    LinearLayout searchLinearLayout;
    @BindView(R.id.activity_sc_approve_checkin_job_et_search)
    AppCompatEditText searchEditText;
    @BindView(R.id.activity_sc_approve_checkin_job_tabs)
    TabLayout tabLayout;
    @BindView(R.id.activity_sc_approve_checkin_job_view_pager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_approve_checkin_job);

        ButterKnife.bind(this);

        context = this;

        rootView = findViewById(R.id.activity_sc_approve_checkin_job_root);

        FragmentManager fm = this.getSupportFragmentManager();
        // When the activity is recreated, the FragmentManager still holds the fragment under this
        // tag, so the else branch reads the saved job instead of the holder.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {

            dataFragment = new ScDataFragment();

            dataFragment.clearDatabase();

            // setSavedJob is called on the instance itself, so storing the job does not wait for
            // this asynchronous commit.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // The holder is read only on a fresh start; recreated instances use the fragment's
            // copy.
            job = ScDataHolder.getInstance().getHolderJob();

            dataFragment.setSavedJob(job);
        }
        else {

            job = dataFragment.getSavedJob();
        }

        if (job == null) {

            // With no job, no tabs are built and the activity finishes.
            closeActivity();
        }
        else {

            // TOOLBAR
            setSupportActionBar(approveCheckinJobToolbar);
            // The toolbar shows the job's name; resetTitle writes it back later.
            approveCheckinJobToolbarTitle.setText(job.name);
            setTitle(null);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            setUpData();
        }
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();

        updateUserLists();
    }

    // region SETUP
    private void setUpData() {


        // Linked before the adapter is set; tab labels then come from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        checkedTabFragment = new ScApproveCheckinJobFragment();
        // The status selects the check-ins a tab lists; position 0 matches index 0 of tabTitles.
        checkedTabFragment.setStatus("CHECKED");
        checkedTabFragment.setPosition(0);
        checkedTabFragment.setTabTitle(getString(R.string.NGO_TO_BE_APPROVED));

        confirmedTabFragment = new ScApproveCheckinJobFragment();
        confirmedTabFragment.setStatus("CONFIRMED");
        confirmedTabFragment.setPosition(1);
        confirmedTabFragment.setTabTitle(getString(R.string.NGO_APPROVED));

        // Counts start at " (0)" until updateTabTitles replaces the labels.
        tabTitles.add(getString(R.string.NGO_TO_BE_APPROVED) + " (0)");
        tabTitles.add(getString(R.string.NGO_APPROVED) + " (0)");

        // LinkedHashMap keeps insertion order, so page 0 is to be approved and page 1 approved;
        // the two titles must differ or the second put would replace the first.
        LinkedHashMap<String, Fragment> fragments = new LinkedHashMap<>();

        fragments.put(tabTitles.get(0), checkedTabFragment);
        fragments.put(tabTitles.get(1), confirmedTabFragment);

        tabsAdapter = new ScTabsAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(tabsAdapter);

        setUpSearchTextListener();
    }

    private void setUpSearchTextListener() {

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace is removed everywhere: " ann lee" becomes "annlee".
                String constraint = s.toString().replaceAll("\\s+","");

                // Both tabs get the same constraint, so switching tabs keeps the filter.
                checkedTabFragment.searchUserList(constraint);
                confirmedTabFragment.searchUserList(constraint);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }
    // endregion

    // region UI
    public void resetTitle() {

        approveCheckinJobToolbarTitle.setText(job.name);
    }

    /**
     * Reloads both tabs; called after successful actions, on reconnect and after a RESULT_OK for
     * REQUEST_CHECKINS.
     */
    public void updateUserLists() {

        checkedTabFragment.updateUserList();
        confirmedTabFragment.updateUserList();
    }

    /**
     * position must be 0 or 1, or ArrayList.set throws; for example updateTabTitles(1, "Approved
     * (3)") relabels the second tab and pushes the list to the adapter.
     */
    public void updateTabTitles(int position, String title) {

        tabTitles.set(position, title);

        tabsAdapter.updateTitles(tabTitles);
    }
    // endregion

    // region TOGGLES
    private void toggleSearch() {

        if (isSearchActive) {

            isSearchActive = false;

            approveCheckinJobToolbarTitle.setVisibility(View.VISIBLE);

            searchLinearLayout.setVisibility(View.GONE);

            showMenuItem(R.id.menu_sc_text_search_btn_search);
            hideMenuItem(R.id.menu_sc_text_search_btn_clear);

            dismissKeyboard();

            // Clearing the text fires onTextChanged, so both fragments are searched with an empty
            // constraint.
            searchEditText.setText("");

            // Each fragment's swipe-to-refresh is turned back on only when search closes; the else
            // branch turns it off.
            checkedTabFragment.enableSwipeToRefresh();
            confirmedTabFragment.enableSwipeToRefresh();
        }
        else {

            isSearchActive = true;

            approveCheckinJobToolbarTitle.setVisibility(View.GONE);
            searchLinearLayout.setVisibility(View.VISIBLE);

            hideMenuItem(R.id.menu_sc_text_search_btn_search);
            showMenuItem(R.id.menu_sc_text_search_btn_clear);

            searchEditText.requestFocus();

            showKeyboard();

            checkedTabFragment.disableSwipeToRefresh();
            confirmedTabFragment.disableSwipeToRefresh();
        }
    }
    // endregion

    // region ACTIONS
    public void doUnconfirm(ScCheckinModel checkinModel) {

        // The request body carries only the user id; job id, start date key and source go in the
        // call itself.
        ScCheckinsRequestModel postCheckinsRequestModel = new ScCheckinsRequestModel();
        postCheckinsRequestModel.unconfirmModel(checkinModel.user_id);

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScCheckinsAPI.class).scCheckinsUnconfirm(checkinModel.job_id, checkinModel.start_date_key, checkinModel.source, postCheckinsRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                    @Override
                    public void scOnSuccess(ScGenericResponseModel scGenericResponseModel) {

                        // On success both tabs are refreshed, since the check-in's status has
                        // changed.
                        updateUserLists();
                    }

                    @Override
                    public void scOnError(Throwable e) {}
                })
        );
    }
    // endregion

    // region COMMENTS
    public void doAddComment(ScCheckinModel checkinModel) {

        // The title is the NGO_ADD_COMMENT string, then " - ", then the user's full name from
        // ScStringManager.
        String title = getString(R.string.NGO_ADD_COMMENT) + " - " + ScStringManager.getUserFullName(checkinModel.first_name, checkinModel.last_name);
        ScTextInputDialogFragment scTextInputDialogFragment = new ScTextInputDialogFragment();
        scTextInputDialogFragment.setShowExtras();
        scTextInputDialogFragment.addData(title, null, getString(R.string.NGO_ADD_COMMENT), null, null, null, (DialogInterface.OnClickListener) (dialog, which) -> {

            // Text and rating are read only when the dialog's button is pressed, so they reflect
            // what the user entered.
            String theText = scTextInputDialogFragment.getText();
            int rating = scTextInputDialogFragment.getSelectedExtra();

            // add ratings
            ScUserRatingTemplateModel ratingTemplateModel = new ScUserRatingTemplateModel();
            // The comment is wrapped as one rating template under the "COMMENTS" key, together
            // with the selected rating.
            ratingTemplateModel.ratingsAddComment("COMMENTS", theText, rating);


            ArrayList<ScUserRatingTemplateModel> ratingsList = new ArrayList<>();
            ratingsList.add(ratingTemplateModel);
            ScRatingsRequestModel ratingsRequestModel = new ScRatingsRequestModel();
            // Ties the one-item ratings list to this check-in's user and the current job's id.
            ratingsRequestModel.ratingsAddComment(checkinModel.user_id, job.id, ratingsList);

            compositeDisposable.add(
                    ScRetrofitClient.getClient().create(ScRatingsAPI.class).scRatingsAddComment(job.source, ratingsRequestModel)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {

                        @Override
                        public void scOnSuccess(ScRatingsResponseModel scRatingsResponseModel) {

                            updateUserLists();
                        }

                        @Override
                        public void scOnError(Throwable e) {}
                    })
            );

        });

        scTextInputDialogFragment.show(getFragmentManager(), "");
    }

    public void doViewComment(ScCheckinModel checkinModel) {

        // The ratings screen gets the user id, job id and job source through Intent extras.
        Intent intent = new Intent(context, ScRatingsViewActivity.class);
        intent.putExtra("USER_ID", checkinModel.user_id);
        intent.putExtra("JOB_ID", job.id);
        intent.putExtra("JOB_SOURCE", job.source);
        startActivity(intent);
    }

    public void doViewBio(ScCheckinModel checkinModel) {

        Intent intent = new Intent(context, ScRequestHoursActivity.class);
        // The bio screen gets its inputs through the ScDataHolder singleton, so these values must
        // be put before startActivity.
        ScDataHolder.getInstance().addData("DATA_CALL_FOR_NGO", true);
        ScDataHolder.getInstance().addData("DATA_BIO_ID", checkinModel.confirmed_by_bio_id);
        ScDataHolder.getInstance().addData("DATA_USER_ID", checkinModel.user_id);
        startActivity(intent);
    }
    // endregion

    // region ACTIVITY

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CHECKINS && resultCode == Activity.RESULT_OK) {

            updateUserLists();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Writes the job back into the data fragment so a recreated instance finds it in onCreate;
        // dataFragment is always set there.
        dataFragment.setSavedJob(job);
    }
    //endregion

    // region MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Stored for showMenuItem and hideMenuItem in toggleSearch.
        this.menu = menu;

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_sc_text_search, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The search and clear buttons both call toggleSearch; isSearchActive decides which way it
        // switches.
        switch (item.getItemId()) {

            case android.R.id.home:
                closeActivity();
                break;

            case R.id.menu_sc_text_search_btn_search:
                toggleSearch();
                break;

            case R.id.menu_sc_text_search_btn_clear:
                toggleSearch();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region ACTIVITY
    public void closeActivity() {

        finish();
    }
    // endregion
}
