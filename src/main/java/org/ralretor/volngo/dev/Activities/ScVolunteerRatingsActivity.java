/*
 * Shows one user's ratings. onCreate takes the user ID from the saved state or the launching
 * intent, closes the screen when the ID is not positive, and otherwise requests that user's
 * ratings. setUpData sends the request on an I/O thread and handles the reply on the main thread,
 * where a success hands the ratings to a single ScRatingsFragment placed in the fragment
 * container. The same request runs again when the network reconnects or the user taps the retry
 * action on an error snackbar. onSaveInstanceState stores the ID and the shown fragment so a
 * recreated screen reuses them.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScRatingsFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScVolunteerRatingsActivity extends ScBaseActivity {

    @BindView(R.id.activity_sc_volunteer_ratings_sv)
    ScrollView scrollView;
    @BindView(R.id.activity_sc_volunteer_ratings_toolbar)
    Toolbar ratingsToolbar;
    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    /**
     * Key used both for the intent extra and for the saved-state bundle, so callers launch this
     * screen by putting the user's ID under it.
     */
    public static final String USER_ID = "USER_ID";
    private final String RATINGS_FRAGMENT = "RATINGS_FRAGMENT";

    private Context context;
    /**
     * Stays 0 when no ID was supplied, which onCreate treats as no user.
     */
    int userId;

    /**
     * Kept across requests so a reload, or a fragment restored from saved state, is updated in
     * place instead of being recreated.
     */
    ScRatingsFragment ratingsFragment;

    /**
     * On Create
     * @param savedInstanceState - Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_volunteer_ratings);

        context = this;

        ButterKnife.bind(this);
        rootView = findViewById(R.id.activity_sc_volunteer_ratings_root);

        if (savedInstanceState != null) {
            userId = savedInstanceState.getInt(USER_ID);

            // Fragments
            ratingsFragment = (ScRatingsFragment) getSupportFragmentManager().getFragment(savedInstanceState, RATINGS_FRAGMENT);
        }
        else {
            // A missing extra yields 0, which fails the check below.
            userId = getIntent().getIntExtra(USER_ID, 0);
        }

        // Go back if no user
        if (userId <= 0) {
            // finish alone does not stop onCreate, so the return is needed to skip the toolbar
            // setup and the request.
            closeActivity();
            return;
        }

        // Set Toolbar
        setSupportActionBar(ratingsToolbar);
        setTitle(getResources().getString(R.string.USER_RATING));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setUpData();
    }

    /**
     * onNetworkConnected - reload the ratings when the network is connected.
     */
    @Override
    protected void onNetworkConnected() {

        super.onNetworkConnected();

        setUpData();
    }

    /**
     * Get ratings and populate fields
     */
    private void setUpData() {

        String sUserId = Integer.toString(userId);

        // The subscription is added to the inherited composite disposable. Because of observeOn,
        // the observer's callbacks run on the main thread and can touch views directly.
        compositeDisposable.add(
                ScRetrofitClient.getClient()
                        .create(ScRatingsAPI.class)
                        .scRatingsListUser(sUserId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {

                            @Override
                            public void scOnSuccess(ScRatingsResponseModel ratingsResponseModel) {

                                scrollView.setVisibility(View.VISIBLE);
                                progressLinearLayout.setVisibility(View.GONE);

                                if (ratingsFragment == null) {
                                    ratingsFragment = new ScRatingsFragment();
                                }

                                ratingsFragment.setRatings(ratingsResponseModel.user_ratings, ratingsResponseModel.user_rating_template, ratingsResponseModel.user_ratings_infos);

                                // commitAllowingStateLoss lets the replace go through even if the
                                // reply arrives after the state was saved, where a plain commit
                                // would throw.
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.activity_sc_volunteer_ratings_fragment_container, ratingsFragment)
                                        .commitAllowingStateLoss();
                            }

                            @Override
                            public void scOnError(Throwable e) {

                                e.printStackTrace();

                                // A failed request only logs the error and reveals the content
                                // area, showing no message to the user.
                                scrollView.setVisibility(View.VISIBLE);
                                progressLinearLayout.setVisibility(View.GONE);
                            }

                            @Override
                            public void scOnCustomError(String message) {

                                // An empty or null message shows nothing. Otherwise an indefinite
                                // snackbar offers a retry that reruns setUpData with the same user
                                // ID.
                                if (!TextUtils.isEmpty(message)) {

                                    ScSnackbarUtils.getInstance()
                                            .showNonNetworkSnackbarIndefinite(rootView
                                                , message
                                                , getString(R.string.ACTION_TRY_AGAIN)
                                                , new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {

                                                    setUpData();
                                                }
                                                }
                                                , false
                                                );
                                }
                            }
                        })
        );
    }

    /**
     * Toolbar menu option
     * @param item The item clicked.
     *
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                // Up closes the screen, and the item is still passed to the superclass afterwards.
                closeActivity();
                break;
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Close Activity
     */
    public void closeActivity() {

        finish();
    }

    /**
     * onSaveInstanceState
     * @param outState - Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        outState.putInt(USER_ID, userId);

        // Reads the fragment actually attached to the container, not the field, so nothing is
        // stored when the request has not yet succeeded.
        Fragment ratingsFragment = getSupportFragmentManager().findFragmentById(R.id.activity_sc_volunteer_ratings_fragment_container);
        if (ratingsFragment != null) {
            // putFragment stores a reference that getFragment in onCreate resolves back to the
            // restored fragment instance.
            getSupportFragmentManager().putFragment(outState, RATINGS_FRAGMENT, ratingsFragment);
        }
    }

}
