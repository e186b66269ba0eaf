/*
 * Lets the logged-in user link their account to an organisation through a stepper form of that
 * organisation's extra fields. When settings are handed over through ScDataHolder, the form is
 * built at once. Otherwise the user first picks an organisation in ScSearchLinkedActivity, and its
 * extra_detail supplies the form. Each display-settings group becomes one ScLinkAccountFragment
 * step. submit sends all the collected answers with the source, corp name and utm. completeEdit
 * then posts a user-updated event and either opens the NGO profile or closes. A headless
 * ScDataFragment keeps the handed-over values when the activity is recreated.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Fragments.ScLinkAccountFragment;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSettingsAPI;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScConfigModel;
import org.ralretor.volngo.dev.Models.ScDisplaySettingsModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScSearchLinkedModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersLinkRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScBooleanUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScLinkAccountActivity extends ScStepperActivity {

    /**
     * These keys are used both to read from ScDataHolder and to store into dataFragment.
     */
    public static final String DATA_SETTINGS = "DATA_SETTINGS";
    public static final String DATA_CONFIG = "DATA_CONFIG";
    public static final String DATA_UTM = "DATA_UTM";
    public static final String DATA_FROM_JOB_APPLICATION = "DATA_FROM_JOB_APPLICATION";

    /**
     * Found by tag in onCreate. It is created, and filled from ScDataHolder, only when no fragment
     * with that tag exists yet.
     */
    private ScDataFragment dataFragment;
    /**
     * When non-null, the form is built straight away and submit takes corp name and source from
     * config. When null, an organisation must be picked first.
     */
    private ScApplicationSettingsModel settings;
    private ScConfigModel config;
    private HashMap<String, String> utm;
    /**
     * The logged-in user's details as a map, given to every step fragment.
     */
    private LinkedHashMap<String,Object> userInfo;
    private final int REQUEST_LINK_NGO = 1;
    /**
     * Set from ScDataHolder when the picker returns RESULT_OK; its v and k become the corp name
     * and source on submit.
     */
    private ScSearchLinkedModel selectedOrganization;
    private Context context;
    /**
     * May be null; it is read only through ScBooleanUtils.isTrue.
     */
    private Boolean isFromJobApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        FragmentManager fm = getSupportFragmentManager();
        // No fragment under this tag means a fresh start: values come from ScDataHolder and are
        // copied into a new fragment. Otherwise they are read back from the existing one.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();

            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            settings = (ScApplicationSettingsModel)ScDataHolder.getInstance().getData(DATA_SETTINGS);
            config = (ScConfigModel)ScDataHolder.getInstance().getData(DATA_CONFIG);
            utm = (HashMap<String, String>)ScDataHolder.getInstance().getData(DATA_UTM);
            isFromJobApplication = (Boolean)ScDataHolder.getInstance().getData(DATA_FROM_JOB_APPLICATION);

            dataFragment.addData(DATA_SETTINGS, settings);
            dataFragment.addData(DATA_CONFIG, config);
            dataFragment.addData(DATA_UTM, utm);
            dataFragment.addData(DATA_FROM_JOB_APPLICATION, isFromJobApplication);
        }
        else {
            settings = (ScApplicationSettingsModel)dataFragment.getData(DATA_SETTINGS);
            config = (ScConfigModel)dataFragment.getData(DATA_CONFIG);
            utm = (HashMap<String, String>)dataFragment.getData(DATA_UTM);
            isFromJobApplication = (Boolean)dataFragment.getData(DATA_FROM_JOB_APPLICATION);
        }

        userInfo = ScUserUtils.getUserInformationMap(ScConstants.getLoggedInUser());

        setUpToolbar(toolbar, this.getString(R.string.SETTING_LINKED_ORG_ACCOUNT));
        setUpLayout();
    }

    /**
     * Without settings, only a header is shown: its organisation row opens the picker and the form
     * body stays hidden until a choice is made.
     */
    private void setUpLayout() {
        if (settings != null) {
            setUpForm(settings);
        }
        else {
            View headerView = getLayoutInflater().inflate(R.layout.widget_sc_link_header, containerLinearLayout, false);

            LinearLayout orgLL;
            orgLL = headerView.findViewById(R.id.widget_sc_link_header_ll_org);
            orgLL.setOnClickListener(orgOnClick);

            setUpHeader(headerView);
            setBodyVisibility(View.GONE);
        }
    }

    /**
     * Runs after a successful pick: it swaps the header for the body and builds the form from the
     * chosen organisation's extra_detail.
     */
    private void setUpSelected() {
        setHeaderVisibility(View.GONE);
        setBodyVisibility(View.VISIBLE);
        setUpForm(selectedOrganization.extra_detail);
    }

    /**
     * Builds one step per display setting. For example, 3 groups give steps 0, 1 and 2, each with
     * totalSteps 3.
     */
    private void setUpForm(ScApplicationSettingsModel settings) {
        LinkedHashMap fragments = new LinkedHashMap<>();

        for (int i = 0; i < settings.extraFields.DisplaySettings.size() ; i ++) {
            ScDisplaySettingsModel displaySetting = settings.extraFields.DisplaySettings.get(i);
            ScLinkAccountFragment frag = new ScLinkAccountFragment();

            // Both are cloned because the next lines replace DisplaySettings on the copy. Without
            // the clone, that would overwrite the list this loop iterates, and its size would drop
            // to 1.
            ScExtraFieldsModel extraFields = ScSerializationUtils.clone(settings.extraFields);
            ScDisplaySettingsModel newDisplayedSetting = ScSerializationUtils.clone(displaySetting);
            ArrayList<ScDisplaySettingsModel> displaySettingsList = new ArrayList<>();
            newDisplayedSetting.groupName = null;

            displaySettingsList.add(newDisplayedSetting);
            extraFields.DisplaySettings = displaySettingsList;

            frag.setData(extraFields, settings.extraTncs, config, userInfo);
            frag.setStep(i);
            // The total comes from the original list, not from the one-entry list on the copy.
            frag.setTotalSteps(settings.extraFields.DisplaySettings.size());

            // Keys are group names in the user's language, and the LinkedHashMap keeps the step
            // order. A repeated (or missing) name gets a trailing space, so each group keeps its
            // own step.
            String title = displaySetting.groupName.get(ScConstants.getUserLanguage());
            // For example, two groups both named "Info" give the keys "Info" and "Info ". A second
            // missing name finds the null key taken and becomes " ".
            while (fragments.containsKey(title)) {
                title = (title == null ? "" : title) + " ";
            }
            fragments.put(title, frag);
        }

        setUpStepper(fragments);
    }

    /**
     * Stops quietly if any step is invalid. Otherwise it hides the keyboard, shows progress and
     * sends the link request.
     */
    @Override
    public void submit() {
        if (!areAllValid()) {
            return;
        }
        dismissKeyboard();
        showProgressDialog();

        ScUsersLinkRequestModel params = new ScUsersLinkRequestModel();
        String corpName;
        String source;

        // With handed-over settings, corp name and source come from config; otherwise from the
        // picked organisation's v and k.
        if (settings != null) {
            corpName = config.corp_name;
            source = config.source;
        }
        else {
            corpName = selectedOrganization.v;
            source = selectedOrganization.k;
        }


        params.linkCorp(
                source,
                corpName,
                getAllData(),
                utm);

        // A final copy, so the success callback can put the name into the message.
        final String corpNameA = corpName;
        compositeDisposable.add(
                ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersLink("__corp__", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScUsersLoginResponseModel response) {
                        // RESULT_OK is set first. It stays the result only if the screen later
                        // closes through closeActivity, because closeActivityStack replaces it.
                        setResult(RESULT_OK);

                        // A message key from the server is turned into text, with both
                        // placeholders set to the corp name. Finishing then waits for the user to
                        // press OK; with no message it finishes at once.
                        if (ScStringUtils.isNotEmpty(response.message)) {

                            String title = null;
                            String body = ScStringManager.getStringResourceByKey(context, response.message);

                            body = body.replace("{{ngo_name}}",corpNameA);
                            body = body.replace("{{corp_name}}",corpNameA);

                            ScPromptUtils.showSimpleOkDialog(context, title, body,
                                    (dialog, which) -> completeEdit(response.user, response.token, response.user.locale));
                        }
                        else {
                            completeEdit(response.user, response.token, response.user.locale);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        dismissProgressDialog();
                    }
                }));
    }

    /**
     * An empty token from the response falls back to the stored one. Where to go next is then
     * decided by config's linkaccount_redirect. Without config, the picked organisation's custom
     * config is fetched and its flag is used instead.
     */
    private void completeEdit(ScUserModel user, String token, String locale) {
        if (TextUtils.isEmpty(token)) {
            token = ScConstants.getUserToken();
        }
        EventBus.getDefault().post(new ScUserEvent("TYPE_USER_UPDATED", user, token, locale));

        if (config != null) {
            if (config.linkaccount_redirect) {
                launchNgoProfilePageAndCloseActivityStack(config.username);
            } else {
                closeActivityStack();
            }
        }
        else {
            compositeDisposable.add(ScRetrofitClient.getClient()
                    .create(ScSettingsAPI.class)
                    .scSettingsCustomConfig(selectedOrganization.k)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new ScDisposableSingleObserver<ScSettingsResponseModel>(context, ScErrorFeedbackEnum.NOTHING){
                        @Override
                        public void scOnSuccess(ScSettingsResponseModel model) {
                            if ((model.config != null) && (model.config.linkaccount_redirect)) {
                                launchNgoProfilePageAndCloseActivityStack(model.config.username);
                            } else {
                                // When there is no redirect, closing depends on the mode: with
                                // handed-over settings the stack closes with SC_LOGIN_SIGNUP,
                                // otherwise the activity just finishes and keeps RESULT_OK.
                                if (settings != null) {
                                    closeActivityStack();
                                } else {
                                    closeActivity();
                                }
                            }
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            if (settings != null) {
                                closeActivityStack();
                            }
                            else {
                                closeActivity();
                            }
                        }
                    }));
        }
    }

    /**
     * The profile screen gets its username and tab through ScDataHolder, so these are stored
     * before it starts.
     */
    private void launchNgoProfilePageAndCloseActivityStack(String ngoUsername) {
        Intent intent = new Intent(context, ScNgoProfileActivity.class);
        ScDataHolder.getInstance().addData("DATA_NGO_USERNAME", ngoUsername);
        ScDataHolder.getInstance().addData("DATA_TAB_TYPE", "volunteering");
        startActivity(intent);

        closeActivityStack();
    }

    /**
     * Opens the organisation picker for a result. The chosen organisation is then read from
     * ScDataHolder in onActivityResult, not from the intent.
     */
    private View.OnClickListener orgOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, ScSearchLinkedActivity.class);
            ScDataHolder.getInstance().setHolderStatus("C");
            startActivityForResult(intent, REQUEST_LINK_NGO);
        }
    };

    /**
     * Writes the current values back into the retained fragment, so a recreated activity reads
     * them in onCreate's else branch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        dataFragment.addData(DATA_SETTINGS, settings);
        dataFragment.addData(DATA_CONFIG, config);
        dataFragment.addData(DATA_UTM, utm);
        dataFragment.addData(DATA_FROM_JOB_APPLICATION, isFromJobApplication);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick changes nothing; the header stays shown.
        if (requestCode == REQUEST_LINK_NGO) {
            if (resultCode == RESULT_OK) {
                selectedOrganization = ScDataHolder.getInstance().getHolderSearchLinked();
                setUpSelected();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            doOnBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back and the toolbar up arrow both go through doOnBackPress.
     */
    @Override
    public void onBackPressed() {
        doOnBackPress();
    }

    /**
     * With handed-over settings, the stack always closes. When coming from a job application, it
     * first asks for confirmation: "no" leaves the screen open and "yes" closes. Without settings,
     * back works as normal.
     */
    private void doOnBackPress() {
        if (settings != null) {
            if (ScBooleanUtils.isTrue(isFromJobApplication)) {
                ScPromptUtils.showCustomTwoButtonDialog(context, getString(R.string.COMMON_ATTENTION), getString(R.string.SKIP_ASSOC_MEMBER_WARNING),
                        getString(R.string.COMMON_NO), null,
                        getString(R.string.COMMON_YES), (dialog, which) -> closeActivityStack(), true);
            }
            else {
                closeActivityStack();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Finishes with SC_LOGIN_SIGNUP as the result code instead of RESULT_OK.
     */
    public void closeActivityStack() {
        setResult(ScConstants.SC_LOGIN_SIGNUP);
        finish();
    }

    /**
     * Nothing is added to the bundle; this screen's values live in dataFragment instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
