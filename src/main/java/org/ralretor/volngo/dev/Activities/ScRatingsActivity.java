/*
 * Shows the logged-in user's ratings: a collapsing header with a blurred avatar, four average
 * scores, and a fragment listing the individual ratings. onCreate binds the views, restores a
 * saved fragment, makes the status bar transparent on Lollipop and later, then setUpLayout sizes
 * the header and calls setUpData. setUpData asks the server for the ratings on an io thread and
 * handles the answer on the main thread; success fills the averages and places the fragment, and a
 * custom error message offers a retry that calls setUpData again. onNetworkConnected also reloads,
 * and onSaveInstanceState stores the attached fragment so it can be restored on recreation.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScRatingsFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserAverageRatingsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScViewUtils;

public class ScRatingsActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_ratings_ctl)
    CollapsingToolbarLayout collapsingToolbarLayout;

    @BindView(R.id.activity_sc_ratings_toolbar)
    Toolbar ratingsToolbar;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.activity_sc_ratings_sv)
    NestedScrollView scrollView;

    @BindView(R.id.activity_sc_ratings_toolbar_bg)
    ImageView toolbarBgImageView;

    @BindView(R.id.activity_sc_ratings_ll_average)
    LinearLayout averageLinearLayout;

    @BindView(R.id.activity_sc_ratings_tv_average_overall)
    TextView averageOverallTextView;

    @BindView(R.id.activity_sc_ratings_tv_average_service)
    TextView averageServiceTextView;

    @BindView(R.id.activity_sc_ratings_tv_average_communication)
    TextView averageCommunicationTextView;

    @BindView(R.id.activity_sc_ratings_tv_average_empathy)
    TextView averageEmpathyTextView;

    /**
     * Same key for putFragment in onSaveInstanceState and getFragment in onCreate; the two must
     * match or the saved fragment is not found.
     */
    private final String RATINGS_FRAGMENT = "RATINGS_FRAGMENT";

    private Context context;

    /**
     * Restored from saved state or created on the first successful response, then reused on later
     * reloads so the same instance receives the new data.
     */
    ScRatingsFragment ratingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_ratings);

        // Fills the @BindView fields above; every view access below depends on this having run.
        ButterKnife.bind(this);

        context = this;

        // rootView is inherited, not bound here; it anchors the retry snackbar in scOnCustomError.
        rootView = findViewById(R.id.activity_sc_ratings_root);

        // On a fresh start this stays null and the fragment is only created once data arrives.
        if (savedInstanceState != null) {
            // check if fragment exists
            ratingsFragment = (ScRatingsFragment) getSupportFragmentManager().getFragment(savedInstanceState, RATINGS_FRAGMENT);
        }

        // Setting the status bar color only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; a
        // transparent bar lets the header image show behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setUpLayout();
    }

    /**
     * Reloads when connectivity returns, which repeats the request and, on success, the fragment
     * replace.
     */
    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        setUpData();
    }

    private void setUpLayout() {

        // set title
        ratingsToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.sc_theme_white));
        setSupportActionBar(ratingsToolbar);
        setTitle(getResources().getString(R.string.RATING_AND_FEEDBACK));

        // configure custom toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // calculate collapsing toolbar height
        int collapsingToolbarHeight;

        // Converts the theme's action bar height to pixels; a theme without that attribute gives
        // 0, so the header is only the extended part.
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            collapsingToolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            collapsingToolbarHeight = 0;
        }

        int extendedToolbarHeight = ScResourceUtils.getDimenPixelSize(R.dimen.extended_toolbar_height);
        // From Lollipop the status bar is drawn over the header, so its height is added. For
        // example 100 px extended plus 24 px status bar plus 56 px action bar gives a 180 px
        // header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            extendedToolbarHeight = extendedToolbarHeight + ScViewUtils.getStatusBarHeight();
        }

        int totalCollapsingToolbarHeight = extendedToolbarHeight + collapsingToolbarHeight;

        // set toolbar height
        toolbarBgImageView.getLayoutParams().height = totalCollapsingToolbarHeight;
        toolbarBgImageView.requestLayout();

        // set collapsing height
        collapsingToolbarLayout.getLayoutParams().height = totalCollapsingToolbarHeight;
        collapsingToolbarLayout.requestLayout();

        // First load of the data, run only after the header has its final size.
        setUpData();
    }

    private void setUpData() {
        // set up blur image
        ScMediaManager.setBlurryAvatar(toolbarBgImageView, ScConstants.getLoggedInUser());

        // get data from server
        String userIdString = Integer.toString(ScConstants.getLoggedInUser().user_id);

        // Adding the subscription to compositeDisposable lets the base class dispose it; io for
        // the request and main thread for callbacks, since the callbacks touch views.
        compositeDisposable.add(ScRetrofitClient.getClient()
                .create(ScRatingsAPI.class)
                .scRatingsListUser(userIdString)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScRatingsResponseModel scRatingsResponseModel) {
                        scrollView.setVisibility(View.VISIBLE);
                        progressLinearLayout.setVisibility(View.GONE);

                        setUpAverageLayout(scRatingsResponseModel.user_average_ratings);

                        // Only created when nothing was restored, so a fragment from saved state
                        // gets the fresh data instead of being replaced by a new one.
                        if (ratingsFragment == null) {
                            ratingsFragment = new ScRatingsFragment();
                        }

                        ratingsFragment.setRatings(scRatingsResponseModel.user_ratings, scRatingsResponseModel.user_rating_template, scRatingsResponseModel.user_ratings_infos);

                        // commitAllowingStateLoss lets the replace go through even if the response
                        // arrives after state was saved, where commit() would throw; such a
                        // replace may not survive a restore.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.activity_sc_ratings_fragment_container, ratingsFragment)
                                .commitAllowingStateLoss();

                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Errors still swap the spinner for the content, so the screen shows
                        // whatever the views held before.
                        scrollView.setVisibility(View.VISIBLE);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String customMessage) {
                        // A null or empty message shows nothing; otherwise an indefinite snackbar
                        // offers a retry that runs setUpData again.
                        if (!TextUtils.isEmpty(customMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView,
                                    customMessage,
                                    getString(R.string.ACTION_TRY_AGAIN),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setUpData();
                                        }
                                    }, false);
                        }
                    }
                }));

    }

    /**
     * A null model leaves the block untouched. Each score is checked on its own, so a missing
     * score keeps its previous text; only the overall score gets the "/5" suffix, e.g. a formatted
     * "4.5" shows as "4.5/5".
     */
    private void setUpAverageLayout(ScUserAverageRatingsModel userAverageRatingsModel) {
        if (userAverageRatingsModel != null) {
            averageLinearLayout.setAlpha(1);

            // overall
            if (userAverageRatingsModel.RATINGS_OVERALL != null) {
                String averageOverallString = ScStringManager.getDoubleAsSingleDecimalString(userAverageRatingsModel.RATINGS_OVERALL) + "/5";

                averageOverallTextView.setText(averageOverallString);
            }

            // service
            if (userAverageRatingsModel.RATINGS_SERVICE != null) {
                String averageServiceString = ScStringManager.getDoubleAsSingleDecimalString(userAverageRatingsModel.RATINGS_SERVICE);

                averageServiceTextView.setText(averageServiceString);
            }

            // communication
            if (userAverageRatingsModel.RATINGS_COMMUNICATION != null) {
                String averageCommunicationString = ScStringManager.getDoubleAsSingleDecimalString(userAverageRatingsModel.RATINGS_COMMUNICATION);

                averageCommunicationTextView.setText(averageCommunicationString);
            }

            // empathy
            if (userAverageRatingsModel.RATINGS_EMPATHY != null) {
                String averageEmpathyString = ScStringManager.getDoubleAsSingleDecimalString(userAverageRatingsModel.RATINGS_EMPATHY);

                averageEmpathyTextView.setText(averageEmpathyString);
            }


        }


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's Up arrow closes the screen; the item is still passed to super.
        if (menuItem.getItemId() == android.R.id.home) {
            closeActivity();
        }

        return super.onOptionsItemSelected(menuItem);
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save the fragment's instance
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_sc_ratings_fragment_container);

        if (fragment != null) {
            getSupportFragmentManager().putFragment(outState, RATINGS_FRAGMENT, fragment);
        }
    }

}
