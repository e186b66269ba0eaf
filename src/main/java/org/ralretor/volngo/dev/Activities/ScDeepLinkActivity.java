/*
 * Opens the app from a deep link: an app-scheme URI or an http(s) URL, taken either from the
 * launch intent or from Firebase Dynamic Links. Both sources feed performDeeplink, which accepts
 * only the first link with a scheme and a host and sends it to doAppLink or doWebLink. Those start
 * ScMainActivity first and then, by host or URL text, a detail, profile, login or supplier screen,
 * or post a sticky EventBus event. Screens get their input through the ScDataHolder singleton
 * rather than intent extras. The activity shows no UI of its own and asks to finish at the end of
 * onCreate.
 */
package org.ralretor.volngo.dev.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScDeepLinkEventEnum;
import org.ralretor.volngo.dev.Events.ScDeepLinkEvent;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataHolder;
import org.ralretor.volngo.dev.Utils.ScIntentUtils;
import org.ralretor.volngo.dev.Utils.ScLinkUtils;
import org.ralretor.volngo.dev.Utils.ScLogUtils;
import org.ralretor.volngo.dev.Utils.ScStringUtils;

public class ScDeepLinkActivity extends AppCompatActivity {

    // Identify if the deeplink has performed
    private boolean isPerformed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Firebase is initialized here, before the FirebaseDynamicLinks lookup in the next call.
        FirebaseApp.initializeApp(this);

        // Firebase deep linking
        getFirebaseDeepLink();

