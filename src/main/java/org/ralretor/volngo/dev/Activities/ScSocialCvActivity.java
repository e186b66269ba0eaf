package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScSocialCvFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUsersProfileResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;

/**
 * The signed-in volunteer's own social CV, in the same fragment that ScVolunteerCvActivity shows for
 * another user. The cached profile shows at once and the private profile is then fetched again; it
 * is fetched once more whenever hours were requested or an NGO record was claimed from here. A
 * "cv-add" link opens the claim screen straight away.
 */
public class ScSocialCvActivity extends ScBaseActivity {

    Context context;
    Toolbar socialCvToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_sc_social_cv);
        rootView = findViewById(R.id.activity_sc_social_cv_root);
        socialCvToolbar = findViewById(R.id.activity_sc_social_cv_toolbar);

        setSupportActionBar(socialCvToolbar);
        setTitle(getResources().getString(R.string.JOB_LANDING_SOCIAL_CV_TAB));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ScUserProfileModel profile = ScConstants.getLoggedInUserProfile();
        if (profile != null) {
            showSocialCv(profile);
        }
        getProfile();

        // The link's key stays in the holder for ScLinkNgoActivity.
        if (savedInstanceState == null
                && "LAUNCH_LINK_ACCOUNT_ACTIVITY".equals(ScDataHolder.getInstance().getHolderStatus())) {
            startActivityForResult(new Intent(context, ScLinkNgoActivity.class), ScConstants.REQUEST_LINK_ACCOUNT);
        }
    }

    private void showSocialCv(ScUserProfileModel profile) {
        ScSocialCvFragment socialCvFragment = new ScSocialCvFragment();
        socialCvFragment.setSocialCv(profile.social_cv, profile.member_since);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_sc_social_cv_fragment_container, socialCvFragment)
                .commitAllowingStateLoss();
    }

    private void getProfile() {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class).scUsersGetPrivateProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersProfileResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
                    @Override
                    public void scOnSuccess(ScUsersProfileResponseModel model) {
                        if (model.profile != null) {
                            ScConstants.setLoggedInUserProfile(model.profile);
                            EventBus.getDefault().post(new ScUserEvent("TYPE_PROFILE_REFRESHED"));
                            showSocialCv(model.profile);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CV fragment opens the request-hours screen under the same request code.
        if (requestCode == ScConstants.REQUEST_LINK_ACCOUNT && resultCode == RESULT_OK) {
            getProfile();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void closeActivity() {
        finish();
    }
}
