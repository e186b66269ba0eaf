/*
 * Lets the user fill in a dynamic form and submit it together with a request object, either to a
 * custom URL or to the users link endpoint. The caller leaves five values in ScDataHolder under
 * the DATA_* keys. On first creation onCreate copies them into a ScDataFragment found or added by
 * tag; on recreation it reads them back from that fragment, and onDestroy writes them back again.
 * The form lives in ScDynamicFormFragment, which is saved and restored through the instance-state
 * bundle. doSubmit validates the form, merges its data into the request, sends it, and on success
 * sets RESULT_OK and closes the screen, after an OK dialog if the server returns a message.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Fragments.ScDynamicFormFragment;
import org.ralretor.volngo.dev.Http.ScAjaxAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScUsersLinkRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScRequestHoursSubmitActivity extends ScBaseActivity {

    /**
     * Bundle key used only by onSaveInstanceState and onCreate to store and retrieve the form
     * fragment.
     */
    private final String                DYNAMIC_FORM_FRAGMENT = "DYNAMIC_FORM_FRAGMENT";

    /**
     * These keys name the values in both ScDataHolder and ScDataFragment, so callers must store
     * under the same strings.
     */
    public static final String          DATA_EXTRA_FIELDS = "DATA_EXTRA_FIELDS";
    public static final String          DATA_SUBMIT_URL = "DATA_SUBMIT_URL";
    public static final String          DATA_REQUEST_OBJECT = "DATA_REQUEST_OBJECT";
    public static final String          DATA_SUBMIT_KEY = "DATA_SUBMIT_KEY";
    public static final String          DATA_HEADER_TEXT = "DATA_HEADER_TEXT";

    @BindView(R.id.activity_sc_request_hours_submit_root) View rootView;
    @BindView(R.id.activity_sc_request_hours_submit_toolbar) Toolbar dynamicFormToolbar;
    @BindView(R.id.banner_item) LinearLayout bannerLinearLayout;
    @BindView(R.id.banner_text) TextView bannerTextView;
    @BindView(R.id.banner_divider) View bannerDivider;
    @BindView(R.id.activity_sc_request_hours_submit_btn_submit) Button submitButton;

    private ScDynamicFormFragment   dynamicFormFragment;
    private String          headerText;
    private ScDataFragment  dataFragment;
    private Context         context;
    private AlertDialog     progressDialog;
    private ScExtraFieldsModel     extraFields;
    private String          submitUrl;
    private ScUsersLinkRequestModel requestObj;
    private String          submitKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_request_hours_submit);
        ButterKnife.bind(this);
        context = this;
        progressDialog = ScPromptUtils.getProgressDialog(context);

        if (savedInstanceState != null){
            // getFragment returns the form fragment that onSaveInstanceState stored, which holds
            // any input the user has already entered.
            dynamicFormFragment = (ScDynamicFormFragment) getSupportFragmentManager().getFragment(savedInstanceState, DYNAMIC_FORM_FRAGMENT);
        }
        // This is also reached when the bundle is present but no fragment was put into it, because
        // putFragment is skipped for a fragment that is not added.
        if (null == dynamicFormFragment){
            dynamicFormFragment = new ScDynamicFormFragment();
        }

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");
        if (dataFragment == null) {
            dataFragment = new ScDataFragment();
            // clearDatabase runs on the new fragment before it is added or filled with any data.
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            extraFields = (ScExtraFieldsModel) ScDataHolder.getInstance().getData(
                    DATA_EXTRA_FIELDS);
            submitUrl = (String) ScDataHolder.getInstance().getData(DATA_SUBMIT_URL);
            requestObj = (ScUsersLinkRequestModel) ScDataHolder.getInstance().getData(DATA_REQUEST_OBJECT);
            submitKey = (String) ScDataHolder.getInstance().getData(DATA_SUBMIT_KEY);
            headerText = (String) ScDataHolder.getInstance().getData(DATA_HEADER_TEXT);

            // The request's existing extra details seed the form, through a LinkedHashMap copy
            // that keeps their order. This runs only on the first-creation path.
            dynamicFormFragment.setApplicationData(new LinkedHashMap<>(requestObj.getExtraDetail()));

            dataFragment.addData(DATA_EXTRA_FIELDS, extraFields);
            dataFragment.addData(DATA_SUBMIT_URL, submitUrl);
            dataFragment.addData(DATA_REQUEST_OBJECT, requestObj);
            dataFragment.addData(DATA_SUBMIT_KEY, submitKey);
            dataFragment.addData(DATA_HEADER_TEXT, headerText);

        } else {

            extraFields = (ScExtraFieldsModel) dataFragment.getData(DATA_EXTRA_FIELDS);
            submitUrl = (String) dataFragment.getData(DATA_SUBMIT_URL);
            requestObj = (ScUsersLinkRequestModel) dataFragment.getData(DATA_REQUEST_OBJECT);
            submitKey = (String) dataFragment.getData(DATA_SUBMIT_KEY);
            headerText = (String) dataFragment.getData(DATA_HEADER_TEXT);

        }

        setSupportActionBar(dynamicFormToolbar);
        // A submitKey of "signature" gives the signature title and button text; any other value,
        // including null, uses the email/submit texts.
        if ("signature".equals(submitKey)){
            setTitle(getString(R.string.SIGNATURE_SUBMIT_TITLE));
            submitButton.setText(R.string.SIGNATURE_SUBMIT_BUTTON);
        } else {
            setTitle(getString(R.string.EMAIL_SUBMIT_BUTTON));
            submitButton.setText(R.string.COMMON_SUBMIT_BUTTON);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar)
            actionBar.setDisplayHomeAsUpEnabled(true);

        setUpLayout();

    }

    private void setUpLayout() {
        // With a header, the text is shown and only the divider is hidden; without one, the whole
        // banner is hidden.
        if (ScStringUtils.isNotEmpty(headerText)) {
            bannerTextView.setText(headerText);
            bannerDivider.setVisibility(View.GONE);
        } else {
            bannerLinearLayout.setVisibility(View.GONE);
        }
        dynamicFormFragment.setFormData(extraFields);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_sc_request_hours_submit_fragment, dynamicFormFragment)
                .commitAllowingStateLoss();
    }

    private boolean isValid() {
        // The keyboard is dismissed even when validation fails.
        dismissKeyboard();
        // An unattached form counts as invalid, so submission is refused until the fragment is
        // added.
        return dynamicFormFragment.isAdded() && dynamicFormFragment.selectedExtrasAreValid();
    }

    @SuppressWarnings("unused")
    public void doGoBack(View view) { closeActivity(); }

    @SuppressWarnings("unused")
    public void doSubmit(View view) {
        if (isValid()) {
            progressDialog.show();

            HashMap<String, Object> extras = new HashMap<>();
            // The form data is nested under submitKey. For example, with key "signature" the
            // request's extra details are updated with {"signature": formData}.
            extras.put(submitKey, dynamicFormFragment.getExtraDetailData());
            requestObj.updateExtraDetail(extras);

            if (ScStringUtils.isNotEmpty(submitUrl)){

                // Exactly one leading slash is removed, so "/api/save" becomes "api/save", which
                // the client resolves against its base URL. The stripped value replaces the field
                // and is what onDestroy stores.
                if (submitUrl.startsWith("/")){
                    submitUrl = submitUrl.substring(1);
                }

                ScAjaxAPI endpoint = ScRetrofitClient.getClientWithoutEndpointVersion().create(ScAjaxAPI.class);
                compositeDisposable.add(endpoint.scCustomQuery(submitUrl, requestObj)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<Object>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(Object queryResponse) {
                                // The custom query result is untyped, so it is serialized and
                                // re-parsed with Gson to read the message field of
                                // ScUsersLoginResponseModel.
                                String serializedResponse = ScSerializationUtils.serialize(queryResponse);
                                Type responseType = new TypeToken<ScUsersLoginResponseModel>(){}.getType();
                                ScUsersLoginResponseModel responseModel = new Gson().fromJson(serializedResponse, responseType);

                                onDoActionSuccess(responseModel.message);

                            }

                            @Override
                            public void scOnError(Throwable e) {
                                // Only errors dismiss the progress dialog here; on success it
                                // stays up until onDestroy dismisses it.
                                progressDialog.dismiss();
                            }
                        }));
            } else {
                compositeDisposable.add(ScRetrofitClient.getClient()
                        .create(ScUsersAPI.class)
                        .scUsersLink("__ngo__", requestObj)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                            @Override
                            public void scOnSuccess(ScUsersLoginResponseModel object) {

                                onDoActionSuccess(object.message);

                            }

                            @Override
                            public void scOnError(Throwable e) {
                                progressDialog.dismiss();
                            }
                        }));
            }


        }
    }

    private void onDoActionSuccess(String message){
        // RESULT_OK is set before any dialog, so the caller sees success however the screen is
        // closed.
        setResult(RESULT_OK);
        if (!TextUtils.isEmpty(message)) {
            // A non-empty message is treated as a string resource key and shown through the
            // localized lookup. The dialog's OK button finishes the activity.
            message = ScStringManager.getStringResourceByKey(context, message);
            ScPromptUtils.showSimpleOkDialog(context, null, message, (dialog, which) -> closeActivity());

        } else {

            closeActivity();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // putFragment requires the fragment to be attached to this FragmentManager, hence the
        // isAdded check.
        if (dynamicFormFragment != null && dynamicFormFragment.isAdded()){
            getSupportFragmentManager().putFragment(outState, DYNAMIC_FORM_FRAGMENT, dynamicFormFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing the dialog here keeps it from outliving the destroyed window.
        progressDialog.dismiss();
        // The current values, including a submitUrl stripped of its slash and a requestObj updated
        // by doSubmit, go back into dataFragment for the next instance.
        dataFragment.addData(DATA_EXTRA_FIELDS, extraFields);
        dataFragment.addData(DATA_SUBMIT_URL, submitUrl);
        dataFragment.addData(DATA_REQUEST_OBJECT, requestObj);
        dataFragment.addData(DATA_SUBMIT_KEY, submitKey);
        dataFragment.addData(DATA_HEADER_TEXT, headerText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if((item.getItemId() == android.R.id.home)) closeActivity();

        return super.onOptionsItemSelected(item);

    }

    public void closeActivity() {
        finish();
    }
}
