/*
 * Shows one event's full details in a collapsing-toolbar screen, and lets the user change their
 * attend status, bookmark, share, open the map, dial or email the contact. onCreate takes the
 * event from a fragment found by tag after recreation, or from ScDataHolder on first creation,
 * where a non-empty holder status is used as a deep-link id when no event was passed; with neither
 * it closes. Every method and listener reads the shared event field, which each successful
 * getEventDetail replaces before setupDataBeforeLoad (deep-link path only) and setupDataAfterLoad
 * rebuild the views from it. setupDataAfterLoad queues a MapFragment whose onMapReady reads the
 * same event's coordinates. Main-thread subscriber methods keep the bookmark icon and the
 * attend-status controls in step with bookmark and status changes matching this event's id and
 * source.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.github.davidmoten.rx2.RetryWhen;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.Adapters.ScJobHorizontalRecyclerViewAdapter;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Enums.ScEventEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Events.ScEventEvent;
import org.ralretor.volngo.dev.External.LeakFreeSupportSharedElementCallback;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScEventsAPI;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScEventsResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobSearchRequestModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBookmarkUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScEventUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Views.GravitySnapHelper;

/**
 * Implements OnMapReadyCallback so the MapFragment built in setupDataAfterLoad hands its map back
 * to onMapReady on this activity.
 */
public class ScEventDetailActivity extends ScBaseActivity implements OnMapReadyCallback {

