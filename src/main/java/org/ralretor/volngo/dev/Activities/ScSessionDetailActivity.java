/*
 * Shows one volunteer application's detail screen: it recovers the session to show, fetches the
 * full application for it from the server, and fills a header, an optional welcome banner and a
 * list of chosen sessions grouped by date. onCreate takes the session from the shared holder on
 * first creation, or from the data fragment when it finds one already added. It closes the screen
 * if there is no session or the user is not logged in. onResume and a restored network connection
 * both call scOnRefresh, which sends the request; success calls setUpData, which builds the list
 * through processSessionItems. The edit menu item opens one of three editing screens, chosen by
 * application type and status, and passes the data through the shared holder.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.ralretor.volngo.dev.AdapterItems.ScHeaderItem;
import org.ralretor.volngo.dev.AdapterItems.ScSessionItem;
import org.ralretor.volngo.dev.Adapters.ScFlexibleAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScApplicationsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationModel;
import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScSessionModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScSessionDetailActivity extends ScBaseActivity  {

    /**
     * The activity itself, set in onCreate and used for intents, drawables and the list's layout
     * manager.
     */
    private Context context;

    /**
     * Found again by its tag when the activity is recreated, so the session survives recreation
     * without reading the holder a second time.
     */
    private ScDataFragment dataFragment;

    /**
     * Set only by a successful request, so it is null until then; setUpData and the edit handlers
     * depend on an earlier successful fetch.
     */
    private ScApplicationModel application;
    /**
     * Supplies the id and source used in the request.
     */
    private ScSessionModel session;

    // Adapters
    private ScFlexibleAdapter adapter;
    /**
     * False until the first setUpData creates the adapter; after that, refreshes replace the
     * adapter's data instead of building a new adapter.
     */
    private boolean isRefresh = false;
    /**
     * Hidden once a request finishes with success or an error; a custom error leaves it as it is.
     */
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.activity_sc_session_detail_toolbar)
    Toolbar sessionDetailToolbar;

    @BindView(R.id.banner_item)
    LinearLayout bannerLinearLayout;
    @BindView(R.id.banner_image)
    CardView bannerImageCardView;
    @BindView(R.id.banner_icon)
    ImageView bannerIconImageView;
    @BindView(R.id.banner_text)
    TextView bannerTextView;
    @BindView(R.id.banner_buttons)
    LinearLayout bannerButtonsLinearLayout;
    @BindView(R.id.banner_button_right)
    Button bannerRightButton;

    @BindView(R.id.session_info_ll_header)
    LinearLayout headerLinearLayout;
    @BindView(R.id.session_info_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.session_info_tv_ngo_name)
    TextView ngoNameTextView;
    @BindView(R.id.session_info_tv_date)
    TextView dateTextView;
    @BindView(R.id.session_info_tv_link)
    TextView linkTextView;
    @BindView(R.id.session_info_tv_helper)
    TextView helperTextView;

    @BindView(R.id.activity_sc_session_detail_rv)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_session_detail);
        ButterKnife.bind(this);

        this.context = this;
        this.rootView = findViewById(R.id.activity_sc_session_detail_root);

        // Create, restore and get Session data Fragment
        FragmentManager fm = getSupportFragmentManager();
        // A non-null result means the fragment was added before, so the activity is being
        // recreated.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {
            dataFragment = new ScDataFragment();

            // Clears the fragment's stored data before it is first used.
            dataFragment.clearDatabase();

            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // Restore session saved in Holder
            this.session = ScDataHolder.getInstance().getHolderSession();
            // Stores the holder's session in the fragment, so a later recreation takes the else
            // branch and reads the session from there.
            dataFragment.setSavedSession(this.session);
        } else {
            // Restore session saved in the Fragment
            this.session = dataFragment.getSavedSession();
        }

        // Only process data if user is logged in and has a session
        if (this.session != null && ScConstants.isLoggedIn()) {

            // Replaces the overflow icon with an edit icon, so the overflow menu looks like an
            // edit button.
            sessionDetailToolbar.setOverflowIcon(ContextCompat.getDrawable(context, R.drawable.ic_edit_white_24dp));
            setSupportActionBar(sessionDetailToolbar);

            setTitle(this.getString(R.string.APPLIED_DETAIL_VIEW_TITLE));

            ActionBar actionBar = getSupportActionBar();
            // getSupportActionBar can return null, so the up arrow is enabled only when an action
            // bar exists.
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

        } else {
            // If user is not logged in or has no session, leave this screen
            closeActivity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so the data is fetched again when the user returns from an edit
        // screen opened here.
        scOnRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dataFragment is always set in onCreate; this writes the current session back so a
        // recreated activity finds it.
        this.dataFragment.setSavedSession(this.session);
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // Retries the request once connectivity returns.
        scOnRefresh();
    }

    /**
     * Public entry point for a reload; it simply sends the detail request again.
     */
    public void scOnRefresh() {
        getSessionDetail();
    }

    /**
     * Precondition: application is non-null, because only the success callback calls this. It may
     * run many times, and the isRefresh flag decides whether the adapter is created or updated.
     */
    private void setUpData() {

        // Edit applications
        if (!ScStringUtils.equalsIgnoreCase(this.application.type, "C")) {
            // The edit item is revealed for every type except "C" (compared case-insensitively);
            // for "C" it stays as the menu resource defines it.
            showMenuItem(R.id.menu_sc_session_detail_btn_edit);
        }

        // Setting welcome message
        if (this.application.custom_settings != null
                && this.application.custom_settings.messageSettings != null
                && this.application.custom_settings.messageSettings.volunteer_messages != null) {

            // Looks up the volunteer messages for the user's language and joins them into bullet
            // lines; the banner appears only when the joined text is non-empty.
            String message = ScStringManager.getBulletNewLineSeparatedStringFromArrayList(context, this.application.custom_settings.messageSettings.volunteer_messages.get(ScConstants.getUserLanguage()));

            if (ScStringUtils.isNotEmpty(message)) {
                bannerLinearLayout.setVisibility(View.VISIBLE);
                bannerTextView.setText(message);
            }
        }

        headerLinearLayout.setVisibility(View.VISIBLE);

        // Setting ui values
        jobNameTextView.setText(this.application.job.name);
        ngoNameTextView.setText(this.application.ngo.name);

        // Builds the displayed period from the job's overall start and end dates.
        String applicationTimePeriod = ScDateTimeManager.getSocialCvTimePeriod(context, this.application.job.overall_start_date, this.application.job.overall_end_date);
        dateTextView.setText(applicationTimePeriod);

        // Opens the job detail screen, handing over the job through the shared holder just before
        // the screen starts.
        linkTextView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ScJobDetailActivity.class);
            ScDataHolder.getInstance().setHolderJob(this.application.job);
            startActivity(intent);
        });

        // Status is compared case-insensitively and must be non-null; the helper text is hidden
        // only for PENDING.
        if (application.status.equalsIgnoreCase("PENDING")) {
            helperTextView.setVisibility(View.GONE);
        }

        // Proceed with setUp session list
        ArrayList<AbstractFlexibleItem> items = processSessionItems(this.application.chosen_sessions_order, this.application.chosen_sessions);

        // Update or set adapter and recycler view
        if (isRefresh) {
            // Later refreshes keep the same adapter and layout manager and swap only the items.
            this.adapter.updateDataSet(items);
        } else {
            // First load: makes the list visible, then attaches a new adapter and a vertical
            // layout manager, and sets the flag so later loads take the update path.
            this.recyclerView.setVisibility(View.VISIBLE);
            this.adapter = new ScFlexibleAdapter(items);
            this.recyclerView.setAdapter(this.adapter);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            this.recyclerView.setLayoutManager(layoutManager);
            isRefresh = true;
        }
    }

    /**
     * Flattens sessions into one list: for each key in orderedDates, in that order, it adds a
     * header and then that key's sessions. For example, keys [A, B], with A holding two sessions
     * and B one, give header A, session, session, header B, session (five items). Every key in
     * orderedDates must exist in chosenSessions, and each key must be at least eight characters
     * long.
     */
    private ArrayList<AbstractFlexibleItem> processSessionItems(ArrayList<String> orderedDates, HashMap<String, ArrayList<ScSessionModel>> chosenSessions) {

        ArrayList<AbstractFlexibleItem> items = new ArrayList<>();

        for (String date : orderedDates) {

            // Convert date from String to DateTime and get the session date text
            DateTime dateTime = ScDateTimeManager.parseStringToDateTimeUsingPattern(date.substring(0, 8), "yyyyMMdd");
            String day = ScDateTimeManager.getSessionDate(context, dateTime);

            // Add date header
            ScHeaderItem header = new ScHeaderItem(day);
            // Shows a divider under each date header.
            header.setShowDividerView(true);
            items.add(header);

            // Add session items
            for (ScSessionModel currentSession : chosenSessions.get(date)) {

                ScSessionItem sessionItem = new ScSessionItem(currentSession);
                // Session rows here show no message and cannot open a session detail.
                sessionItem.setShowMessage(false);
                sessionItem.setSessionDetailViewable(false);

                items.add(sessionItem);

            }
        }

        return items;
    }

    // REST API
    private void getSessionDetail() {
        // The API takes the session id as a string, together with the session's source.
        String sessionId = Integer.toString(this.session.id);

            // The request runs on the io scheduler and its callbacks run on the main thread; the
            // subscription is tracked in the base activity's compositeDisposable.
            compositeDisposable.add(ScRetrofitClient.getClient().create(ScApplicationsAPI.class)
                    .scApplicationsView(sessionId, this.session.source)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScApplicationsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                        @Override
                        public void scOnSuccess(ScApplicationsResponseModel response) {
                            progressLinearLayout.setVisibility(View.GONE);
                            // A response with no application closes the screen instead of showing
                            // empty views.
                            if (response.application != null) {
                                ScSessionDetailActivity.this.application = response.application;
                                // Setting up data
                                setUpData();
                            } else {
                                closeActivity();
                            }

                        }

                        @Override
                        public void scOnError(Throwable e) {
                            // On error only the progress view is hidden; anything already shown
                            // stays on screen.
                            progressLinearLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void scOnCustomError(String error) {
                            if (!TextUtils.isEmpty(error)) {
                                // A non-empty error shows an indefinite snackbar whose try-again
                                // action sends the same request again.
                                ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, error, getString(R.string.ACTION_TRY_AGAIN), view -> ScSessionDetailActivity.this.getSessionDetail(), false);
                            }
                        }
                    }));
    }

    /**
     * Hands the loaded application over through the shared holder before starting the session edit
     * screen.
     */
    private void startSessionEditActivity() {
        Intent intent = new Intent(context, ScSessionEditActivity.class);
        ScDataHolder.getInstance().setHolderApplication(this.application);
        startActivity(intent);
    }

    private void startApplicationEditActivity() {

        // Jobs with at least one schedule tab open the calendar apply screen with both job and
        // application; all other jobs open the pending-edit screen with the application only.
        if (this.application.job.schedule_tabs != null && this.application.job.schedule_tabs.size() > 0) {
            Intent intent = new Intent(context, ScJobApplyCalendarActivity.class);
            ScDataHolder.getInstance().setHolderJob(this.application.job);
            ScDataHolder.getInstance().setHolderApplication(this.application);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, ScSessionEditPendingActivity.class);
            ScDataHolder.getInstance().setHolderApplication(this.application);
            startActivity(intent);
        }

    }

    /*
     * Creating option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sc_session_detail, menu);
        // Kept in the base class's menu field so the menu can be changed after the data loads.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                closeActivity();
                break;

            case R.id.menu_sc_session_detail_btn_edit:{
                // Different edit approach based on application type
                if (ScStringUtils.equalsIgnoreCase(this.application.type, "G")) {
                    startApplicationEditActivity();
                } else{
                    if (this.application.status.equalsIgnoreCase("PENDING") || this.application.status.equalsIgnoreCase("ONHOLD") || this.application.status.equalsIgnoreCase("CONSENTING")) {
                        // Pending, on-hold or consenting applications are edited as a whole application
                        startApplicationEditActivity();
                    } else {
                        // Otherwise edit the chosen sessions
                        startSessionEditActivity();
                    }
                }

                break;
            }
        }

        // Every item, home included, is still passed to the superclass after handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the activity; this is used for up navigation, a missing session or login, and an
     * empty response.
     */
    public void closeActivity() {
        finish();
    }

}
