package org.ralretor.volngo.dev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.karumi.dexter.Dexter;

import io.paperdb.Paper;

import org.junit.After;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScLocaleUtils;
import org.ralretor.volngo.dev.Utils.ScResourceUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubserver.StubServer;

/**
 * Base of the tests that run the app against the stand-in server: starts the server, fresh from
 * its seed, on the port of the app's sc_end_point_api string, and waits for the app's background
 * requests by running the main looper until a condition holds.
 */
public abstract class AppTestSupport {
    protected StubServer server;

    /**
     * Robolectric keeps the app's classes between the tests of a run: the cached login state and
     * the screens subscribed to EventBus would leak from one test into the next. (Robolectric has
     * already started the app for this test when this runs.)
     */
    @Before
    public void forgetEarlierTests() throws Exception {
        // What this test's start of the app has set stays.
        String language = ScConstants.getUserLanguage();
        Locale locale = ScConstants.getUserLocale();
        for (Field field : ScConstants.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, field.getType().isPrimitive() ? Array.get(Array.newInstance(field.getType(), 1), 0) : null);
            }
        }
        ScConstants.setUserLanguage(language);
        ScConstants.setUserLocale(locale);
        ScLocaleUtils.setLocale(null);
        Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        // Paper keeps its books, with the files folder of the test that opened them, in a static
        // map: the accounts saved by an earlier test would log this one in with a stale token.
        Field books = Paper.class.getDeclaredField("mBookMap");
        books.setAccessible(true);
        ((Map<?, ?>) books.get(null)).clear();
        // Dexter refuses a permission request while it thinks an earlier test's is still running.
        Field dexter = Dexter.class.getDeclaredField("instance");
        dexter.setAccessible(true);
        dexter.set(null, null);
        // ButterKnife takes the next click only once the main looper has run after the last one:
        // an earlier test that ended on a click would swallow this test's first.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.set(null, true);
        ScRetrofitClient.clearClient();
    }

    @Before
    public void startServer() throws IOException {
        int port = java.net.URI.create(ScResourceUtils.getString(R.string.sc_end_point_api)).getPort();
        server = StubServer.start(port);
    }

    /**
     * Requests still on their way when a test ends would fail on the stopped server, and their
     * answers would reach the main looper while Robolectric sets up the next test: they finish
     * against this test's server first (the looper drops what they post when the test ends).
     */
    @After
    public void stopServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 100 && System.currentTimeMillis() < end; ) {
            if (ScRetrofitClient.okHttpClient.dispatcher().runningCallsCount() > 0) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (the machine may be busy). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until the activity has started the given screen, skipping other started intents (such
     * as the rating prompt that a volunteer's start opens when it likes).
     */
    protected static Intent awaitStarted(Activity activity, Class<? extends Activity> screen) {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * WorkManager as the app would have it, on threads of its own (Robolectric starts no content
     * providers, so nothing else initialises it; its instance would outlive the test otherwise).
     */
    protected static void startWorkManager() throws Exception {
        for (String name : new String[]{"sDefaultInstance", "sDelegatedInstance"}) {
            Field field = WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The device is online: work that needs the network may run.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        WorkManager.initialize(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).setExecutor(Executors.newSingleThreadExecutor())
                        .setTaskExecutor(Executors.newSingleThreadExecutor()).build());
    }

    /** Types into the app's one-field text dialog (ScTextInputDialogFragment) and presses OK. */
    protected static void typeInTextDialog(String text) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_sc_text_input_et_id) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_fragment_sc_text_input_et_id)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());
    }

    /**
     * Taps the view as a finger does: scrolls it onto the screen, then touch down and up at its
     * middle, dispatched from the screen's root (performClick would toggle a box that takes no taps).
     */
    protected static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        await(() -> true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> true);
    }

    /** Taps a form's choice field and picks its option at the index in the list it opens, then OK. */
    protected static void pickChoice(View field, int index) {
        field.performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().getAdapter().getView(index, null, choices.getListView()).performClick();
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the QR code that the image view shows, as Glide loaded it (needs native graphics). */
    protected static String qrText(ImageView picture) throws Exception {
        Bitmap bitmap = ((GlideBitmapDrawable) picture.getDrawable().getCurrent()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    protected static List<String> tabTitles(ScMainActivity main) {
        AHBottomNavigation navigation = main.findViewById(R.id.activity_sc_main_bottom_nav);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < navigation.getItemsCount(); i++) {
            titles.add(navigation.getItem(i).getTitle(main));
        }
        return titles;
    }
    /** The first view of the type in the tree (the view itself included), or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a start/end field (of the hours or rating screen) and answers its date and time pickers. */
    protected static void pickTime(Activity screen, int field, LocalDate day, int hour, int minute) {
        View view = screen.findViewById(field);
        // The pickers are opened from the clickable row around the text (its tag tells start from end).
        while (view.getTag() == null) {
            view = (View) view.getParent();
        }
        view.performClick();
        await(() -> true);
        String tag = view.getTag().toString();
        DatePickerDialog date = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag(tag);
        date.getOnDateSetListener().onDateSet(date, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.dismiss();
        await(() -> true);
        TimePickerDialog time = (TimePickerDialog) screen.getFragmentManager().findFragmentByTag(tag);
        ((TimePickerDialog.OnTimeSetListener) screen).onTimeSet(time, hour, minute, 0);
        time.dismiss();
        await(() -> true);
    }

    /** Scrolls the list to its last row and lays it out anew, as the next frame would. */
    protected static RecyclerView scrolledToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** Adds the texts of the visible text views in the view, in order. */
    protected static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
