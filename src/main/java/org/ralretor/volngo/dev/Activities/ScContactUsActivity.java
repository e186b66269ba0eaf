package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

/**
 * Sends a message to the app's team through public/contact: the sender's name, an email to answer
 * and the message. A signed-in user's name and email are filled in.
 */
public class ScContactUsActivity extends ScBaseActivity {

    Context context;
    TextInputLayout emailTextInputLayout;
    TextInputLayout messageTextInputLayout;
    EditText nameEditText;
    EditText emailEditText;
    EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_sc_contact_us);
        rootView = findViewById(R.id.activity_sc_contact_us_root);
        Toolbar toolbar = findViewById(R.id.activity_sc_contact_us_toolbar);
        emailTextInputLayout = findViewById(R.id.activity_sc_contact_us_til_email);
        messageTextInputLayout = findViewById(R.id.activity_sc_contact_us_til_message);
        nameEditText = findViewById(R.id.activity_sc_contact_us_et_name);
        emailEditText = findViewById(R.id.activity_sc_contact_us_et_email);
        messageEditText = findViewById(R.id.activity_sc_contact_us_et_message);
        Button sendButton = findViewById(R.id.activity_sc_contact_us_btn_send);

        setSupportActionBar(toolbar);
        setTitle(getString(R.string.CONTACT_US_TITLE));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        emailTextInputLayout.setHint(getString(R.string.COMMON_EMAIL));
        sendButton.setText(R.string.COMMON_SUBMIT_BUTTON);
        sendButton.setOnClickListener(v -> send());

        if (savedInstanceState == null && ScConstants.isLoggedIn()) {
            ScUserModel user = ScConstants.getLoggedInUser();
            nameEditText.setText(ScStringManager.getUserFullName(user.first_name, user.last_name));
            emailEditText.setText(!TextUtils.isEmpty(user.email) ? user.email : user.other_email);
        }
    }

    private void send() {
        dismissKeyboard();
        String email = emailEditText.getText().toString().trim();
        String message = messageEditText.getText().toString().trim();

        emailTextInputLayout.setError(null);
        messageTextInputLayout.setError(null);
        if (TextUtils.isEmpty(email)) {
            emailTextInputLayout.setError(getString(R.string.ERROR_MISSING_EMAIL));
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailTextInputLayout.setError(getString(R.string.ERROR_INVALID_EMAIL));
            return;
        }
        if (TextUtils.isEmpty(message)) {
            messageTextInputLayout.setError(getString(R.string.ERROR_MISSING_CONTACT_US_MESSAGE));
            return;
        }

        HashMap<String, String> body = new HashMap<>();
        body.put("name", nameEditText.getText().toString().trim());
        body.put("email", email);
        body.put("message", message);

        AlertDialog progressDialog = ScPromptUtils.getProgressDialog(context);
        progressDialog.show();
        compositeDisposable.add(ScRetrofitClient.getClient().create(ScUsersAPI.class)
                .scPublicContact(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel model) {
                        progressDialog.dismiss();
                        if (model.success) {
                            ScPromptUtils.showSimpleOkDialog(context, null, getString(R.string.CONTACT_US_SENT), (dialog, which) -> closeActivity());
                        } else {
                            ScPromptUtils.showSimpleOkDialog(context, null, ScStringManager.getStringResourceByKey(context, model.message), null);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        progressDialog.dismiss();
                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeActivity() {
        finish();
    }
}
