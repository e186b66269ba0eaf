/*
 * Lets a user ask for a password reset by entering an email. onCreate reads the user name from a
 * retained data fragment, or on first creation seeds that fragment from the shared ScDataHolder,
 * then pre-fills the email field with it. A focus listener and a text watcher share the
 * emailIsValid flag and the character count to choose the email icon and show or hide the error
 * text. doForgotPassword sends the reset request only for a non-empty, valid email, and a
 * successful reply shows a dialog whose OK button finishes the activity.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScUsersAPI;
import org.ralretor.volngo.dev.Models.ScUsersLoginRequestModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDataFragment;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScForgotPasswordActivity extends ScBaseActivity {

    /**
     * Key used both to read the user name from ScDataHolder and to store it in the data fragment.
     */
    public static final String DATA_USER_NAME = "DATA_USER_NAME";

    Context context;

    @BindView(R.id.activity_sc_forgot_password_root) View rootView;

    @BindView(R.id.activity_sc_forgot_password_et_email) EditText emailEditText;
    @BindView(R.id.activity_sc_forgot_password_tv_email_error) TextView emailErrorTextView;
    @BindView(R.id.activity_sc_forgot_password_iv_email_icon) ImageView emailIconImageView;

    @BindView(R.id.activity_sc_forgot_password_toolbar) Toolbar loginToolBar;

    private ScDataFragment dataFragment;
    private String userName;

    /**
     * Starts true so the focus listener can change the icon before anything is typed; the text
     * watcher sets it false whenever the field becomes empty.
     */
    private boolean emailIsValid = true;
    /**
     * Holds the field's character length as set in onTextChanged, not a count of words.
     */
    private int emailEditTextWordCount = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_forgot_password);

        ButterKnife.bind(this);
        context = this;

        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag lets a recreated activity, for example after rotation,
        // reuse the instance added earlier.
        dataFragment = (ScDataFragment)
                fm.findFragmentByTag("SC_DATA_FRAGMENT_TAG");

        // Check to see if Fragment already exists.
        if (dataFragment == null) {
            // Add the fragment if it does not exist previously
            dataFragment = new ScDataFragment();
            // Only a new fragment is cleared and seeded from ScDataHolder; on recreation the else
            // branch reads the stored name back.
            dataFragment.clearDatabase();
            fm.beginTransaction().add(dataFragment, "SC_DATA_FRAGMENT_TAG").commit();

            userName = (String) ScDataHolder.getInstance().getData(DATA_USER_NAME);
            dataFragment.addData(DATA_USER_NAME, userName);
        } else {
            userName = (String) dataFragment.getData(DATA_USER_NAME);
        }

        loginToolBar.setNavigationIcon(R.drawable.ic_arrow_back_gray_24dp);
        setUpToolbar(loginToolBar, getString(R.string.LOGIN_FORGET_PASSWORD));
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.sc_login_btn_background));
        }

        // While the email is valid, gaining focus shows the normal icon and losing focus with an
        // empty field shows the faded one. When it is invalid, the red icon set by the text
        // watcher stays.
        emailEditText.setOnFocusChangeListener((view, b) -> {
            if (emailIsValid) {
                if (b) {
                    emailIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_perm_identity_gray_24dp));
                } else {
                    if (0 >= emailEditTextWordCount) {
                        emailIconImageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_perm_identity_gray_faded_24dp));
                    }
                }
            }
        });

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting the last character, length 0, marks the email invalid, shows the red
                // icon and the error; any text restores the normal icon and hides the error.
                emailEditTextWordCount = s.length();
                if (0 < emailEditTextWordCount) {
                    emailIsValid = true;
                    emailIconImageView.setImageDrawable(ContextCompat.getDrawable(ScForgotPasswordActivity.this, R.drawable.ic_perm_identity_gray_24dp));
                    emailErrorTextView.setVisibility(View.INVISIBLE);
                } else {
                    emailIsValid = false;
                    emailIconImageView.setImageDrawable(ContextCompat.getDrawable(ScForgotPasswordActivity.this, R.drawable.ic_perm_identity_red_24dp));
                    emailErrorTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // setText fires onTextChanged, so a non-empty pre-filled name also marks the field valid.
        if (ScStringUtils.isNotEmpty(userName)) {
            emailEditText.setText(userName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the userName field back into the retained fragment, which onCreate reads after
        // recreation.
        dataFragment.addData(DATA_USER_NAME, userName);
    }

    public void doForgotPassword(final View rootView) {
        String email = emailEditText.getText().toString();

        // Nothing is sent when the field is empty or flagged invalid.
        if (emailIsValid && email.length() > 0) {
            doUsersResetPassword(email);
        }
    }

    private void doUsersResetPassword(final String email) {
        ScUsersLoginRequestModel usersLoginRequestModel = new ScUsersLoginRequestModel(email);

        // The request runs on the io scheduler and its result arrives on the main thread, where
        // the dialog can be shown; the observer is added to compositeDisposable, inherited from
        // ScBaseActivity.
        compositeDisposable.add(ScRetrofitClient.getDefaultClient()
                .create(ScUsersAPI.class)
                .scUsersResetPassword(usersLoginRequestModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScUsersLoginResponseModel>(context, ScErrorFeedbackEnum.DIALOG) {
                    @Override
                    public void scOnSuccess(final ScUsersLoginResponseModel scUsersLoginResponseModel) {
                        // The reply's message is used as a key for a string resource, which
                        // becomes the dialog text under an empty title.
                        final String str = ScStringManager.getStringResourceByKey(ScForgotPasswordActivity.this.context, scUsersLoginResponseModel.message);

                        ScPromptUtils.showSimpleOkDialog(ScForgotPasswordActivity.this.context, "", str,
                                (dialog, which) -> ScForgotPasswordActivity.this.closeActivity());
                    }

                    // Adds no handling of its own; the only error setting here is the DIALOG mode
                    // passed to the observer.
                    @Override
                    public void scOnError(final Throwable e) {}
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
        }

        // Every item is reported as handled and never passed to the superclass, though only home
        // closes the screen.
        return true;
    }

    private void closeActivity() {
        finish();
    }
}
