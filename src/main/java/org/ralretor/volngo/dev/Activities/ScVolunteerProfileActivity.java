package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.GsonBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScUserPerformancesModel;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUsersProfileResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * A volunteer's profile as the organisation's staff see it: contact details, hours with this
 * organisation and in total, and the rating. The rating opens the volunteer's ratings and "more"
 * opens the social CV. The user id comes in the SC_USER_ID extra, the custom-user flag in
 * SC_IS_CUSTOM.
 */
public class ScVolunteerProfileActivity extends ScBaseActivity {

    public static final String SC_USER_ID = "SC_USER_ID";
    public static final String SC_IS_CUSTOM = "SC_IS_CUSTOM";

    @BindView(R.id.activity_sc_volunteer_profile_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_sc_volunteer_profile_toolbar_ctl)
    CollapsingToolbarLayout toolbarCollapsingToolbarLayout;
    @BindView(R.id.activity_sc_volunteer_profile_toolbar_bg)
    ImageView toolbarBgImageView;
    @BindView(R.id.activity_sc_volunteer_profile_toolbar_ll)
    LinearLayout toolbarLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_iv_avatar)
    ImageView avatarImageView;
    @BindView(R.id.activity_sc_volunteer_profile_tv_name)
    TextView nameTextView;
    @BindView(R.id.activity_sc_volunteer_profile_tv_id)
    TextView idTextView;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_ll_main)
    LinearLayout mainLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_ll_personal)
    LinearLayout personalLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_ll_more)
    LinearLayout moreLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_tv_more)
    TextView moreTextView;
    @BindView(R.id.activity_sc_volunteer_profile_iv_view_more)
    ImageView viewMoreImageView;
    @BindView(R.id.activity_sc_volunteer_profile_ll_more_btn)
    LinearLayout moreButtonLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_tv_org_hrs)
    TextView orgHoursTextView;
    @BindView(R.id.activity_sc_volunteer_profile_tv_total_hrs)
    TextView totalHoursTextView;
    @BindView(R.id.activity_sc_volunteer_profile_tv_rating)
    TextView ratingTextView;
    @BindView(R.id.activity_sc_volunteer_profile_ll_rating)
    LinearLayout ratingLinearLayout;
    @BindView(R.id.activity_sc_volunteer_profile_ll_no_rating)
    LinearLayout noRatingLinearLayout;

    private Context context;
    private int userId;
    private boolean isCustomUser;
    private ScUserProfileModel profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_volunteer_profile);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_volunteer_profile_root);

        userId = getIntent().getIntExtra(SC_USER_ID, 0);
        isCustomUser = ScBooleanUtils.isTrue(ScBooleanUtils.toBooleanObject(getIntent().getStringExtra(SC_IS_CUSTOM)));
        if (userId <= 0) {
            closeActivity();
            return;
        }

        setSupportActionBar(toolbar);
        setTitle(null);
        toolbarCollapsingToolbarLayout.setTitleEnabled(false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ratingLinearLayout.setOnClickListener(v -> {
            Intent intent = new Intent(context, ScVolunteerRatingsActivity.class);
            intent.putExtra(ScVolunteerRatingsActivity.USER_ID, userId);
            startActivity(intent);
        });
        ((TextView) findViewById(R.id.activity_sc_volunteer_profile_tv_total_hrs_title)).setText(R.string.TOTAL_HOURS);
        ((TextView) findViewById(R.id.activity_sc_volunteer_profile_tv_rating_title)).setText(R.string.USER_RATING);
        moreTextView.setText(getString(R.string.JOB_LANDING_SOCIAL_CV_TAB));
        viewMoreImageView.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        moreButtonLinearLayout.setOnClickListener(v -> {
            Intent intent = new Intent(context, ScVolunteerCvActivity.class);
            intent.putExtra(ScVolunteerCvActivity.USER_PROFILE, new GsonBuilder().create().toJson(profile));
            startActivity(intent);
        });

        setUpData();
    }

    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        setUpData();
    }

    private void setUpData() {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersGetPublicProfileForNgo(Integer.toString(userId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersProfileResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScUsersProfileResponseModel response) {
                        progressLinearLayout.setVisibility(View.GONE);
                        if (response.profile != null) {
                            profile = response.profile;
                            showProfile();
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String customError) {
                        if (!TextUtils.isEmpty(customError)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, customError,
                                    getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
                        }
                    }
                }));
    }

    private void showProfile() {
        mainLinearLayout.setVisibility(View.VISIBLE);

        String fullName = !TextUtils.isEmpty(profile.display_name) ? profile.display_name
                : ScStringManager.getUserFullName(profile.first_name, profile.last_name);
        nameTextView.setText(fullName);
        // A custom user, created by the organisation without an account of its own, is marked
        // beside the id.
        String idText = ScStringManager.getUserId(profile.user_id);
        idTextView.setText(isCustomUser ? idText + " (" + getString(R.string.CUSTOM_USER) + ")" : idText);
        ScMediaManager.setAvatar(avatarImageView, profile.profile_pic_uri, profile.first_name, profile.last_name);
        ScMediaManager.setBlurryAvatar(toolbarBgImageView, profile.profile_pic_uri, profile.first_name, profile.last_name);

        personalLinearLayout.removeAllViews();
        addPersonalRow(getString(R.string.COMMON_EMAIL), profile.email);
        addPersonalRow(getString(R.string.COMMON_CONTACT_NO), profile.phone);
        addPersonalRow(getString(R.string.COMMON_GENDER), profile.gender);

        ScUserPerformancesModel performances = profile.social_cv != null ? profile.social_cv.performances : null;
        Double orgHours = performances != null ? performances.ngo_total_hours : null;
        orgHoursTextView.setText(ScStringManager.getDoubleAsSingleDecimalString(orgHours != null ? orgHours : 0d));
        totalHoursTextView.setText(ScStringManager.getUserTotalHoursFromPerformancesObject(performances));

        // Any rating total, zero included, shows the rating block, as on the Me tab.
        if (performances != null && performances.total_ratings != null) {
            ratingLinearLayout.setVisibility(View.VISIBLE);
            noRatingLinearLayout.setVisibility(View.GONE);
            ratingTextView.setText(ScStringManager.getUserRatingFromPerformancesObject(performances));
        } else {
            ratingLinearLayout.setVisibility(View.GONE);
            noRatingLinearLayout.setVisibility(View.VISIBLE);
        }

        moreLinearLayout.setVisibility(profile.social_cv != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a title and value row; an empty value adds nothing.
     */
    private void addPersonalRow(String title, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        View row = View.inflate(context, R.layout.widget_display_text_item, null);
        ((TextView) row.findViewById(R.id.widget_display_text_item_title)).setText(title);
        TextView subhead = row.findViewById(R.id.widget_display_text_item_subhead);
        subhead.setVisibility(View.VISIBLE);
        subhead.setText(value);
        personalLinearLayout.addView(row);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
