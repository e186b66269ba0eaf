/*
 * Shows the full details of one job and lets the user bookmark, share, contact or apply for it. On
 * a fresh start the job, its id, source and flags come from the shared ScDataHolder. On recreation
 * the job comes from a tagged ScDataFragment instead. onCreate applies the job's theme, binds the
 * views and requests the job from the jobs API. On success the processed job replaces the field
 * and setUpDataAfterLoad fills every section, then starts a related-jobs search. A deep link
 * carries only an id, so setUpDataBeforeLoad waits until the response arrives. onResume refetches
 * when the login state has changed, and bookmark events keep the bookmark icon in step with other
 * screens.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.davidmoten.rx2.RetryWhen;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Adapters.ScJobHorizontalRecyclerViewAdapter;
import org.ralretor.volngo.dev.Adapters.ScScrollableTabsAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.External.LeakFreeSupportSharedElementCallback;
import org.ralretor.volngo.dev.Fragments.ScDynamicDisplayFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScRecognizedByModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScLogUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Views.GravitySnapHelper;
import org.ralretor.volngo.dev.Views.WrapContentHeightViewPager;

public class ScJobDetailActivity extends ScBaseActivity implements OnMapReadyCallback {

    // ****************************
    // *** CONSTANTS ***
    // ****************************
    public static final String DATA_JOB_SOURCE = "DATA_JOB_SOURCE";
    /**
     * Holder key for a Boolean read once in onCreate. When it is true, the login screen is started
     * for a result. onActivityResult then closes this screen if the user is still not logged in.
     */
    public static final String DATA_IS_LOGIN_REQUIRED = "DATA_IS_LOGIN_REQUIRED";
    /**
     * Request code that onActivityResult matches to recognise the return from the forced login
     * screen.
     */
    private static final int REQUEST_LOGIN_REQUIRED = 0;

    // ****************************
    // *** MEMBER VARIABLES ***
    // ****************************
    private Context context;
    /**
     * Job id as a string, taken from the holder's status value only on a fresh start. It is the id
     * used when no job model is available, as on a deep link. After recreation it is not restored,
     * and the retained job supplies the id instead.
     */
    String jobId;
    /**
     * Source sent with the detail request when no job model exists. Like jobId, it is only read
     * from the holder on a fresh start.
     */
    private String jobSource;
    /**
     * Boxed because the holder lookup returns an Object that may be absent. It is only tested
     * through ScBooleanUtils.isTrue and never unboxed directly.
     */
    private Boolean isLoginRequired;
    /**
     * Set when onCreate has no job but does have a non-empty id. This makes the success callback
     * run setUpDataBeforeLoad once a job exists, since that method reads job fields.
     */
    private boolean isDeepLink;
    /**
     * Set by onResume when the login state flips. closeActivity then finishes plainly instead of
     * running the shared-element return transition.
     */
    boolean isLoginChange;
    /**
     * Passed on to analytics tracking and, through the holder, to the apply screens. It is saved
     * in the data fragment so it survives recreation.
     */
    boolean isFromBookmarksList;
    /**
     * Null until the first response on a deep link. Each successful fetch replaces it with the
     * processed server copy and stores that copy in dataFragment.
     */
    ScJobModel job;
    /**
     * Colour derived from the job theme, first in onCreate and again from each response. It backs
     * the member-only banner and the recognition label.
     */
    int ngoThemeColor;
    /**
     * Remembers the last collapse state, so the toolbar title changes only when the app bar
     * crosses the fully collapsed point and not on every offset event.
     */
    boolean isCollapsed = false;
    /**
     * Login state captured at creation. onResume compares it with the live state to detect a login
     * or logout. It also decides whether a user id is sent with the detail request.
     */
    boolean isLoggedIn;
    /**
     * Restored from the saved bundle when possible, otherwise created new. After a load it
     * receives the custom field data and is placed in the custom container.
     */
    private ScDynamicDisplayFragment dynamicDisplayFragment;
    /**
     * Held from onMapReady so onDestroy can clear its markers.
     */
    private GoogleMap googleMap;

    // Save data with configuration changes
    ScDataFragment dataFragment;

    // ****************************
    // *** ATTACHED XML VIEWS ***
    // ****************************
    @BindView(R.id.activity_sc_job_detail_toolbar)
    Toolbar jobDetailToolbar;
    @BindView(R.id.activity_sc_job_detail_abl)
    AppBarLayout appBarLayout;
    @BindView(R.id.activity_sc_job_detail_ctl)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_header)
    LinearLayout headerLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_info)
    LinearLayout infoLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_inquiry)
    LinearLayout inquiryLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_description)
    LinearLayout descriptionLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_schedule)
    LinearLayout scheduleLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_location)
    LinearLayout locationLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_address)
    LinearLayout addressLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_skills)
    LinearLayout skillsLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_app_period)
    LinearLayout appPeriodLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_app_details)
    LinearLayout appDetailsLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_partners)
    LinearLayout partnersLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_remarks)
    LinearLayout remarksLinearLayout;
    /**
     * Spacer hidden together with the apply bar when the apply button is not offered.
     */
    @BindView(R.id.activity_sc_job_detail_v_apply_space)
    View applySpaceView;
    /**
     * Apply bar shown only when the job can be applied for and the account is not an NGO account.
     */
    @BindView(R.id.activity_sc_job_detail_fl_apply)
    FrameLayout applyFrameLayout;

    // HEADER VIEWS
    @BindView(R.id.activity_sc_job_detail_iv_header)
    ImageView headerImageView;
    @BindView(R.id.job_header_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.job_header_tv_job_code)
    TextView jobCodeTextView;
    @BindView(R.id.job_header_ll_member_only)
    LinearLayout memberOnlyLinearLayout;
    @BindView(R.id.job_header_tv_ngo_name_member_only)
    TextView memberOnlyNgoNameTextView;
    @BindView(R.id.job_header_fl_not_member_only)
    FlexboxLayout notMemberOnlyFlexboxLayout;
    @BindView(R.id.job_header_tv_ngo_name)
    TextView ngoNameTextView;
    @BindView(R.id.job_header_tv_ngo_se)
    TextView ngoSETextView;
    @BindView(R.id.job_header_ll_ngo_recognized)
    LinearLayout ngoRecognizedLinearLayout;
    @BindView(R.id.job_header_tv_ngo_recognized)
    TextView ngoRecognizedTextView;

    // JOB INFO VIEWS
    @BindView(R.id.job_info_tv_service_hours_title)
    TextView jobServiceHoursTitleTextView;
    @BindView(R.id.job_info_tv_service_hours)
    TextView jobServiceHoursTextView;
    @BindView(R.id.job_info_tv_period)
    TextView jobPeriodTextView;
    @BindView(R.id.job_info_tv_remaining_quota_title)
    TextView jobRemainingQuotaTitleTextView;
    @BindView(R.id.job_info_ll_remaining_quota)
    LinearLayout jobRemainingQuotaLinearLayout;
    @BindView(R.id.job_info_tv_remaining_quota)
    TextView jobRemainingQuotaTextView;
    @BindView(R.id.job_info_tv_total_quota)
    TextView jobTotalQuotaTextView;
    @BindView(R.id.job_info_tv_locations_title)
    TextView jobLocationsTitleTextView;
    @BindView(R.id.job_info_tv_locations)
    TextView jobLocationsTextView;
    /**
     * Shown only when the job has more than one location. Tapping it opens the full list in
     * ScListActivity.
     */
    @BindView(R.id.job_info_tv_locations_more)
    TextView jobLocationsMoreTextView;
    @BindView(R.id.activity_sc_job_detail_fl_chips)
    FlexboxLayout chipsFlexboxLayout;
    @BindView(R.id.activity_sc_job_detail_ll_recipients)
    LinearLayout recipientsLinearLayout;
    @BindView(R.id.activity_sc_job_detail_fl_recipients)
    FlexboxLayout recipientsFlexboxLayout;
    @BindView(R.id.activity_sc_job_detail_ll_sdgoals)
    LinearLayout sdgoalsLinearLayout;
    @BindView(R.id.activity_sc_job_detail_fl_sdgoals)
    FlexboxLayout sdgoalsFlexboxLayout;
    
    // INFO VIEWS
    @BindView(R.id.activity_sc_job_detail_tv_job_status)
    TextView jobStatusTextView;
    @BindView(R.id.activity_sc_job_detail_iv_share)
    ImageView shareImageView;
    @BindView(R.id.activity_sc_job_detail_iv_bookmark)
    ImageView bookmarkImageView;

    // CONTACT DETAILS VIEWS
    @BindView(R.id.activity_sc_job_detail_ll_inquiry_name)
    LinearLayout inquiryNameLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_inquiry_phone)
    LinearLayout inquiryPhoneLinearLayout;
    @BindView(R.id.activity_sc_job_detail_ll_inquiry_email)
    LinearLayout inquiryEmailLinearLayout;
    @BindView(R.id.activity_sc_job_detail_tv_inquiry_name)
    TextView inquiryNameTextView;
    @BindView(R.id.activity_sc_job_detail_tv_inquiry_phone)
    TextView inquiryPhoneTextView;
    @BindView(R.id.activity_sc_job_detail_tv_inquiry_email)
    TextView inquiryEmailTextView;

    // DESCRIPTION VIEWS
    @BindView(R.id.activity_sc_job_detail_tv_description)
    TextView jobDescriptionTextView;

    // SCHEDULE PAGER VIEWS
    @BindView(R.id.scrollable_tabs_pager)
    WrapContentHeightViewPager scheduleViewPager;
    /**
     * Tab strip for the schedule pager that receives a new ScScrollableTabsAdapter on every load.
     */
    @BindView(R.id.scrollable_tabs_strip)
    PagerTabStrip schedulePagerTabStrip;

    // LOCATION VIEWS
    @BindView(R.id.activity_sc_job_detail_fl_map)
    FrameLayout mapFrameLayout;
    @BindView(R.id.activity_sc_job_detail_tv_address)
    TextView addressTextView;

    // QUALIFICATION AND SKILLS VIEWS
    @BindView(R.id.activity_sc_job_detail_tv_skills)
    TextView jobSkillsTextView;

    // REQ AND COMMIT
    @BindView(R.id.activity_sc_job_detail_ll_req_commit)
    LinearLayout reqCommitLinearLayout;
    @BindView(R.id.activity_sc_job_detail_tv_req_commit)
    TextView reqCommitTextView;

    // REGISTRATION VIEWS
    @BindView(R.id.activity_sc_job_detail_tv_app_period)
    TextView appPeriodTextView;
    @BindView(R.id.activity_sc_job_detail_ll_fee)
    LinearLayout feeLinearLayout;
    @BindView(R.id.activity_sc_job_detail_tv_fee)
    TextView feeTextView;
    @BindView(R.id.activity_sc_job_detail_tv_app_details)
    TextView appDetailsTextView;

    // PARTNERS VIEWS
    @BindView(R.id.activity_sc_job_detail_tv_partners)
    TextView partnersTextView;

    // REMARKS VIEWS
    @BindView(R.id.activity_sc_job_detail_tv_remarks)
    TextView remarksTextView;

    // RELATED JOBS VIEWS
    @BindView(R.id.activity_sc_job_detail_ll_related_jobs)
    LinearLayout relatedJobsLinearLayout;
    @BindView(R.id.activity_sc_job_detail_rv_related_jobs)
    RecyclerView relatedJobsRecyclerView;
    @BindView(R.id.activity_sc_job_detail_tv_more)
    TextView moreTextView;
    
    // APPLY BUTTON VIEWS
    @BindView(R.id.activity_sc_job_detail_btn_apply)
    Button applyButton;

    // ADAPTERS
    ScScrollableTabsAdapter scrollableTabsAdapter;

    /**
     * Set by setUpHeaderImage. It stops setUpDataAfterLoad from loading the header a second time
     * when setUpDataBeforeLoad already did so from the job's media.
     */
    private boolean isHeaderImageSetup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class runs first, so its setup, such as rootView for snackbars, is in place
        // before this screen uses it.
        super.onCreate(savedInstanceState);

        // The activity is kept as a Context for the lambdas, Glide calls and API observers below.
        context = this;

        // Set login status
        isLoggedIn = ScConstants.isLoggedIn();

        // The support fragment manager both finds the retained data fragment and restores the
        // dynamic display fragment.
        FragmentManager fm = getSupportFragmentManager();

        // If there is a saved instance, restore the fragment if not null.
        // Otherwise, instantiate from scratch.
        if (savedInstanceState != null) {
            // Reads back the fragment that onSaveInstanceState stored under the same key. It is
            // only there if the fragment had been added before the state was saved.
            dynamicDisplayFragment = (ScDynamicDisplayFragment) getSupportFragmentManager()
                    .getFragment(savedInstanceState, "DYNAMIC_DISPLAY_FRAGMENT");
        }
        // Covers both a fresh start and a saved state in which the fragment had never been added.
        if (dynamicDisplayFragment == null) {
            dynamicDisplayFragment = new ScDynamicDisplayFragment();
        }

        // If there is an existing data fragment, restore the state, otherwise add a new fragment.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        // When no fragment with this tag exists, the code treats the launch as a fresh start and
        // reads its inputs from the shared holder.
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            // The new data fragment is cleared before anything is saved into it.
            dataFragment.clearDatabase();
            // commitAllowingStateLoss lets the add go through without throwing even if the state
            // has already been saved.
            fm.beginTransaction()
                    .add(dataFragment, "SC_DATA_FRAGMENT_TAG")
                    .commitAllowingStateLoss();

            // Set job from current data
            job = ScDataHolder.getInstance().getHolderJob();
            // The holder's status string carries the job id. This is the only id source when the
            // holder has no job, for example on a deep link.
            jobId = ScDataHolder.getInstance().getHolderStatus();
            isFromBookmarksList = ScDataHolder.getInstance().getHolderBoolean();
            jobSource = (String) ScDataHolder.getInstance().getData(DATA_JOB_SOURCE);
            isLoginRequired = (Boolean) ScDataHolder.getInstance().getData(DATA_IS_LOGIN_REQUIRED);
            // The job and the bookmark flag are copied into the data fragment so a recreated
            // activity can restore them without the holder.
            dataFragment.setSavedJob(job);
            dataFragment.setSavedBoolean(isFromBookmarksList);
        }
        else {
            // Restore job
            job = dataFragment.getSavedJob();
            // Only the job and the flag come back on this path, so jobId, jobSource and
            // isLoginRequired stay unset.
            isFromBookmarksList = dataFragment.getSavedBoolean();
        }

        /**
         * Set job detail theme according to job theme
         */
        if (job != null) {
            // The colour is computed even when the theme is null. The theme resource is applied
            // only for a non-null theme.
            ngoThemeColor = ScDataManager.getColorFromTheme(job.theme);
            if (job.theme != null) {
                int ngoThemeResource = ScStringManager.getThemeResourceByNgoTheme(context, job.theme);
                // Only a positive resource id is applied. setTheme must run before setContentView
                // below for the NGO styling to take effect.
                if (ngoThemeResource > 0) {
                    setTheme(ngoThemeResource);
                }
            }

            // The layout is inflated only once a job or an id is known. On the close path no views
            // are ever bound.
            setContentView(R.layout.activity_sc_job_detail);

            // Binds the fields annotated with @BindView. This must follow setContentView, or the
            // lookups find no views.
            ButterKnife.bind(this);

            // Attach root view for snackbar
            rootView = findViewById(R.id.activity_sc_job_detail_root);

            // The order matters. setUpInitial wires the toolbar and snapping, and
            // setUpDataBeforeLoad needs both bound views and a non-null job. The fetch then
            // refreshes the job from the server.
            setUpInitial();
            setUpDataBeforeLoad();
            // With a job present, the fetch uses the job's own id and source rather than jobId and
            // jobSource.
            getJobDetail(job, jobId, jobSource);
        }
        else {
            // Deep link path: there is no job model, but there is an id to fetch by.
            if (!TextUtils.isEmpty(jobId)) {
                isDeepLink = true;

                setContentView(R.layout.activity_sc_job_detail);

                ButterKnife.bind(this);

                // Attach root view for snackbar
                rootView = findViewById(R.id.activity_sc_job_detail_root);

                setUpInitial();
                // setUpDataBeforeLoad is skipped here because job is null. The success callback
                // runs it once the response supplies the job.
                getJobDetail(job, jobId, jobSource);
            }
            else {
                // With neither a job nor an id there is nothing to show, so the screen closes at
                // once.
                closeActivity();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both shared-element callbacks are replaced on API 21 and above, where shared element
            // transitions exist.
            setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback());
            setExitSharedElementCallback(new LeakFreeSupportSharedElementCallback());
        }
        // This check runs after the views are set up, so the detail request is already in flight
        // while the login screen is shown.
        if (ScBooleanUtils.isTrue(isLoginRequired)) {
            Intent loginActivityIntent = new Intent(context, ScLoginSignupActivity.class);
            // Started for a result so onActivityResult can close this screen if the user backs out
            // without logging in.
            startActivityForResult(loginActivityIntent, REQUEST_LOGIN_REQUIRED);
        }
    }

    /**
     * Runs on the main thread because it changes the bookmark view. A change matches only when the
     * type is job, the ids are equal and the sources are equal. The source check also treats two
     * nulls as equal, so job 42 with a null source matches an event for 42 with a null source.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(final ScBookmarksEvent event) {
        // Other event types fall through without a change.
        switch (event.getType()) {
            case "BOOKMARK_ADDED":
                if (event.getBookmarkType().equals("job") && job != null) {
                    if (event.getId() == job.id &&
                            StringUtils.nullSafeCharSequenceEquals(event.getSource(), job.source)) {
                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
                        // A filled icon tinted with the accent colour marks the bookmarked state.
                        // This matches the initial state that setUpDataAfterLoad draws.
                        bookmarkImageView.setColorFilter(
                                ScConstants.getAccentColor(context), android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }
                break;
            case "BOOKMARK_REMOVED":
                if (event.getBookmarkType().equals("job") && job != null) {
                    if (event.getId() == job.id &&
                            StringUtils.nullSafeCharSequenceEquals(event.getSource(), job.source)) {
                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                        // The outline icon tinted white marks the job as not bookmarked.
                        bookmarkImageView.setColorFilter(
                                Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
                    }
                }
                break;
        }
    }

    /**
     * When the network comes back the whole detail is requested again. The job is used when
     * present, otherwise the stored id and source.
     */
    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        // On success this re-runs setUpDataAfterLoad. Sections that add child views clear them
        // first, so repeated loads do not pile up.
        getJobDetail(job, jobId, jobSource);
    }

    /**
     * Set up status bar, toolbar and related jobs snapping
     */
    private void setUpInitial() {
        // Transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required before setStatusBarColor has any
            // effect. The transparent bar lets the header image show through.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Set up toolbar
        setSupportActionBar(jobDetailToolbar);
        // The title is cleared so the toolbar shows nothing until the collapse listener sets the
        // job name.
        setTitle(null);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, which onOptionsItemSelected routes to closeActivity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set up GravitySnapHelper
        GravitySnapHelper gravitySnapHelper = new GravitySnapHelper(Gravity.START);
        // Snaps the horizontal related-jobs list so an item aligns with the start edge after a
        // fling.
        gravitySnapHelper.attachToRecyclerView(relatedJobsRecyclerView);
    }

    /**
     * These contents can be loaded before data retrieval from server
     *
     */
    private void setUpDataBeforeLoad() {
        // The attribute is resolved from the current theme, which may be the NGO theme set in
        // onCreate. The status bar scrim then matches that theme.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        collapsingToolbarLayout.setStatusBarScrimColor(typedValue.data);
        // Tracks collapse by comparing the offset with the total scroll range. With a range of
        // 400, an offset of -400 counts as collapsed and shows job.name, while -399 counts as
        // expanded and clears the title. Because job is read when the event fires, the name always
        // comes from the latest loaded job.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    // Collapsed
                    if(!isCollapsed) {
                        isCollapsed = true;
                        collapsingToolbarLayout.setTitle(job.name);
                    }
                } else {
                    // Not collapsed
                    if (isCollapsed) {
                        isCollapsed = false;
                        collapsingToolbarLayout.setTitle(null);
                    }
                }
            }
        });

        // Setup header image
        if (job.media != null) {
            // The header is loaded early only when the job has media. Otherwise setUpDataAfterLoad
            // loads it later with the role fallback.
            setUpHeaderImage();
        }

    }

    /**
     * Set up views after data loading from server
     */
    private void setUpDataAfterLoad() {
        // Get related jobs
        getRelatedJobs(job.id);

        // Setup header image
        if (!isHeaderImageSetup) {
            // The header is loaded here only if setUpDataBeforeLoad did not already load it.
            setUpHeaderImage();
        }

        // Hides the loading indicator and reveals the header now that data is available.
        progressLinearLayout.setVisibility(View.GONE);
        headerLinearLayout.setVisibility(View.VISIBLE);

        // Set Job Title
        if (job.reserved_for != null && job.reserved_for.size() > 0) {
            // When reserved_for is non-empty, the name is built as styled text by ScDataManager.
            // BufferType.SPANNABLE keeps its spans.
            jobNameTextView.setText(ScDataManager.getJobNameWithReservedText(context, job.name, job.reserved_for), TextView.BufferType.SPANNABLE);
        }
        else {
            jobNameTextView.setText(job.name);
        }

        // Set job reference code if exist
        if (!TextUtils.isEmpty(job.ref_code)) {
            // The reference code row is shown only for a non-empty code, in the form "label:
            // code".
            jobCodeTextView.setVisibility(View.VISIBLE);
            String refCode = getString(R.string.JOB_REFERENCE_CODE) + ": " + job.ref_code;
            jobCodeTextView.setText(refCode);
        }

        // Display NGO information
        if (job.is_member_only) {
            // Member-only jobs show a single coloured banner with the NGO name. The row holding
            // the NGO name, social-enterprise label and recognitions is hidden.
            notMemberOnlyFlexboxLayout.setVisibility(View.GONE);
            memberOnlyLinearLayout.setVisibility(View.VISIBLE);
            // If setting the theme colour throws, the banner falls back to the accent colour.
            try {
                memberOnlyLinearLayout.setBackgroundColor(ngoThemeColor);
            } catch (Exception e) {
                e.printStackTrace();
                memberOnlyLinearLayout.setBackgroundColor(ScConstants.getAccentColor(context));
            }
            memberOnlyNgoNameTextView.setText(job.ngo.name);
        }
        else {
            notMemberOnlyFlexboxLayout.setVisibility(View.VISIBLE);
            memberOnlyLinearLayout.setVisibility(View.GONE);
            ngoNameTextView.setText(job.ngo.name);
            // The social-enterprise label is only turned on here and never turned off.
            if (job.ngo.is_se) {
                ngoSETextView.setVisibility(View.VISIBLE);
            }

            if (job.recognized_by != null && job.recognized_by.size() > 0) {
                ngoRecognizedTextView.setVisibility(View.VISIBLE);
                ngoRecognizedLinearLayout.setVisibility(View.VISIBLE);
                try {
                    ngoRecognizedTextView.setBackgroundColor(ngoThemeColor);
                } catch (Exception e) {
                    e.printStackTrace();
                    ngoRecognizedTextView.setBackgroundColor(ScConstants.getAccentColor(context));
                }
                // Old logos are removed before one logo view is added per recognizing body, so a
                // reload does not duplicate them.
                ngoRecognizedLinearLayout.removeAllViews();
                for (ScRecognizedByModel recognizedBy: job.recognized_by) {
                    ImageView logoImage = ScMediaManager.getLogoImageView(context, recognizedBy.logo_uri);
                    ngoRecognizedLinearLayout.addView(logoImage);
                }
            }
        }
        // For jobs without an external source, click to open the NGO profile
        if (TextUtils.isEmpty(job.source) && !ScConstants.isNgoLoggedIn()) {
            // The tap handler passes the NGO to the profile screen through the holder under the
            // DATA_NGO key. It is only attached for jobs without a source, and only when no NGO
            // account is logged in.
            ngoNameTextView.setOnClickListener(view -> {
                Intent ngoProfileIntent = new Intent(context, ScNgoProfileActivity.class);
                ScDataHolder.getInstance().addData("DATA_NGO", job.ngo);
                context.startActivity(ngoProfileIntent);
            });
        }

        // Set up job status display
        jobStatusTextView.setText(job.statusText);

        // Set up social media share / bookmark
        shareImageView.setOnClickListener(v -> ScDataManager.doJobShare(context, job, job.ngo));
        // NGO accounts cannot bookmark, so the icon is hidden for them.
        if (ScConstants.isNgoLoggedIn()) {
            bookmarkImageView.setVisibility(View.GONE);
        }
        else {
            // The initial icon state comes from the bookmark store. Later changes arrive through
            // onBookmarksEvent.
            if (ScBookmarkUtils.getInstance().isBookmarked(job)) {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
                bookmarkImageView.setColorFilter(
                        ScConstants.getAccentColor(context), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                bookmarkImageView.setColorFilter(
                        Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            // Guests are sent to the login screen without a result. When they return logged in,
            // onResume sees the change and refetches.
            bookmarkImageView.setOnClickListener(v -> {
                if (ScConstants.isLoggedIn()) {
                    ScBookmarkUtils.getInstance().toggleBookmark(job);
                } else {
                    Intent loginActivityIntent = new Intent(context, ScLoginSignupActivity.class);
                    context.startActivity(loginActivityIntent);
                }
            });
        }

        // ========================
        // = Job Information View =
        // ========================
        infoLinearLayout.setVisibility(View.VISIBLE);
        // The section and its three titles are made visible together because they are only
        // meaningful once data has loaded.
        jobServiceHoursTitleTextView.setVisibility(View.VISIBLE);
        jobRemainingQuotaTitleTextView.setVisibility(View.VISIBLE);
        jobLocationsTitleTextView.setVisibility(View.VISIBLE);

        // Display total service hours
        jobServiceHoursTextView.setText(job.serviceHoursText);

        // Display job period
        jobPeriodTextView.setText(job.periodText);

        // Display remaining quota (to be hidden if necessary)
        if (job.jobSettings != null && job.jobSettings.DisplaySettings != null
                && ScBooleanUtils.isTrue(job.jobSettings.DisplaySettings.hide_quota)) {
            // The quota row is hidden only when the display settings exist and hide_quota is true.
            // Missing settings show the quota.
            jobRemainingQuotaLinearLayout.setVisibility(View.GONE);
        }
        else {
            jobRemainingQuotaLinearLayout.setVisibility(View.VISIBLE);
            jobRemainingQuotaTextView.setText(job.remainingQuotaText);
            jobTotalQuotaTextView.setText(job.totalQuotaText);
        }

        // Display job locations
        jobLocationsTextView.setText(job.locationsText);
        // Display "more" if job location count is more than 1
        if (job.locations.size() > 1) {
            // A single location fits in the inline text, so the "more" link only appears from two
            // locations up. The full list is passed as a string array extra.
            jobLocationsMoreTextView.setVisibility(View.VISIBLE);
            jobLocationsMoreTextView.setOnClickListener(view -> {
                Intent listActivityIntent = new Intent(context, ScListActivity.class);
                listActivityIntent.putStringArrayListExtra("SC_LIST", job.locations);
                context.startActivity(listActivityIntent);
            });
        }

        // Set up roles tags
        if (job.tags_roles != null) {
            // Clearing first keeps the chips from duplicating on reload. Each role key becomes one
            // inflated chip labelled by its string resource.
            chipsFlexboxLayout.removeAllViews();
            for (int i = 0; i < job.tags_roles.size(); i++) {
                // Inflated without a parent, so the item's own layout parameters are replaced by
                // those of the flexbox when it is added.
                FrameLayout chipsItemFrameLayout = (FrameLayout) View.inflate(context, R.layout.widget_chips_item, null);
                TextView titleTextView = chipsItemFrameLayout.findViewById(R.id.chips_item_title);
                titleTextView.setText(ScStringManager.getStringResourceByKey(context, job.tags_roles.get(i)));
                chipsFlexboxLayout.addView(chipsItemFrameLayout);
            }
        }

        // Set up recipients tags
        if (job.tags_recipients != null && job.tags_recipients.size() > 0) {
            recipientsLinearLayout.setVisibility(View.VISIBLE);
            recipientsFlexboxLayout.removeAllViews();
            for (int i = 0; i < job.tags_recipients.size(); i++) {
                String key = job.tags_recipients.get(i);
                LinearLayout recipientsItemLinearLayout = (LinearLayout) View.inflate(context, R.layout.widget_recipients_item, null);
                ImageView iconImageView = recipientsItemLinearLayout.findViewById(R.id.recipients_iv_icon);
                TextView titleTextView = recipientsItemLinearLayout.findViewById(R.id.recipients_tv_title);
                // The icon URL is looked up by the recipient key in the constants map. A key with
                // no entry gives a null URL for Glide.
                String recipientsIconUrl = ScConstants.getRecipientsIcons().get(key);
                Glide.with(context)
                        .load(recipientsIconUrl)
                        .skipMemoryCache(true) // Bypass Glide memory cache
                        .into(iconImageView);
                // The label comes from a string resource named by the same key.
                titleTextView.setText(ScStringManager.getStringResourceByKey(context, key));
                recipientsFlexboxLayout.addView(recipientsItemLinearLayout);
            }
        }

        // Set up SDGs tags
        if (job.tags_sdgoals != null && job.tags_sdgoals.size() > 0) {
            sdgoalsLinearLayout.setVisibility(View.VISIBLE);
            sdgoalsFlexboxLayout.removeAllViews();
            for (int i = 0; i < job.tags_sdgoals.size(); i++) {
                String key = job.tags_sdgoals.get(i);
                LinearLayout sdgoalsItemLinearLayout = (LinearLayout) View.inflate(context, R.layout.widget_sdgoals_item, null);
                ImageView iconImageView = sdgoalsItemLinearLayout.findViewById(R.id.sdgoals_iv_icon);
                // SDG items show only an icon. Its URL comes from the constants map keyed by the
                // SDG key.
                String sdgoalsIconUrl = ScConstants.getSdgoalsIcons().get(key);
                Glide.with(context)
                        .load(sdgoalsIconUrl)
                        .skipMemoryCache(true) // Bypass Glide memory cache
                        .into(iconImageView);
                sdgoalsFlexboxLayout.addView(sdgoalsItemLinearLayout);
            }
        }

        // =====================
        // = Job Description View =
        // =====================
        descriptionLinearLayout.setVisibility(View.VISIBLE);
        // The description is set as plain text.
        jobDescriptionTextView.setText(job.description);

        // ======================
        // = Job Schedule View =
        // ======================
        scheduleLinearLayout.setVisibility(View.VISIBLE);
        // A new adapter is built on each load from the schedule display data and the order of the
        // schedule groups. It uses the support fragment manager for the tab pages.
        scrollableTabsAdapter = new ScScrollableTabsAdapter(getSupportFragmentManager(), context, job.schedules_display, job.schedule_groups_order);
        scheduleViewPager.setAdapter(scrollableTabsAdapter);

        // =====================
        // = Job Location View =
        // =====================
        if (job.lat_long != null) {
            // The coordinates are boxed Doubles. The map is shown only when both are non-null and
            // non-zero, so lat 22.3 with lng 0 hides the map.
            Double lat = job.lat_long.lat;
            Double lng = job.lat_long.lng;
            if (lat != null && lat != 0 && lng != null && lng != 0) {
                locationLinearLayout.setVisibility(View.VISIBLE);
                mapFrameLayout.setVisibility(View.VISIBLE);
                LatLng latLng = new LatLng(lat, lng);
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng) // Sets the center of the map to the job location.
                        .zoom(18)       // Sets the zoom.
                        .build();       // Creates a CameraPosition from the builder.
                // Uses the framework MapFragment and fragment manager, not the support ones, with
                // the camera preset at zoom 18 on the job. getMapAsync calls onMapReady with this
                // activity as the callback.
                MapFragment mapFragment = MapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition));
                mapFragment.getMapAsync(this);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace rather than add, so a reload swaps out the previous map instead of
                // stacking a second one.
                fragmentTransaction.replace(R.id.activity_sc_job_detail_fl_map, mapFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        // =======================================
        // = Job Address View =
        // =======================================
        if (job.address != null) {
            // An address alone is enough to show the location section, even when no map was added.
            if (locationLinearLayout.getVisibility() == View.GONE) {
                locationLinearLayout.setVisibility(View.VISIBLE);
            }
            addressLinearLayout.setVisibility(View.VISIBLE);
            addressTextView.setText(job.address);
            // Registers the address text for a long-press context menu.
            registerForContextMenu(addressTextView);
        }

        // ======================================
        // = Job Applications Qualifications / Skills =
        // ======================================
        SpannableString spannableString;
        // Skills
        if (job.required_skills_items != null && job.required_skills_items.size() > 0) {
            // Each item becomes its own SpannableString with a trailing newline, except the last,
            // and gets a BulletSpan with a 16px gap. For ["First aid", "Driving"] the result is
            // "First aid\nDriving" with two bullets.
            skillsLinearLayout.setVisibility(View.VISIBLE);
            CharSequence skillsDisplaySeq = "";
            for (int i = 0; i < job.required_skills_items.size(); i++) {
                if (i < job.required_skills_items.size() - 1) {
                    spannableString = new SpannableString(job.required_skills_items.get(i) + "\n");
                }
                else {
                    spannableString = new SpannableString(job.required_skills_items.get(i));
                }
                // The span runs from 0 to the item length, so it covers the item text but not the
                // added newline.
                spannableString.setSpan(new BulletSpan(16), 0, job.required_skills_items.get(i).length(), 0);
                skillsDisplaySeq = TextUtils.concat(skillsDisplaySeq, spannableString);
            }
            jobSkillsTextView.setText(skillsDisplaySeq);
        }

        // ==================================
        // = Job Applications Age Requirement =
        // ==================================
        // Age Requirement
        CharSequence ageDisplaySeq = "";
        // The age line is placed before the requirement items. It ends with a newline only when
        // items follow, so the text never ends with an empty line.
        if (job.preferredAgeText != null) {
            reqCommitLinearLayout.setVisibility(View.VISIBLE);
            if (job.requirements_and_commitments_items != null && job.requirements_and_commitments_items.size() > 0) {
                spannableString = new SpannableString(getString(R.string.PREFERRED_AGE) + ": " + job.preferredAgeText + "\n");
            }
            else {
                spannableString = new SpannableString(getString(R.string.PREFERRED_AGE) + ": " + job.preferredAgeText);
            }
            // The bullet span starts at the beginning of the combined label-and-value string.
            spannableString.setSpan(new BulletSpan(16), 0, job.preferredAgeText.length(), 0);
            ageDisplaySeq = TextUtils.concat(ageDisplaySeq, spannableString);
        }
        // Requirements and commitments
        CharSequence reqCommitDisplaySeq = ageDisplaySeq;
        // Items are appended after any age line. The section is shown if either the age text or at
        // least one item exists.
        if (job.requirements_and_commitments_items != null && job.requirements_and_commitments_items.size() > 0) {
            reqCommitLinearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < job.requirements_and_commitments_items.size(); i++) {
                if (i < job.requirements_and_commitments_items.size() - 1) {
                    spannableString = new SpannableString(job.requirements_and_commitments_items.get(i) + "\n");
                }
                else {
                    spannableString = new SpannableString(job.requirements_and_commitments_items.get(i));
                }
                spannableString.setSpan(new BulletSpan(16), 0, job.requirements_and_commitments_items.get(i).length(), 0);
                reqCommitDisplaySeq = TextUtils.concat(reqCommitDisplaySeq, spannableString);
            }
        }
        // Always set, even when both parts are absent, in which case it is set to an empty
        // sequence while the section stays hidden.
        reqCommitTextView.setText(reqCommitDisplaySeq);

        // ======================================
        // = Job Applications Start / End Time =
        // ======================================
        if (job.appPeriodText != null) {
            // The application period row appears only when its text is non-null.
            appPeriodLinearLayout.setVisibility(View.VISIBLE);
            appPeriodTextView.setText(job.appPeriodText);
        }

        // ========================
        // = Job Applications Fees =
        // ========================
        String feeDisplay;
        // Free with no details gives just the free label. Details plus free gives, for example,
        // "$50\n" followed by the free label. Not free with null details leaves the value null,
        // and the row stays hidden.
        if (job.is_free && job.fee_details == null) {
            feeDisplay = getString(R.string.FEE_FREE);
        }
        else {
            feeDisplay = job.fee_details;

            if (job.is_free) {
                feeDisplay += "\n" + getString(R.string.FEE_FREE);
            }
        }
        // An empty fee string also keeps the row hidden.
        if (feeDisplay != null && !feeDisplay.isEmpty()) {
            feeLinearLayout.setVisibility(View.VISIBLE);
            feeTextView.setText(feeDisplay);
        }

        // Application details
        if (job.application_details_items != null && job.application_details_items.size() > 0) {
            // Uses the same bullet building as the skills list, one line per application detail
            // item.
            appDetailsLinearLayout.setVisibility(View.VISIBLE);
            CharSequence actDetailsDisplaySeq = "";
            for (int i = 0; i < job.application_details_items.size(); i++) {
                if (i < job.application_details_items.size() - 1) {
                    spannableString = new SpannableString(job.application_details_items.get(i) + "\n");
                }
                else {
                    spannableString = new SpannableString(job.application_details_items.get(i));
                }
                spannableString.setSpan(new BulletSpan(16), 0, job.application_details_items.get(i).length(), 0);
                actDetailsDisplaySeq = TextUtils.concat(actDetailsDisplaySeq, spannableString);
            }
            appDetailsTextView.setText(actDetailsDisplaySeq);
        }

        // ================
        // = Job Partners =
        // ================
        if (job.partners != null && job.partners.size() > 0) {
            // Bullets are built from each partner's name in the same way as the other lists.
            partnersLinearLayout.setVisibility(View.VISIBLE);
            CharSequence partnersDisplaySeq = "";
            for (int i = 0; i < job.partners.size(); i++) {
                if (i < job.partners.size() - 1) {
                    spannableString = new SpannableString(job.partners.get(i).name + "\n");
                }
                else {
                    spannableString = new SpannableString(job.partners.get(i).name);
                }
                spannableString.setSpan(new BulletSpan(16), 0, job.partners.get(i).name.length(), 0);
                partnersDisplaySeq = TextUtils.concat(partnersDisplaySeq, spannableString);
            }
            partnersTextView.setText(partnersDisplaySeq);
        }

        // Remarks
        if (job.remarks != null) {
            // Remarks appear whenever they are non-null, including an empty string.
            remarksLinearLayout.setVisibility(View.VISIBLE);
            remarksTextView.setText(job.remarks);
        }

        // ===========================
        // = Dynamic Display Fragment =
        // ===========================
        if (job.jobSettings != null && job.custom_settings != null) {
            // Custom fields are shown only when both the job settings and the custom settings
            // exist. The fragment then replaces whatever occupies the custom container.
            dynamicDisplayFragment.setDisplayInformation(job.jobSettings.customFields,
                    job.custom_settings.CustomFieldSettings
            );
            // State-loss commits let this run from an async callback even after
            // onSaveInstanceState.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_sc_job_detail_fragment_container_custom, dynamicDisplayFragment)
                    .commitAllowingStateLoss();
        }

        // =======================
        // = Job Inquiry View =
        // =======================
        setUpContactDetails();

        // Runs last, after every section is filled, and uses the can_apply and application_uri
        // fields of the loaded job.
        setUpApplyButton();
    }

    /**
     * Set up header image, prioritized as follows:
     * 
     * 1. Job's header image
     * 2. Role-based header image
     * 
     */
    private void setUpHeaderImage() {
        // The flag is set before loading, so a later setUpDataAfterLoad skips the reload whichever
        // branch runs.
        isHeaderImageSetup = true;
        if (job.media != null && job.media.uri != null) {
            Glide.with(context)
                    .load(job.media.uri)
                    .skipMemoryCache(true) // Bypass Glide memory cache
                    .into(headerImageView);
        }
        else {
            // Set imageview according to the first role image
            String imageUrl = ScConstants.getRolesImages().get(job.tags_roles.get(0));
            // Without job media the header falls back to the image mapped to the first role tag.
            Glide.with(context)
                    .load(imageUrl)
                    .skipMemoryCache(true) // Bypass Glide memory cache
                    .into(headerImageView);
        }
    }

    /**
     * Set up job's contact person, phone and email details
     * 
     */
    private void setUpContactDetails() {
        // Inquiry button event
        if (job.contact_details != null) {
            // Each contact row is checked on its own. The inquiry section becomes visible as soon
            // as any one of name, phone or email is non-empty.
            if (job.contact_details.name != null && job.contact_details.name.length() > 0) {
                inquiryLinearLayout.setVisibility(View.VISIBLE);
                inquiryNameLinearLayout.setVisibility(View.VISIBLE);
                inquiryNameTextView.setText(job.contact_details.name);
            }
            if (job.contact_details.phone != null && job.contact_details.phone.length() > 0) {
                inquiryLinearLayout.setVisibility(View.VISIBLE);
                inquiryPhoneLinearLayout.setVisibility(View.VISIBLE);
                inquiryPhoneTextView.setText(job.contact_details.phone);
                inquiryPhoneLinearLayout.setOnClickListener(v -> {
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but
                    // does not place the call.
                    Uri telephoneUri = Uri.parse("tel:" + job.contact_details.phone);
                    startActivity(new Intent(Intent.ACTION_DIAL, telephoneUri));
                });
            }
            if (job.contact_details.email != null && job.contact_details.email.length() > 0) {
                inquiryLinearLayout.setVisibility(View.VISIBLE);
                inquiryEmailLinearLayout.setVisibility(View.VISIBLE);
                inquiryEmailTextView.setText(job.contact_details.email);
                // Opens a mail chooser addressed to the contact. The address goes both in the
                // mailto URI and in the EXTRA_EMAIL list.
                inquiryEmailLinearLayout.setOnClickListener(v -> {
                    ArrayList<String> emailList = new ArrayList<>();
                    emailList.add(job.contact_details.email);
                    // Uri.fromParts encodes the address as the scheme-specific part, so characters
                    // such as '+' survive.
                    Uri emailUri = Uri.fromParts( "mailto", job.contact_details.email, null);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, emailList);
                    startActivity(Intent.createChooser(emailIntent, null));
                });
            }
        }
    }

    /**
     * Set up the job's apply button based on the following:
     * 
     * 1. Whether the user can apply
     * 2. The user's login status
     * 3. Job's third party application link
     * 4. Job's schedules
     * 
     */
    private void setUpApplyButton() {
        // The apply bar and its spacer are hidden when the job cannot be applied for or an NGO
        // account is logged in.
        if (!job.can_apply || ScConstants.isNgoLoggedIn()) {
            applyFrameLayout.setVisibility(View.GONE);
            applySpaceView.setVisibility(View.GONE);
        }
        else {
            applyFrameLayout.setVisibility(View.VISIBLE);
            // Apply button action
            applyButton.setOnClickListener(view -> {
                // There are three outcomes: a login-gated external link, a plain external link, or
                // the in-app apply flow when there is no link.
                if (job.application_uri != null) {
                    // Use uri to apply
                    if (job.application_uri.startsWith("loginfirst::")) {
                        // A "loginfirst::" link needs a logged-in user, because the token and id
                        // are appended to it. Guests get a dialog instead.
                        if (!ScConstants.isLoggedIn()) {
                            // The dialog cannot be dismissed by tapping outside. Cancel does
                            // nothing, and OK opens the login screen without a result.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ScJobDetailActivity.this);
                            alertDialog.setTitle(R.string.APPLY_LOGIN_REQUEST)
                                    .setMessage(R.string.ERROR_LOGIN_BEFORE_APPLY)
                                    .setPositiveButton(R.string.CONFIRMATION_POPUP_OK_BUTTON, (dialog, which) -> {
                                        // On Positive button clicked
                                        Intent intent = new Intent(ScJobDetailActivity.this, ScLoginSignupActivity.class);
                                        startActivity(intent);
                                    })
                                    .setNegativeButton(R.string.COMMON_CANCEL_BUTTON, (dialog, which) -> {
                                        // User cancelled the dialog
                                    })
                                .setCancelable(false);

                            // Create the AlertDialog
                            AlertDialog dialog = alertDialog.create();
                            // After login, onResume refetches the job, and a new tap on apply then
                            // takes the logged-in branch.
                            dialog.show();
                        }
                        else {
                            // Removes the prefix. String.replace removes every occurrence, not
                            // only the leading one.
                            String uri = job.application_uri.replace("loginfirst::", "");

                            // Set up Auth Token, ID and lang
                            String authToken = ScConstants.getUserToken();
                            // The token travels in the path, so the link is always opened over https.
                            if (!uri.toLowerCase().startsWith("https://")) {
                                uri = "https://" + uri.replaceFirst("(?i)^http://", "");
                            }
                            uri = uri + "/" + authToken;
                            int userId = ScConstants.getLoggedInUser().user_id;
                            uri = uri + "/" + userId;
                            String lang = ScConstants.getUserLanguage();
                            uri = uri + "/" + lang;
                            Intent applyJobIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            startActivity(applyJobIntent);
                        }
                    }
                    else {
                        String applicationUri = job.application_uri;
                        if (!(applicationUri.toLowerCase().startsWith("http://") || applicationUri.toLowerCase().startsWith("https://"))) {
                            applicationUri = "https://" + applicationUri;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(applicationUri));
                        startActivity(browserIntent);
                    }
                }
                else {
                    // Direct to apply form
                    // check where have schedule or not
                    if(job.schedule_tabs != null && job.schedule_tabs.size() >0) {
                        // Jobs with schedule tabs go to the calendar picker first. Both screens
                        // receive the job and the bookmark flag through the holder, not through
                        // extras.
                        Intent scheduleIntent = new Intent(context, ScJobApplyCalendarActivity.class);
                        ScDataHolder.getInstance().setHolderJob(job);
                        ScDataHolder.getInstance().setHolderBoolean(isFromBookmarksList);
                        startActivity(scheduleIntent);
                    }else {
                        // Jobs without schedule tabs go straight to the application form.
                        Intent applyIntent = new Intent(context, ScJobApplyActivity.class);
                        ScDataHolder.getInstance().setHolderJob(job);
                        ScDataHolder.getInstance().setHolderBoolean(isFromBookmarksList);
                        startActivity(applyIntent);
                    }
                }
            });
        }
    }

    /**
     * Retrieve the job data using the job model if available,
     * otherwise using the given job id and source
     */
    private void getJobDetail(ScJobModel job, String displayJobId, String source) {
        // The job model's id and source take priority. The given id and source are used only when
        // no job has been loaded.
        if (job != null) {
            getJobDetail(Integer.toString(job.id), job.source);
        }
        else {
            getJobDetail(displayJobId, source);
        }
    }

    /**
     * Retrieve job data from server
     */
    private void getJobDetail(String displayJobId, String source) {

        // Call API
        ScJobsAPI scJobsApi = ScRetrofitClient.getClient().create(ScJobsAPI.class);
        // Guests send an empty user id. The id is taken only when the login state captured in
        // isLoggedIn is true.
        String userId = "";
        if (isLoggedIn) {
            userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
        }
        // The subscription goes into the inherited compositeDisposable. The request is delayed by
        // 500 ms, runs on the IO scheduler, and its result is handled on the main thread.
        compositeDisposable.add(
                scJobsApi.scJobsView(displayJobId, userId, source)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                            @Override
                            public void scOnSuccess(ScJobsResponseModel scJobsResponseModel) {
                                // A response with no job only hides the progress indicator and
                                // leaves the screen empty.
                                if (scJobsResponseModel.job != null) {
                                // Analytics event tracking
                                ScAnalyticsUtils.track("viewJobDetail", "job", "view",
                                    scJobsResponseModel.job.id, scJobsResponseModel.job.tags_causes, scJobsResponseModel.job.tags_roles, scJobsResponseModel.job.tags_recipients, isFromBookmarksList
                                );

                                // Logs the job id to Crashlytics so that later crash reports carry
                                // it.
                                FirebaseCrashlytics.getInstance().log(Integer.toString(scJobsResponseModel.job.id));

                                // The theme colour is refreshed from the server's theme before the
                                // job is processed.
                                ngoThemeColor = ScDataManager.getColorFromTheme(scJobsResponseModel.job.theme);

                                    ScLogUtils.d(scJobsResponseModel.job);

                                    // Replaces the field with the processed copy, which carries
                                    // the display texts that setUpDataAfterLoad reads.
                                    job = ScDataManager.processJobData(context, scJobsResponseModel.job);

                                    // The source comes from the request argument, so later
                                    // refetches, bookmark matching and the NGO-profile check all
                                    // see the source the job was fetched with.
                                    job.source = source;

                                    // Saved at once so a recreation after this point restores the
                                    // fresh job.
                                    dataFragment.setSavedJob(job);
                                    if (isDeepLink) {
                                        // For deep links, this is the first moment a job exists,
                                        // so the app bar listener and the early header are set up
                                        // now.
                                        setUpDataBeforeLoad();
                                    }
                                    setUpDataAfterLoad();
                                }
                                else {
                                    progressLinearLayout.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void scOnError(Throwable e) {
                                // On a generic error the progress indicator is hidden and nothing
                                // else changes.
                                progressLinearLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void scOnCustomError(String message) {
                                // A custom error with a message shows an indefinite snackbar. Its
                                // retry action repeats the request with the same id and source.
                                if (!TextUtils.isEmpty(message)) {
                                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message,
                                            getString(R.string.ACTION_TRY_AGAIN),
                                            view -> getJobDetail(displayJobId, source),
                                            false);
                                }
                            }
                        }));
    }

    /**
     * Get related jobs by job id
     */
    private void getRelatedJobs(int id) {
        // Set up RecyclerView layout manager
        LinearLayoutManager relatedJobsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // A horizontal layout manager is set each time the related list is requested.
        relatedJobsRecyclerView.setLayoutManager(relatedJobsLayoutManager);

        // Set up search request object
        ScJobSearchRequestModel requestObj = new ScJobSearchRequestModel(id);

        // Call API
        ScJobsAPI scJobsApi = ScRetrofitClient.getClient().create(ScJobsAPI.class);
        // The request is retried with exponential backoff, starting from the first-delay value in
        // ScNetworkUtils, up to its maximum number of tries. Errors do not reach the user, because
        // of ScErrorFeedbackEnum.NOTHING.
        compositeDisposable.add(
                scJobsApi.scJobsSearch("1", "9", requestObj)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(RetryWhen
                                .exponentialBackoff( // Exponential back off
                                        ScNetworkUtils.BACKOFF_FIRST_DELAY, // First delay in milliseconds
                                        TimeUnit.MILLISECONDS
                                )
                                .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                                .build()
                        )
                        .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                            @Override
                            public void scOnSuccess(ScJobsResponseModel scJobsResponseModel) {
                                // If processing returns null, the related section stays hidden.
                                ArrayList<ScJobModel> relatedJobList = ScDataManager.processJobListData(context, scJobsResponseModel.jobs);
                                if (relatedJobList != null) {
                                    relatedJobsLinearLayout.setVisibility(View.VISIBLE);
                                    ScJobHorizontalRecyclerViewAdapter scJobsRecyclerViewAdapter = new ScJobHorizontalRecyclerViewAdapter(
                                            relatedJobList,
                                            context
                                    );
                                    // A new adapter replaces any earlier one on each load.
                                    relatedJobsRecyclerView.setAdapter(scJobsRecyclerViewAdapter);
                                    // Move to ScJobListActivity after clicking more
                                    moreTextView.setOnClickListener(view -> {
                                        Intent jobsIntent = new Intent(context, ScJobListActivity.class);
                                        // The same search request is serialised with Gson into the
                                        // JOB_REQUEST_OBJ extra, so the list screen can repeat the
                                        // search.
                                        jobsIntent.putExtra("JOB_REQUEST_OBJ", new GsonBuilder().create().toJson(requestObj));
                                        startActivity(jobsIntent);
                                    });
                                }
                            }

                            // Failures after the retries are ignored, and the related section
                            // stays hidden.
                            @Override
                            public void scOnError(Throwable e) {

                            }
                        }));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A login or logout on another screen is detected here. The snapshot is updated,
        // isLoginChange is set, and the job is fetched again so user-specific fields refresh.
        if (isLoggedIn != ScConstants.isLoggedIn()) {
            isLoginChange = true;
            isLoggedIn = ScConstants.isLoggedIn();
            getJobDetail(job, jobId, jobSource);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The job and flag are stored again on destruction, so the values changed by refetches
        // carry over into a recreated activity.
        if (dataFragment != null) {
            dataFragment.setSavedJob(job);
            dataFragment.setSavedBoolean(isFromBookmarksList);
        }
        if (googleMap != null) {
            // Clears the markers and overlays added in onMapReady.
            googleMap.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen through closeActivity. The call still falls through to
        // super.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Retrieve login result
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check request code to act depending on source
        if (requestCode == REQUEST_LOGIN_REQUIRED) {
            // The result code is not read. Only the live login state decides whether this screen
            // stays open after the forced login.
            if (!ScConstants.isLoggedIn()) {
                closeActivity();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finish activity with animation based on android version
     */
    public void closeActivity() {
        // Uses the shared-element return transition on API 21 and above, unless the login state
        // changed while the screen was open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLoginChange) {
            finishAfterTransition();
        }
        else {
            finish();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Only reached for a map created in setUpDataAfterLoad, which required non-null, non-zero
        // coordinates, so job.lat_long is set here.
        this.googleMap = googleMap;
        final Double lat = job.lat_long.lat;
        final Double lng = job.lat_long.lng;
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(job.address);
        final Marker marker = this.googleMap.addMarker(markerOptions);
        // The info window is opened at once, so the address title is visible without a tap.
        marker.showInfoWindow();
        //disable map scroll
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);
        // A tap re-shows the info window and builds a geo URI. For lat 22.3, lng 114.1 and address
        // "Hall" it becomes "geo:22.3,114.1?q=22.3,114.1(Hall)", and without an address the "(…)"
        // label is omitted.
        this.googleMap.setOnMapClickListener(latLng -> {
            if(!marker.isInfoWindowShown()) {
                marker.showInfoWindow();
            }
            String latLngUri = "geo:" + lat + "," + lng + "?q=" + lat + "," + lng;
            String displayUri;
            // Concatenate job address
            if (ScStringUtils.isNotEmpty(job.address)) {
                displayUri = latLngUri + "(" + job.address + ")";
            }
            else {
                displayUri = latLngUri;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(displayUri));
            // Make sure a maps app exists
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else {
                Toast.makeText(context, getString(R.string.NO_MAPS_APPLICATION), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the fragment's instance
        if (dynamicDisplayFragment != null && dynamicDisplayFragment.isAdded()) {
            // The fragment is stored only if it was added, and onCreate reads it back under the
            // same key.
            getSupportFragmentManager().putFragment(outState,
                    "DYNAMIC_DISPLAY_FRAGMENT", dynamicDisplayFragment);
        }
    }
}
