/*
 * Starts the app's screens under Robolectric with native graphics, so views really measure and
 * draw. The first test checks the launcher's bottom-navigation titles in order. It then renders
 * the window to a PNG and prints its visible texts. The second test reads every activity the
 * manifest declares and launches each one in turn. It then fails with the list of screens whose
 * failures trace back to missing resources, classes or themes.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.InflateException;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScWebViewActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher as a logged-out person finds it, and every screen of the manifest inflating with
 * its resources. Also the README's start: it saves target/launcher.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScLauncherTest extends AppTestSupport {

    @Test
    public void launcherShowsTheVolunteerTabsToALoggedOutPerson() throws Exception {
        ScMainActivity activity = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        await(() -> true);

        AHBottomNavigation navigation = activity.findViewById(R.id.activity_sc_main_bottom_nav);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < navigation.getItemsCount(); i++) {
            titles.add(navigation.getItem(i).getTitle(activity));
        }
        // List equality is order-sensitive, so this fixes the tab order as well as the titles.
        assertEquals(List.of(activity.getString(R.string.nav_home), activity.getString(R.string.nav_search),
                activity.getString(R.string.nav_planner), activity.getString(R.string.nav_message),
                activity.getString(R.string.nav_me)), titles);

        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on setup() having laid out
        // the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException and the test fails.
        try (FileOutputStream out = new FileOutputStream(new File("target/launcher.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("The launcher shows: " + texts + " (picture: target/launcher.png)");
    }

    /**
     * The app's own screens (libraries' screens are theirs). Screens that expect data from their
     * caller may stop on its absence; a missing layout, id, string or style is what fails here.
     */
    @Test
    public void everyDeclaredScreenInflatesWithItsResources() throws Exception {
        // GET_ACTIVITIES fills the activities array from the manifest.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against an empty or short list that would let the loop below pass without
        // checking anything.
        assertTrue(activities.length > 50);
        List<String> broken = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Only classes under the application id prefix are launched; library screens are
            // skipped.
            if (!info.name.startsWith(BuildConfig.APPLICATION_ID)) {
                continue;
            }
            try {
                // The web view screen probes its link on a thread of its own; it gets one that the
                // server answers.
                Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), info.name)
                        .putExtra(ScWebViewActivity.VIEW_URL, "http://127.0.0.1:" + server.port() + "/");
                // Class.forName and asSubclass throw for a missing class or a non-Activity class,
                // and the catch below sorts those failures out.
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).create().start().resume();
            } catch (Throwable e) {
                // Failures usually arrive wrapped, so the whole cause chain is searched, and the
                // first match records the screen once.
                for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                    // Any other failure, such as one from absent caller data, is ignored.
                    // String.valueOf turns a null message into "null", and (?s) lets the pattern
                    // span multi-line messages.
                    if (cause instanceof Resources.NotFoundException || cause instanceof InflateException
                            || cause instanceof ClassNotFoundException
                            || String.valueOf(cause.getMessage()).matches("(?s).*(Required view|Theme\\.AppCompat|theme).*")) {
                        broken.add(info.name + ": " + cause);
                        break;
                    }
                }
            }
        }
        // Comparing with an empty list puts every broken screen into the failure message at once.
        assertEquals(List.of(), broken);
    }
}
