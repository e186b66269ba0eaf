/*
 * Runs the one-time-code step of login. A six-digit numeric entry enables the submit button, which
 * resends the stored login request with the code attached. On first creation, the provider and the
 * request come from ScDataHolder and are kept in a ScDataFragment found by tag, so a recreated
 * activity reuses them. A non-empty provider sends the request through ScUserUtils.providerLogin,
 * otherwise through emailLogin, and the ScUserEvent reply either closes the screen or hides the
 * progress dialog so the user can try again.
 */
package org.ralretor.volngo.dev.Activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.ralretor.volngo.dev.Events.ScUserEvent;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;
import org.ralretor.volngo.dev.Utils.ScUserUtils;

public class ScLoginOtpActivity extends ScBaseActivity {
    public static final String DATA_PROVIDER = "DATA_PROVIDER";
    public static final String DATA_REQUEST_OBJECT = "DATA_REQUEST_OBJECT";

    @BindView(R.id.activity_sc_login_otp_root)
    View rootView;
    @BindView(R.id.activity_sc_login_otp_toolbar)
    Toolbar toolbar;
    @BindView(R.id.activity_sc_login_otp_til_code)
    TextInputLayout codeTextInputLayout;
    @BindView(R.id.activity_sc_login_otp_et_code)
    TextInputEditText codeEditText;
    @BindView(R.id.activity_sc_login_otp_btn_submit)
    Button submitButton;

    /**
     * Last code that passed the six-digit check; it is only read while the button is enabled.
     */
    private String confirmedCode;
    private ScDataFragment dataFragment;
    private AlertDialog progressDialog;

    private String provider;
    private ScUsersRequestModel requestObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_login_otp);
        ButterKnife.bind(this);

        progressDialog = ScPromptUtils.getProgressDialog(this);

        // defaults
        FragmentManager fm = getSupportFragmentManager();
        // A found fragment means recreation, so its stored provider and request are reused instead
        // of reading the holder again.
        dataFragment = (ScDataFragment) fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // create the fragment and data the first time
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new ScDataFragment();
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            // A null or empty provider later selects email login. requestObj must be non-null,
            // because submitButtonClick calls setOtp on it.
            provider = (String) ScDataHolder.getInstance().getData(DATA_PROVIDER);
            requestObj = (ScUsersRequestModel) ScDataHolder.getInstance().getData(DATA_REQUEST_OBJECT);

            dataFragment.addData(DATA_PROVIDER, provider);
            dataFragment.addData(DATA_REQUEST_OBJECT, requestObj);

        } else {
            // the data fragment is already there
            // retrieve data
            provider = (String) dataFragment.getData(DATA_PROVIDER);
            requestObj = (ScUsersRequestModel) dataFragment.getData(DATA_REQUEST_OBJECT);
        }

        setUpToolbar(toolbar, getString(R.string.TWO_FACTOR_AUTHENTICATION));
        setUpLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dataFragment.addData(DATA_PROVIDER, provider);
        dataFragment.addData(DATA_REQUEST_OBJECT, requestObj);

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // 1. ON EVENT
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(ScUserEvent event) {
        // server events
        switch (event.getType()) {
            case "TYPE_LOGIN":
                // On success the screen just finishes; onDestroy then hides the progress dialog.
                closeActivity();
                break;

            case "TYPE_LOGIN_FAIL":
                // On failure only the dialog is hidden, leaving the code in the field so the user
                // can edit it and submit again.
                progressDialog.dismiss();
                break;
        }
    }

    // 2. LAYOUT
    private void setUpLayout() {
        // Starts disabled because the field begins empty, which fails the six-digit check.
        submitButton.setEnabled(false);

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For example, five digits keep the button disabled, and a sixth enables it and
                // stores the code. A seventh disables it again but leaves confirmedCode unchanged,
                // which is why submit checks the enabled state.
                if (ScStringUtils.isNumeric(s.toString()) && s.length() == 6) {
                    confirmedCode = s.toString();
                    submitButton.setEnabled(true);

                } else {
                    submitButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick(R.id.activity_sc_login_otp_btn_submit)
    public void submitButtonClick() {
        if (submitButton.isEnabled()) {
            // show the loading prompt
            progressDialog.show();
            // The code is attached to the same request object as the first attempt, so the other
            // credentials are sent again unchanged.
            requestObj.setOtp(confirmedCode);
            if (ScStringUtils.isNotEmpty(provider)) {
                ScUserUtils.providerLogin(this, provider, requestObj);

            } else {
                ScUserUtils.emailLogin(this, requestObj);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                break;
        }

        // After the up arrow is handled, the item still goes to the superclass, whose return value
        // is passed on.
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