    @BindView(R.id.activity_sc_event_detail_ctl)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.activity_sc_event_detail_abl)
    AppBarLayout appBarLayout;
    @BindView(R.id.activity_sc_event_detail_toolbar)
    Toolbar eventDetailToolbar;

    //Header Views
    @BindView(R.id.activity_sc_event_detail_ll_header)
    LinearLayout headerLinearLayout;
    @BindView(R.id.activity_sc_event_detail_iv_bookmark)
    ImageView bookmarkImageView;
    @BindView(R.id.activity_sc_event_detail_iv_header)
    ImageView headerImageView;
    @BindView(R.id.activity_sc_event_detail_tv_job_name)
    TextView jobNameTextView;
    @BindView(R.id.activity_sc_event_detail_tv_ngo_name)
    TextView ngoNameTextView;

    //Action Views
    @BindView(R.id.activity_sc_event_detail_ll_actions)
    LinearLayout actionsLinearLayout;
    @BindView(R.id.event_action_btn_going)
    Button goingButton;
    @BindView(R.id.event_action_btn_not_going)
    Button notGoingButton;
    @BindView(R.id.event_action_btn_interested)
    Button interestedButton;
    @BindView(R.id.event_action_s_choices)
    Spinner choicesSpinner;

    //Info Details
    @BindView(R.id.activity_sc_event_detail_ll_info)
    LinearLayout infoLinearLayout;
    @BindView(R.id.event_info_tv_date)
    TextView dateTextView;
    @BindView(R.id.event_info_tv_quota)
    TextView quotaTextView;
    @BindView(R.id.event_info_tv_address)
    TextView addressInfoTextView;

    //Detailed Details
    @BindView(R.id.activity_sc_event_detail_ll_schedule)
    LinearLayout scheduleLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_schedule)
    TextView scheduleTextView;
    @BindView(R.id.activity_sc_event_detail_ll_description)
    LinearLayout descriptionLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_description)
    TextView jobDescriptionTextView;
    @BindView(R.id.activity_sc_event_detail_iv_share)
    ImageView shareImageView;
    @BindView(R.id.activity_sc_event_detail_ll_location)
    LinearLayout locationLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_address)
    TextView addressTextView;
    @BindView(R.id.activity_sc_event_detail_fl_map)
    FrameLayout mapFrameLayout;
    @BindView(R.id.activity_sc_event_detail_ll_address)
    LinearLayout addressLinearLayout;
    @BindView(R.id.activity_sc_event_detail_iv_more_detail)
    ImageView moreDetailImageView;
    @BindView(R.id.activity_sc_event_detail_ll_more_detail)
    LinearLayout moreDetailLinearLayout;
    @BindView(R.id.activity_sc_event_detail_ll_fee)
    LinearLayout feeLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_fee)
    TextView feeTextView;
    @BindView(R.id.activity_sc_event_detail_ll_inquiry)
    LinearLayout inquiryLinearLayout;
    @BindView(R.id.activity_sc_event_detail_ll_inquiry_name)
    LinearLayout inquiryNameLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_inquiry_name)
    TextView inquiryNameTextView;
    @BindView(R.id.activity_sc_event_detail_ll_inquiry_phone)
    LinearLayout inquiryPhoneLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_inquiry_phone)
    TextView inquiryPhoneTextView;
    @BindView(R.id.activity_sc_event_detail_ll_inquiry_email)
    LinearLayout inquiryEmailLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_inquiry_email)
    TextView inquiryEmailTextView;

    //Related Jobs
    @BindView(R.id.activity_sc_event_detail_ll_related_jobs)
    LinearLayout relatedJobsLinearLayout;
    @BindView(R.id.activity_sc_event_detail_tv_more)
    TextView moreTextView;
    @BindView(R.id.activity_sc_event_detail_rv_related_jobs)
    RecyclerView relatedJobsRecyclerView;

    /**
     * Hidden by setupDataAfterLoad and by each failure path of getEventDetail; nothing in this
     * class makes it visible again.
     */
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    //declare global variables
    private Context context;
    private GoogleMap googleMap;
    /**
     * Looked up by tag in onCreate, so after recreation it still holds the last event; onCreate,
     * each successful load and onDestroy all write the current event into it.
     */
    ScDataFragment dataFragment;

    /**
     * Set only on the id-only launch path; it makes each successful load run setupDataBeforeLoad
     * first, since that method reads event, which is null until then.
     */
    private boolean isDeepLink;
    /**
     * Holder status used as the event id; onNetworkConnected falls back to it while event is still
     * null.
     */
    private String deepLinkId;
    /**
     * Raised by any touch on the spinner and lowered after a selection is handled, so selections
     * made by setSelection in code do not send a status change.
     */
    private boolean isUserSelectedSpinnerItem;
    /**
     * Login state at the last check; getEventDetail uses it to decide the user id sent, and
     * onResume compares it with the current state.
     */
    boolean isLoggedIn;
    /**
     * Once true, closeActivity calls plain finish instead of the shared element exit transition.
     */
    boolean isLoginChange;
    /**
     * Remembers whether the collapsed title is showing, so setTitle runs only when the app bar
     * crosses the fully collapsed point, not on every offset change.
     */
    boolean isCollapsed = false;
    /**
     * Becomes true only when a header uri was found, so setupDataAfterLoad retries the header
     * after the server record replaces a cached event without media.
     */
    private boolean isHeaderImageSetup = false;

    /**
     * Current event; replaced by each successful load, and read at click time by every listener
     * set up below.
     */
    ScEventModel event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept as a field so anonymous listeners and observers can start activities and load
        // images with it.
        context = this;
        // Snapshot taken before the first load, so the user id sent by getEventDetail matches the
        // state onResume later compares against.
        isLoggedIn = ScConstants.isLoggedIn();

        FragmentManager fm = getSupportFragmentManager();
        // Non-null only when the activity is being recreated and the fragment added on first
        // creation is still attached to this manager.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        String status = null;

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();

            // commitAllowingStateLoss does not throw if state was already saved; the tag must
            // match the lookup above for recreation to find this fragment.
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commitAllowingStateLoss();

            // The status is read only on first creation, so after recreation an id-only launch
            // whose saved event is still null ends in closeActivity.
            event = ScDataHolder.getInstance().getHolderEvent();
            status = ScDataHolder.getInstance().getHolderStatus();
            dataFragment.setSavedEvent(event);
        } else {
            // the data fragment was already there
            // use it to restore the event
            event = dataFragment.getSavedEvent();
        }

        // With an event in hand the cached data is shown at once (header image, collapse title)
        // and then refreshed from the server by id.
        if (event != null) {
            setContentView(R.layout.activity_sc_event_detail);

            ButterKnife.bind(this);
            rootView = findViewById(R.id.activity_sc_event_detail_root);

            setupInitial();
            setupDataBeforeLoad();
            getEventDetail(Integer.toString(event.id));
        } else if (!TextUtils.isEmpty(status)) {
            isDeepLink = true;
            deepLinkId = status;

            setContentView(R.layout.activity_sc_event_detail);

            ButterKnife.bind(this);
            rootView = findViewById(R.id.activity_sc_event_detail_root);

            setupInitial();
            // get the event detail with id
            getEventDetail(status);
        } else {
            // No event and an empty or null status leave nothing to show.
            closeActivity();
        }

        // Shared element callbacks are set on every path, including the one that has just called
        // closeActivity.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new LeakFreeSupportSharedElementCallback());
            setExitSharedElementCallback(new LeakFreeSupportSharedElementCallback());
        }
    }

    /**
     * Updates the bookmark icon when a bookmark for this same event changes elsewhere; a match
     * needs equal ids and null-safe equal sources, so two null sources count as equal. Added
     * bookmarks get the filled icon tinted with the accent colour, removed ones the outline icon
     * tinted white; other types and other events are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarksEvent(ScBookmarksEvent onBookmarksEvent) {

        switch (onBookmarksEvent.getType()) {
            case "BOOKMARK_ADDED":

                if (onBookmarksEvent.getBookmarkType().equals("event") && event != null) {
                    if (onBookmarksEvent.getId() == event.id
                            && StringUtils.nullSafeCharSequenceEquals(onBookmarksEvent.getSource(), event.source)) {
                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
                        bookmarkImageView.setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;

            case "BOOKMARK_REMOVED":

                if (onBookmarksEvent.getBookmarkType().equals("event") && event != null) {
                    if (onBookmarksEvent.getId() == event.id
                            && StringUtils.nullSafeCharSequenceEquals(onBookmarksEvent.getSource(), event.source)) {
                        bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                        bookmarkImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    }
                }

                break;
        }

    }

    /**
     * Handles the four listed status types for this event (same id and null-safe source): it
     * stores the attend status mapped from the type and rebuilds the buttons or spinner. All other
     * types fall through to default and are ignored.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventEvent(ScEventEvent onEventEvent) {

        switch (onEventEvent.getType()) {
            case GOING:
            case NOT_GOING:
            case INTERESTED:
            case UNSELECTED:
                if (event != null) {
                    if (onEventEvent.getId() == event.id
                            && StringUtils.nullSafeCharSequenceEquals(onEventEvent.getSource(), event.source)) {
                        if (onEventEvent.getType() != null) {
                            event.attend_status = ScEventUtils.getAttendStatusFromType(onEventEvent.getType());
                        }

                        setUpEventStatus();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reloads on reconnect, preferring the loaded event's id; if only a deep-link id exists, that
     * is used; with neither, nothing is requested.
     */
    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        if (event != null) {
            getEventDetail(Integer.toString(event.id));
        } else if (deepLinkId != null) {
            getEventDetail(deepLinkId);
        }
    }

    /**
     * Makes the status bar transparent on Lollipop and later so the collapsing header can draw
     * behind it, installs the toolbar with an up arrow, and snaps related job cards to the start
     * edge.
     */
    private void setupInitial() {
        // Set status bar color
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Set support action bar
        setSupportActionBar(eventDetailToolbar);
        // Clears the activity title so the toolbar shows none until the collapse listener sets the
        // event name.
        setTitle(null);

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(relatedJobsRecyclerView);
    }

    /**
     * Resolves colorPrimaryDark from the theme as the scrim colour drawn behind the status bar
     * when the toolbar is collapsed, then adds the collapse-title listener and tries the header
     * image.
     */
    private void setupDataBeforeLoad() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        final int color = typedValue.data;
        collapsingToolbarLayout.setStatusBarScrimColor(color);

        // Show the event name as title only while the app bar is fully collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fully collapsed means the absolute offset equals the scroll range: with a range
                // of 300, offset -300 shows the name, while -299 clears it again.
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    if (!isCollapsed) {
                        isCollapsed = true;
                        // event.name is read when the collapse happens, so it shows the most
                        // recently loaded event.
                        collapsingToolbarLayout.setTitle(event.name);
                    }
                } else {
                    if (isCollapsed) {
                        isCollapsed = false;
                        collapsingToolbarLayout.setTitle(null);
                    }
                }
            }
        });

        setupHeaderImage();
    }

    /**
     * Fills every detail section from the current event; called after each successful load, so
     * views and click listeners are set again each time.
     */
    private void setupDataAfterLoad() {
        if (!isHeaderImageSetup) {
            setupHeaderImage();
        }

        progressLinearLayout.setVisibility(View.GONE);

        // Runs before the header is shown so the status controls are in place together with the
        // rest of the content.
        setUpEventStatus();

        //Show header linear layout
        headerLinearLayout.setVisibility(View.VISIBLE);

        //Set job name and ngo
        jobNameTextView.setText(event.name);
        ngoNameTextView.setText(event.ngo.name);

        //Set share icon
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the event field on click, so it shares whatever event the
                // last load stored.
                ScDataManager.doEventShare(context, event, event.ngo);
            }
        });

        // Set the bookmark icon and its click event
        if (ScConstants.isNgoLoggedIn()) {
            bookmarkImageView.setVisibility(View.GONE);
        } else {
            if (ScBookmarkUtils.getInstance().isBookmarked(event)) {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_white_24dp);
                bookmarkImageView.setColorFilter(ScConstants.getAccentColor(context), PorterDuff.Mode.MULTIPLY);
            } else {
                bookmarkImageView.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                bookmarkImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }

            bookmarkImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guests are sent to login instead of toggling; this listener never changes
                    // the icon itself, and onBookmarksEvent does that when a matching change
                    // arrives.
                    if (ScConstants.isLoggedIn()) {
                        ScBookmarkUtils.getInstance().toggleBookmark(event);
                    } else {
                        Intent intent = new Intent(context, ScLoginSignupActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }

        //Show info linear layout
        infoLinearLayout.setVisibility(View.VISIBLE);

        //Set date
        String startDateText = ScDateTimeManager.localDateTime(context, event.overall_start_date);
        dateTextView.setText(startDateText);

        //Set quota
        String quotaText = Integer.toString(event.going_count) + " " + context.getString(R.string.EVENT_HOW_MANY_GOING)
                .toLowerCase();
        if (!event.is_quota_unlimited) {
            quotaText = quotaText + " (" + context.getString(R.string.TOTAL) + " " + Integer.toString(event.total_quota) + ")";
        }
        quotaTextView.setText(quotaText);

        //Set address location
        if (!TextUtils.isEmpty(event.address)) {
            addressInfoTextView.setText(event.address);
        } else {
            addressInfoTextView.setText(context.getString(R.string.TBD));
        }

        //Event Schedule
        scheduleLinearLayout.setVisibility(View.VISIBLE);
        String textSchedule = ScDateTimeManager.localPeriodFull(context,
                event.overall_start_date, event.overall_end_date);
        scheduleTextView.setText(textSchedule);

        //Event Description
        descriptionLinearLayout.setVisibility(View.VISIBLE);
        jobDescriptionTextView.setText(event.description);

        //set map frame
        if (event.lat_long != null) {
            final Double lat = event.lat_long.lat;
            final Double lng = event.lat_long.lng;

            // A coordinate that is null or exactly zero counts as missing, so an event at latitude
            // 0 gets no map; comparing with 0 unboxes each Double after its null check.
            if (lat != null && lat != 0 && lng != null && lng != 0) {
                locationLinearLayout.setVisibility(View.VISIBLE);
                mapFrameLayout.setVisibility(View.VISIBLE);
                //Specify the map from options
                CameraPosition position = new CameraPosition.Builder().
                        target(new LatLng(lat, lng)). //set the position
                        zoom(18f). //set zoom level
                        build();  //creates a CameraPosition from the builder

                // The camera is set in the options at zoom 18, so the map opens centred on the
                // event before onMapReady adds the marker.
                MapFragment mapFragment = MapFragment.newInstance(new GoogleMapOptions().camera(position));
                mapFragment.getMapAsync(this);
                // Finally add the fragment
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Uses the framework fragment manager because MapFragment is a framework fragment,
                // not an androidx one; replace keeps a reload from stacking a second map in the
                // frame.
                fragmentTransaction.replace(R.id.activity_sc_event_detail_fl_map, mapFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        //set address text view
        if (event.address != null) {
            if (locationLinearLayout.getVisibility() == View.GONE) {
                locationLinearLayout.setVisibility(View.VISIBLE);
            }

            addressLinearLayout.setVisibility(View.VISIBLE);
            addressTextView.setText(event.address);

            // Registers the address view so a long press opens a context menu on it.
            registerForContextMenu(addressTextView);
        }

        // Shows a thumbnail only when one exists; tapping it opens the full media uri, not the
        // thumbnail, in the attachment viewer.
        if (event.secondary_media != null) {
            if (!TextUtils.isEmpty(event.secondary_media.thumbnail_uri)) {
                moreDetailLinearLayout.setVisibility(View.VISIBLE);

                Glide.with(context).load(event.secondary_media.thumbnail_uri).skipMemoryCache(true).into(moreDetailImageView);

                moreDetailImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ScAttachmentImageActivity.start(context, event.secondary_media.uri);
                    }
                });
            }
        }

        // Each non-empty contact part shows its own row and also the enclosing inquiry section, so
        // the section appears when at least one of name, phone or email has text.
        if (event.contact_details != null) {
            if (event.contact_details.name != null) {
                if (event.contact_details.name.length() > 0) {
                    inquiryLinearLayout.setVisibility(View.VISIBLE);

                    inquiryNameLinearLayout.setVisibility(View.VISIBLE);
                    inquiryNameTextView.setText(event.contact_details.name);
                }
            }

            if (event.contact_details.phone != null) {
                if (event.contact_details.phone.length() > 0) {
                    inquiryLinearLayout.setVisibility(View.VISIBLE);

                    inquiryPhoneLinearLayout.setVisibility(View.VISIBLE);
                    inquiryPhoneTextView.setText(event.contact_details.phone);

                    inquiryPhoneLinearLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // ACTION_DIAL opens the dialer with the number filled in and places no
                            // call by itself.
                            Uri uri = Uri.parse("tel:" + event.contact_details.phone);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        }
                    });
                }
            }

            if (event.contact_details.email != null) {
                if (event.contact_details.email.length() > 0) {
                    inquiryLinearLayout.setVisibility(View.VISIBLE);

                    inquiryEmailLinearLayout.setVisibility(View.VISIBLE);
                    inquiryEmailTextView.setText(event.contact_details.email);

                    inquiryEmailLinearLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            ArrayList<String> email = new ArrayList<String>();
                            email.add(event.contact_details.email);

                            // A mailto SENDTO intent limits the choice to email apps; the address
                            // is also passed as an EXTRA_EMAIL list, and the chooser has no title.
                            Uri uri = Uri.fromParts("mailto", event.contact_details.email, null);
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
                            startActivity(Intent.createChooser(emailIntent, null));
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows three buttons when no attend status is set, or else a spinner preselected at the
     * status's index; each control sends the chosen status with the current one to ScEventUtils.
     */
    private void setUpEventStatus() {
        //Show action linear layout
        actionsLinearLayout.setVisibility(View.VISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Elevation exists only on Lollipop and later, so older devices skip this shadow.
            actionsLinearLayout.setElevation(ScResourceUtils.dimen_8);
        }

        //Check the event status
        if (TextUtils.isEmpty(event.attend_status)) {
            goingButton.setVisibility(View.VISIBLE);
            notGoingButton.setVisibility(View.VISIBLE);
            interestedButton.setVisibility(View.VISIBLE);
            choicesSpinner.setVisibility(View.GONE);

            goingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScEventUtils.getInstance().changeEventStatus(context, ScEventEnum.GOING, event, event.attend_status);
                }
            });

            notGoingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScEventUtils.getInstance().changeEventStatus(context, ScEventEnum.NOT_GOING, event, event.attend_status);
                }
            });

            interestedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScEventUtils.getInstance().changeEventStatus(context, ScEventEnum.INTERESTED, event, event.attend_status);
                }
            });
        } else {
            goingButton.setVisibility(View.GONE);
            notGoingButton.setVisibility(View.GONE);
            interestedButton.setVisibility(View.GONE);
            choicesSpinner.setVisibility(View.VISIBLE);

            // A touch that picked the same entry left the flag set; this selection is not the user's.
            isUserSelectedSpinnerItem = false;
            choicesSpinner.setSelection(ScEventUtils.getIndexFromAttendStatus(event.attend_status));

            // Only react to selections made by the user, not programmatic ones
            choicesSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the spinner still opens
                    // normally.
                    ScEventDetailActivity.this.isUserSelectedSpinnerItem = true;
                    return false;
                }
            });

            choicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    if (ScEventDetailActivity.this.isUserSelectedSpinnerItem) {
                        // The spinner position is passed as the status index, and the flag is
                        // cleared before the guest reset below, so the selection made by that
                        // reset is not sent again.
                        ScEventUtils.getInstance().changeEventStatus(context, position, event, event.attend_status);
                        ScEventDetailActivity.this.isUserSelectedSpinnerItem = false;

                        if (!ScConstants.isLoggedIn()) {
                            // For guests the spinner returns to the index of the event's current
                            // attend_status.
                            choicesSpinner.setSelection(ScEventUtils.getIndexFromAttendStatus(event.attend_status));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Starts the header load only when a media uri exists; memory cache is skipped for this image,
     * and the flag records that a load started.
     */
    private void setupHeaderImage() {
        if (event.media != null) {
            if (event.media.uri != null) {
                isHeaderImageSetup = true;
                Glide.with(context).load(event.media.uri).skipMemoryCache(true).into(headerImageView);
            }
        }
    }

    // Load event detail
    private void getEventDetail(final String id) {
        String userId;
        if (isLoggedIn) {
            userId = Integer.toString(ScConstants.getLoggedInUser().user_id);
        } else {
            userId = "";
        }

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScEventsAPI.class)
                .scEventsView(id, userId)
                .delay(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScEventsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScEventsResponseModel responseModel) {
                        // A response without an event only hides the progress view and leaves the
                        // current event and views as they were.
                        if (responseModel.event != null) {
                            event = responseModel.event;
                            // Saved at once so a recreation after this point restores the server
                            // version rather than the cached one.
                            dataFragment.setSavedEvent(event);

                            if (isDeepLink) {
                                setupDataBeforeLoad();
                            }

                            setupDataAfterLoad();
                        } else {
                            progressLinearLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String errorMessage) {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage,
                                    getString(R.string.ACTION_TRY_AGAIN), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getEventDetail(id);
                                        }
                                    }, false);
                        }
                    }
                }));
    }

    /**
     * Loads related jobs for the given id into a horizontal list, retrying failures with
     * exponential backoff up to the configured tries; errors after that are dropped, as the
     * NOTHING feedback and empty handler show.
     */
    private void getRelatedJobs(int id) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        relatedJobsRecyclerView.setLayoutManager(linearLayoutManager);

        final ScJobSearchRequestModel requestObj = new ScJobSearchRequestModel(Integer.valueOf(id));

        compositeDisposable.add(ScRetrofitClient.getClient().create(ScJobsAPI.class)
                .scJobsSearch("1", "9", requestObj)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES)
                        .build())
                .subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScJobsResponseModel jobsResponseModel) {
                        ArrayList<ScJobModel> listObj = ScDataManager.processJobListData(context, jobsResponseModel.jobs);

                        // A null list leaves the related section hidden; otherwise the adapter is
                        // replaced and the more link is wired.
                        if (listObj != null) {
                            relatedJobsLinearLayout.setVisibility(View.VISIBLE);

                            ScJobHorizontalRecyclerViewAdapter relatedJobsHRVAdapter =
                                    new ScJobHorizontalRecyclerViewAdapter(listObj, context);
                            relatedJobsRecyclerView.setAdapter(relatedJobsHRVAdapter);

                            moreTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, ScJobListActivity.class);
                                    Gson gson = new GsonBuilder().create();
                                    // The same request object is sent as JSON so the list screen
                                    // can run the same search.
                                    intent.putExtra("JOB_REQUEST_OBJ", gson.toJson(requestObj));
                                    startActivity(intent);
                                }
                            });
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A login or logout while this screen was paused reloads the event with the new user id
        // and switches closing to plain finish.
        if (isLoggedIn != ScConstants.isLoggedIn()) {
            isLoginChange = true;
            isLoggedIn = ScConstants.isLoggedIn();
            getEventDetail(Integer.toString(event.id));
        }
    }

    /**
     * Stores the latest event in the data fragment so a recreated activity restores it, and clears
     * any markers from the map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Store the event
        if (dataFragment != null) {
            dataFragment.setSavedEvent(event);
        }

        if (googleMap != null) {
            googleMap.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reverses the shared element transition on Lollipop and later unless the login state changed
     * while open, where a plain finish is used.
     */
    public void closeActivity() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isLoginChange) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Adds a titled marker at the event's coordinates and disables all gestures, so the map stays
     * still; a tap hands the location to an external maps app instead.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        final Double lat = event.lat_long.lat;
        final Double lng = event.lat_long.lng;

        googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lng)).title(event.address));
        googleMap.getUiSettings().setAllGesturesEnabled(false);

        // Add a listener for map click events
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Coordinates are written with %f, six decimal places, in the user's locale:
                // latitude 1.5 and longitude 103.8 give geo:1.500000,103.800000 where the decimal
                // mark is a period.
                String uri = String.format(ScConstants.getUserLocale(), "geo:%f,%f", lat, lng);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

                // resolveActivity returns null when no installed app handles the geo uri; then a
                // toast is shown instead of starting an activity.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(context, getString(R.string.NO_MAPS_APPLICATION), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
