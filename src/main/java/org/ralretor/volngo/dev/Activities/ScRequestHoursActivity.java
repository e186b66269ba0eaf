/*
 * Shows a volunteer-hours request built from a server-supplied form definition and lets the user
 * save, delete, submit, sign or cancel a submission. onCreate takes the bio id, bio status, link
 * key and NGO flag from ScDataHolder on first launch, or from a tagged ScDataFragment when that
 * fragment already exists. setUpData then picks a path: getBioDataForNgo fetches the bio and shows
 * its form read-only, while getRequestNgoForm loads the form and, when a bio exists, chains to
 * getBioData to fill it in and choose which buttons appear. The buttons either post through
 * doAction or hand a prepared request to ScRequestHoursSubmitActivity.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Http.ScAjaxAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScNgoAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScApplicationSettingsModel;
import org.ralretor.volngo.dev.Models.ScNgosSearchResponseModel;
import org.ralretor.volngo.dev.Models.ScSearchLinkedModel;
import org.ralretor.volngo.dev.Models.ScUsersGetBioResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersLinkRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScSnackbarUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScRequestHoursActivity extends ScBaseActivity
{
    /**
     * These keys serve twice: for reading launch inputs from ScDataHolder and for storing the same
     * values in ScDataFragment. In the non-NGO path, a missing DATA_BIO_ID leaves bioId null, and
     * the screen then treats the request as new.
     */
    public static final String DATA_BIO_ID             = "DATA_BIO_ID"         ;
    public static final String DATA_USER_ID            = "DATA_USER_ID"        ;
    public static final String DATA_BIO_STATUS         = "DATA_BIO_STATUS"     ;
    public static final String DATA_LINK_KEY           = "DATA_LINK_KEY"       ;
    public static final String DATA_CALL_FOR_NGO       = "DATA_CALL_FOR_NGO"   ;

    /**
     * Bundle key under which onSaveInstanceState puts the form fragment and onCreate restores it.
     */
    private final String DYNAMIC_FORM_FRAGMENT         = "DYNAMIC_FORM_FRAGMENT";
    /**
     * Request code for ScRequestHoursSubmitActivity; onActivityResult gives it the same RESULT_OK
     * handling as REQUEST_LINK_ACCOUNT.
     */
    private final int    REQUEST_HOURS_SUBMIT_ACTIVITY = 0x01                  ;

    private Context                        context          ;
    private ScDataFragment                 dataFragment     ;
    /**
     * Only the first element of a non-empty scRequestNgo response is kept; isValid blocks every
     * action while this is null.
     */
    private ScSearchLinkedModel            selectedOrganization;
    /**
     * Null means there is no existing bio: the link banner shows, doSave sends ADD, getBioData is
     * skipped and no bio_id goes into the request data.
     */
    private Integer                        bioId            ;
    private Integer                        userId           ;
    /**
     * Only this launch value is compared to "SUBMITTED"; the "APPROVED" check in getBioData uses
     * the status the server returns instead.
     */
    private String                         bioStatus        ;
    /**
     * When null or empty, scRequestNgo gets the wildcard string instead; in the NGO path
     * getBioDataForNgo overwrites it with the fetched bio's link key.
     */
    private String                         linkKey          ;
    private AlertDialog                    progressDialog   ;
    /**
     * Either created in onCreate or restored from saved state; the same instance is re-placed into
     * the container on every load.
     */
    ScDynamicFormFragment dynamicFormFragment;
    /**
     * Holds the selected organization's form definition: extraFields drives the form,
     * signatureExtraFields decides whether the signature button appears, approvalExtraFields feeds
     * submit, and submitUrl picks the endpoint doAction posts to.
     */
    private ScApplicationSettingsModel extraDetail;
    /**
     * Chooses the loading path in setUpData; a missing DATA_CALL_FOR_NGO value counts as false.
     */
    private boolean                        forNgo           ;

    @BindView (R.id.activity_sc_request_ngo_toolbar            ) Toolbar      toolbar                     ;
    @BindView (R.id.activity_sc_request_ngo_btn_save            ) Button       saveButton                  ;
    @BindView (R.id.activity_sc_request_ngo_btn_delete          ) Button       deleteButton                ;
    @BindView (R.id.activity_sc_request_ngo_btn_cancel_submit   ) Button       cancelSubmitButton          ;
    @BindView (R.id.activity_sc_request_ngo_btn_submit          ) Button       submitButton                ;
    @BindView (R.id.activity_sc_request_ngo_btn_signature       ) Button       signatureButton             ;
    @BindView (R.id.sc_progress                                 ) LinearLayout progressLinearLayout        ;
    @BindView (R.id.banner_item                                 ) LinearLayout bannerLinearLayout          ;
    @BindView (R.id.banner_text                                 ) TextView     bannerTextView              ;
    @BindView (R.id.banner_divider                              ) View         bannerDivider               ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_request_hours);
        // Must follow setContentView so the @BindView fields resolve against the inflated layout.
        ButterKnife.bind(this);

        // rootView is not declared in this class; the snackbars below use it as their anchor.
        context  = this;
        rootView = findViewById(R.id.activity_sc_request_ngo_root);
        // Created once here; doAction shows it, and the error callbacks and onDestroy dismiss it.
        progressDialog = ScPromptUtils.getProgressDialog(context);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Finding the tagged fragment marks a recreation, so values come from it rather than from
        // ScDataHolder.
        dataFragment = (ScDataFragment) fragmentManager.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (null == dataFragment)
        {
            dataFragment   = new ScDataFragment();
            // Cleared before this launch's values are stored, so nothing left over in a new
            // instance is read later.
            dataFragment.clearDatabase();
            fragmentManager.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            Boolean forNgoObj = (Boolean) ScDataHolder.getInstance().getData(DATA_CALL_FOR_NGO);
            // Both null and false give false.
            forNgo = (forNgoObj != null && forNgoObj);
            dataFragment.addData(DATA_CALL_FOR_NGO, forNgo);

            if (forNgo)
            {
                // In this path the bio id arrives as a String. Any parse failure, including a null
                // value, gives 0, so bioId is never null here and the link banner stays hidden.
                // For example, "42" gives 42 and "abc" gives 0.
                String    temp = (String) ScDataHolder.getInstance().getData(DATA_BIO_ID);
                int       id   ;

                try
                {
                    id = Integer.parseInt(temp);
                }
                catch (Exception e)
                {
                    id = 0;
                }

                bioId  = id;
                userId = (Integer) ScDataHolder.getInstance().getData(DATA_USER_ID);
                dataFragment.addData(DATA_BIO_ID, bioId);
                dataFragment.addData(DATA_USER_ID, userId);
            }
            else
            {
                // Here the bio id is expected as an Integer; if it is absent, bioId stays null and
                // the screen handles a new request.
                bioId     = (Integer) ScDataHolder.getInstance().getData(DATA_BIO_ID    );
                bioStatus = (String) ScDataHolder.getInstance().getData(DATA_BIO_STATUS);
                linkKey   = (String ) ScDataHolder.getInstance().getData(DATA_LINK_KEY);
                dataFragment.addData(DATA_BIO_ID    , bioId);
                dataFragment.addData(DATA_BIO_STATUS, bioStatus);
                dataFragment.addData(DATA_LINK_KEY  , linkKey) ;
            }
        }
        else
        {
            // Unboxed directly; the first-launch branch always stores a non-null Boolean under
            // this key.
            forNgo = (Boolean) dataFragment.getData(DATA_CALL_FOR_NGO);

            if (forNgo)
            {
                bioId  = (Integer) dataFragment.getData(DATA_BIO_ID    );
                userId = (Integer) dataFragment.getData(DATA_USER_ID);
            }
            else
            {
                bioId     = (Integer) dataFragment.getData(DATA_BIO_ID    );
                bioStatus = (String ) dataFragment.getData(DATA_BIO_STATUS);
                linkKey   = (String ) dataFragment.getData(DATA_LINK_KEY  );
            }
        }

        if (savedInstanceState != null)
        {
            // Null when the fragment was not added at save time, in which case a fresh one is made
            // below.
            dynamicFormFragment = (ScDynamicFormFragment) getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }

        if (dynamicFormFragment == null)
        {
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        setSupportActionBar(toolbar);
        // Starts blank; a load response later sets the title from the form's first group name or a
        // default string.
        setTitle("");

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // First load; onNetworkConnected repeats the same call.
        setUpData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The progress dialog may still be showing after a successful action, because only the
        // error callbacks dismiss it.
        progressDialog.dismiss();
        // Writes current values back so that an onCreate which finds this tagged fragment reads
        // them; after getBioDataForNgo, linkKey may differ from its launch value.
        dataFragment.addData(DATA_BIO_ID    , bioId);
        dataFragment.addData(DATA_BIO_STATUS, bioStatus);
        dataFragment.addData(DATA_LINK_KEY  , linkKey);
    }

    @Override
    protected void onNetworkConnected()
    {
        super.onNetworkConnected();

        // Reloads everything, so requests are sent again and the form fragment is replaced once
        // more.
        setUpData();
    }

    private void setUpData()
    {
        // Without a bio, the banner invites linking an account; a RESULT_OK from ScLinkNgoActivity
        // closes this screen through onActivityResult.
        if (null == bioId)
        {
            bannerTextView.setText(getString(R.string.CLAIM_ACCOUNT_ACTION_MSG));
            bannerTextView.setOnClickListener(view -> startActivityForResult(new Intent(context, ScLinkNgoActivity.class), ScConstants.REQUEST_LINK_ACCOUNT));
            // Only the divider hides while the banner shows; with a bio the whole banner is
            // hidden.
            bannerDivider.setVisibility(View.GONE);
        }
        else
        {
            bannerLinearLayout.setVisibility(View.GONE);
        }
        
        // When offline, only the spinner is hidden, and nothing loads until onNetworkConnected.
        if (ScNetworkUtils.getInstance().isConnected())
        {
            progressLinearLayout.setVisibility(View.VISIBLE);

            if (forNgo)
            {
                getBioDataForNgo();
            }
            else
            {
                getRequestNgoForm();
            }
        }
        else
        {
            // No error message shows here, so the screen stays blank until the network returns.
            progressLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Second step of the NGO path: loads the form for linkKey and shows it prefilled with summary
     * but locked, with no action buttons and no getBioData call.
     */
    private void getRequestNgoFormAndLoadData(LinkedHashMap<String, Object> summary)
    {
        // The wildcard string stands in whenever linkKey is null or empty.
        String actualLinkKey = (ScStringUtils.isEmpty(linkKey) ? "__SC_MANUAL__BIO__WILDCARD__" : linkKey);
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScNgoAPI.class)
                                                            .scRequestNgo(actualLinkKey)
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeWith(new ScDisposableSingleObserver<ScNgosSearchResponseModel>(context, ScErrorFeedbackEnum.CUSTOM)
        {
            @Override
            public void scOnSuccess(ScNgosSearchResponseModel obj)
            {
                // The default title holds unless the first display setting has a non-empty group
                // name for the user's language.
                String newTitle = getString(R.string.CLICK_HERE_REQUEST_TITLE);
                ArrayList<ScSearchLinkedModel> linked = obj.data;
                if (linked != null && linked.size() > 0)
                {
                    selectedOrganization = linked.get(0);
                    extraDetail = selectedOrganization.extra_detail;
                    if (extraDetail != null && extraDetail.extraFields != null)
                    {
                        // groupName is looked up by ScConstants.getUserLanguage(); if the map has
                        // no entry for that language, get returns null and the default title is
                        // restored below.
                        if (extraDetail.extraFields.DisplaySettings.size() > 0 && extraDetail.extraFields.DisplaySettings.get(0).groupName != null)
                        {
                            newTitle = extraDetail.extraFields.DisplaySettings.get(0).groupName.get(ScConstants.getUserLanguage());
                            if (!ScStringUtils.isNotEmpty(newTitle))
                            {
                                newTitle = getString(R.string.CLICK_HERE_REQUEST_TITLE);
                            }
                        }

                        dynamicFormFragment.setFormData(extraDetail.extraFields);
                        dynamicFormFragment.setApplicationData(summary);
                        // Disabled, so the NGO view is read-only whatever the bio's status.
                        dynamicFormFragment.setEnabled(false);
                        // commitAllowingStateLoss lets the replace run even when the response
                        // arrives after state was saved; such a commit may then be lost on
                        // restore.
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_sc_request_ngo_fragment_container_extra_details, dynamicFormFragment).commitAllowingStateLoss();
                        progressLinearLayout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // An empty list brings an indefinite snackbar whose retry calls setUpData,
                    // which starts again from fetching the bio.
                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
                }

                // Runs after both branches; when the list has items but extraDetail or extraFields
                // is null, only the title changes and no form appears.
                setTitle(newTitle);
                progressLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void scOnError(Throwable throwable)
            {
                // Only the spinner and title are reset here; there is no retry snackbar on this
                // path.
                progressLinearLayout.setVisibility(View.GONE);
                setTitle(getString(R.string.CLICK_HERE_REQUEST_TITLE));
            }

            @Override
            public void scOnCustomError(String errorMessage)
            {
                // An empty message shows nothing; retry re-runs this method with the same summary
                // rather than fetching the bio again.
                if (!TextUtils.isEmpty(errorMessage)) {
                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN),
                            view -> getRequestNgoFormAndLoadData(summary), false);
                }
            }

        }));
    }

    /**
     * First step of the NGO path: fetches the bio with both bioId and userId, then chains to the
     * form load.
     */
    private void getBioDataForNgo()
    {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersGetBioForNgo(bioId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersGetBioResponseModel>(context, ScErrorFeedbackEnum.CUSTOM)
                {
                    @Override
                    public void scOnSuccess(ScUsersGetBioResponseModel obj)
                    {
                        progressLinearLayout.setVisibility(View.GONE);
                        // Must be set before the chained call, because
                        // getRequestNgoFormAndLoadData reads linkKey to choose which form to
                        // fetch.
                        linkKey               = obj.data.link_key;
                        getRequestNgoFormAndLoadData(obj.data.summary);
                    }

                    @Override
                    public void scOnError(Throwable throwable)
                    {
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String errorMessage)
                    {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN),
                                    view -> getBioDataForNgo(), false);
                        }
                    }

                }));
    }

    /**
     * Non-NGO path: fetches the form definition. With a bio it chains to getBioData; without one
     * it shows a blank editable form with save and submit.
     */
    private void getRequestNgoForm()
    {
        String actualLinkKey = (ScStringUtils.isEmpty(linkKey) ? "__SC_MANUAL__BIO__WILDCARD__" : linkKey);
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScNgoAPI.class)
                                                            .scRequestNgo(actualLinkKey)
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribeWith(new ScDisposableSingleObserver<ScNgosSearchResponseModel>(context, ScErrorFeedbackEnum.CUSTOM)
        {
            @Override
            public void scOnSuccess(ScNgosSearchResponseModel obj)
            {
                String newTitle = getString(R.string.CLICK_HERE_REQUEST_TITLE);
                ArrayList<ScSearchLinkedModel> linked = obj.data;
                if (linked != null && linked.size() > 0)
                {
                    selectedOrganization = linked.get(0);
                    extraDetail = selectedOrganization.extra_detail;
                    if (extraDetail != null && extraDetail.extraFields != null)
                    {
                        // The group name counts only when the first display setting exists and its
                        // name for the user's language is non-empty; an empty string, for example,
                        // keeps the default title.
                        newTitle = (extraDetail.extraFields.DisplaySettings.size() > 0 && extraDetail.extraFields.DisplaySettings.get(0).groupName != null && ScStringUtils.isNotEmpty(extraDetail.extraFields.DisplaySettings.get(0).groupName.get(ScConstants.getUserLanguage())))
                                ? extraDetail.extraFields.DisplaySettings.get(0).groupName.get(ScConstants.getUserLanguage())
                                : newTitle;

                        setTitle(newTitle);

                        // With a bio, the spinner stays on until getBioData decides the buttons
                        // and attaches the fragment.
                        if (null != bioId)
                        {
                            getBioData();
                        }
                        else
                        {
                            progressLinearLayout.setVisibility(View.GONE);

                            saveButton.setVisibility(View.VISIBLE);
                            submitButton.setVisibility(View.VISIBLE);

                            // The signature button needs a signature form in the definition.
                            if (extraDetail.signatureExtraFields != null)
                            {
                                signatureButton.setVisibility(View.VISIBLE);
                            }

                            dynamicFormFragment.setFormData(extraDetail.extraFields);
                            getSupportFragmentManager().beginTransaction().replace(R.id.activity_sc_request_ngo_fragment_container_extra_details, dynamicFormFragment).commitAllowingStateLoss();
                        }

                        // Returning here skips the error handling below, which is reached only
                        // when the list is empty or the definition is missing.
                        return;
                    }
                }

                progressLinearLayout.setVisibility(View.GONE);
                setTitle(newTitle);
                ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), getString(R.string.ACTION_TRY_AGAIN), view -> setUpData(), false);
            }

            @Override
            public void scOnError(Throwable throwable)
            {
                progressLinearLayout.setVisibility(View.GONE);
                setTitle(getString(R.string.CLICK_HERE_REQUEST_TITLE));
            }

            @Override
            public void scOnCustomError(String errorMessage)
            {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN),
                            view -> getRequestNgoForm(), false);
                }
            }

        }));
    }

    /**
     * Fills the loaded form with the bio's summary and sets the buttons and editability from its
     * status.
     */
    private void getBioData()
    {
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scUsersGetBio(bioId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersGetBioResponseModel>(context, ScErrorFeedbackEnum.CUSTOM)
                {
                    @Override
                    public void scOnSuccess(ScUsersGetBioResponseModel obj)
                    {
                        progressLinearLayout.setVisibility(View.GONE);

                        // Button rules: when bioStatus is SUBMITTED, only cancel-submit shows.
                        // When the server status is APPROVED, no button shows. Otherwise save,
                        // delete, submit and, where available, signature show. For example,
                        // bioStatus "submitted" with server status "DRAFT" gives only
                        // cancel-submit and a locked form.
                        if (ScStringUtils.equalsIgnoreCase(bioStatus, "SUBMITTED"))
                        {
                            cancelSubmitButton.setVisibility(View.VISIBLE);
                        }
                        else if (!ScStringUtils.equalsIgnoreCase(obj.data.status, "APPROVED"))
                        {
                            saveButton.setVisibility(View.VISIBLE);
                            deleteButton.setVisibility(View.VISIBLE);

                            submitButton.setVisibility(View.VISIBLE);
                            if (extraDetail.signatureExtraFields != null)
                            {
                                signatureButton.setVisibility(View.VISIBLE);
                            }
                        }

                        // Uses the same two conditions as the buttons above, so any bio that
                        // offers save also has an editable form.
                        boolean editable = !(ScStringUtils.equalsIgnoreCase(bioStatus, "SUBMITTED") || ScStringUtils.equalsIgnoreCase(obj.data.status, "APPROVED"));

                        dynamicFormFragment.setApplicationData(obj.data.summary);
                        dynamicFormFragment.setEnabled(editable);
                        // A per-status list replaces DisplaySettings on the shared definition, so
                        // later reads in this activity see the status-specific list.
                        if (extraDetail.extraFields.statusDisplaySettings != null && extraDetail.extraFields.statusDisplaySettings.get(obj.data.status) != null)
                        {
                            extraDetail.extraFields.DisplaySettings = extraDetail.extraFields.statusDisplaySettings.get(obj.data.status);
                            if (extraDetail.extraFields.DisplaySettings.size() > 0 && extraDetail.extraFields.DisplaySettings.get(0).groupName != null)
                            {
                                String temp = extraDetail.extraFields.DisplaySettings.get(0).groupName.get(ScConstants.getUserLanguage());
                                if (ScStringUtils.isNotEmpty(temp))
                                {
                                    // The title changes only for a non-empty name; otherwise the
                                    // one set in getRequestNgoForm stays.
                                    setTitle(temp);
                                }
                            }
                        }

                        // Called after the override so the fragment receives the status-specific
                        // display settings.
                        dynamicFormFragment.setFormData(extraDetail.extraFields);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.activity_sc_request_ngo_fragment_container_extra_details,
                                        dynamicFormFragment)
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void scOnError(Throwable throwable)
                    {
                        progressLinearLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void scOnCustomError(String errorMessage)
                    {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            ScSnackbarUtils.getInstance().showNonNetworkSnackbarIndefinite(rootView, errorMessage, getString(R.string.ACTION_TRY_AGAIN),
                                    view -> getBioData(), false);
                        }
                    }

                }));
    }

    /**
     * Gate for every action: the definition and organization must be loaded, the fragment attached
     * and its fields valid. The keyboard is dismissed first.
     */
    private boolean isValid()
    {
        dismissKeyboard();
        return (extraDetail != null &&
                selectedOrganization != null &&
                dynamicFormFragment.isAdded() &&
                dynamicFormFragment.selectedExtrasAreValid());
    }

    /**
     * Builds the request from the form's extra-detail map, bio_id when a bio exists, the logged-in
     * user's id and the selected organization, then tags it with actionName.
     */
    private ScUsersLinkRequestModel getRequestObj(String actionName)
    {
        HashMap<String, Object> data = dynamicFormFragment.getExtraDetailData();

        if (bioId != null)
        {
            data.put("bio_id", bioId);
        }

        ScUsersLinkRequestModel obj = new ScUsersLinkRequestModel();
        obj.requestNgo(selectedOrganization.v, selectedOrganization.k, ScConstants.getLoggedInUser().user_id, data);
        obj.setAction(actionName);
        return obj;
    }

    /**
     * When isValid fails, nothing is sent and no dialog opens.
     */
    private void doAction(String actionName)
    {
        if (isValid())
        {
            progressDialog.show();
            ScUsersLinkRequestModel obj = getRequestObj(actionName);
            // A non-empty submitUrl sends the request to that path through the client without the
            // endpoint version; otherwise it goes to scUsersLink with "__ngo__".
            if (ScStringUtils.isNotEmpty(extraDetail.submitUrl))
            {
                if (extraDetail.submitUrl.startsWith("/"))
                {
                    // The stored definition is changed in place, so "/a/b" becomes "a/b" and later
                    // calls find it already stripped.
                    extraDetail.submitUrl = extraDetail.submitUrl.substring(1);
                }

                compositeDisposable.add(ScRetrofitClient.getClientWithoutEndpointVersion()
                        .create(ScAjaxAPI.class)
                        .scCustomQuery(extraDetail.submitUrl, obj)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<Object>(context, ScErrorFeedbackEnum.DIALOG)
                        {
                            @Override
                            public void scOnSuccess(Object obj)
                            {
                                // The untyped response is serialized and parsed again with Gson
                                // only to read its message field.
                                String msg = ScSerializationUtils.serialize(obj);
                                ScUsersLoginResponseModel model = new Gson().fromJson(msg, new TypeToken<ScUsersLoginResponseModel>(){}.getType());

                                onDoActionSuccess(model.message);
                            }

                            @Override
                            public void scOnError(Throwable throwable)
                            {
                                // Only failures dismiss the dialog here; on success it stays until
                                // the activity is destroyed.
                                progressDialog.dismiss();
                            }
                        }));
            }
            else
            {
                compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                        .scUsersLink("__ngo__", obj)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG)
                        {
                            @Override
                            public void scOnSuccess(ScUsersLoginResponseModel obj)
                            {
                                onDoActionSuccess(obj.message);
                            }

                            @Override
                            public void scOnError(Throwable throwable)
                            {
                                progressDialog.dismiss();
                            }
                        }));
            }
        }
    }

    /**
     * Chooses ADD while there is no bio, and EDIT otherwise.
     */
    public void doSave(View view)
    {
        if (bioId == null)
        {
            doAdd();
        }
        else
        {
            doEdit();
        }
    }

    public void doAdd()
    {
        doAction("ADD");
    }

    public void doEdit()
    {
        doAction("EDIT");
    }

    /**
     * Asks for confirmation before REMOVE; the go-back button has a null listener, so it only
     * closes the dialog.
     */
    public void doRemove(View view)
    {
        ScPromptUtils.showCustomTwoButtonDialog(context,
                getString(R.string.COMMON_DELETE),
                getString(R.string.BIO_ADD_CONFIRM_DELETE_DESC),
                getString(R.string.COMMON_YES_DELETE_BUTTON),
                ((dialog, which) -> doAction("REMOVE")),
                getString(R.string.COMMON_GO_BACK_BUTTON),
                null, true);
    }

    /**
     * Submitting goes to ScRequestHoursSubmitActivity, which receives the approval fields,
     * submitUrl, a SUBMIT request and the "approval" key through ScDataHolder.
     */
    public void doSubmit(View view)
    {
        if(isValid()) {
            Intent submitIntent = new Intent(context, ScRequestHoursSubmitActivity.class);
            ScDataHolder.getInstance().addData("DATA_EXTRA_FIELDS", extraDetail.approvalExtraFields);
            ScDataHolder.getInstance().addData("DATA_SUBMIT_URL", extraDetail.submitUrl);
            ScDataHolder.getInstance().addData("DATA_REQUEST_OBJECT", getRequestObj("SUBMIT"));
            ScDataHolder.getInstance().addData("DATA_SUBMIT_KEY", "approval");
            startActivityForResult(submitIntent, REQUEST_HOURS_SUBMIT_ACTIVITY);
        }
    }

    /**
     * After confirmation, prepares a CONFIRM request with the signature form and opens the same
     * submit activity under the "signature" key.
     */
    public void doSignature(View view) {
        if(isValid()) {
            ScPromptUtils.showCustomTwoButtonDialog(context, getString(R.string.COMMON_ATTENTION), getString(R.string.BIO_SIGNATURE_APPROVAL_DESC),
                    getString(R.string.COMMON_YES_UNDERSTAND_BUTTON), ((dialogInterface, i) -> {
                        Intent submitIntent = new Intent(context, ScRequestHoursSubmitActivity.class);
                        ScUsersLinkRequestModel reqObj = getRequestObj("CONFIRM");
                        // org_name is read from the form data and put into the agree_tnc
                        // description for the user's language; for example, "... {{org_name}}"
                        // with "River Club" becomes "... River Club".
                        String orgName = (String) reqObj.getExtraDetail().get("org_name");
                        if (ScStringUtils.isNotEmpty(orgName)) {
                            String localDesc = extraDetail.signatureExtraFields.Fields.get("agree_tnc").desc.get(ScConstants.getUserLanguage());
                            localDesc = localDesc.replace("{{org_name}}", orgName);
                            // The substituted text is written back into the definition, so later
                            // taps in this activity find the name already in place.
                            extraDetail.signatureExtraFields.Fields.get("agree_tnc").desc.put(ScConstants.getUserLanguage(), localDesc);
                        }

                        // DATA_HEADER_TEXT is written only when service_hours is non-empty, and
                        // its placeholder is filled from the header string resource.
                        String serviceHours = (String) reqObj.getExtraDetail().get("service_hours");
                        if (ScStringUtils.isNotEmpty(serviceHours)) {
                            String title = getString(R.string.BIO_GET_SIGNATURE_HEADER);
                            title = title.replace("{{service_hours}}", serviceHours);
                            ScDataHolder.getInstance().addData("DATA_HEADER_TEXT", title);
                        }

                        ScDataHolder.getInstance().addData("DATA_EXTRA_FIELDS", extraDetail.signatureExtraFields);
                        ScDataHolder.getInstance().addData("DATA_SUBMIT_URL", extraDetail.submitUrl);
                        ScDataHolder.getInstance().addData("DATA_REQUEST_OBJECT", reqObj);
                        ScDataHolder.getInstance().addData("DATA_SUBMIT_KEY", "signature");
                        startActivityForResult(submitIntent, REQUEST_HOURS_SUBMIT_ACTIVITY);
                    }), getString(R.string.COMMON_GO_BACK_BUTTON), null, true);
        }
    }

    /**
     * Asks for confirmation before CANCEL_SUBMIT, which is the only action offered while the bio
     * is SUBMITTED.
     */
    public void doCancelSubmit(View view)
    {
        ScPromptUtils.showCustomTwoButtonDialog(context,
                getString(R.string.COMMON_ATTENTION),
                getString(R.string.CONFIRM_CANCEL_SUBMIT_BIO_DESC),
                getString(R.string.COMMON_PLS_DELETE_BUTTON),
                ((dialog, which) -> doAction("CANCEL_SUBMIT")),
                getString(R.string.COMMON_GO_BACK_BUTTON),
                null, true);
    }

    /**
     * Sets RESULT_OK first. A non-empty message is treated as a string resource key and shown in a
     * dialog whose OK button closes the screen; an empty message closes it at once.
     */
    private void onDoActionSuccess(String successMessage)
    {
        setResult(RESULT_OK);
        if (!TextUtils.isEmpty(successMessage))
        {
            String message = ScStringManager.getStringResourceByKey(context, successMessage);

            ScPromptUtils.showSimpleOkDialog(context, null, message, (dialogInterface, i) -> closeActivity());
        }
        else
        {
            closeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either child screen is passed up as RESULT_OK and closes this one; any
        // other result leaves it open.
        if ((requestCode == REQUEST_HOURS_SUBMIT_ACTIVITY || requestCode == ScConstants.REQUEST_LINK_ACCOUNT) && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            closeActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow finishes the activity, and the call still goes on to super.
        if (id == android.R.id.home)
        {
            closeActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    public void closeActivity()
    {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // FragmentManager.putFragment throws for a fragment that is not added, so only an attached
        // form is saved.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded())
        {
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

}