        // Get local deep link
        try {
            // The Firebase success callback is posted to the main thread and so runs after
            // onCreate returns, which means the intent's own data is always checked first and, if
            // valid, takes the single run.
            Intent intent = getIntent();
            Uri data = intent.getData();

            // This method internally checks for scheme
            performDeeplink(data);

        } catch (IllegalArgumentException ex) {
            // Only IllegalArgumentException is caught; other exceptions from link handling are not
            // handled here.
            ScLogUtils.e(ex, "Problem in local deeplink handling");
        } finally {
            // In the finally block, finish is requested whether or not the link was handled.
            finish();
        }
    }

    /* ------------------------------------------------------
     * FIREBASE DYNAMIC DEEPLINK
     */

    private void getFirebaseDeepLink() {
        // The listeners are registered with this activity and are tied to its lifecycle.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        // A null result means the intent carried no dynamic link, and nothing
                        // happens.
                        if (data != null) {
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = data.getLink();

                            // This method internally checks for scheme
                            performDeeplink(deepLink);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ScLogUtils.w(e, "Problem in firebase deeplink handling");
                    }
                });
    }

    /* ------------------------------------------------------
     * PERFORM DEEPLINK
     */

    private void performDeeplink(Uri deepLink) {

        // Both link sources call this method, and the flag makes sure at most one link is acted
        // on.
        if (isPerformed) {
            return;
        }

        if (deepLink != null && !ScStringUtils.isEmpty(deepLink.getScheme())
                && !ScStringUtils.isEmpty(deepLink.getHost())) {

            // Set is performed
            isPerformed = true;

            // The flag is set before this switch. A link whose scheme is neither ralretor nor
            // http(s) therefore still uses up the single run and opens nothing.
            switch (deepLink.getScheme().toLowerCase()) {
                case "ralretor": {
                    doAppLink(deepLink);
                    break;
                }
                case "http":
                case "https":
                    doWebLink(deepLink);
                    break;
            }

        }
    }

    /* ------------------------------------------------------
     * APP LINKS
     */

    private void doAppLink(Uri link) {
        // ScMainActivity is started before the target screen, so the target opens above it; it is
        // started even when the host is unknown or the id fails validation.
        startMainActivity();

        String host = link.getHost().toLowerCase();
        List<String> paths = link.getPathSegments();

        switch (host.toLowerCase()) {

            case "job": {
                // The id is the first path segment, and job and event ids must pass their
                // ScLinkUtils check before a screen opens.
                if (paths != null && paths.size() > 0) {
                    if (ScLinkUtils.isValidJobId(paths.get(0))) {
                        startJobDetailActivity(host, paths.get(0), null);
                    }
                }
                break;
            }

            case "qrcode":
                startQrCodeActivity();
                break;

            case "event": {
                if (paths != null && paths.size() > 0) {
                    if (ScLinkUtils.isValidEventId(paths.get(0))) {
                        startEventDetailActivity(paths.get(0));
                    }
                }
                break;
            }

            // Unlike job and event, the cv-add segment is passed on without validation.
            case "cv-add": {
                if (paths != null && paths.size() > 0) {
                    startCvAddActivity(paths.get(0));
                }
                break;
            }

            default:
                break;
        }
    }

    /* ------------------------------------------------------
     * WEB LINKS
     */

    private void doWebLink(Uri link) {
        startMainActivity();

        String host = link.getHost().toLowerCase();
        String url = link.toString();

        // The branches test the full URL text with contains, in this order, and the first match
        // wins; an incentivemulti URL is sent to the supplier screen even when the extracted id is
        // empty.
        if (url.contains("job/detail/")) {
            String id = ScLinkUtils.getJobId(link);
            String source = ScLinkUtils.getSource(link);
            if (ScStringUtils.isNotEmpty(id)) {
                startJobDetailActivity(host, id, source);
            }
        } else if (url.contains("event/detail/")) {
            String id = ScLinkUtils.getEventId(link);
            if (ScStringUtils.isNotEmpty(id)) {
                startEventDetailActivity(id);
            }
        } else if (url.contains("claimcomplete/")) {
            String id = ScLinkUtils.getClaimCode(link);
            if (ScStringUtils.isNotEmpty(id)) {
                startCvAddActivity(id);
            }
        } else if (url.contains("ngo/")) {
            String[] ngoInfo = ScLinkUtils.getNgoProfileTypeAndUsername(link);
            // The NGO screen needs two values, tab type and username, so a shorter result is
            // ignored.
            if (ngoInfo != null && ngoInfo.length > 1) {
                startNgoProfileActivity(ngoInfo);
            }
        } else if (url.contains("signupLogin")) {
            HashMap<String, String> data = ScLinkUtils.getUTMQueryParamsAsHashmap(link);
            startSignupLoginActivity(data);
        } else if (url.contains("users/activate/")) {
            HashMap<String, String> data = ScLinkUtils.getActivationData(link);
            // Activation opens no screen; the sticky post keeps the event so a subscriber that
            // registers later still receives it.
            notifyMainActivity(ScDeepLinkEventEnum.ACTIVATE, data);
        } else if (url.contains("incentivemulti")) {
            String id = ScLinkUtils.getSupplierId(link);
            startIncentiveSupplierActivity(id);
        } else if (url.contains("parent/consent/approval/")) {
            // Consent-approval links and every URL that matched no branch open in the external
            // browser.
            ScIntentUtils.openDefaultExternalBrowser(this, url);
        } else {
            ScIntentUtils.openDefaultExternalBrowser(this, url);
        }
    }

    /* ------------------------------------------------------
     * Private METHODS
     */

    private void startMainActivity() {
        Intent intent = new Intent(this, ScMainActivity.class);
        startActivity(intent);
    }

    private void notifyMainActivity(ScDeepLinkEventEnum eventType, HashMap<String, String> data) {
        EventBus.getDefault().postSticky(new ScDeepLinkEvent(eventType, data));
    }

    private void startJobDetailActivity(String host, String id, String source) {
        Intent intent = new Intent(this, ScJobDetailActivity.class);
        // The job id goes into the holder status and the source into keyed data; source is null
        // for app-scheme links.
        ScDataHolder.getInstance().setHolderStatus(id);
        ScDataHolder.getInstance().addData("DATA_JOB_SOURCE", source);
        // Login is required only when the user is not logged in and the host contains ".c."; an
        // app-scheme host such as job never does, so those links always pass false.
        ScDataHolder.getInstance().addData("DATA_IS_LOGIN_REQUIRED", !ScConstants.isLoggedIn() && host.contains(".c."));
        startActivity(intent);
    }

    private void startEventDetailActivity(String id) {
        Intent intent = new Intent(this, ScEventDetailActivity.class);
        ScDataHolder.getInstance().setHolderStatus(id);
        startActivity(intent);
    }

    private void startQrCodeActivity() {
        Intent intent = new Intent(this, ScViewQrCodeActivity.class);
        startActivity(intent);
    }

    private void startCvAddActivity(String id) {
        Intent intent = new Intent(this, ScSocialCvActivity.class);
        // The holder status is set to a fixed marker while the id goes into the holder string, so
        // the social CV screen receives both values.
        ScDataHolder.getInstance().setHolderStatus("LAUNCH_LINK_ACCOUNT_ACTIVITY");
        ScDataHolder.getInstance().setHolderString(id);
        startActivity(intent);
    }

    private void startNgoProfileActivity(String[] ngoInfo) {
        Intent intent = new Intent(this, ScNgoProfileActivity.class);
        // Index 0 is the tab type and index 1 the username; the caller checks that both exist.
        ScDataHolder.getInstance().addData("DATA_TAB_TYPE", ngoInfo[0]);
        ScDataHolder.getInstance().addData("DATA_NGO_USERNAME", ngoInfo[1]);
        startActivity(intent);
    }

    private void startSignupLoginActivity(HashMap<String, String> data) {
        // A logged-in user gets no screen from this link, and the UTM data is not stored.
        if (!ScConstants.isLoggedIn()) {
            Intent intent = new Intent(this, ScLoginSignupActivity.class);
            ScDataHolder.getInstance().setHolderHashmap(data);
            startActivity(intent);
        }
    }

    private void startIncentiveSupplierActivity(String id) {
        Intent intent = new Intent(this, ScIncentiveSupplierActivity.class);
        ScDataHolder.getInstance().addData("DATA_SUPPLIER_ID", id);
        startActivity(intent);
    }


}
