/*
 * Shows the social CV of a user profile that arrives as JSON in the USER_PROFILE extra. On
 * recreation the JSON is read from saved state instead, and the same key is written back in
 * onSaveInstanceState. The JSON is parsed with Gson, and a null result closes the screen before
 * any fragment is created. setUpData then puts a new ScSocialCvFragment, given the profile's
 * social CV and member-since value, into the container.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.ralretor.volngo.dev.Fragments.ScSocialCvFragment;
import org.ralretor.volngo.dev.Models.ScUserProfileModel;
import org.ralretor.volngo.dev.Models.ScUserSocialCvModel;
import org.ralretor.volngo.dev.R;

public class ScVolunteerCvActivity extends ScBaseActivity {

    //Data related keys
    public static final String USER_PROFILE = "USER_PROFILE";

    //TAGs for Fragments
    private final String SOCIAL_CV_FRAGMENT = "SOCIAL_CV_FRAGMENT";

    @BindView(R.id.activity_sc_volunteer_cv_toolbar)
    Toolbar volunteerCvToolbar;

    ScUserProfileModel profile;
    String profileJson;
    ScSocialCvFragment socialCvFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sc_volunteer_cv);
        ButterKnife.bind(this);
        rootView = findViewById(R.id.activity_sc_volunteer_cv_root);

        setSupportActionBar(volunteerCvToolbar);

        setTitle(getResources().getString(R.string.JOB_LANDING_SOCIAL_CV_TAB));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment restored here is later replaced by the new instance that setUpData creates.
        if(savedInstanceState != null) {
            socialCvFragment = (ScSocialCvFragment) getSupportFragmentManager().getFragment(savedInstanceState, SOCIAL_CV_FRAGMENT);
            profileJson = savedInstanceState.getString(USER_PROFILE);
        } else {
            profileJson = getIntent().getStringExtra(USER_PROFILE);
        }

        Gson gson = new GsonBuilder().create();
        // Gson returns null for a null or empty string, so a missing extra ends here as a null
        // profile.
        profile = gson.fromJson(profileJson, ScUserProfileModel.class);
        if(profile == null) {
            closeActivity();
            // The return keeps setUpData from reading fields of a null profile.
            return;
        }

        setUpData();
    }

    private void setUpData() {
        ScUserSocialCvModel socialCv = profile.social_cv;
        socialCvFragment = new ScSocialCvFragment();
        socialCvFragment.setSocialCv(socialCv, profile.member_since);
        // replace rather than add, so recreation never leaves two CV fragments stacked in the
        // container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_sc_volunteer_cv_fragment_container, socialCvFragment)
                .commit();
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USER_PROFILE, profileJson);
        // The fragment is looked up from the container, not from the field, so whatever is
        // currently shown is saved.
        Fragment socialCvFragmentLocal = getSupportFragmentManager().findFragmentById(R.id.activity_sc_volunteer_cv_fragment_container);
        if(socialCvFragmentLocal != null) {
            getSupportFragmentManager().putFragment(outState, SOCIAL_CV_FRAGMENT, socialCvFragmentLocal);
        }
    }
}
