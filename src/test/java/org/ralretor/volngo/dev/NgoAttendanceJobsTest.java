package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScAddPersonActivity;
import org.ralretor.volngo.dev.Activities.ScAddVolunteerActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinChecklistActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinChecklistTableActivity;
import org.ralretor.volngo.dev.Activities.ScDynamicFormActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScScannerActivity;
import org.ralretor.volngo.dev.Activities.ScVolunteerCvActivity;
import org.ralretor.volngo.dev.Activities.ScVolunteerProfileActivity;
import org.ralretor.volngo.dev.Activities.ScVolunteerRatingsActivity;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.ralretor.volngo.dev.Views.CameraSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * The NGO staff's attendance jobs, from the app's start as the seeded staff member
 * 4201, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NgoAttendanceJobsTest extends AppTestSupport {

    /** The Hours tab shows how many applications, jobs, check-ins, timesheets and projects wait. */
    @Test
    public void approvalHubShowsTheCountsOfWhatWaits() {
        ScMainActivity main = openTab(R.id.action_hours);

        await(() -> main.findViewById(R.id.fragment_sc_hours_iv_projects_badge).getVisibility() == View.VISIBLE);
        await(() -> main.findViewById(R.id.fragment_sc_hours_iv_timesheet_badge).getVisibility() == View.VISIBLE);
        await(() -> main.findViewById(R.id.fragment_sc_hours_iv_current_jobs_badge).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(main, R.id.fragment_sc_hours_iv_applications_badge));
        assertEquals("3", badge(main, R.id.fragment_sc_hours_iv_current_jobs_badge));
        assertEquals("4", badge(main, R.id.fragment_sc_hours_iv_checkin_badge));
        assertEquals("1", badge(main, R.id.fragment_sc_hours_iv_timesheet_badge));
        assertEquals("1", badge(main, R.id.fragment_sc_hours_iv_projects_badge));
    }

    /** The Volunteers tab lists the NGO's volunteers, finds one by name and adds one. */
    @Test
    public void volunteerDirectorySearchesAndAddsAVolunteer() {
        ScMainActivity main = openTab(R.id.action_volunteers);
        RecyclerView list = main.findViewById(R.id.fragment_sc_volunteers_rv);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertEquals(List.of("Kim Yip", "Mia Chan", "Sam Wong", "Vera Lam"), rowNames(list));

        Toolbar toolbar = main.findViewById(R.id.fragment_sc_volunteers_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_sc_volunteers_btn_search, 0);
        ((EditText) main.findViewById(R.id.fragment_sc_volunteers_et_search)).setText("mia");
        await(() -> rowNames(list).equals(List.of("Mia Chan")));
        toolbar.getMenu().performIdentifierAction(R.id.menu_sc_volunteers_btn_clear, 0);
        await(() -> rowNames(list).size() == 4);

        toolbar.getMenu().performIdentifierAction(R.id.menu_sc_volunteers_btn_add, 0);
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScAddPersonActivity.class.getName(), addIntent.getComponent().getClassName());
        ScAddPersonActivity add = Robolectric.buildActivity(ScAddPersonActivity.class, addIntent).setup().get();
        add.findViewById(R.id.activity_sc_add_person_btn_save).performClick();
        assertEquals(add.getString(R.string.ERROR_MISSING_LAST_NAME),
                String.valueOf(((TextInputLayout) add.findViewById(R.id.activity_sc_add_person_til_last_name)).getError()));
        ((EditText) add.findViewById(R.id.activity_sc_add_person_et_last_name)).setText("Ho");
        ((EditText) add.findViewById(R.id.activity_sc_add_person_et_first_name)).setText("Ada");
        ((EditText) add.findViewById(R.id.activity_sc_add_person_et_phone)).setText("95556666");
        add.findViewById(R.id.activity_sc_add_person_btn_save).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject added = server.findBy("users", "full_name", "Ada Ho");
        assertEquals(4201, added.get("parent_id").getAsInt());

        shadowOf(main).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        await(() -> rowNames(list).contains("Ada Ho"));
    }

    /** A directory row opens the volunteer's profile, which opens the ratings and the social CV. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // texts measured as drawn, for the CV's widths
    public void volunteerProfileOpensRatingsAndCv() {
        ScMainActivity main = openTab(R.id.action_volunteers);
        RecyclerView list = main.findViewById(R.id.fragment_sc_volunteers_rv);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        rows(list).get(3).performClick();
        Intent profileIntent = shadowOf(main).getNextStartedActivity();
        ScVolunteerProfileActivity profile = Robolectric.buildActivity(ScVolunteerProfileActivity.class, profileIntent).setup().get();
        await(() -> profile.findViewById(R.id.activity_sc_volunteer_profile_ll_main).getVisibility() == View.VISIBLE);
        List<String> shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Vera", "vera@volunteer.test", "5.0")));
        assertEquals("8.2", ((TextView) profile.findViewById(R.id.activity_sc_volunteer_profile_tv_org_hrs)).getText().toString());

        profile.findViewById(R.id.activity_sc_volunteer_profile_ll_rating).performClick();
        Intent ratingsIntent = shadowOf(profile).getNextStartedActivity();
        ScVolunteerRatingsActivity ratings = Robolectric.buildActivity(ScVolunteerRatingsActivity.class, ratingsIntent).setup().get();
        await(() -> ratings.findViewById(R.id.activity_sc_volunteer_ratings_sv).getVisibility() == View.VISIBLE);
        await(() -> texts(ratings.getWindow().getDecorView()).contains("The residents loved the board games."));
        assertTrue(texts(ratings.getWindow().getDecorView()).contains("Elderly home visit"));

        profile.findViewById(R.id.activity_sc_volunteer_profile_ll_more_btn).performClick();
        Intent cvIntent = shadowOf(profile).getNextStartedActivity();
        ScVolunteerCvActivity cv = Robolectric.buildActivity(ScVolunteerCvActivity.class, cvIntent).setup().get();
        await(() -> texts(cv.getWindow().getDecorView()).containsAll(List.of("Harbour food drive", "Trail clean-up", "Lantau Trail Club")));
        // No row offers a collect button that its entry doesn't ask for.
        TableLayout rows = cv.findViewById(R.id.fragment_sc_social_cv_tl_social_cv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View collect = rows.getChildAt(i).findViewById(R.id.table_row_sc_social_cv_job_collect);
            assertTrue(collect == null || collect.getVisibility() != View.VISIBLE);
        }
        // Months show as words and the hours the server counts (3 h 10 min at the food drive) to one decimal.
        List<String> cvTexts = texts(cv.getWindow().getDecorView());
        assertTrue(cvTexts.toString(), cvTexts.containsAll(List.of("Nov", "3.2 " + cv.getString(R.string.SOCIAL_CV_HOURS)))
                && cvTexts.stream().noneMatch(t -> t.matches("M\\d\\d|.*\\d\\.\\d\\d.*")));
        // Every row keeps its columns, whichever cells the code removed from it, within the screen's width:
        // each job's texts start where the others' do and end inside the table.
        List<Integer> starts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View title = rows.getChildAt(i).findViewById(R.id.table_row_sc_social_cv_job_title);
            if (title != null) {
                starts.add(left(title));
                for (int part : new int[] {R.id.table_row_sc_social_cv_job_title, R.id.table_row_sc_social_cv_hours,
                        R.id.table_row_sc_social_cv_ngo_name, R.id.table_row_sc_social_cv_period}) {
                    View cell = rows.getChildAt(i).findViewById(part);
                    assertTrue(cell == null || left(cell) + cell.getWidth() <= left(rows) + rows.getWidth());
                }
                // Its ring shows whole, within the row.
                ImageView ring = rows.getChildAt(i).findViewById(R.id.table_row_sc_social_cv_ring);
                assertTrue(ring.getDrawable() != null && ring.getRight() <= rows.getChildAt(i).getWidth() - rows.getChildAt(i).getPaddingRight());
            }
        }
        assertTrue(starts.toString(), starts.size() > 3 && starts.stream().distinct().count() == 1);
    }

    /** The Check-in tab lists today's events with their volunteers, finds one by name and opens it. */
    @Test
    public void todaysEventsListAndOpenTheRoster() {
        ScMainActivity main = openTab(R.id.action_checkin);
        RecyclerView list = main.findViewById(R.id.fragment_sc_checkin_rv);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = rows(list).get(0);
        assertEquals("Harbour food drive", ((TextView) row.findViewById(R.id.checkin_event_head)).getText().toString());
        assertEquals("3 " + main.getString(R.string.NGO_VOLUNTEERS), ((TextView) row.findViewById(R.id.checkin_event_sub)).getText().toString());

        Toolbar toolbar = main.findViewById(R.id.fragment_sc_checkin_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_sc_checkin_btn_search, 0);
        EditText search = main.findViewById(R.id.fragment_sc_checkin_et_search);
        search.setText("beach");
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("food drive");
        assertEquals(1, list.getAdapter().getItemCount());

        rows(list).get(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScCheckinActivity.class.getName(), intent.getComponent().getClassName());
        ScCheckinActivity checkin = Robolectric.buildActivity(ScCheckinActivity.class, intent).setup().get();
        await(() -> rosterNames(checkin, 0).size() == 2 && rosterNames(checkin, 1).size() == 1);
        assertEquals(List.of("Vera Lam", "Sam Wong"), rosterNames(checkin, 0));
        assertEquals(List.of("Mia Chan"), rosterNames(checkin, 1));
    }

    /** Taking attendance: check in, check out with the logbook, undo, absent, no-show, call, search. */
    @Test
    public void attendanceMovesVolunteersBetweenTheRostersTabs() {
        ScCheckinActivity checkin = openRoster();
        shadowOf(checkin).clickMenuItem(R.id.menu_sc_checkin_btn_search);
        ((EditText) checkin.findViewById(R.id.activity_sc_checkin_et_search)).setText("sam");
        // The roster filters a moment after the typing stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> rosterNames(checkin, 0).equals(List.of("Sam Wong")));
        shadowOf(checkin).clickMenuItem(R.id.menu_sc_checkin_btn_clear);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> rosterNames(checkin, 0).size() == 2);

        attachedRow(checkin, 0, "Vera Lam").findViewById(R.id.user_helper_icon).performClick();
        await(() -> rosterNames(checkin, 1).contains("Vera Lam"));
        assertEquals(checkin.getString(R.string.CHECKIN_SUCCESS), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Sam Wong"), rosterNames(checkin, 0));

        // Checking out asks for the job's logbook, whose number field refuses other text.
        attachedRow(checkin, 1, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(R.id.menu_sc_checkin_btn_checkout);
        Intent logbookIntent = shadowOf(checkin).getNextStartedActivity();
        ScDynamicFormActivity logbook = Robolectric.buildActivity(ScDynamicFormActivity.class, logbookIntent).setup().get();
        EditText boxes = logbook.findViewById("boxes".hashCode());
        boxes.setText("many");
        shadowOf(logbook).clickMenuItem(R.id.menu_sc_save_btn);
        assertEquals(logbook.getString(R.string.ERROR_INVALID_NUMBER), String.valueOf(textInputLayoutOf(boxes).getError()));
        assertFalse(logbook.isFinishing());
        boxes.setText("30");
        shadowOf(logbook).clickMenuItem(R.id.menu_sc_save_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(logbook).getResultCode());
        shadowOf(checkin).receiveResult(logbookIntent, Activity.RESULT_OK, null);
        await(() -> rosterNames(checkin, 2).contains("Vera Lam"));
        assertEquals("30", todaysRecord(4101).getAsJsonObject("logbook_items").get("boxes").getAsString());

        // Undo the check-out of Vera and the check-in of Mia.
        attachedRow(checkin, 2, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(R.id.menu_sc_checkin_btn_uncheckout);
        await(() -> rosterNames(checkin, 1).contains("Vera Lam"));
        attachedRow(checkin, 1, "Mia Chan").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(R.id.menu_sc_checkin_btn_uncheckin);
        await(() -> rosterNames(checkin, 0).contains("Mia Chan"));

        // Sam is absent, Mia a no-show: they leave the roster.
        attachedRow(checkin, 0, "Sam Wong").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(R.id.menu_sc_checkin_btn_absent);
        await(() -> rosterNames(checkin, 0).equals(List.of("Mia Chan")));
        attachedRow(checkin, 0, "Mia Chan").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(R.id.menu_sc_checkin_btn_noshow);
        await(() -> rosterNames(checkin, 0).isEmpty());
        assertEquals("ABSENT", todaysRecord(4104).get("status").getAsString());
        assertEquals("NOSHOW", todaysRecord(4105).get("status").getAsString());
        assertEquals(List.of("Vera Lam"), rosterNames(checkin, 1));

        // A phone number on a row calls the volunteer.
        textView(attachedRow(checkin, 1, "Vera Lam"), "91234567").performClick();
        Intent call = shadowOf(checkin).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:91234567", call.getDataString());
    }

    /** The scanner checks in the volunteer whose QR code the camera reads. */
    @Test
    public void scanningAVolunteersQrCodeChecksThemIn() throws Exception {
        ScCheckinActivity checkin = openRoster();
        // The device: the camera may be used, and its media player knows the scanner's beep.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + checkin.getPackageName() + "/" + R.raw.a13),
                new ShadowMediaPlayer.MediaInfo());
        checkin.findViewById(R.id.activity_sc_checkin_fab).performClick();
        Intent scanIntent = shadowOf(checkin).getNextStartedActivity();
        ScScannerActivity scanner = Robolectric.buildActivity(ScScannerActivity.class, scanIntent).setup().get();
        scan(scanner, "4101");
        await(() -> scanner.getString(R.string.CHECKIN_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CHECKEDIN", todaysRecord(4101).get("status").getAsString());

        // The scanner checks the code: one of nobody on today's roster asks to add them; one that
        // is no volunteer's code is refused. Scanning goes on after each answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(scanner, "4102");
        AlertDialog notOnList = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(notOnList.getWindow().getDecorView()).contains(scanner.getString(R.string.CHECKIN_USER_NOT_ON_LIST)));
        notOnList.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !notOnList.isShowing());
        scan(scanner, "HF-42");
        assertTrue(texts(scanner.getWindow().getDecorView()).contains(scanner.getString(R.string.CHECKIN_INVALID_USER)));

        // Back on the roster Vera shows as checked in, and the hub counts her among the check-ins to approve.
        shadowOf(checkin).receiveResult(scanIntent, Activity.RESULT_CANCELED, null);
        await(() -> rosterNames(checkin, 1).contains("Vera Lam"));
        selectTab(controller.get(), R.id.action_hours);
        controller.pause().resume();
        await(() -> "5".equals(badge(controller.get(), R.id.fragment_sc_hours_iv_checkin_badge)));
    }

    /** Staff edit the job's checklist, then one volunteer's checklist and remarks; both show when reopened. */
    @Test
    @Config(qualifiers = "w360dp-h1200dp") // a screen tall enough for the whole checklist
    public void checklistsSavedShowWhenReopened() {
        ScCheckinActivity checkin = openRoster();
        await(() -> true);
        shadowOf(checkin).clickMenuItem(R.id.menu_sc_checkin_btn_edit_checklist);
        Intent editIntent = shadowOf(checkin).getNextStartedActivity();
        ScCheckinChecklistActivity edit = Robolectric.buildActivity(ScCheckinChecklistActivity.class, editIntent).setup().get();
        assertEquals(List.of("Safety briefing", "Badge no.", ""), checklistNames(edit));
        ((EditText) checklistRow(edit, 2).findViewById(R.id.checkin_checklist_et)).setText("Water bottle");
        checklistRow(edit, 1).findViewById(R.id.checkin_checklist_iv).performClick();
        await(() -> checklistNames(edit).equals(List.of("Safety briefing", "Water bottle", "")));
        shadowOf(edit).clickMenuItem(android.R.id.home);
        shadowOf(checkin).receiveResult(editIntent, Activity.RESULT_OK, null);
        await(() -> server.find("jobs", 7005).getAsJsonArray("ChecklistSettings").toString()
                .equals("[{\"name\":\"Safety briefing\",\"type\":\"CHECKBOX\"},{\"name\":\"Water bottle\",\"type\":\"CHECKBOX\"}]"));
        // ... and the screen has taken the server's answer.
        await(() -> "Water bottle".equals(checkin.job.jobs.get(0).ChecklistSettings.get(1).name));
        shadowOf(checkin).clickMenuItem(R.id.menu_sc_checkin_btn_edit_checklist);
        ScCheckinChecklistActivity reopened = Robolectric.buildActivity(ScCheckinChecklistActivity.class, shadowOf(checkin).getNextStartedActivity()).setup().get();
        assertEquals(List.of("Safety briefing", "Water bottle", ""), checklistNames(reopened));
        reopened.finish();

        // Vera's checklist and remarks, from her row on the roster.
        await(() -> true);
        textView(attachedRow(checkin, 0, "Vera Lam"), "Safety briefing: " + checkin.getString(R.string.COMMON_YES)).performClick();
        Intent veraIntent = shadowOf(checkin).getNextStartedActivity();
        ScCheckinChecklistActivity vera = Robolectric.buildActivity(ScCheckinChecklistActivity.class, veraIntent).setup().get();
        ((CheckBox) checklistRow(vera, 1).findViewById(R.id.checkin_checklist_cb)).setChecked(true);
        ((EditText) checklistRow(vera, 2).findViewById(R.id.checkin_checklist_et_remarks)).setText("Brings her own gloves.");
        shadowOf(vera).clickMenuItem(android.R.id.home);
        shadowOf(checkin).receiveResult(veraIntent, Activity.RESULT_OK, null);
        await(() -> "Brings her own gloves.".equals(StubServer.str(server.find("applications", 5), "remarks")));
        assertEquals("{\"Safety briefing\":true,\"Water bottle\":true}", server.find("applications", 5).get("checklist").toString());
        String yes = checkin.getString(R.string.COMMON_YES);
        await(() -> textView(attachedRow(checkin, 0, "Vera Lam"), "Safety briefing: " + yes + ", Water bottle: " + yes) != null);
        assertTrue(textView(attachedRow(checkin, 0, "Vera Lam"), "Brings her own gloves.") != null);
        textView(attachedRow(checkin, 0, "Vera Lam"), "Safety briefing: " + yes + ", Water bottle: " + yes).performClick();
        ScCheckinChecklistActivity veraAgain = Robolectric.buildActivity(ScCheckinChecklistActivity.class,
                shadowOf(checkin).getNextStartedActivity()).setup().get();
        assertTrue(((CheckBox) checklistRow(veraAgain, 1).findViewById(R.id.checkin_checklist_cb)).isChecked());
    }

    /** Everyone's checklist in a grid: ticks and texts save as they are entered; a volunteer checks in from it. */
    @Test
    public void checklistGridSavesEachVolunteersAnswers() {
        ScCheckinActivity checkin = openRoster();
        await(() -> true);
        shadowOf(checkin).clickMenuItem(R.id.menu_sc_checkin_btn_view_checklist);
        Intent gridIntent = shadowOf(checkin).getNextStartedActivity();
        ScCheckinChecklistTableActivity grid = Robolectric.buildActivity(ScCheckinChecklistTableActivity.class, gridIntent).setup().get();
        TableLayout table = grid.findViewById(R.id.activity_sc_checkin_checklist_table_tl);
        await(() -> table.getChildCount() == 4);
        assertEquals(List.of("Account", "Safety briefing", "Badge no.", "Account"), texts(table.getChildAt(0)));
        TableRow sam = gridRow(table, "Sam Wong");
        assertTrue(sam.getHeight() > 0);
        ((CheckBox) sam.getChildAt(2)).setChecked(true);
        // Each cell sends the whole row on its own request: the next edit waits for this one, as a person's would.
        await(() -> server.find("applications", 6).get("checklist").toString().equals("{\"Safety briefing\":true}"));
        ((EditText) sam.getChildAt(3)).setText("B-7");
        await(() -> server.find("applications", 6).get("checklist").toString().equals("{\"Safety briefing\":true,\"Badge no.\":\"B-7\"}"));
        sam.getChildAt(0).performClick();
        // The server has checked Sam in before its answer reaches the screen.
        await(() -> "CHECKEDIN".equals(StubServer.str(todaysRecord(4104), "status"))
                && texts(grid.getWindow().getDecorView()).contains(grid.getString(R.string.CHECKIN_SUCCESS)));
        // A second tap on Sam's check-in, now done, asks the server nothing: no refusal shows.
        Dialog before = ShadowDialog.getLatestDialog();
        sam.getChildAt(0).performClick();
        long end = System.currentTimeMillis() + 2_000;
        await(() -> ShadowDialog.getLatestDialog() != before || System.currentTimeMillis() > end);
        assertSame(before, ShadowDialog.getLatestDialog());

        shadowOf(grid).clickMenuItem(android.R.id.home);
        shadowOf(checkin).receiveResult(gridIntent, Activity.RESULT_OK, null);
        await(() -> rosterNames(checkin, 1).contains("Sam Wong"));
        assertTrue(texts(attachedRow(checkin, 1, "Sam Wong")).toString(), textView(attachedRow(checkin, 1, "Sam Wong"),
                "Safety briefing: " + checkin.getString(R.string.COMMON_YES) + ", Badge no.: B-7") != null);
    }

    /**
     * From the roster's menu staff add one of the organisation's volunteers to today's
     * session; back on the roster the volunteer waits to check in.
     */
    @Test
    public void addingAVolunteerFromTheRosterPutsThemOnIt() {
        ScCheckinActivity checkin = openRoster();
        await(() -> true);
        shadowOf(checkin).clickMenuItem(R.id.menu_sc_checkin_btn_add);
        ShadowActivity.IntentForResult request = shadowOf(checkin).getNextStartedActivityForResult();
        assertEquals(checkin.REQUEST_ADD_VOLUNTEER, request.requestCode);
        ActivityController<ScAddVolunteerActivity> adding = Robolectric.buildActivity(ScAddVolunteerActivity.class, request.intent).setup();
        DialogFragment picker = pickVolunteer(adding.get(), "Kim Yip");
        // Back leaves the sessions open: only their buttons answer them. A turn of the screen
        // closes them, as the new screen cannot fill them again.
        picker.getDialog().onBackPressed();
        assertTrue(picker.getDialog().isShowing());
        adding.recreate();
        ScAddVolunteerActivity add = adding.get();
        await(() -> add.getSupportFragmentManager().findFragmentByTag("SCHEDULES_DIALOG") == null);
        View sessions = pickVolunteer(add, "Kim Yip").getDialog().getWindow().getDecorView();
        // Today's one session is offered, chosen already (the job asks for at least one).
        CheckBox session = (CheckBox) rowOf(textView(sessions, "Packing day 2 09:00 - 12:00")).findViewById(R.id.row_schedules_checkbox);
        assertTrue(session.isChecked());
        sessions.findViewById(R.id.fragment_sc_schedules_dialog_btn_pos).performClick();
        await(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        shadowOf(checkin).receiveResult(request.intent, Activity.RESULT_OK, null);
        await(() -> rosterNames(checkin, 0).contains("Kim Yip"));
    }

    /** Taps the volunteer once the volunteers and today's sessions have loaded; the sessions to join pop up. */
    private static DialogFragment pickVolunteer(ScAddVolunteerActivity add, String name) {
        RecyclerView list = add.findViewById(R.id.activity_sc_add_volunteer_rv);
        // The volunteers and today's sessions load side by side; a pick waits for both.
        await(() -> list.getAdapter() != null && rowNames(list).contains(name) && sessionsLoaded(add));
        list.scrollToPosition(rowNames(list).indexOf(name));
        await(() -> true);
        rowOf(textView(list, name)).performClick();
        await(() -> true);
        return (DialogFragment) add.getSupportFragmentManager().findFragmentByTag("SCHEDULES_DIALOG");
    }

    private ActivityController<ScMainActivity> controller;

    /** Starts the app, logs the staff member in as the login screen does, and taps the tab. */
    private ScMainActivity openTab(int tabId) {
        controller = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScUserUtils.emailLogin(controller.get(), new ScUsersRequestModel("staff@harbour.test", "ngostaff123", null));
        await(ScConstants::isNgoLoggedIn);
        await(() -> ((AHBottomNavigation) controller.get().findViewById(R.id.activity_sc_main_bottom_nav)).getItemsCount() == 5
                && controller.get().findViewById(R.id.fragment_sc_hours_toolbar) != null);
        selectTab(controller.get(), tabId);
        return controller.get();
    }

    /** Taps the tab of the bottom bar. */
    private static void selectTab(ScMainActivity main, int tabId) {
        AHBottomNavigation navigation = main.findViewById(R.id.activity_sc_main_bottom_nav);
        String title = main.getString(tabTitle(tabId));
        for (int i = 0; i < navigation.getItemsCount(); i++) {
            if (navigation.getItem(i).getTitle(main).equals(title)) {
                navigation.setCurrentItem(i);
            }
        }
        await(() -> true);
    }

    private static int tabTitle(int tabId) {
        return tabId == R.id.action_hours ? R.string.nav_hours : tabId == R.id.action_volunteers ? R.string.nav_volunteers
                : R.string.nav_checkin;
    }

    /** The texts the screen shows, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Starts the app as the staff member and opens today's roster of the food drive from the Check-in tab. */
    private ScCheckinActivity openRoster() {
        ScMainActivity main = openTab(R.id.action_checkin);
        RecyclerView list = main.findViewById(R.id.fragment_sc_checkin_rv);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        rows(list).get(0).performClick();
        ScCheckinActivity checkin = Robolectric.buildActivity(ScCheckinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        await(() -> rosterNames(checkin, 0).size() == 2 && rosterNames(checkin, 1).size() == 1);
        return checkin;
    }

    /** The list of the roster's tab (0 waiting, 1 checked in, 2 checked out), or null before it shows. */
    private static RecyclerView rosterList(ScCheckinActivity checkin, int tab) {
        ViewPager pager = checkin.findViewById(R.id.activity_sc_checkin_view_pager);
        // The pager's adapter keeps each tab's page under this tag.
        View page = checkin.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + tab).getView();
        RecyclerView list = page == null ? null : page.findViewById(R.id.fragment_sc_checkin_tab_rv);
        return list == null || list.getAdapter() == null ? null : list;
    }

    private static List<View> rosterRows(ScCheckinActivity checkin, int tab) {
        RecyclerView list = rosterList(checkin, tab);
        return list == null ? new ArrayList<>() : rows(list);
    }

    /** The row of the volunteer as the tab's list shows it on the screen. */
    private static View attachedRow(ScCheckinActivity checkin, int tab, String name) {
        RecyclerView list = rosterList(checkin, tab);
        list.scrollToPosition(rosterNames(checkin, tab).indexOf(name));
        await(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.user_name);
            if (shown.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not shown in tab " + tab);
    }

    private static List<String> rosterNames(ScCheckinActivity checkin, int tab) {
        List<String> names = new ArrayList<>();
        for (View row : rosterRows(checkin, tab)) {
            names.add(((TextView) row.findViewById(R.id.user_name)).getText().toString());
        }
        return names;
    }

    /** The grid's row of the volunteer. */
    private static TableRow gridRow(TableLayout table, String name) {
        for (int i = 1; i < table.getChildCount(); i++) {
            if (texts(table.getChildAt(i)).contains(name)) {
                return (TableRow) table.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in the grid");
    }

    /** The row of the checklist screen at the position, as it shows on the screen. */
    private static View checklistRow(ScCheckinChecklistActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.activity_sc_checkin_checklist_rv);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> checklistNames(ScCheckinChecklistActivity screen) {
        List<String> names = new ArrayList<>();
        for (View row : rows(screen.findViewById(R.id.activity_sc_checkin_checklist_rv))) {
            names.add(((EditText) row.findViewById(R.id.checkin_checklist_et)).getText().toString());
        }
        return names;
    }

    /** The food drive's attendance record of the volunteer's session today, or null. */
    private JsonObject todaysRecord(int userId) {
        String today = java.time.LocalDate.now().toString().replace("-", "");
        return server.where("checkins", c -> c.get("job_id").getAsInt() == 7005 && c.get("user_id").getAsInt() == userId
                && c.get("start_date_key").getAsString().startsWith(today)).stream().findFirst().orElse(null);
    }

    private static TextInputLayout textInputLayoutOf(View view) {
        while (!(view instanceof TextInputLayout)) {
            view = (View) view.getParent();
        }
        return (TextInputLayout) view;
    }

    /** The view in the row that shows the text. */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Hands the scanner's barcode detector a QR code with the value, as the vision library does
     * when the camera sees one.
     */
    @SuppressWarnings("unchecked")
    private static void scan(ScScannerActivity scanner, String value) throws IllegalAccessException {
        Object detector = fieldOfType(fieldOfType(scanner, CameraSource.class), Detector.class);
        Detector.Processor<Barcode> processor = (Detector.Processor<Barcode>) fieldOfType(detector, Detector.Processor.class);
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.displayValue = value;
        SparseArray<Barcode> barcodes = new SparseArray<>();
        barcodes.put(0, barcode);
        processor.receiveDetections(new Detector.Detections<>(barcodes, new Frame.Metadata(), true));
        await(() -> true);
    }

    /** The value of the object's field of that type (the field's name is the library's affair). */
    private static Object fieldOfType(Object object, Class<?> type) throws IllegalAccessException {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (type.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return field.get(object);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + object.getClass().getName());
    }

    /** The row (the nearest view that takes taps) that holds the view. */
    private static View rowOf(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Whether the screen has today's sessions to offer (they load unseen). */
    private static boolean sessionsLoaded(ScAddVolunteerActivity add) {
        try {
            return fieldOfType(add, ScJobsResponseModel.class) != null;
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the item of the popup menu that shows. */
    private static void choose(int itemId) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = findListView(popup.getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findListView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The names the rows of the list show, in order (each row bound as it is when scrolled to). */
    private static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.selectable_user_tv_name)).getText().toString());
        }
        return names;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The number the badge shows (the text of its drawn round badge). */
    private static String badge(ScMainActivity main, int id) {
        ImageView view = main.findViewById(id);
        Drawable drawable = view.getDrawable();
        if (view.getVisibility() != View.VISIBLE || drawable == null) {
            return null;
        }
        try {
            Field text = drawable.getClass().getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(drawable);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the view starts across the window. */
    private static int left(View view) {
        int[] place = new int[2];
        view.getLocationInWindow(place);
        return place[0];
    }
}
