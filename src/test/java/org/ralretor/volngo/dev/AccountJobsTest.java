/*
 * Drives the app's account flows end to end under Robolectric, checking what the screens show and
 * what the server object from AppTestSupport has stored. Each test builds ScMainActivity and works
 * the real screens by clicking views found by id or by shown text. Robolectric only records the
 * intents of screens the app asks to start, so the start helper takes the next recorded intent and
 * builds that activity by hand. Results go back to the caller through receiveResult. Tests wait on
 * conditions with await and read ScConstants' static login state, so most begin by logging in
 * through the login screens.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginResult;
import com.google.gson.JsonArray;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScAccessDelegationActivity;
import org.ralretor.volngo.dev.Activities.ScChangePasswordActivity;
import org.ralretor.volngo.dev.Activities.ScContactUsActivity;
import org.ralretor.volngo.dev.Activities.ScEditProfileActivity;
import org.ralretor.volngo.dev.Activities.ScExpandableMultiSelectListActivity;
import org.ralretor.volngo.dev.Activities.ScMultiSelectListActivity;
import org.ralretor.volngo.dev.Activities.ScForgotPasswordActivity;
import org.ralretor.volngo.dev.Activities.ScLinkAccountActivity;
import org.ralretor.volngo.dev.Activities.ScLinkNgoActivity;
import org.ralretor.volngo.dev.Activities.ScLoginActivity;
import org.ralretor.volngo.dev.Activities.ScLoginOtpActivity;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScRequestHoursActivity;
import org.ralretor.volngo.dev.Activities.ScSearchLinkedActivity;
import org.ralretor.volngo.dev.Activities.ScSettingsActivity;
import org.ralretor.volngo.dev.Activities.ScSocialCvActivity;
import org.ralretor.volngo.dev.Activities.ScDeepLinkActivity;
import org.ralretor.volngo.dev.Activities.ScSignupActivity;
import org.ralretor.volngo.dev.Fragments.ScAccountSwitchDialogFragment;
import org.ralretor.volngo.dev.Fragments.ScSignupFragment;
import org.ralretor.volngo.dev.Activities.ScSingleSelectUsersListActivity;
import org.ralretor.volngo.dev.Activities.ScAddPersonActivity;
import org.ralretor.volngo.dev.Activities.ScTwoFactorAuthenticationActivity;
import org.ralretor.volngo.dev.Activities.ScWebViewActivity;
import org.ralretor.volngo.dev.Models.ScAccountModel;
import org.ralretor.volngo.dev.Models.ScUsersDataModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account jobs, each from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestSupport {

    /** Android starts the manifest's Facebook provider with the app (it sets up the SDK); Robolectric doesn't. */
    @Before
    public void startFacebookProvider() {
        // Runs before each test, so every activity built afterwards sees an initialised Facebook
        // SDK. The authority is the application id plus ".FacebookInitProvider".
        Robolectric.setupContentProvider(FacebookInitProvider.class, BuildConfig.APPLICATION_ID + ".FacebookInitProvider");
    }

    /** The seeded volunteer logs in; a wrong password and a refused user don't. */
    @Test
    public void logInWithEmailAndPassword() {
        // setup() creates, starts, resumes and shows the activity, so the bottom navigation exists
        // before openLogin uses it.
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();

        ScLoginActivity login = openLogin(main.get());
        // The wrong password is tried first on the same screen, so the later success also shows
        // that a failed attempt leaves the screen usable.
        logIn(login, "vera@volunteer.test", "wrongpassword");
        Dialog error = awaitDialog();
        assertEquals(login.getString(R.string.ERROR_LOGIN_FAIL_MSG), messageOf(error));
        assertFalse(ScConstants.isLoggedIn());
        // awaitDialog returns the latest shown dialog, so this one is dismissed before anything
        // later could match it again.
        error.dismiss();

        logIn(login, "vera@volunteer.test", "volunteer123");
        // 4101 is the seeded volunteer's id on the server. The wait ends once the login reply is
        // stored in ScConstants.
        await(() -> ScConstants.getLoggedInUserId() == 4101);
        assertNotNull(ScConstants.getUserToken());
        // A successful login finishes the login screen. The Me tab is then rebuilt with the
        // profile, which can take a few frames, hence the wait for the name view.
        assertTrue(login.isFinishing());
        await(() -> main.get().findViewById(R.id.fragment_sc_me_tv_name) != null);
        assertEquals("Vera Lam", ((TextView) main.get().findViewById(R.id.fragment_sc_me_tv_name)).getText().toString());
        // A volunteer gets these five tabs in this order. tabTitles is inherited from
        // AppTestSupport.
        assertEquals(List.of(main.get().getString(R.string.nav_home), main.get().getString(R.string.nav_search),
                main.get().getString(R.string.nav_planner), main.get().getString(R.string.nav_message),
                main.get().getString(R.string.nav_me)), tabTitles(main.get()));
    }

    /** A user of another app (id not 41/42...) gets the redirect dialog and is logged out. */
    @Test
    public void refusedUserGetsTheRedirectDialog() {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();

        logIn(openLogin(main.get()), "olga@other.test", "otherapp123");
        Dialog redirect = awaitDialog();
        // The redirect dialog shows the REDIRECT_NEW_APP_DESC text, not the failed-login text seen
        // for a wrong password.
        assertEquals(main.get().getString(R.string.REDIRECT_NEW_APP_DESC), messageOf(redirect));
        assertFalse(ScConstants.isLoggedIn());
        // Besides the logged-out flag, no token is left behind after the refusal.
        assertEquals(null, ScConstants.getUserToken());
    }

    /** The login screen's own checks: an emptied e-mail and a short password show their errors and send nothing. */
    @Test
    public void loginScreenChecksItsFields() {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScLoginActivity login = openLogin(main.get());
        // Both errors must appear after a single click, so the screen checks every field at once
        // rather than stopping at the first one it finds wrong.
        List<String> errors = List.of(login.getString(R.string.ERROR_MISSING_EMAIL), login.getString(R.string.ERROR_PASSWORD_8_CHARACTERS));
        List<String> shown = new ArrayList<>();
        // Read before the click, so the later containsAll proves that the click put the errors
        // there and that they were not in the layout from the start.
        collectTexts(login.getWindow().getDecorView(), shown);
        assertFalse(shown.toString(), shown.contains(errors.get(0)) || shown.contains(errors.get(1)));
        logIn(login, "", "short");
        // The condition is always true. The wait is used only for the UI work that await lets run
        // before it checks.
        await(() -> true);
        shown.clear();
        collectTexts(login.getWindow().getDecorView(), shown);
        // The texts are collected again from the whole window, because the errors may sit on text
        // layouts rather than in dialogs.
        assertTrue(shown.toString(), shown.containsAll(errors));
        assertFalse(ScConstants.isLoggedIn());
        // If a dialog was shown, it must have no message view (a progress dialog, for example).
        // With no dialog at all the expression is null and the check passes too.
        assertEquals(null, ShadowDialog.getLatestDialog() == null ? null : messageOf(ShadowDialog.getLatestDialog()));
    }

    /** With two-factor login on, login asks for the code; only six digits can be sent; the code logs in. */
    @Test
    public void twoFactorCodeAtLogin() {
        // The user gets an otp value, which this test relies on for the code step at login. The
        // same six digits are typed as the right code below.
        server.find("users", 4101).addProperty("otp", "246810");
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScLoginActivity login = openLogin(main.get());
        logIn(login, "vera@volunteer.test", "volunteer123");
        // hasStarted only peeks, so the OTP screen's intent stays queued for start to use next.
        await(() -> hasStarted(ScLoginOtpActivity.class));
        ScLoginOtpActivity otp = start(login, ScLoginOtpActivity.class);
        // The user is still logged out at this point. Login completes only after the code step.
        assertFalse(ScConstants.isLoggedIn());

        ((EditText) otp.findViewById(R.id.activity_sc_login_otp_et_code)).setText("24681");
        // With five digits the submit button stays disabled, so the code length is checked on
        // screen before anything is sent.
        assertFalse(otp.findViewById(R.id.activity_sc_login_otp_btn_submit).isEnabled());
        ((EditText) otp.findViewById(R.id.activity_sc_login_otp_et_code)).setText("246810");
        otp.findViewById(R.id.activity_sc_login_otp_btn_submit).performClick();
        // The user id appears in ScConstants only once the server has accepted the code, and the
        // OTP screen then finishes.
        await(() -> ScConstants.getLoggedInUserId() == 4101);
        assertTrue(otp.isFinishing());
    }

    /** The forgot-password screen takes the typed e-mail, checks it is there, and the server sends the reset mail. */
    @Test
    public void resetForgottenPassword() {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScLoginActivity login = openLogin(main.get());
        ((EditText) login.findViewById(R.id.activity_sc_login_et_email)).setText("vera@volunteer.test");
        // The e-mail is typed on the login screen first, so the next check shows that the link
        // passes it to the new screen.
        login.findViewById(R.id.activity_sc_login_tv_forgot_password).performClick();
        ScForgotPasswordActivity forgot = start(login, ScForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.activity_sc_forgot_password_et_email);
        assertEquals("vera@volunteer.test", email.getText().toString());

        email.setText("");
        forgot.findViewById(R.id.activity_sc_forgot_password_btn_submit).performClick();
        // Lets any request that the empty submit might have sent arrive before the outbox is
        // counted, so a wrongly sent mail would be seen.
        await(() -> true);
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.activity_sc_forgot_password_tv_email_error).getVisibility());
        // The outbox holds the mails the server has sent. Filtering by type keeps other kinds of
        // mail out of the count.
        assertEquals(0, server.where("outbox", m -> "reset_password".equals(m.get("type").getAsString())).size());

        email.setText("vera@volunteer.test");
        forgot.findViewById(R.id.activity_sc_forgot_password_btn_submit).performClick();
        assertEquals(forgot.getString(R.string.MSG_RESET_PASSWORD_EMAIL_SENT), messageOf(awaitDialog()));
        // Exactly one reset mail to this address: the empty attempt sent none and the filled one
        // sent one.
        assertEquals(1, server.where("outbox", m -> "reset_password".equals(m.get("type").getAsString())
                && "vera@volunteer.test".equals(m.get("to").getAsString())).size());
    }

    /** Settings -> change password: the screen's checks, a wrong current password, then the change the server keeps. */
    @Test
    public void changePasswordByChoice() {
        // loggedIn goes through the real login screens and waits until the Me tab shows the name.
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.activity_sc_settings_ll_change_pass).performClick();
        ScChangePasswordActivity change = start(settings, ScChangePasswordActivity.class);
        TextInputLayout oldLayout = change.findViewById(R.id.activity_sc_change_password_til_old_password);
        TextInputLayout newLayout = change.findViewById(R.id.activity_sc_change_password_til_new_password);

        change.findViewById(R.id.activity_sc_change_password_btn_submit).performClick();
        // An empty submit reports the first missing field, the current password, as an error on
        // its TextInputLayout.
        assertEquals(change.getString(R.string.ERROR_MISSING_PASSWORD), String.valueOf(oldLayout.getError()));
        ((EditText) change.findViewById(R.id.activity_sc_change_password_et_old_password)).setText("notmypassword");
        ((EditText) change.findViewById(R.id.activity_sc_change_password_et_new_password)).setText("short");
        // No click comes between typing and this check, so the new-password length error shows
        // while typing.
        assertEquals(change.getString(R.string.ERROR_PASSWORD_8_CHARACTERS), String.valueOf(newLayout.getError()));
        ((EditText) change.findViewById(R.id.activity_sc_change_password_et_new_password)).setText("newpassword1");
        change.findViewById(R.id.activity_sc_change_password_btn_submit).performClick();
        // The server refuses the wrong current password with its own dialog. The stored password
        // below is still the seeded one.
        assertEquals(change.getString(R.string.ERROR_INVALID_CURRENT_PASSWORD), messageOf(awaitDialog()));
        assertEquals("volunteer123", server.find("users", 4101).get("password").getAsString());

        ((EditText) change.findViewById(R.id.activity_sc_change_password_et_old_password)).setText("volunteer123");
        change.findViewById(R.id.activity_sc_change_password_btn_submit).performClick();
        // Success finishes the screen and shows a toast. The wait is on finishing, and the toast
        // is read after that.
        await(change::isFinishing);
        assertEquals(change.getString(R.string.COMMON_PASSWORD_CHANGE_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
        assertEquals("newpassword1", server.find("users", 4101).get("password").getAsString());
    }

    /** An expired password (-115) at login opens the change screen; the new password logs the user in. */
    @Test
    public void forcedPasswordChangeAtLogin() {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScLoginActivity login = openLogin(main.get());
        // The server's state for this user makes login report an expired password, so the change
        // screen opens instead of logging in.
        logIn(login, "kim@volunteer.test", "temporary1");
        await(() -> hasStarted(ScChangePasswordActivity.class));
        ScChangePasswordActivity change = start(login, ScChangePasswordActivity.class);
        List<String> shown = new ArrayList<>();
        collectTexts(change.getWindow().getDecorView(), shown);
        // collectTexts comes from AppTestSupport and gathers the screen's texts. The
        // expired-password notice must be one of them.
        assertTrue(shown.toString(), shown.contains(change.getString(R.string.ERROR_PASSWORD_EXPIRED)));
        assertFalse(ScConstants.isLoggedIn());

        ((EditText) change.findViewById(R.id.activity_sc_change_password_et_old_password)).setText("temporary1");
        ((EditText) change.findViewById(R.id.activity_sc_change_password_et_new_password)).setText("kimsnewpass");
        change.findViewById(R.id.activity_sc_change_password_btn_submit).performClick();
        // 4103 is this user's id. Submitting the new password also finishes the login that was
        // held back.
        await(() -> ScConstants.getLoggedInUserId() == 4103);
        assertEquals("kimsnewpass", server.find("users", 4103).get("password").getAsString());
    }

    /** Settings -> two-factor: a code that isn't six digits is refused on screen, a wrong one by the server, the right one turns it on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnTwoFactorLoginOn() throws Exception {
        // Native graphics mode lets the QR image hold real pixels for qrText to read.
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        // The row shows for a user whom the server lets set it (auth.can_set_otp).
        assertTrue(settings.findViewById(R.id.activity_sc_settings_ll_two_factor).isShown());
        settings.findViewById(R.id.activity_sc_settings_ll_two_factor).performClick();
        ScTwoFactorAuthenticationActivity twoFactor = start(settings, ScTwoFactorAuthenticationActivity.class);
        // The two-factor screen's first page may not be built right after start, so the test waits
        // for its button.
        await(() -> twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_btn_get_started) != null);
        twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_btn_get_started).performClick();
        // What the authenticator app shows: the secret that the set-up page hands it.
        await(() -> twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_btn_copy_key).getTag(R.id.tag_object) != null);
        // The copy-key button carries the set-up data as its R.id.tag_object tag. Its secret is
        // compared with the QR text and later typed as the code.
        String secret = ((ScUsersDataModel) twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_btn_copy_key).getTag(R.id.tag_object)).secret;
        // The page's QR code hands the same key to an authenticator app that scans it.
        ImageView qr = twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_iv_qr_code);
        await(() -> qr.getDrawable() != null);
        assertTrue(qrText(qr).startsWith("otpauth://totp/") && qrText(qr).contains("secret=" + secret));
        View next = twoFactor.findViewById(R.id.bottom_controls_btn_right);
        next.performClick();
        // Lets the pager move to the code page before its fields are looked up.
        await(() -> true);

        EditText code = twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_et_code);
        TextInputLayout codeLayout = twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_til_code);
        code.setText("12ab");
        // Letters give the number-format error right away and keep the next button disabled, so no
        // request is made.
        assertEquals(twoFactor.getString(R.string.ERROR_INVALID_NUMBER), String.valueOf(codeLayout.getError()));
        assertFalse(next.isEnabled());
        // The wrong code is chosen to differ from the secret, because the secret itself is what
        // the server accepts as the code below.
        String wrong = secret.equals("000000") ? "111111" : "000000";
        code.setText(wrong);
        next.performClick();
        // The server's refusal shows as the code field's error, not as a dialog, and otp_active
        // stays false on the server.
        await(() -> twoFactor.getString(R.string.ERROR_OTP_INVALID).equals(String.valueOf(codeLayout.getError())));
        assertFalse(server.find("users", 4101).get("otp_active").getAsBoolean());

        // The secret is typed as the code, and the server takes it as the right answer.
        code.setText(secret);
        next.performClick();
        // After an accepted code, the right-hand button turns into Finish. One more click closes
        // the screen.
        await(() -> ((Button) next).getText().toString().equals(twoFactor.getString(R.string.COMMON_FINISH_BUTTON)));
        next.performClick();
        // Both the screen closing and the locally kept user's otp_active flag are awaited, so the
        // app's copy must agree with the server once the flow ends.
        await(() -> twoFactor.isFinishing() && ScConstants.getLoggedInUser().otp_active);
        assertTrue(server.find("users", 4101).get("otp_active").getAsBoolean());
    }

    /** With two-factor login on, the two-factor screen's one page turns it off; the next login asks for no code. */
    @Test
    public void turnTwoFactorLoginOff() {
        // The code and the active flag are both set, so login asks for the code and settings start
        // with two-factor shown as on.
        server.find("users", 4101).addProperty("otp", "246810");
        server.find("users", 4101).addProperty("otp_active", true);
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScLoginActivity login = openLogin(main.get());
        logIn(login, "vera@volunteer.test", "volunteer123");
        // start waits for the queued intent through awaitStarted, so no separate hasStarted wait
        // is used here.
        ScLoginOtpActivity otp = start(login, ScLoginOtpActivity.class);
        ((EditText) otp.findViewById(R.id.activity_sc_login_otp_et_code)).setText("246810");
        otp.findViewById(R.id.activity_sc_login_otp_btn_submit).performClick();
        // The wait needs both the login and the rebuilt Me tab, because openSettings uses the
        // logged-in toolbar.
        await(() -> ScConstants.isLoggedIn() && main.get().findViewById(R.id.fragment_sc_me_tv_name) != null);

        ScSettingsActivity settings = openSettings(main.get());
        TextView state = settings.findViewById(R.id.activity_sc_settings_tv_two_factor);
        assertEquals(settings.getString(R.string.TWO_FACTOR_AUTH_ON), state.getText().toString());
        settings.findViewById(R.id.activity_sc_settings_ll_two_factor).performClick();
        ScTwoFactorAuthenticationActivity twoFactor = start(settings, ScTwoFactorAuthenticationActivity.class);
        await(() -> twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_btn_turn_off) != null);
        twoFactor.findViewById(R.id.fragment_sc_two_factor_auth_btn_turn_off).performClick();
        // The same TextView is read again, so the settings row's label must change in place once
        // the two-factor screen closes.
        await(() -> twoFactor.isFinishing() && settings.getString(R.string.TWO_FACTOR_AUTH_OFF).equals(state.getText().toString()));
        assertFalse(server.find("users", 4101).get("otp_active").getAsBoolean());

        // Logging out and in again shows the server's new state: the next login must go straight
        // through.
        settings.findViewById(R.id.activity_sc_settings_ll_logout).performClick();
        await(() -> !ScConstants.isLoggedIn() && main.get().findViewById(R.id.fragment_sc_me_ll_login) != null);
        logIn(openLogin(main.get()), "vera@volunteer.test", "volunteer123");
        await(() -> ScConstants.getLoggedInUserId() == 4101);
        // hasStarted peeks at the next queued intent only, and it must not be the OTP screen after
        // this login.
        assertFalse(hasStarted(ScLoginOtpActivity.class));
    }

    /** Settings -> log out ends the session: ScConstants forget the user and the Me tab offers to log in. */
    @Test
    public void logOutFromSettings() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.activity_sc_settings_ll_logout).performClick();
        // Logging out rebuilds the Me tab in its logged-out form, with the login row back.
        await(() -> !ScConstants.isLoggedIn() && main.get().findViewById(R.id.fragment_sc_me_ll_login) != null);
        assertTrue(settings.isFinishing());
        // The token is cleared as well as the login flag.
        assertEquals(null, ScConstants.getUserToken());
    }

    /** Settings: the public social CV switch turns it off on the server; choosing Chinese saves the user's language, which the app then uses and shows. */
    @Test
    public void socialCvSwitchAndLanguageInSettings() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        SwitchCompat socialCv = settings.findViewById(R.id.activity_sc_settings_sc_social_cv);
        // The seeded user's social CV starts public.
        assertTrue(socialCv.isChecked());
        // The row is clicked, not the switch, and the row's handler toggles the switch.
        settings.findViewById(R.id.activity_sc_settings_ll_social_cv).performClick();
        assertFalse(socialCv.isChecked());
        assertEquals(settings.getString(R.string.PASSWORD_HIDE), ((TextView) settings.findViewById(R.id.activity_sc_settings_tv_social_cv)).getText().toString());
        // The privacy change goes to the server after the click. The wait ends when the nested
        // settings.privacy.social_cv value turns false.
        await(() -> !server.find("users", 4101).getAsJsonObject("settings").getAsJsonObject("privacy").get("social_cv").getAsBoolean());

        // Index 1 in the language list is Chinese. Choosing it closes settings and stores zh_HK as
        // the user's language.
        chooseLanguage(settings.findViewById(R.id.activity_sc_settings_ll_lang), 1);
        await(() -> settings.isFinishing() && "zh_HK".equals(ScConstants.getUserLanguage()));
        assertEquals("zh_HK", server.find("users", 4101).get("locale").getAsString());
        await(() -> main.get().findViewById(R.id.fragment_sc_me_logged_in_toolbar) != null);
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        // The Me tab is the last bottom item, and its title now reads "我". This shows the main
        // screen was rebuilt in the new language.
        assertEquals("我", ((TextView) navigation.getViewAtPosition(navigation.getItemsCount() - 1).findViewById(R.id.bottom_navigation_item_title)).getText().toString());
        ScSettingsActivity again = openSettings(main.get());
        // The stored language is zh_HK, but the configuration's first locale equals
        // Locale.TRADITIONAL_CHINESE (zh_TW), so the app maps one to the other when applying it.
        assertEquals(Locale.TRADITIONAL_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
        assertEquals(again.getString(R.string.language_chinese), ((TextView) again.findViewById(R.id.activity_sc_settings_tv_lang_sub)).getText().toString());
        // The switch stays off on a fresh settings screen, so its state comes from the saved user
        // settings and not from the closed screen.
        assertFalse(((SwitchCompat) again.findViewById(R.id.activity_sc_settings_sc_social_cv)).isChecked());
        again.findViewById(R.id.activity_sc_settings_ll_terms).performClick();
        // The terms page follows the language: toc-zh_HK.html here, where English gives
        // toc-en.html.
        assertEquals(again.getString(R.string.sc_web_url) + "/toc-zh_HK.html",
                awaitStarted(again, ScWebViewActivity.class).getStringExtra(ScWebViewActivity.VIEW_URL));
    }

    /** Logged out, the Me tab's settings change the language on the device alone. */
    @Test
    public void languageWhileLoggedOut() {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        // The last bottom item is the Me tab. Logged out, it has its own toolbar with the settings
        // item.
        navigation.setCurrentItem(navigation.getItemsCount() - 1);
        await(() -> main.get().findViewById(R.id.fragment_sc_me_toolbar) != null);
        Toolbar toolbar = main.get().findViewById(R.id.fragment_sc_me_toolbar);
        // performIdentifierAction returns true only when the item exists and was handled, which
        // here means the settings screen was asked for.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_sc_me_btn_settings, 0));
        ScSettingsActivity settings = start(main.get(), ScSettingsActivity.class);
        // Logged out, settings hides the log-out row.
        assertEquals(View.GONE, settings.findViewById(R.id.activity_sc_settings_ll_logout).getVisibility());

        chooseLanguage(settings.findViewById(R.id.activity_sc_settings_ll_lang), 1);
        await(() -> settings.isFinishing() && "zh_HK".equals(ScConstants.getUserLanguage()));
        assertFalse(ScConstants.isLoggedIn());
        // The server still has en for user 4101, so a logged-out choice stays on the device and
        // sends no request.
        assertEquals("en", server.find("users", 4101).get("locale").getAsString());
    }

    /** NGO staff change the language on their own Me tab: the server keeps it and the tab shows it. */
    @Test
    public void staffChangeTheLanguageOnTheirMeTab() {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        // Staff log in through the same login screen as volunteers, but their Me tab uses the NGO
        // layout, with the fragment_sc_me_ngo ids.
        logIn(openLogin(main.get()), "staff@harbour.test", "ngostaff123");
        await(ScConstants::isLoggedIn);
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        navigation.setCurrentItem(navigation.getItemsCount() - 1);
        await(() -> main.get().findViewById(R.id.fragment_sc_me_ngo_ll_lang) != null);
        chooseLanguage(main.get().findViewById(R.id.fragment_sc_me_ngo_ll_lang), 1);
        // The wait also needs the tab's sub-label to show the Chinese language name, because the
        // tab redraws after the change.
        await(() -> "zh_HK".equals(ScConstants.getUserLanguage()) && main.get().findViewById(R.id.fragment_sc_me_ngo_tv_lang_sub) != null
                && main.get().getString(R.string.language_chinese).equals(((TextView) main.get().findViewById(R.id.fragment_sc_me_ngo_tv_lang_sub)).getText().toString()));
        // 4201 is the staff user's id. The change is saved on the server just as a volunteer's is.
        assertEquals("zh_HK", server.find("users", 4201).get("locale").getAsString());
    }

    /** Settings' terms, privacy and about-us rows open the web page screen with their page. */
    @Test
    public void readTermsPrivacyAndAboutUs() throws Exception {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        String web = settings.getString(R.string.sc_web_url);
        // The three arrays run in step: row, expected URL and expected title share an index.
        int[] rows = {R.id.activity_sc_settings_ll_terms, R.id.activity_sc_settings_ll_privacy, R.id.activity_sc_settings_ll_about_us};
        String[] urls = {web + "/toc-en.html", web + "/privacy-en.html", web + "/amphtml/aboutus?lang=en"};
        int[] titles = {R.string.HOME_TERMS_N_CONDITIONS, R.string.HOME_PRIVACY_POLICY, R.string.HOME_ABOUT_US};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // awaitStarted returns the intent settings asked for. The screen itself is built from
            // it below.
            Intent intent = awaitStarted(settings, ScWebViewActivity.class);
            assertEquals(urls[i], intent.getStringExtra(ScWebViewActivity.VIEW_URL));
            assertEquals(settings.getString(titles[i]), intent.getStringExtra(ScWebViewActivity.VIEW_TITLE));
            // The screen loads the page once the server has answered it.
            ScWebViewActivity page = Robolectric.buildActivity(ScWebViewActivity.class, intent).setup().get();
            // A local copy is needed because the lambda cannot capture the changing loop index i.
            String url = urls[i];
            // The WebView shadow records the URLs it was asked to load. The last one must equal
            // the requested page.
            await(() -> url.equals(shadowOf((WebView) page.findViewById(R.id.activity_sc_web_view_wv_main)).getLastLoadedUrl()));
        }

        // A screen without a page says so.
        Robolectric.buildActivity(ScWebViewActivity.class, new Intent()).setup();
        // With no VIEW_URL extra, the screen shows the generic system-error dialog.
        assertEquals(settings.getString(R.string.ERROR_REGISTRATION_SYSTEM_ERROR), messageOf(awaitDialog()));

        // A screen left before its page answers loads nothing more.
        try (ServerSocket slowServer = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port. The socket takes the screen's request but
            // answers only when the test writes, so the request stays open while the screen is
            // left.
            ScWebViewActivity left = Robolectric.buildActivity(ScWebViewActivity.class,
                    new Intent().putExtra(ScWebViewActivity.VIEW_URL, "http://127.0.0.1:" + slowServer.getLocalPort() + "/")).setup().get();
            // accept blocks until the screen connects, which shows the screen fetches the page
            // itself before loading it.
            try (Socket request = slowServer.accept()) {
                // The thread whose stack mentions ScWebViewActivity is the one waiting on this
                // request. It is found now so the test can join it after replying.
                Thread probe = Thread.getAllStackTraces().entrySet().stream()
                        .filter(thread -> Arrays.toString(thread.getValue()).contains("ScWebViewActivity")).findFirst().get().getKey();
                // The home button leaves the screen while its request is still pending.
                shadowOf(left).clickMenuItem(android.R.id.home);
                // A minimal empty 200 reply, with Content-Length 0, lets the pending read finish.
                request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: 0\r\n\r\n".getBytes());
                request.shutdownOutput();
                // The join waits up to ten seconds for the request thread to handle the reply. If
                // the thread outlives that, it does not fail the test.
                probe.join(10_000);
            }
            // Lets anything the request thread posted to the main thread run before the checks.
            await(() -> true);
            assertTrue(left.isFinishing());
            // No URL was loaded, because the reply came after the screen was left.
            assertNull(shadowOf((WebView) left.findViewById(R.id.activity_sc_web_view_wv_main)).getLastLoadedUrl());
        }
    }

    /** Settings -> contact us: the form's checks, then the message the server keeps. */
    @Test
    public void contactUs() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.activity_sc_settings_ll_contact).performClick();
        ScContactUsActivity contact = start(settings, ScContactUsActivity.class);
        EditText email = contact.findViewById(R.id.activity_sc_contact_us_et_email);
        // The contact form starts with the logged-in user's e-mail.
        assertEquals("vera@volunteer.test", email.getText().toString());
        TextInputLayout emailLayout = contact.findViewById(R.id.activity_sc_contact_us_til_email);
        TextInputLayout messageLayout = contact.findViewById(R.id.activity_sc_contact_us_til_message);
        View send = contact.findViewById(R.id.activity_sc_contact_us_btn_send);

        email.setText("vera-at-home");
        send.performClick();
        // A text without a proper e-mail form gives the invalid-e-mail error on its layout, and
        // nothing is sent.
        assertEquals(contact.getString(R.string.ERROR_INVALID_EMAIL), String.valueOf(emailLayout.getError()));
        email.setText("vera@volunteer.test");
        send.performClick();
        // With the e-mail fixed, the same click moves on to the empty message.
        assertEquals(contact.getString(R.string.ERROR_MISSING_CONTACT_US_MESSAGE), String.valueOf(messageLayout.getError()));
        ((EditText) contact.findViewById(R.id.activity_sc_contact_us_et_message)).setText("When is the next tutoring session?");
        send.performClick();
        assertEquals(contact.getString(R.string.CONTACT_US_SENT), messageOf(awaitDialog()));
        // The server keeps the message with the sender's id, 4101, and exactly one such message
        // exists.
        assertEquals(1, server.where("contact_messages", m -> "When is the next tutoring session?".equals(m.get("message").getAsString())
                && m.get("user_id").getAsInt() == 4101).size());
    }

    /** Me -> edit profile: a missing last name is refused on screen; the saved names are what the server's profile then returns. */
    @Test
    public void editMyProfile() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        main.get().findViewById(R.id.fragment_sc_me_ll_edit_profile).performClick();
        ScEditProfileActivity edit = start(main.get(), ScEditProfileActivity.class);
        EditText lastName = edit.findViewById(R.id.activity_sc_edit_profile_et_last_name);
        // The form starts with the profile's stored last name.
        assertEquals("Lam", lastName.getText().toString());

        lastName.setText("");
        edit.findViewById(R.id.activity_sc_edit_profile_btn_save).performClick();
        assertEquals(edit.getString(R.string.ERROR_MISSING_LAST_NAME),
                String.valueOf(((TextInputLayout) edit.findViewById(R.id.activity_sc_edit_profile_til_last_name)).getError()));
        // The refused save left the server's last name unchanged.
        assertEquals("Lam", server.find("users", 4101).get("last_name").getAsString());

        lastName.setText("Lam-Chan");
        ((EditText) edit.findViewById(R.id.activity_sc_edit_profile_et_first_name)).setText("Veronica");
        edit.findViewById(R.id.activity_sc_edit_profile_btn_save).performClick();
        await(edit::isFinishing);
        assertEquals("Veronica", server.find("users", 4101).get("first_name").getAsString());
        // ScConstants' stored profile is updated along with the server.
        assertEquals("Lam-Chan", ScConstants.getLoggedInUserProfile().last_name);
        // The Me tab joins first and last name with a space, giving "Veronica Lam-Chan".
        await(() -> main.get().findViewById(R.id.fragment_sc_me_tv_name) != null
                && "Veronica Lam-Chan".equals(((TextView) main.get().findViewById(R.id.fragment_sc_me_tv_name)).getText().toString()));
    }

    /**
     * Edit profile: a photo picked in the gallery goes through the cropper, and interests are
     * picked in the role and district lists; saving sends them, and the server keeps the square photo
     * and the new interests.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeMyPhotoAndInterests() throws Exception {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        main.get().findViewById(R.id.fragment_sc_me_ll_edit_profile).performClick();
        ScEditProfileActivity edit = start(main.get(), ScEditProfileActivity.class);

        // Tapping the avatar opens a chooser dialog. The wait is for its library row.
        edit.findViewById(R.id.activity_sc_edit_profile_fl_avatar).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.fragment_sc_edit_profile_ll_library) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fragment_sc_edit_profile_ll_library).performClick();
        // getNextStartedActivity removes the gallery intent from the queue, so it is answered by
        // hand below.
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(edit.getCacheDir(), "me.jpg");
        // An 80x60 blue image, saved as a JPEG in the app's cache, is the picture handed back from
        // the gallery.
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery's answer is delivered with the file's Uri as its data.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropping = awaitStarted(edit, CropImageActivity.class);
        // The cropper runs as a real activity built from the intent the edit screen sent it.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        // clickText climbs from the OK label to its clickable parent.
        clickText(cropper.getWindow().getDecorView(), cropper.getString(android.R.string.ok));
        // The cropper's result code and intent are relayed to the edit screen, as Android would
        // deliver them.
        shadowOf(edit).receiveResult(cropping, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        edit.findViewById(R.id.activity_sc_edit_profile_tv_interested_roles).performClick();
        Intent rolesIntent = awaitStarted(edit, ScMultiSelectListActivity.class);
        ScMultiSelectListActivity roles = Robolectric.buildActivity(ScMultiSelectListActivity.class, rolesIntent).setup().get();
        ListView roleRows = roles.findViewById(R.id.activity_sc_multi_select_list_lv);
        View helper = rowOf(roleRows, "Event helper");
        // performItemClick needs the list's direct child row and its position. rowOf climbs to
        // that row.
        roleRows.performItemClick(helper, roleRows.getPositionForView(helper), 0);
        shadowOf(roles).clickMenuItem(R.id.menu_sc_save_btn);
        assertTrue(roles.isFinishing());
        // The role list's result is relayed to the edit screen, just like the cropper's.
        shadowOf(edit).receiveResult(rolesIntent, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());

        edit.findViewById(R.id.activity_sc_edit_profile_tv_interested_districts).performClick();
        Intent districtsIntent = awaitStarted(edit, ScExpandableMultiSelectListActivity.class);
        ScExpandableMultiSelectListActivity districts = Robolectric.buildActivity(ScExpandableMultiSelectListActivity.class, districtsIntent).setup().get();
        ExpandableListView districtRows = districts.findViewById(R.id.activity_sc_expandable_multi_select_list_elv);
        // Group 1 is expanded so its children get views. viewsWithText only finds views that exist
        // and are shown.
        districtRows.expandGroup(1);
        await(() -> !viewsWithText(districtRows, "Kowloon").isEmpty());
        View kowloon = rowOf(districtRows, "Kowloon");
        districtRows.performItemClick(kowloon, districtRows.getPositionForView(kowloon), 0);
        shadowOf(districts).clickMenuItem(R.id.menu_sc_save_btn);
        assertTrue(districts.isFinishing());
        shadowOf(edit).receiveResult(districtsIntent, shadowOf(districts).getResultCode(), shadowOf(districts).getResultIntent());

        edit.findViewById(R.id.activity_sc_edit_profile_btn_save).performClick();
        await(edit::isFinishing);
        JsonObject vera = server.find("users", 4101);
        // The seeded tutor role stays first and the picked helper role is added after it. The
        // districts work the same way, and both comparisons depend on this order.
        assertEquals("[\"ROLE_TUTOR\",\"ROLE_HELPER\"]", vera.getAsJsonObject("preferences").get("interested_roles").toString());
        assertEquals("[\"CENTRAL\",\"KOWLOON\"]", vera.getAsJsonObject("preferences").get("interested_districts").toString());
        String pictureUri = vera.get("profile_pic_uri").getAsString();
        // The stored picture URI is fetched over the network and decoded.
        try (java.io.InputStream in = new java.net.URL(pictureUri).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // The 80x60 picture comes back 60x60: the crop is square and sized by the shorter
            // side.
            assertEquals(List.of(60, 60), List.of(uploaded.getWidth(), uploaded.getHeight()));
        }
        // The locally kept user shows the same picture URI as the server.
        assertEquals(pictureUri, ScConstants.getLoggedInUser().profile_pic_uri);
    }

    /** An account not yet activated sees the Home banner; its button has the server send the activation mail again. */
    @Test
    public void resendTheActivationMail() {
        // This user is marked as not activated, so the Home tab shows the activation banner.
        server.find("users", 4104).addProperty("is_activated", false);
        ActivityController<ScMainActivity> main = loggedIn("sam@volunteer.test", "volunteer456");
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        // Item 0 is the Home tab.
        navigation.setCurrentItem(0);
        await(() -> main.get().findViewById(R.id.banner_button_right) != null);
        assertEquals(main.get().getString(R.string.RESET_ACTIVATION_DESC), ((TextView) main.get().findViewById(R.id.banner_text)).getText().toString());
        main.get().findViewById(R.id.banner_button_right).performClick();
        // (The Messages tab tells such an account too that it must activate; that dialog may show meanwhile.)
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> main.get().getString(R.string.ACTIVATION_LINK_SENT).equals(messageOf(d))));
        // Exactly one activation mail was sent, for user 4104.
        assertEquals(1, server.where("outbox", m -> "activation".equals(m.get("type").getAsString())
                && m.get("user_id").getAsInt() == 4104).size());
    }

    /** For an account not yet activated, the planner's first row, and the pending tab's, have the server send the activation mail again. */
    @Test
    public void resendTheActivationMailFromThePlanner() {
        // The same not-activated state, this time for user 4101 on the planner.
        server.find("users", 4101).addProperty("is_activated", false);
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        // Item 2 is the planner tab.
        navigation.setCurrentItem(2);
        await(() -> main.get().findViewById(R.id.fragment_sc_planner_upcoming_tab_rv) != null
                && main.get().findViewById(R.id.fragment_sc_planner_upcoming_tab_rv).findViewById(R.id.activate_button) != null);
        main.get().findViewById(R.id.fragment_sc_planner_upcoming_tab_rv).findViewById(R.id.activate_button).performClick();
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> main.get().getString(R.string.ACTIVATION_LINK_SENT).equals(messageOf(d))));
        assertEquals(1, server.where("outbox", m -> "activation".equals(m.get("type").getAsString())
                && m.get("user_id").getAsInt() == 4101).size());
        // Every shown dialog is dismissed, so the later check of the latest dialog can match only
        // the pending tab's dialog.
        ShadowDialog.getShownDialogs().forEach(Dialog::dismiss);

        // The second tab (pending applications) shows its own activation row in their place.
        ((ViewPager) main.get().findViewById(R.id.fragment_sc_planner_view_pager)).setCurrentItem(1);
        await(() -> main.get().findViewById(R.id.fragment_sc_planner_approve_tab_btn_activate) != null
                && main.get().findViewById(R.id.fragment_sc_planner_approve_tab_btn_activate).isShown());
        // The pending-count text is hidden while the activation row is shown.
        assertEquals(View.GONE, main.get().findViewById(R.id.fragment_sc_planner_approve_tab_tv_pending).getVisibility());
        main.get().findViewById(R.id.fragment_sc_planner_approve_tab_btn_activate).performClick();
        // Two activation mails now, one per button. The latest dialog must also be showing the
        // sent message.
        await(() -> server.where("outbox", m -> "activation".equals(m.get("type").getAsString()) && m.get("user_id").getAsInt() == 4101).size() == 2
                && ShadowDialog.getLatestDialog().isShowing()
                && main.get().getString(R.string.ACTIVATION_LINK_SENT).equals(messageOf(ShadowDialog.getLatestDialog())));
    }

    /**
     * Facebook sign-in, from what the Facebook SDK hands the login screen: a linked account
     * logs in; an account the server doesn't know gets the redirect dialog and nobody is logged in.
     */
    @Test
    public void logInWithFacebook() throws Exception {
        JsonObject vera = server.find("users", 4101);
        JsonObject facebook = new JsonObject();
        facebook.addProperty("source", "facebook");
        facebook.addProperty("type", "S");
        facebook.addProperty("provider_uid", "fb-token-of-vera");
        // A facebook association whose provider_uid equals the token lets the server match a
        // sign-in with that token to user 4101.
        vera.getAsJsonArray("assocs").add(facebook);
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        navigation.setCurrentItem(navigation.getItemsCount() - 1);
        // The login row exists only on the logged-out Me tab.
        await(() -> main.get().findViewById(R.id.fragment_sc_me_ll_login) != null);

        main.get().findViewById(R.id.fragment_sc_me_ll_login).performClick();
        ScLoginSignupActivity stranger = start(main.get(), ScLoginSignupActivity.class);
        // A plain start shows the screen's own part; the link part is for a sign-up link.
        assertEquals(View.GONE, stranger.findViewById(R.id.activity_sc_login_signup_sv_link).getVisibility());
        // facebookCallback gets the screen's private callback by reflection. onSuccess with an
        // unknown token plays the part of a finished SDK sign-in.
        facebookCallback(stranger).onSuccess(facebookResult("fb-token-of-nobody"));
        Dialog redirect = awaitDialog();
        assertEquals(main.get().getString(R.string.REDIRECT_NEW_APP_DESC), messageOf(redirect));
        // The screen finishes even when the account is refused.
        assertTrue(stranger.isFinishing());
        assertFalse(ScConstants.isLoggedIn());
        redirect.dismiss();

        main.get().findViewById(R.id.fragment_sc_me_ll_login).performClick();
        ScLoginSignupActivity loginSignup = start(main.get(), ScLoginSignupActivity.class);
        facebookCallback(loginSignup).onSuccess(facebookResult("fb-token-of-vera"));
        // The token linked above logs in user 4101.
        await(() -> ScConstants.getLoggedInUserId() == 4101);
        assertTrue(loginSignup.isFinishing());
    }

    /** Me header: switch to the project account, back to the own one, and add a second account. */
    @Test
    public void switchBetweenAccounts() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        // The switch icon opens the account list in the Me header.
        main.get().findViewById(R.id.fragment_sc_me_iv_switch_account).performClick();
        clickRow(main.get(), "Harbour Youth Project");
        // 4150 is the project account. The wait also needs the rebuilt header, so the next click
        // finds the icon.
        await(() -> ScConstants.getLoggedInUserId() == 4150 && main.get().findViewById(R.id.fragment_sc_me_iv_switch_account) != null);
        // The project account records its owner, 4101, as a string.
        assertEquals("4101", ScConstants.getLoggedInUser().project_user_id);

        main.get().findViewById(R.id.fragment_sc_me_iv_switch_account).performClick();
        clickRow(main.get(), "Vera Lam");
        await(() -> ScConstants.getLoggedInUserId() == 4101 && main.get().findViewById(R.id.fragment_sc_me_iv_switch_account) != null);

        main.get().findViewById(R.id.fragment_sc_me_iv_switch_account).performClick();
        // The add-account row leads to the login and sign-up screen, and a second login is made
        // from there.
        clickRow(main.get(), main.get().getString(R.string.ADD_ACCOUNT));
        ScLoginSignupActivity loginSignup = start(main.get(), ScLoginSignupActivity.class);
        loginSignup.findViewById(R.id.activity_sc_login_signup_btn_og_login).performClick();
        logIn(start(loginSignup, ScLoginActivity.class), "sam@volunteer.test", "volunteer456");
        await(() -> ScConstants.getLoggedInUserId() == 4104);
        // Both accounts are kept in ScUserUtils' list, in the order they were added.
        assertEquals(List.of(4101, 4104), accountIds());
    }

    /** Settings: link Facebook (from what the Facebook SDK hands back), then unlink it after confirming. */
    @Test
    public void linkAndUnlinkFacebook() throws Exception {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        assertEquals(View.GONE, settings.findViewById(R.id.activity_sc_settings_iv_facebook_check).getVisibility());

        // The field name must match ScSettingsActivity's private field. A rename breaks this
        // lookup when the test runs, not when it compiles.
        Field field = ScSettingsActivity.class.getDeclaredField("facebookCallback");
        field.setAccessible(true);
        ((FacebookCallback<LoginResult>) field.get(settings)).onSuccess(facebookResult("fb-token-of-vera"));
        // The check mark shows once the server has linked the account.
        await(() -> settings.findViewById(R.id.activity_sc_settings_iv_facebook_check).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) settings.findViewById(R.id.activity_sc_settings_iv_facebook_check)).getDrawable());
        // The token is searched for in the user's whole JSON, so this test does not fix where the
        // record stores it.
        assertTrue(server.find("users", 4101).toString().contains("fb-token-of-vera"));

        // Tapping a linked row asks for confirmation, and the positive button unlinks it.
        settings.findViewById(R.id.activity_sc_settings_ll_facebook).performClick();
        ((androidx.appcompat.app.AlertDialog) awaitDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> settings.findViewById(R.id.activity_sc_settings_iv_facebook_check).getVisibility() != View.VISIBLE);
        assertFalse(server.find("users", 4101).toString().contains("fb-token-of-vera"));
    }

    /** Settings: link Google (from the token Google's sign-in hands the app), then unlink it after confirming. */
    @Test
    public void linkAndUnlinkGoogle() throws Exception {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        View check = settings.findViewById(R.id.activity_sc_settings_iv_google_check);
        assertEquals(View.GONE, check.getVisibility());

        // The private method's name and single String parameter must match. Invoking it plays the
        // part of Google's sign-in handing the app a token.
        Method tokenHandedBack = ScSettingsActivity.class.getDeclaredMethod("finalizeGoogleLinkingWithToken", String.class);
        tokenHandedBack.setAccessible(true);
        tokenHandedBack.invoke(settings, "google-token-of-vera");
        await(() -> check.getVisibility() == View.VISIBLE);
        assertTrue(server.find("users", 4101).toString().contains("google-token-of-vera"));

        settings.findViewById(R.id.activity_sc_settings_ll_google).performClick();
        Dialog confirm = awaitDialog();
        // The confirmation names the service in plain English text, not through a string resource.
        assertEquals("Unlink Google?", messageOf(confirm));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> check.getVisibility() != View.VISIBLE);
        assertFalse(server.find("users", 4101).toString().contains("google-token-of-vera"));
    }

    /** Settings: link Time Auction by typing its user ID, then unlink it after confirming. */
    @Test
    public void linkAndUnlinkTimeAuction() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        View check = settings.findViewById(R.id.activity_sc_settings_iv_time_auction_check);
        // The row's label is found and clicked through its clickable parent, which opens a dialog
        // asking for the ID.
        clickText(settings.findViewById(R.id.activity_sc_settings_ll_time_auction), settings.getString(R.string.SETTING_LINKED_TIMEAUCTION));
        // typeInTextDialog, from AppTestSupport, fills in and confirms the dialog that asks for
        // the ID.
        typeInTextDialog("TA-7788");
        await(() -> check.getVisibility() == View.VISIBLE);
        assertEquals("TA-7788", ((TextView) settings.findViewById(R.id.activity_sc_settings_tv_time_auction)).getText().toString());
        // The typed ID is stored as an association's provider_uid.
        assertTrue(server.find("users", 4101).toString().contains("\"provider_uid\":\"TA-7788\""));

        settings.findViewById(R.id.activity_sc_settings_ll_time_auction).performClick();
        Dialog confirm = awaitDialog();
        assertEquals("Unlink Time Auction?", messageOf(confirm));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> check.getVisibility() != View.VISIBLE);
        // After unlinking, the ID is gone from every part of the user's record.
        assertFalse(server.find("users", 4101).toString().contains("TA-7788"));
    }

    /** Settings lists the linked corporations: one that allows it is unlinked after confirming; one that doesn't says so and stays. */
    @Test
    public void unlinkACorporateAccount() {
        JsonArray assocs = server.find("users", 4101).getAsJsonArray("assocs");
        // Two corporate links: can_link is true for one and false for the other. The flag decides
        // whether settings lets the user unlink it.
        assocs.add(corporateLink("harbour", "Harbour Friends Corporate Club", true));
        assocs.add(corporateLink("seaside", "Seaside Bank Volunteers", false));
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        ViewGroup corporations = settings.findViewById(R.id.activity_sc_settings_ll_corporate_container);
        // Settings shows one row per corporate link.
        assertEquals(2, corporations.getChildCount());

        clickText(corporations, "Seaside Bank Volunteers");
        Dialog refused = awaitDialog();
        // The message's {{corp_name}} placeholder is filled with the corporation's name.
        assertEquals(settings.getString(R.string.MSG_CANNOT_UNLINK_CORP_ACCOUNT).replace("{{corp_name}}", "Seaside Bank Volunteers"), messageOf(refused));
        refused.dismiss();

        clickText(corporations, "Harbour Friends Corporate Club");
        Dialog confirm = awaitDialog();
        assertEquals("Unlink Harbour Friends Corporate Club?", messageOf(confirm));
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unlinked row is removed, which leaves one.
        await(() -> corporations.getChildCount() == 1);
        assertTrue(viewsWithText(corporations, "Seaside Bank Volunteers").size() > 0);
        String vera = server.find("users", 4101).toString();
        assertFalse(vera.contains("\"source\":\"harbour\""));
        // Only the confirmed link was removed on the server. The refused one is still there.
        assertTrue(vera.contains("\"source\":\"seaside\""));
    }

    /**
     * Social CV "Add hours" -> the request-hours banner -> pick the organisation and type the
     * volunteer ID: an unknown ID is refused; the right one ties the NGO's record to the user.
     */
    @Test
    public void claimMyVolunteerRecordAtAnNgo() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        main.get().findViewById(R.id.fragment_sc_me_ll_social_cv).performClick();
        ScSocialCvActivity cv = start(main.get(), ScSocialCvActivity.class);
        String addHours = cv.getString(R.string.ADD_HOUR_VIEW_TITLE);
        // The add-hours text appears once the CV has loaded, so the test waits for it before
        // clicking.
        await(() -> !viewsWithText(cv.getWindow().getDecorView(), addHours).isEmpty());
        clickText(cv.getWindow().getDecorView(), addHours);
        ScRequestHoursActivity hours = start(cv, ScRequestHoursActivity.class);
        TextView banner = hours.findViewById(R.id.banner_text);
        assertEquals(hours.getString(R.string.CLAIM_ACCOUNT_ACTION_MSG), banner.getText().toString());
        // The banner's own click opens the screen for linking an NGO record.
        banner.performClick();

        ScLinkNgoActivity link = start(hours, ScLinkNgoActivity.class);
        clickText(link.getWindow().getDecorView(), link.getString(R.string.CVLINK_SELECT_SC_NGO));
        Intent searchIntent = awaitStarted(link, ScSearchLinkedActivity.class);
        ScSearchLinkedActivity search = Robolectric.buildActivity(ScSearchLinkedActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.activity_sc_search_linked_et_search)).setText("harbour");
        View results = search.findViewById(R.id.activity_sc_search_linked_rv);
        // Result rows are tagged with the organisation's name, and findViewWithTag matches the tag
        // with equals.
        await(() -> results.findViewWithTag("Harbour Friends") != null);
        results.findViewWithTag("Harbour Friends").performClick();
        // RESULT_OK with no intent is enough here, so the picked organisation reaches the link
        // screen without any data in the result.
        shadowOf(link).receiveResult(searchIntent, Activity.RESULT_OK, null);
        assertEquals("Harbour Friends", ((TextView) link.findViewById(R.id.activity_sc_link_ngo_tv_org_title)).getText().toString());

        link.findViewById(R.id.activity_sc_link_ngo_ll_id).performClick();
        typeInTextDialog("HF-0099");
        link.findViewById(R.id.activity_sc_link_ngo_btn_link).performClick();
        Dialog refused = awaitDialog();
        // An ID that matches no record of the organisation is refused.
        assertEquals(link.getString(R.string.ERROR_CVLINK_INVALID_ID), messageOf(refused));
        refused.dismiss();

        link.findViewById(R.id.activity_sc_link_ngo_ll_id).performClick();
        typeInTextDialog("HF-0001");
        link.findViewById(R.id.activity_sc_link_ngo_btn_link).performClick();
        Dialog linked = awaitDialog();
        assertEquals("Your volunteer record at Harbour Friends is now linked to your account.", messageOf(linked));
        ((androidx.appcompat.app.AlertDialog) linked).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(link::isFinishing);
        // records[0] is the record keyed HF-0001. It gains user_id 4101, while records[1] stays
        // unclaimed.
        JsonObject record = server.find("ngos", 501).getAsJsonArray("records").get(0).getAsJsonObject();
        assertEquals("HF-0001", record.get("key").getAsString());
        assertEquals(4101, record.get("user_id").getAsInt());
        assertFalse(server.find("ngos", 501).getAsJsonArray("records").get(1).getAsJsonObject().has("user_id"));
    }

    /** Staff who open a record's claim link pick the volunteer account to claim it with; a turn of the screen asks again. */
    @Test
    public void claimLinkOpenedByStaffAsksForTheVolunteerAccount() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        // A second login, by staff, is made straight through ScUserUtils rather than through the
        // screens. ScConstants then reports an NGO login.
        ScUserUtils.emailLogin(main.get(), new ScUsersRequestModel("staff@harbour.test", "ngostaff123", null));
        await(ScConstants::isNgoLoggedIn);
        // The record key reaches ScLinkNgoActivity through ScDataHolder, not through an intent
        // extra.
        ScDataHolder.getInstance().setHolderString("HF-0001");
        ActivityController<ScLinkNgoActivity> link = Robolectric.buildActivity(ScLinkNgoActivity.class).setup();
        // The account dialog fragment is added to the framework fragment manager under the empty
        // tag.
        await(() -> link.get().getFragmentManager().findFragmentByTag("") != null);
        link.recreate();
        // After recreate, like a screen rotation, there must be exactly one account dialog
        // fragment: not a restored one plus a new one, and its dialog must be showing.
        await(() -> link.get().getFragmentManager().getFragments().stream().filter(ScAccountSwitchDialogFragment.class::isInstance).count() == 1
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog lists the volunteer account that logged in first.
        assertFalse(viewsWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Vera Lam").isEmpty());
    }

    /**
     * Vera switches to the project account she is the master of; Me -> access rights: she
     * finds a volunteer and gives him access, then removes it again; the server keeps each change.
     */
    @Test
    public void delegateAndRevokeProjectAccess() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        main.get().findViewById(R.id.fragment_sc_me_iv_switch_account).performClick();
        clickRow(main.get(), "Harbour Friends Team");
        // 4151 is the team account that user 4101 is master of.
        await(() -> ScConstants.getLoggedInUserId() == 4151);
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        navigation.setCurrentItem(navigation.getItemsCount() - 1);
        await(() -> main.get().findViewById(R.id.fragment_sc_me_ngo_ll_access_delegation) != null);
        main.get().findViewById(R.id.fragment_sc_me_ngo_ll_access_delegation).performClick();
        ScAccessDelegationActivity access = start(main.get(), ScAccessDelegationActivity.class);
        View list = access.findViewById(R.id.activity_sc_access_delegation_rv);
        // The list loads with the master account marked, and the owner is listed.
        await(() -> !viewsWithText(list, access.getString(R.string.NGO_ACCESS_MASTER_ACCOUNT)).isEmpty());
        assertFalse(viewsWithText(list, "Vera").isEmpty());

        ((EditText) access.findViewById(R.id.widget_sc_search_et)).setText("sam");
        // Searching shows the other volunteer with an Add button.
        await(() -> !viewsWithText(list, access.getString(R.string.COMMON_ADD)).isEmpty());
        assertFalse(viewsWithText(list, "Sam").isEmpty());
        viewsWithText(list, access.getString(R.string.COMMON_ADD)).get(0).performClick();
        // The toast confirms the grant. The Add button is gone, while the person stays in the list
        // as a delegate.
        await(() -> access.getString(R.string.NGO_DELEGATE_ACCOUNT_ACCESS_SUCCESS).equals(ShadowToast.getTextOfLatestToast())
                && !viewsWithText(list, "Sam").isEmpty() && viewsWithText(list, access.getString(R.string.COMMON_ADD)).isEmpty());
        // Both sides keep the link: the team's delegates hold 4104, and user 4104's record holds
        // the team's id, 4151.
        assertTrue(server.find("users", 4151).get("delegates").toString().contains("4104"));
        assertTrue(server.find("users", 4104).toString().contains("\"user_id\":4151"));

        View samRow = viewsWithText(list, "Sam").get(0);
        // Climbs from the name text to the row that owns the overflow icon.
        while (samRow.findViewById(R.id.user_helper_overflow_icon) == null) {
            samRow = (View) samRow.getParent();
        }
        samRow.findViewById(R.id.user_helper_overflow_icon).performClick();
        // choose picks the revoke item from the popup menu that the icon opens.
        choose(access.getString(R.string.menu_revoke));
        await(() -> access.getString(R.string.NGO_REVOKE_ACCOUNT_ACCESS_SUCCESS).equals(ShadowToast.getTextOfLatestToast())
                && viewsWithText(list, "Sam").isEmpty());
        // Revoking removes the link from both records.
        assertFalse(server.find("users", 4151).get("delegates").toString().contains("4104"));
        assertFalse(server.find("users", 4104).toString().contains("\"user_id\":4151"));
    }

    /** Settings -> link an organisation: find the corporation, its mandatory field is checked, then the server links the user. */
    @Test
    public void linkMyAccountToAnOrganisation() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        ScSettingsActivity settings = openSettings(main.get());
        settings.findViewById(R.id.activity_sc_settings_tv_link_other).performClick();
        ScLinkAccountActivity link = start(settings, ScLinkAccountActivity.class);
        // The organisation header opens the search screen.
        link.findViewById(R.id.widget_sc_link_header_ll_org).performClick();
        Intent searchIntent = awaitStarted(link, ScSearchLinkedActivity.class);
        ScSearchLinkedActivity search = Robolectric.buildActivity(ScSearchLinkedActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.activity_sc_search_linked_et_search)).setText("harbour");
        await(() -> search.findViewById(R.id.activity_sc_search_linked_rv).findViewWithTag("Harbour Friends Corporate Club") != null);
        search.findViewById(R.id.activity_sc_search_linked_rv).findViewWithTag("Harbour Friends Corporate Club").performClick();
        // The search screen finishes as soon as a result is picked.
        assertTrue(search.isFinishing());
        shadowOf(link).receiveResult(searchIntent, Activity.RESULT_OK, null);
        // For this corporation the form is built with two EditTexts from the corporation's extra
        // fields, so the test waits until both exist.
        await(() -> link.findViewById(R.id.fragment_sc_link_account_btn_submit) != null
                && editTexts(link.findViewById(R.id.fragment_sc_link_account_form)).size() == 2);

        link.findViewById(R.id.fragment_sc_link_account_btn_submit).performClick();
        // Lets the form's checks run before the error is read.
        await(() -> true);
        // The first EditText is the mandatory field. The loop climbs to the TextInputLayout that
        // holds its error.
        View staffField = editTexts(link.findViewById(R.id.fragment_sc_link_account_form)).get(0);
        while (!(staffField instanceof TextInputLayout)) {
            staffField = (View) staffField.getParent();
        }
        // The error text is plain English, not a string resource, and nothing was linked.
        assertEquals("Please enter your staff number.", String.valueOf(((TextInputLayout) staffField).getError()));
        assertFalse(server.find("users", 4101).toString().contains("\"source\":\"harbour\""));

        editTexts(link.findViewById(R.id.fragment_sc_link_account_form)).get(0).setText("S-1234");
        link.findViewById(R.id.fragment_sc_link_account_btn_submit).performClick();
        assertEquals("Your account is now linked to Harbour Friends Corporate Club.", messageOf(awaitDialog()));
        assertTrue(server.find("users", 4101).toString().contains("\"source\":\"harbour\""));
        // The server keeps the link and the typed value of the extra field.
        assertTrue(server.find("users", 4101).toString().contains("S-1234"));
    }

    /** The child list shows the user's children and returns the picked one; a child added there is created and returned. */
    @Test
    public void pickOrAddAChild() {
        ActivityController<ScMainActivity> main = loggedIn("vera@volunteer.test", "volunteer123");
        // The same intent is reused for both list screens below.
        Intent pick = new Intent(main.get(), ScSingleSelectUsersListActivity.class);
        ScSingleSelectUsersListActivity list = Robolectric.buildActivity(ScSingleSelectUsersListActivity.class, pick).setup().get();
        RecyclerView rows = list.findViewById(R.id.activity_sc_single_select_users_list_rv);
        // The seeded user has exactly one child.
        await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        assertTrue(list.isFinishing());
        // Clicking the row finishes the list, and its result carries the child as JSON. 4102 is
        // that child's id.
        assertEquals(4102, addedPerson(shadowOf(list).getResultIntent()).id);

        ScSingleSelectUsersListActivity again = Robolectric.buildActivity(ScSingleSelectUsersListActivity.class, pick).setup().get();
        // The floating button opens the add-person screen.
        again.findViewById(R.id.sc_floating_action_button).performClick();
        Intent addIntent = awaitStarted(again, ScAddPersonActivity.class);
        ScAddPersonActivity add = Robolectric.buildActivity(ScAddPersonActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.activity_sc_add_person_et_last_name)).setText("Lam");
        ((EditText) add.findViewById(R.id.activity_sc_add_person_et_first_name)).setText("Mia");
        add.findViewById(R.id.activity_sc_add_person_btn_save).performClick();
        await(add::isFinishing);
        // The add screen's result is relayed to the list, which then finishes with the new person
        // as its own result.
        shadowOf(again).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(again.isFinishing());
        ScUserModel child = addedPerson(shadowOf(again).getResultIntent());
        // The created person is found by the id the app returned.
        JsonObject created = server.find("users", child.id);
        assertEquals("Mia", created.get("first_name").getAsString());
        assertEquals(4101, created.get("parent_id").getAsInt());
        // The new person is stored as a dependent of user 4101.
        assertTrue(created.get("is_dependent").getAsBoolean());
    }

    /** The organisation's sign-up link: two steps with its extra fields and terms (the mandatory field holds the first step); the registration logs the new user in. */
    @Test
    public void signUpInStepsFromAnOrganisationLink() {
        // The two groups share one title; each keeps its own step.
        server.db.getAsJsonObject("settings").getAsJsonObject("extra").getAsJsonObject("SignupSettings").getAsJsonObject("_extraFields")
                .getAsJsonArray("DisplaySettings").get(1).getAsJsonObject().getAsJsonObject("groupName").addProperty("en", "About you");
        // The deep link with utm_source=harbour.c starts both the login/sign-up screen and the
        // main screen. Each is built from its queued intent.
        ScDeepLinkActivity link = Robolectric.buildActivity(ScDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.volngo.example/signupLogin?utm_source=harbour.c"))).setup().get();
        Intent loginSignupIntent = awaitStarted(link, ScLoginSignupActivity.class);
        Robolectric.buildActivity(ScMainActivity.class, awaitStarted(link, ScMainActivity.class)).setup();
        ScLoginSignupActivity loginSignup = Robolectric.buildActivity(ScLoginSignupActivity.class, loginSignupIntent).setup().get();
        // The wait ends when the link's login button becomes INVISIBLE, a state the screen reaches
        // after handling the link.
        await(() -> loginSignup.findViewById(R.id.activity_sc_login_signup_btn_link_login).getVisibility() == View.INVISIBLE);
        loginSignup.findViewById(R.id.activity_sc_login_signup_btn_link_signup).performClick();
        ScSignupActivity signup = start(loginSignup, ScSignupActivity.class);
        // There are two ScSignupFragment steps, one per display group. The second step's view must
        // exist before its fields are used.
        await(() -> signupSteps(signup).size() == 2 && signupSteps(signup).get(1).getView() != null);
        View first = signupSteps(signup).get(0).getView();
        View last = signupSteps(signup).get(1).getView();
        ViewPager pager = signup.findViewById(R.id.activity_sc_stepper_view_pager);

        ((EditText) first.findViewById(R.id.fragment_sc_signup_et_last_name)).setText("Chan");
        ((EditText) first.findViewById(R.id.fragment_sc_signup_et_first_name)).setText("Nina");
        ((EditText) first.findViewById(R.id.fragment_sc_signup_et_email)).setText("nina@volunteer.test");
        ((EditText) first.findViewById(R.id.fragment_sc_signup_et_password)).setText("ninapass1");
        signup.findViewById(R.id.activity_sc_stepper_btn_right).performClick();
        // The first step does not advance, because the mandatory school field is empty.
        assertEquals(0, pager.getCurrentItem());
        Dialog missing = awaitDialog();
        // The dialog names the missing field as "label: message".
        assertEquals("School: Please enter your school.", messageOf(missing));
        missing.dismiss();
        // The first EditText in the form is the school field.
        editTexts(first.findViewById(R.id.fragment_sc_signup_form)).get(0).setText("Harbour Primary");
        // A password with a sign that it does not take keeps the step, and says why.
        EditText password = first.findViewById(R.id.fragment_sc_signup_et_password);
        password.setText("ninapass!");
        signup.findViewById(R.id.activity_sc_stepper_btn_right).performClick();
        // The password error is set on its layout at once, and the step stays.
        assertEquals(signup.getString(R.string.INVALID_PASSWORD),
                String.valueOf(((TextInputLayout) first.findViewById(R.id.fragment_sc_signup_til_password)).getError()));
        // Lets the click handling settle before the next click.
        await(() -> true);
        password.setText("ninapass1");
        signup.findViewById(R.id.activity_sc_stepper_btn_right).performClick();
        // With every field valid, the pager moves to the second step.
        assertEquals(1, pager.getCurrentItem());

        // The checkbox for the terms of the organisation's extra field is ticked.
        last.findViewById(R.id.fragment_sc_signup_terms).findViewById(R.id.form_checkbox_cb_ll).performClick();
        // The app's own terms row is clicked as well.
        last.findViewById(R.id.fragment_sc_signup_ll_terms).performClick();
        await(() -> true); // ButterKnife's debouncing listener takes one click a frame
        last.findViewById(R.id.fragment_sc_signup_btn_submit).performClick();
        await(ScConstants::isLoggedIn);
        // The new user is looked up by e-mail, because the server assigns the id.
        JsonObject nina = server.where("users", u -> u.has("email") && "nina@volunteer.test".equals(u.get("email").getAsString())).get(0);
        assertEquals(nina.get("id").getAsInt(), ScConstants.getLoggedInUserId());
        // The answers to the organisation's extra fields are stored on the new user.
        assertTrue(nina.toString().contains("I agree to the Harbour Friends code of conduct."));
        assertTrue(nina.toString().contains("Harbour Primary"));
    }

    // ---- helpers ----

    /** Taps the language row, picks the language at the index in the list that pops up and confirms. */
    private static void chooseLanguage(View row, int index) {
        row.performClick();
        // The wait is for a showing AlertDialog, so an earlier dialog of another kind cannot be
        // taken for the language list.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The index is passed as both the position and the id, with a null view. Only the position
        // picks the language.
        choice.getListView().performItemClick(null, index, index);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The steps come in the order the support fragment manager lists them, and tests rely on index
     * 0 being the first step.
     */
    private static List<ScSignupFragment> signupSteps(ScSignupActivity signup) {
        List<ScSignupFragment> steps = new ArrayList<>();
        for (androidx.fragment.app.Fragment fragment : signup.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScSignupFragment) {
                steps.add((ScSignupFragment) fragment);
            }
        }
        return steps;
    }

    /**
     * Reads the ADDED_PERSON extra, a JSON string, into ScUserModel with Gson. A missing extra
     * gives null.
     */
    private static ScUserModel addedPerson(Intent result) {
        return new com.google.gson.Gson().fromJson(result.getStringExtra("ADDED_PERSON"), ScUserModel.class);
    }

    /**
     * The cast from the reflected field is unchecked, hence the suppressed warning.
     */
    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> facebookCallback(ScLoginSignupActivity screen) throws Exception {
        Field field = ScLoginSignupActivity.class.getDeclaredField("facebookCallback");
        field.setAccessible(true);
        return (FacebookCallback<LoginResult>) field.get(screen);
    }

    /** What the Facebook SDK hands back after a sign-in: the account's access token. */
    private static LoginResult facebookResult(String token) {
        // Only the token string matters to these tests. The other arguments are fixed or null.
        AccessToken accessToken = new AccessToken(token, "app", "fb-user", null, null, null, null, null, null, null);
        // Empty sets of granted and declined permissions.
        return new LoginResult(accessToken, new HashSet<>(), new HashSet<>());
    }

    /** Clicks the row of the Me header's account list that shows the text. */
    private static void clickRow(ScMainActivity main, String text) {
        // The search is limited to the Me header's account list, so equal text elsewhere is not
        // clicked.
        clickText(main.findViewById(R.id.fragment_sc_me_ll_account_content), text);
    }

    /** The row of the list that shows the text. */
    private static View rowOf(ListView list, String text) {
        // get(0) throws if no shown view holds the text. The loop climbs until the parent is the
        // list itself.
        View row = viewsWithText(list, text).get(0);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks what a person taps to reach the text: the nearest view around it that takes clicks. */
    private static void clickText(View root, String text) {
        List<View> found = viewsWithText(root, text);
        // Fails with the text in the message, so a test that is missing a label says which one.
        assertFalse("no " + text, found.isEmpty());
        View row = found.get(0);
        // Climbs until a view with a click listener is reached, so a label inside a row clicks the
        // row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** The shown views whose text holds the text. */
    private static List<View> viewsWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches texts that contain the string, ignoring case, so a short
        // text can also match longer ones.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Hidden views are dropped, so only what is on screen is counted.
        found.removeIf(v -> !v.isShown());
        return found;
    }

    /** Picks the item with the title from the menu that pops up (the app's androidx PopupMenu). */
    private static void choose(String title) {
        // The latest popup window the application recorded. Its first ListView holds the menu's
        // items.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<View> lists = new ArrayList<>();
        collect(popup.getContentView(), lists);
        ListView items = (ListView) lists.get(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem, and titles are compared as strings.
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, 0);
                // Lets the item's handler run before returning.
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first, in child order. A ListView is collected without searching inside it.
     */
    private static void collect(View view, List<View> lists) {
        if (view instanceof ListView) {
            lists.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    /** A corporation link as the server keeps it (see stubserver.Links.linkCorp). */
    private static JsonObject corporateLink(String source, String name, boolean canLink) {
        // Built like the server's own corporate link, so settings lists it among the corporations.
        JsonObject corp = new JsonObject();
        JsonObject names = new JsonObject();
        names.addProperty("en", name);
        corp.add("name", names);
        corp.addProperty("logo_uri", "");
        // can_link is what decides between the confirm dialog and the refusal message.
        corp.addProperty("can_link", canLink);
        JsonObject assoc = new JsonObject();
        assoc.addProperty("source", source);
        assoc.addProperty("type", "C");
        assoc.addProperty("assoc_type", "C");
        assoc.addProperty("status", "ACTIVE");
        assoc.add("corp", corp);
        return assoc;
    }

    private static List<Integer> accountIds() {
        List<Integer> ids = new ArrayList<>();
        // Reads ScUserUtils' stored accounts, in their stored order.
        for (ScAccountModel account : ScUserUtils.getAccounts()) {
            ids.add(account.id);
        }
        return ids;
    }

    /**
     * Depth-first, in child order, so tests can index fields in layout order. EditTexts inside an
     * EditText are not searched.
     */
    private static List<EditText> editTexts(View view) {
        List<EditText> found = new ArrayList<>();
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(editTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Starts the app and logs in through its login screens. */
    private ActivityController<ScMainActivity> loggedIn(String email, String password) {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        logIn(openLogin(main.get()), email, password);
        // The wait also needs the Me tab's name view, so the logged-in toolbar exists before
        // openSettings.
        await(() -> ScConstants.isLoggedIn() && main.get().findViewById(R.id.fragment_sc_me_tv_name) != null);
        return main;
    }

    /** The Me tab's settings menu item. */
    private ScSettingsActivity openSettings(ScMainActivity main) {
        // The logged-in toolbar exists only once the logged-in Me tab is shown.
        Toolbar toolbar = main.findViewById(R.id.fragment_sc_me_logged_in_toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_sc_me_btn_settings, 0));
        return start(main, ScSettingsActivity.class);
    }

    /** Me tab "Log in" -> ScLoginSignupActivity -> "Log in" -> ScLoginActivity, as the app starts them. */
    private ScLoginActivity openLogin(ScMainActivity main) {
        AHBottomNavigation navigation = main.findViewById(R.id.activity_sc_main_bottom_nav);
        // The last bottom item is the Me tab, which holds the login row while logged out.
        navigation.setCurrentItem(navigation.getItemsCount() - 1);
        await(() -> main.findViewById(R.id.fragment_sc_me_ll_login) != null);
        main.findViewById(R.id.fragment_sc_me_ll_login).performClick();
        ScLoginSignupActivity loginSignup = start(main, ScLoginSignupActivity.class);
        // This button is the plain e-mail login, as opposed to Facebook or a sign-up link.
        loginSignup.findViewById(R.id.activity_sc_login_signup_btn_og_login).performClick();
        return start(loginSignup, ScLoginActivity.class);
    }

    /**
     * Starts the screen that the given one has asked for, with the intent it was given (screens
     * that the app started meanwhile, such as pending ratings, are passed over).
     */
    private static <T extends Activity> T start(Activity from, Class<T> screen) {
        // awaitStarted returns the intent queued for this class, and the activity is built and set
        // up from it.
        return Robolectric.buildActivity(screen, awaitStarted(from, screen)).setup().get();
    }

    private static boolean hasStarted(Class<? extends Activity> screen) {
        // peek leaves the intent queued. Only the next queued intent is compared, by class name.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName());
    }

    private static String messageOf(Dialog dialog) {
        // A dialog without android.R.id.message, such as a progress dialog, gives null.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void logIn(ScLoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.activity_sc_login_et_email)).setText(email);
        ((EditText) login.findViewById(R.id.activity_sc_login_et_password)).setText(password);
        // The login button runs the screen's checks and then sends the request.
        login.findViewById(R.id.activity_sc_login_btn_login).performClick();
    }

    /** Waits for a dialog other than a progress dialog to show. */
    private static Dialog awaitDialog() {
        // A progress dialog has no message view, or an empty one, so requiring non-empty text
        // skips it.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().length() > 0);
        return ShadowDialog.getLatestDialog();
    }

}
