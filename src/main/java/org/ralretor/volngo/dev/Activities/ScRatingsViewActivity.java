/*
 * Shows one user's ratings. It reads a user id, job id and job source from the launching intent or
 * from saved state, requests the ratings on an I/O thread, and on the main thread hands the
 * response to a ratings fragment placed in the layout's container. The progress layout stays up
 * until a response or error arrives, then the scroll view takes its place. onSaveInstanceState
 * writes the ids, the source and any ratings fragment to the bundle, so a recreated activity skips
 * the intent and reuses that fragment.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScRatingsFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScRatingsRequestModel;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;

public class ScRatingsViewActivity extends ScBaseActivity {
    /**
     * These keys name both the bundle entries and the intent extras, so a launching intent must
     * use these exact strings.
     */
    private final String RATINGS_FRAGMENT = "RATINGS_FRAGMENT";
    private final String USER_ID = "USER_ID";
    private final String JOB_ID = "JOB_ID";
    private final String JOB_SOURCE = "JOB_SOURCE";

    int userId;
    int jobId;
    String jobSource;
    ScRatingsFragment ratingsFragment;
    private Context context;

    @BindView(R.id.activity_sc_ratings_view_toolbar)
    Toolbar ratingsViewToolbar;

    @BindView(R.id.sc_progress)
    LinearLayout progressLinearLayout;

    @BindView(R.id.activity_sc_ratings_view_sv)
    ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_ratings_view);
        context = this;
        ButterKnife.bind(this);
        rootView = findViewById(R.id.activity_sc_ratings_view_root);
        // On recreation the bundle written by onSaveInstanceState supplies the values and any
        // saved fragment; on a first launch they come from the intent.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getInt(USER_ID);
            jobId = savedInstanceState.getInt(JOB_ID);
            jobSource = savedInstanceState.getString(JOB_SOURCE);
            ratingsFragment = (ScRatingsFragment) getSupportFragmentManager().getFragment(savedInstanceState, RATINGS_FRAGMENT);
        } else {
            // A missing USER_ID extra yields 0, which the check below treats as no user; a missing
            // JOB_ID also yields 0 but is still sent with the request.
            userId = getIntent().getIntExtra(USER_ID, 0);
            jobId = getIntent().getIntExtra(JOB_ID, 0);
            jobSource = getIntent().getStringExtra(JOB_SOURCE);
        }

        // finish() does not end onCreate, so it returns here rather than load ratings for no user.
        if (userId <= 0) {
            closeActivity();
            return;
        }

        setSupportActionBar(ratingsViewToolbar);
        setTitle(getResources().getString(R.string.USER_RATING));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setUpData();
    }

    /**
     * Runs the request again, and each call adds another subscription to the shared
     * compositeDisposable.
     */
    @Override
    protected void onNetworkConnected() {
        super.onNetworkConnected();
        setUpData();
    }

    private void setUpData() {
        ScRatingsRequestModel requestModel = new ScRatingsRequestModel();
        requestModel.ratingsView(userId, jobId);
        // The request runs on Schedulers.io() and its callbacks run on the main thread, which the
        // view changes inside them need.
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScRatingsAPI.class)
                .scRatingsView(jobSource, requestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.CUSTOM) {
                    @Override
                    public void scOnSuccess(ScRatingsResponseModel scRatingsResponseModel) {
                        scrollView.setVisibility(View.VISIBLE);
                        progressLinearLayout.setVisibility(View.GONE);
                        // Reuses the fragment restored from the bundle, so a reload or a
                        // recreation does not create a second instance.
                        if (ratingsFragment == null) {
                            ratingsFragment = new ScRatingsFragment();
                        }
                        ratingsFragment.setRatings(scRatingsResponseModel.user_ratings,
                                scRatingsResponseModel.user_rating_template, scRatingsResponseModel.user_ratings_infos);
                        // commitAllowingStateLoss lets a response that arrives after
                        // onSaveInstanceState be applied without the IllegalStateException a plain
                        // commit throws there.
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_sc_ratings_view_fragment_container, ratingsFragment).commitAllowingStateLoss();
                    }

                    // An error only swaps the progress layout for the scroll view, which then has
                    // no ratings fragment unless one was added earlier.
                    @Override
                    public void scOnError(Throwable e) {
                        scrollView.setVisibility(View.VISIBLE);
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String message) {
                        // TextUtils.isEmpty is true for null or "", so no snackbar appears then;
                        // otherwise the indefinite snackbar's try-again action calls setUpData
                        // again.
                        if (!TextUtils.isEmpty(message)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, message,
                                    getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
                        }
                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity, but the item still goes to super and that
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(USER_ID, userId);
        outState.putInt(JOB_ID, jobId);
        outState.putString(JOB_SOURCE, jobSource);
        // A fragment exists only after a successful load or a restore; when none is saved,
        // getFragment returns null on recreation and a new one is made on success.
        if (ratingsFragment != null) {
            getSupportFragmentManager().putFragment(outState, RATINGS_FRAGMENT, ratingsFragment);
        }
    }

}
