/*
 * Lets a volunteer rate a job and, when post-application form settings exist, fill in an extra
 * form, then submits both. On first creation the job, rating templates and form settings come from
 * the ScDataHolder singleton and are stored in a ScDataFragment found by tag, which supplies them
 * on later recreations; onDestroy writes them back. Submission is two chained requests: ratings
 * first, then the form only after the ratings succeed. The activity finishes with RESULT_OK only
 * when the whole chain succeeds. Back presses are ignored and the up arrow is hidden.
 */
package org.ralretor.volngo.dev.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Fragments.ScRatingsAddFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScFeedbacksAPI;
import org.ralretor.volngo.dev.Http.ScRatingsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScApplicationFormSettingsModel;
import org.ralretor.volngo.dev.Models.ScFeedbacksRequestModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScRatingsRequestModel;
import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScRatingsVolunteerAddActivity extends ScBaseActivity {
    private final String RATINGS_ADD_FRAGMENT = "RATINGS_ADD_FRAGMENT";
    private final String DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";

    @BindView(R.id.activity_sc_ratings_volunteer_add_toolbar)
    Toolbar ratingsAddToolbar;

    @BindView(R.id.job_header_tv_job_name)
    TextView jobNameTextView;

    @BindView(R.id.job_header_tv_ngo_name)
    TextView ngoNameTextView;

    /**
     * The dialog stays up for the whole submit chain, and the success paths finish without
     * dismissing it.
     */
    private AlertDialog progressDialog;
    private ScDataFragment dataFragment;
    private Context context;

    /**
     * Templates keyed by key_id in list order; the ratings fragment receives this map rather than
     * the list.
     */
    LinkedHashMap<String, ScUserRatingTemplateModel> ratingTemplatesMap = new LinkedHashMap<>();
    ScRatingsAddFragment ratingsAddFragment;
    private ScDynamicFormFragment dynamicFormFragment;
    private ScJobModel job;
    ArrayList<ScUserRatingTemplateModel> ratingTemplates;
    ScApplicationFormSettingsModel postApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_ratings_volunteer_add);
        ButterKnife.bind(this);
        context = this;
        rootView = findViewById(R.id.activity_sc_ratings_volunteer_add_root);
        progressDialog = ScPromptUtils.getProgressDialog(context);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Restored fragment instances keep what the user entered; a new one is made only when none
        // was saved.
        if (savedInstanceState != null) {
            ratingsAddFragment = (ScRatingsAddFragment) fragmentManager.getFragment(savedInstanceState, RATINGS_ADD_FRAGMENT);
            dynamicFormFragment = (ScDynamicFormFragment) getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }
        if (dynamicFormFragment == null) {
            dynamicFormFragment = new ScDynamicFormFragment();
        }
        if (ratingsAddFragment == null) {
            ratingsAddFragment = new ScRatingsAddFragment();
        }

        // The tag lookup tells a first creation, where no such fragment exists yet, from a
        // recreation, where the fragment manager has restored the earlier one.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();
            // On first creation the data is taken from ScDataHolder and copied into the data
            // fragment, so later recreations read the fragment instead.
            job = ScDataHolder.getInstance().getHolderJob();
            ratingTemplates = ScDataHolder.getInstance().getHolderRatingTemplates();
            postApplication = ScDataHolder.getInstance().getHolderApplicationFormSettings();

            dataFragment.setSavedJob(job);
            dataFragment.setSavedRatingTemplates(ratingTemplates);
            dataFragment.setSavedApplicationFormSettings(postApplication);

        } else {
            job = dataFragment.getSavedJob();
            ratingTemplates = dataFragment.getSavedRatingTemplates();
            postApplication = dataFragment.getSavedApplicationFormSettings();

        }

        // Without a job there is nothing to rate, so the activity finishes; the else keeps
        // setUpData, which dereferences job, from running.
        if (job == null) {
            closeActivity();
        } else {
            setSupportActionBar(ratingsAddToolbar);
            if (getSupportActionBar() != null) {
                // Up navigation is turned off here and onBackPressed is empty, so the screen
                // leaves only through finish.
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            setTitle(getString(R.string.RATE_EXP));
            setUpData();
        }
    }


    /**
     * Fills the header from the job, so job.ngo must be non-null. Each fragment is added only when
     * its data exists, and submitOnClick relies on isAdded to skip whichever was left out.
     */
    private void setUpData() {
        jobNameTextView.setText(job.name);
        ngoNameTextView.setText(job.ngo.name);

        // A later template with an existing key_id replaces the earlier value but keeps its
        // position: keys x, y, x give a map of x to the third template and y to the second, in
        // order x, y. With null or empty templates the ratings fragment is never added.
        if (ratingTemplates != null && ratingTemplates.size() > 0) {
            for (int i = 0; i < ratingTemplates.size(); i++) {
                String key = ratingTemplates.get(i).key_id;
                ratingTemplatesMap.put(key, ratingTemplates.get(i));
            }

            ratingsAddFragment.setData(ratingTemplatesMap, null);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_sc_ratings_volunteer_add_fragment_container, ratingsAddFragment).commit();
        }

        if (postApplication != null) {
            dynamicFormFragment.setFormData(postApplication.extraFields);
            dynamicFormFragment.setHeaderAndFooter(postApplication.header, postApplication.footer);
            // commitAllowingStateLoss does not throw if the state has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_sc_ratings_volunteer_add_post_application, dynamicFormFragment)
                    .commitAllowingStateLoss();
        }

    }

    @OnClick(R.id.activity_sc_ratings_volunteer_add_btn_apply)
    public void submitOnClick() {
        // Each check applies only to a fragment that was added, so a screen with no templates or
        // no form can still submit.
        if (ratingsAddFragment.isAdded() && !ratingsAddFragment.isValid()) {
            return;
        }
        if ((postApplication != null) && dynamicFormFragment.isAdded() && !dynamicFormFragment.selectedExtrasAreValid()) {
            return;
        }

        progressDialog.show();

        ArrayList<ScUserRatingTemplateModel> userRatingsData = ratingsAddFragment.getRatingsData();

        ScRatingsRequestModel requestModel = new ScRatingsRequestModel();
        ArrayList<Integer> userIds = new ArrayList<>();
        // The ratings request carries a one-element list with the logged-in user's id, plus the
        // job id and the collected ratings, and is sent under job.source.
        userIds.add(ScConstants.getLoggedInUser().id);
        requestModel.ratingsAddRating(userIds, job.id, userRatingsData);

        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScRatingsAPI.class).scRatingsAdd(
                        job.source, requestModel)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScRatingsResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScRatingsResponseModel scResponseModel) {
                                // The form is sent only if it was shown, and only after the
                                // ratings request has succeeded. If the form request fails, the
                                // dialog is dismissed and the activity stays open.
                                if (postApplication != null && dynamicFormFragment.isAdded()) {
                                    ScFeedbacksRequestModel feedbacksRequestModel = new ScFeedbacksRequestModel();
                                    feedbacksRequestModel.setPostApplication(job.id, postApplication.form_id,
                                            ScConstants.getLoggedInUserId(), dynamicFormFragment.getExtraDetailData());
                                    compositeDisposable.add(ScRetrofitClient.getClient().create(ScFeedbacksAPI.class).scFeedbacksAdd(
                                            feedbacksRequestModel)
                                            .subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                                                @Override
                                                public void scOnSuccess(ScGenericResponseModel scGenericResponseModel) {
                                                    setResult(Activity.RESULT_OK);
                                                    closeActivity();
                                                }

                                                @Override
                                                public void scOnError(Throwable e) {
                                                    progressDialog.dismiss();
                                                }
                                            }));
                                } else {
                                    // Without a form, a successful ratings request alone ends the
                                    // screen with RESULT_OK.
                                    setResult(Activity.RESULT_OK);
                                    closeActivity();
                                }
                            }

                            // Dismissing the dialog on error lets the user press submit again;
                            // nothing else is reset.
                            @Override
                            public void scOnError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));

    }

    /**
     * Writes the current data back into the data fragment for the next instance. It also dismisses
     * a dialog still showing, because the success paths call finish with it open, so its window
     * does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataFragment.setSavedJob(job);
        dataFragment.setSavedRatingTemplates(ratingTemplates);
        dataFragment.setSavedApplicationFormSettings(postApplication);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Overrides the default so a back press neither finishes the activity nor does anything else.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // putFragment throws IllegalStateException for a fragment not in the manager, so each
        // fragment is saved only while it is added.
        super.onSaveInstanceState(outState);
        if (ratingsAddFragment != null && ratingsAddFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, RATINGS_ADD_FRAGMENT, ratingsAddFragment);
        }
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

}
