/*
 * Runs a signup as a series of steps: it builds one ScSignupFragment per step and passes the
 * ordered map of steps to setUpStepper. Its inputs are a status string, a UTM parameter map,
 * optional application settings and an optional config. On a first start they are read from the
 * ScDataHolder singleton and copied into an ScDataFragment found by tag. On a later creation
 * onCreate reads them from that fragment instead, and onDestroy writes them back. Login results
 * arrive as ScUserEvent on the main thread and lead, through one or two dialogs, to finishing the
 * activity.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScSignupFragment;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScAnalyticsUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;

public class ScSignupActivity extends ScStepperActivity {
  public static final String DATA_SETTINGS = "DATA_SETTINGS";
  public static final String DATA_CONFIG = "DATA_CONFIG";

  private HashMap<String, String> utmParams;
  private String state;
  private Context context;
  private ScConfigModel config;
  private ScApplicationSettingsModel settings;

  private ScDataFragment dataFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;

    FragmentManager fm = getSupportFragmentManager();
    // The tag lookup tells a first start apart from a recreation: a non-null result means an
    // earlier instance already copied the values into this fragment.
    dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

    if (dataFragment == null) {
      dataFragment = new ScDataFragment();
      dataFragment.clearDatabase();
      fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

      state = ScDataHolder.getInstance().getHolderStatus();
      utmParams = ScDataHolder.getInstance().getHolderHashmap();
      settings = (ScApplicationSettingsModel) ScDataHolder.getInstance().getData("DATA_SETTINGS");
      config = (ScConfigModel) ScDataHolder.getInstance().getData("DATA_CONFIG");

      dataFragment.setSavedStatus(state);
      dataFragment.setSavedHashmap(utmParams);
      dataFragment.addData("DATA_SETTINGS", settings);
      dataFragment.addData("DATA_CONFIG", config);

    } else {
      state = dataFragment.getSavedStatus();
      utmParams = dataFragment.getSavedHashmap();
      settings = (ScApplicationSettingsModel) dataFragment.getData("DATA_SETTINGS");
      config = (ScConfigModel) dataFragment.getData("DATA_CONFIG");
    }

    ScAnalyticsUtils.track("userSignup", "email", "open");
    // A non-null settings selects the ASSOCIATE_SIGNUP_TITLE string and null selects
    // COMMON_SIGNUP; setUpData branches on the same test.
    if (null != settings) {
      setUpToolbar(toolbar, getString(R.string.ASSOCIATE_SIGNUP_TITLE));
    } else {
      setUpToolbar(toolbar, getString(R.string.COMMON_SIGNUP));
    }
    setUpData();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUserEvent(ScUserEvent scUserEvent) {
    switch (scUserEvent.getType()) {
      case "TYPE_LOGIN":
        // With a config, the registration dialog comes first, with {{corp_name}} in its text
        // replaced by config.corp_name, and its OK button continues to doOnLoginSuccess. Without a
        // config, the reminder dialog appears at once.
        if (null != config) {
          String message = getString(R.string.ASSOCIATE_REGISTRATION_CONTENT);
          message = message.replace("{{corp_name}}", config.corp_name);
          ScPromptUtils.showSimpleOkDialog(
                  context,
                  getString(R.string.ASSOCIATE_REGISTRATION_COMPLETE),
                  message,
                  (dialogInterface, m) -> doOnLoginSuccess()
          );
        } else {
          doOnLoginSuccess();
        }

        break;

      case "TYPE_LOGIN_FAIL":
        // A failed login only dismisses the progress dialog and leaves the activity open.
        dismissProgressDialog();
        break;

      default:
        break;
    }
  }

  private void doOnLoginSuccess() {
    ScPromptUtils.showSimpleOkDialog(context,
            getString(R.string.SIGNUP_REMIND_POPUP_TITLE),
            getString(R.string.SIGNUP_REMIND_POPUP_CONTENT_APP),
            ((dialogInterface, m) -> {
              // Opening the profile needs both a config and its linkaccount_redirect flag. The
              // username and tab type are put into ScDataHolder before that activity starts, and
              // closeActivityStack runs either way.
              if (null != config && config.linkaccount_redirect) {
                Intent intent = new Intent(context, ScNgoProfileActivity.class);
                ScDataHolder.getInstance().addData("DATA_NGO_USERNAME", config.username);
                ScDataHolder.getInstance().addData("DATA_TAB_TYPE", "volunteering");
                startActivity(intent);
              }
              closeActivityStack();
            })
    );
  }

  private void setUpData() {
    LinkedHashMap<String, Fragment> steps = new LinkedHashMap<>();

    Fragment fragment;
    if (null != settings) {
      // Builds one step per DisplaySettings entry, so settings.extraFields and its DisplaySettings
      // list must be non-null here. Step i gets cloned extraFields whose DisplaySettings holds
      // only entry i.
      for (int i = 0; i < settings.extraFields.DisplaySettings.size(); i++) {
        ScDisplaySettingsModel displaySettingsModel = settings.extraFields.DisplaySettings.get(i);
        fragment = new ScSignupFragment();
        ScExtraFieldsModel scExtraFieldsModel = ScSerializationUtils.clone(settings.extraFields);
        ScDisplaySettingsModel temp = ScSerializationUtils.clone(displaySettingsModel);
        ArrayList<ScDisplaySettingsModel> data = new ArrayList<>();
        // Only the clone's groupName is cleared, so the original displaySettingsModel still
        // supplies the step title below.
        temp.groupName = null;
        data.add(temp);
        scExtraFieldsModel.DisplaySettings = data;
        //sending a clone copy to fragment. Applicaton settings data object is not affected.
        ((ScSignupFragment) fragment).setData(state, utmParams, scExtraFieldsModel, settings.extraTncs, config);
        ((ScSignupFragment) fragment).setStep(i);
        ((ScSignupFragment) fragment).setTotalSteps(settings.extraFields.DisplaySettings.size());
        // Step titles are map keys, so a repeated (or missing) title gets a trailing space and
        // each group keeps its own step.
        String title = displaySettingsModel.groupName.get(ScConstants.getUserLanguage());
        // Worked example with missing titles: the first null title is stored under the null key,
        // the second becomes "" and the third " ". Two titles of Info give the keys "Info" and
        // "Info ".
        while (steps.containsKey(title)) {
          title = (title == null ? "" : title) + " ";
        }
        steps.put(title, fragment);
      }
    } else {
      // Without settings, a single step is built with no extra fields or terms and keyed by the
      // fixed title ONE_TAB_TITLE.
      fragment = new ScSignupFragment();
      ((ScSignupFragment) fragment).setData(state, utmParams, null, null, config);
      ((ScSignupFragment) fragment).setStep(0);
      ((ScSignupFragment) fragment).setTotalSteps(1);
      steps.put("ONE_TAB_TITLE", fragment);
    }

    setUpStepper(steps);
  }

  @Override
  public void submit() {
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Writes the current values back, so a later onCreate that finds this fragment by tag reads
    // them.
    dataFragment.setSavedStatus(state);
    dataFragment.setSavedHashmap(utmParams);
    dataFragment.addData("DATA_SETTINGS", settings);
    dataFragment.addData("DATA_CONFIG", config);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_sc_signup, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation finishes without setting a result. The close button goes through
    // closeActivityStack and reports SC_LOGIN_SIGNUP to the starting activity.
    if (item.getItemId() == android.R.id.home) {
      closeActivity();
    } else if (item.getItemId() == R.id.menu_sc_signup_btn_close) {
      closeActivityStack();
    }

    return true;
  }

  private void closeActivityStack() {
    setResult(ScConstants.SC_LOGIN_SIGNUP);
    finish();
  }

  private void closeActivity() {
    finish();
  }
}
