/*
 * Robolectric tests that drive the app's volunteer and staff screens from a real login through to
 * the records the inherited `server` holds. Each test logs in, taps through real activities and
 * answers their dialogs, then checks the server's JSON records. Screens are chained by hand:
 * `start` builds the next activity from the intent the previous one asked for. Where a later step
 * needs a screen's result, that result is passed back with `receiveResult`. The private helpers
 * search view trees by visible text, by tappable id or by list row, read and dismiss message
 * dialogs, and fill the app's text-input and date-picker dialogs.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.google.gson.JsonParser;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScDynamicFormActivity;
import org.ralretor.volngo.dev.Activities.ScHireDetailActivity;
import org.ralretor.volngo.dev.Activities.ScHireEditActivity;
import org.ralretor.volngo.dev.Activities.ScIncentiveItemActivity;
import org.ralretor.volngo.dev.Activities.ScIncentiveSupplierActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScProjectAddEditActivity;
import org.ralretor.volngo.dev.Activities.ScProjectsActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsVolunteerAddActivity;
import org.ralretor.volngo.dev.Activities.ScRedemptionHistoryActivity;
import org.ralretor.volngo.dev.Activities.ScRequestHoursActivity;
import org.ralretor.volngo.dev.Activities.ScRequestHoursSubmitActivity;
import org.ralretor.volngo.dev.Activities.ScSessionDetailActivity;
import org.ralretor.volngo.dev.Activities.ScSessionEditActivity;
import org.ralretor.volngo.dev.Activities.ScSessionEditPendingActivity;
import org.ralretor.volngo.dev.Activities.ScSocialCvActivity;
import org.ralretor.volngo.dev.Activities.ScViewQrCodeActivity;
import org.ralretor.volngo.dev.Fragments.ScRedeemConfirmationBottomSheetFragment;
import org.ralretor.volngo.dev.Models.ScProjectModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The volunteer's activity jobs, from the app's start as the seeded volunteer. */
@RunWith(RobolectricTestRunner.class)
public class VolunteerActivityJobsTest extends AppTestSupport {

    /** The pending application shows in the planner's second tab and can be cancelled. */
    @Test
    public void pendingApplicationShowsInThePlannerAndIsCancelled() {
        // The seeded application still waiting on the tree planting day: its job has no schedule
        // tabs, so the planner opens the pending form rather than the calendar.
        int id = 10;
        // The pending list sits on the planner's second page, so the helper both logs in and moves
        // the pager to index 1 before the list is read.
        ScMainActivity main = openPlannerSecondTab();
        RecyclerView pending = main.findViewById(R.id.fragment_sc_planner_approve_tab_pending_rv);
        // Rows appear only after the server answers, so the test waits for the row. `rowWith`
        // searches only rows that are attached as children, so the row is looked up again after
        // the wait.
        await(() -> rowWith(pending, "Tree planting day") != null);
        View row = rowWith(pending, "Tree planting day");

        row.performClick();
        // Tapping the row only requests the pending-edit screen. `start` builds that screen from
        // the requested intent, so it receives the same extras.
        ScSessionEditPendingActivity detail = start(main, ScSessionEditPendingActivity.class);
        detail.findViewById(R.id.activity_sc_session_edit_pending_btn_cancel).performClick();
        // The cancel button opens the reason dialog, and the reason is typed before OK is tapped.
        answerTextDialog("Busy that day");

        // Success is judged on the server record of application 10, and afterwards the edit screen
        // must hand control back to the main screen.
        await(() -> "CANCELLED".equals(server.find("applications", id).get("status").getAsString()));
        awaitStarted(detail, ScMainActivity.class);
    }

    /** A confirmed session's detail opens from the planner; it is marked absent, then cancelled with the job's other booking. */
    @Test
    public void confirmedSessionIsMarkedAbsentThenCancelledWithItsJobsOtherBookings() throws Exception {
        // Vera booked the food drive's second packing day (today) later, apart from its other days.
        server.find("applications", 5).add("chosen_schedule_ids", JsonParser.parseString("{\"S1\": [9007, 9006]}"));
        // A second booking of the same job is made from a copy of application 5 that keeps only
        // schedule 9005. The job then has two active bookings: application 5 with 9007 and 9006,
        // and the copy with 9005.
        JsonObject later = server.find("applications", 5).deepCopy();
        later.add("chosen_schedule_ids", JsonParser.parseString("{\"S1\": [9005]}"));
        // The copy's id is read back from the insert, so later checks do not depend on how the
        // server numbers new rows.
        int id = server.insert("applications", later).get("id").getAsInt();
        // The data is changed before login, so the app's first fetch already sees both bookings.
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_planner);
        // The planner fragment's list may not exist right after the tab switch, hence the null
        // check before the list is searched for the packing day row.
        await(() -> main.findViewById(R.id.fragment_sc_planner_upcoming_tab_rv) != null
                && find(main.findViewById(R.id.fragment_sc_planner_upcoming_tab_rv), "Harbour food drive - Packing day 2") != null);
        find(main.findViewById(R.id.fragment_sc_planner_upcoming_tab_rv), "Harbour food drive - Packing day 2").performClick();

        // The detail screen lists only the sessions of the tapped booking: Packing day 2 shows,
        // but the Delivery day of the other booking does not, as the assertions below check.
        ScSessionDetailActivity detail = start(main, ScSessionDetailActivity.class);
        RecyclerView sessions = detail.findViewById(R.id.activity_sc_session_detail_rv);
        await(() -> texts(sessions).contains("Harbour food drive - Packing day 2"));
        assertEquals("Harbour food drive", text(detail, R.id.session_info_tv_job_name));
        assertFalse(texts(sessions).contains("Harbour food drive - Delivery day"));
        // The edit action lives in the options menu, so it is fired through the shadow's
        // `clickMenuItem` rather than a view tap.
        shadowOf(detail).clickMenuItem(R.id.menu_sc_session_detail_btn_edit);

        ScSessionEditActivity editor = start(detail, ScSessionEditActivity.class);
        RecyclerView rows = editor.findViewById(R.id.activity_sc_session_edit_rv);
        await(() -> rowWith(rows, "Harbour food drive - Packing day 2") != null);
        // Removing a single session asks for an absence reason instead of cancelling the whole
        // booking.
        rowWith(rows, "Harbour food drive - Packing day 2").findViewById(R.id.session_remove).performClick();
        answerTextDialog("Family trip");
        // The check-in key is today's date with its dashes dropped, followed by the start time
        // 0900. A day printed as yyyy-MM-dd becomes yyyyMMdd0900, the form the absence record must
        // carry for a 9:00 session.
        String key = LocalDate.now().toString().replace("-", "") + "0900";
        await(() -> server.findBy("checkins", "absent_reason", "Family trip") != null);
        JsonObject absence = server.findBy("checkins", "absent_reason", "Family trip");
        // One list comparison checks job 7005, user 4101, the date key and ABSENT together, so a
        // failure prints all four values at once.
        assertEquals(List.of(7005, 4101, key, "ABSENT"), List.of(absence.get("job_id").getAsInt(), absence.get("user_id").getAsInt(),
                absence.get("start_date_key").getAsString(), absence.get("status").getAsString()));
        // After the absence is saved, the row moves under the notified section and its remove
        // button is hidden, so the same session cannot be removed twice.
        await(() -> texts(rows).contains(editor.getString(R.string.SECTION_NOTIFIED)));
        assertEquals(View.GONE, rowWith(rows, "Harbour food drive - Packing day 2").findViewById(R.id.session_remove).getVisibility());

        // The screen has fetched the job's active bookings: cancelling the last of them cancels them all.
        Field past = ScSessionEditActivity.class.getDeclaredField("pastApplications");
        // `pastApplications` is private, so reflection reads it. The cancel below is tried only
        // once the list holds both bookings of the job; earlier, fewer bookings would be cancelled
        // than the test expects.
        past.setAccessible(true);
        await(() -> {
            try {
                // The reflective read throws a checked exception, which the lambda turns into an
                // `AssertionError` so the test fails plainly.
                return ((List<?>) past.get(editor)).size() == 2;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Cancelling the whole booking asks for a reason, just as the absence did.
        editor.findViewById(R.id.activity_sc_session_edit_btn_cancel).performClick();
        answerTextDialog("Moving abroad");
        // Both bookings must end CANCELLED. The copy is awaited first, then application 5 is
        // checked for status and reason together, and hire 4 for its own status.
        await(() -> "CANCELLED".equals(server.find("applications", id).get("status").getAsString()));
        assertEquals("CANCELLED Moving abroad", server.find("applications", 5).get("status").getAsString() + " "
                + server.find("applications", 5).get("cancel_reason").getAsString());
        assertEquals("CANCELLED", server.find("hires", 4).get("status").getAsString());
        // With the booking gone, the editor must return to the main screen.
        awaitStarted(editor, ScMainActivity.class);
    }

    /** A skill-based hire with no hours logged yet is followed and cancelled. */
    @Test
    public void skillBasedHireIsFollowedAndCancelled() {
        // The seeded newsletter hire, with no hours logged yet.
        ScHireDetailActivity detail = openHireDetail("Newsletter writer");
        // The header is filled from a fetch, so the job name is awaited before the visibility
        // checks.
        await(() -> "Newsletter writer".equals(text(detail, R.id.job_header_tv_job_name)));
        // With no hours logged, the delete row is offered and the pending label shows the
        // no-pending text in place of entries.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_sc_hire_detail_ll_delete).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_sc_hire_detail_tv_pending).getVisibility());
        assertEquals(detail.getString(R.string.HIRE_DETAIL_NO_PENDING), text(detail, R.id.activity_sc_hire_detail_tv_pending));
        detail.findViewById(R.id.activity_sc_hire_detail_ll_delete).performClick();
        // The test expects cancelling hire 7 to also cancel application 11, and the detail screen
        // then to return to the main screen.
        answerTextDialog("No longer available");

        await(() -> "CANCELLED".equals(server.find("hires", 7).get("status").getAsString()));
        assertEquals("CANCELLED", server.find("applications", 11).get("status").getAsString());
        awaitStarted(detail, ScMainActivity.class);
    }

    /** Hours are logged on the skill-based hire with the job's logbook; the screen checks the times. */
    @Test
    public void timesheetHoursAreLoggedWithTheJobsLogbook() {
        ScMainActivity main = openPlannerSecondTab();
        RecyclerView hires = main.findViewById(R.id.fragment_sc_planner_approve_tab_confirmed_rv);
        await(() -> rowWith(hires, "Website helper") != null);
        // The row's approve button, not the row itself, opens the hours editor for this hire.
        rowWith(hires, "Website helper").findViewById(R.id.hire_approve_btn).performClick();
        ScHireEditActivity editor = start(main, ScHireEditActivity.class);
        View logbook = editor.findViewById(R.id.activity_sc_hire_edit_ll_extra_details);
        // The logbook inputs are added inside the extra-details block once the job's logbook
        // loads, so the test waits for the first `EditText` there.
        await(() -> find(logbook, EditText.class) != null);

        // Saving with no times picked is refused with the end-before-start message.
        // `dialogMessage` also dismisses that dialog, so the next save is not blocked by it.
        shadowOf(editor).clickMenuItem(R.id.menu_sc_save_btn);
        assertEquals(editor.getString(R.string.END_DATE_BEFORE_FIRST), dialogMessage());

        // Yesterday from 9:00 to 11:30 gives a 2.5 hour entry in the past, which the screen
        // accepts.
        LocalDate day = LocalDate.now().minusDays(1);
        pickTime(editor, R.id.activity_sc_hire_edit_tv_start, day, 9, 0);
        pickTime(editor, R.id.activity_sc_hire_edit_tv_end, day, 11, 30);
        find(logbook, EditText.class).setText("Wrote the volunteer guide");
        shadowOf(editor).clickMenuItem(R.id.menu_sc_save_btn);

        // The new check-in is found by its start, written as the day, a space and 09:00:00.
        await(() -> server.findBy("checkins", "check_in_datetime", day + " 09:00:00") != null);
        JsonObject log = server.findBy("checkins", "check_in_datetime", day + " 09:00:00");
        assertEquals(List.of(1, 4101), List.of(log.get("hire_id").getAsInt(), log.get("user_id").getAsInt()));
        // Check-out, status and the logbook's tasks answer are joined into one string, so a single
        // assertion covers all three. The new entry stays PENDING.
        assertEquals(day + " 11:30:00 PENDING Wrote the volunteer guide", log.get("check_out_datetime").getAsString() + " "
                + log.get("status").getAsString() + " " + log.getAsJsonObject("logbook_items").get("tasks").getAsString());
        // The rating queue of the app's start may open its screen meanwhile: the hire's detail follows the save.
        await(() -> {
            // `getNextStartedActivity` removes each intent it returns, so the loop keeps taking
            // intents until the hire detail one comes, passing over a rating screen started at app
            // start.
            Intent next = shadowOf(editor).getNextStartedActivity();
            return next != null && ScHireDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** Hours still waiting for the NGO are opened from the hire's detail and deleted; confirmed ones stay shut. */
    @Test
    public void pendingTimesheetHoursAreDeleted() {
        // The hire's pending and confirmed lists are each filled after a fetch, hence the wait for
        // exactly one child in each.
        ScHireDetailActivity detail = openHireDetail("Website helper");
        ViewGroup pending = detail.findViewById(R.id.activity_sc_hire_detail_ll_pending);
        ViewGroup confirmed = detail.findViewById(R.id.activity_sc_hire_detail_ll_confirmed);
        await(() -> pending.getChildCount() == 1 && confirmed.getChildCount() == 1);
        // The confirmed entry carries no click listener, so it cannot be opened for editing.
        assertFalse(confirmed.getChildAt(0).hasOnClickListeners());
        pending.getChildAt(0).performClick();

        ScHireEditActivity editor = start(detail, ScHireEditActivity.class);
        // An existing entry opens for viewing: the title is `VIEW_DETAIL` and the hours field
        // reads 2 followed by the HOURS text.
        assertEquals(editor.getString(R.string.VIEW_DETAIL), editor.getTitle().toString());
        assertEquals("2 " + editor.getString(R.string.HOURS), text(editor, R.id.activity_sc_hire_edit_tv_hours));
        editor.findViewById(R.id.activity_sc_hire_edit_ll_delete).performClick();

        // Deleting removes check-in 3 from the server while the confirmed check-in 2 stays. The
        // editor then finishes with `RESULT_CANCELED`.
        await(() -> server.find("checkins", 3) == null);
        assertTrue(server.find("checkins", 2) != null);
        await(editor::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    }

    /** Staff report the hours of a volunteer checked in today from the roster; the screen confirms them. */
    @Test
    public void staffConfirmTheReportedHoursOfACheckedInVolunteer() {
        // The editor is reached as staff through the roster, prefilled for the checked-in
        // volunteer's check-in 6.
        ScHireEditActivity editor = reportHoursOfTheCheckedInVolunteer();
        assertEquals("Mia Chan", text(editor, R.id.volunteer_name));
        View logbook = editor.findViewById(R.id.activity_sc_hire_edit_ll_extra_details);
        await(() -> find(logbook, EditText.class) != null);
        // The typed logbook answer is stored under boxes in the confirmed record, as the assertion
        // below checks.
        find(logbook, EditText.class).setText("30");
        shadowOf(editor).clickMenuItem(R.id.menu_sc_save_btn);

        // Confirmed start and end, the boxes answer and the confirming staff id 4201 are checked
        // together. The 09:00 and 12:00 times on today are not typed by the test.
        await(() -> "CONFIRMED".equals(server.find("checkins", 6).get("status").getAsString()));
        JsonObject confirmed = server.find("checkins", 6);
        String today = LocalDate.now().toString();
        assertEquals(List.of(today + " 09:00:00", today + " 12:00:00", "30", 4201), List.of(confirmed.get("confirmed_start_datetime").getAsString(),
                confirmed.get("confirmed_end_datetime").getAsString(), confirmed.getAsJsonObject("logbook_items").get("boxes").getAsString(),
                confirmed.get("confirmed_by_user_id").getAsInt()));
        await(editor::isFinishing);
        // A confirmation finishes the editor with `RESULT_OK`, unlike the delete path above, which
        // ends with `RESULT_CANCELED`.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Staff who tick "absent" in the hours report record the volunteer as absent, not as having worked. */
    @Test
    public void staffReportAVolunteerAbsent() {
        ScHireEditActivity editor = reportHoursOfTheCheckedInVolunteer();
        View logbook = editor.findViewById(R.id.activity_sc_hire_edit_ll_extra_details);
        await(() -> find(logbook, EditText.class) != null);
        // A value is still typed into the logbook field before absent is ticked; the save must
        // then record ABSENT rather than CONFIRMED.
        find(logbook, EditText.class).setText("0");
        editor.findViewById(R.id.activity_sc_hire_edit_cb_absent).performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_sc_save_btn);

        await(editor::isFinishing);
        assertEquals("ABSENT", server.find("checkins", 6).get("status").getAsString());
    }

    /** As staff, opens the hours report of Mia, checked in today, from the roster's menu. */
    private ScHireEditActivity reportHoursOfTheCheckedInVolunteer() {
        // This first activity only serves as the context for the staff email login. Once the NGO
        // login flag is set, a new main activity is built so that it starts with staff state.
        ScMainActivity first = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        ScUserUtils.emailLogin(first, new ScUsersRequestModel("staff@harbour.test", "ngostaff123", null));
        await(ScConstants::isNgoLoggedIn);
        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        // The test waits for five bottom tabs before looking up the check-in tab by its title.
        await(() -> ((AHBottomNavigation) main.findViewById(R.id.activity_sc_main_bottom_nav)).getItemsCount() == 5);
        openTab(main, R.string.nav_checkin);
        // The check-in list must exist and hold exactly one row before its first child is tapped.
        await(() -> main.findViewById(R.id.fragment_sc_checkin_rv) != null
                && ((RecyclerView) main.findViewById(R.id.fragment_sc_checkin_rv)).getChildCount() == 1);
        ((RecyclerView) main.findViewById(R.id.fragment_sc_checkin_rv)).getChildAt(0).performClick();
        // The roster's pages are fragments of a `ViewPager`, found by the tag form
        // android:switcher:, then the pager id, a colon and the page position. The test reads its
        // list from position 1.
        ScCheckinActivity roster = start(main, ScCheckinActivity.class);
        ViewPager pager = roster.findViewById(R.id.activity_sc_checkin_view_pager);
        await(() -> {
            // The page's view is null until its fragment has created it, so each step is guarded
            // and the wait ends when the adapter reports exactly one item.
            View page = roster.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1").getView();
            RecyclerView list = page == null ? null : page.findViewById(R.id.fragment_sc_checkin_tab_rv);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView checkedIn = roster.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1")
                .getView().findViewById(R.id.fragment_sc_checkin_tab_rv);
        // The row for position 0 is created and bound through the adapter directly, so the test
        // has a bound row whether or not that page's list has laid out children.
        RecyclerView.ViewHolder holder = checkedIn.getAdapter().createViewHolder(checkedIn, checkedIn.getAdapter().getItemViewType(0));
        checkedIn.getAdapter().bindViewHolder(holder, 0);
        assertEquals("Mia Chan", text(holder.itemView, R.id.user_name));
        // The overflow icon opens a popup menu, whose items sit in a `ListView` inside the latest
        // popup window.
        holder.itemView.findViewById(R.id.user_helper_overflow_icon).performClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Items are matched by menu id, so the report action is found at any position;
        // `performItemClick` runs the same handler a tap would.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.menu_sc_checkin_btn_report) {
                menu.performItemClick(null, i, menu.getAdapter().getItemId(i));
            }
        }

        return start(roster, ScHireEditActivity.class);
    }

    /** Me shows the volunteer's QR code screen: the picture of their public id, their name and id. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meOpensMyQrCode() throws Exception {
        // Native graphics mode makes Robolectric draw real bitmaps, so the generated QR picture
        // holds pixels that `qrText` reads back as 4101.
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_qr).performClick();

        ScViewQrCodeActivity qr = start(main, ScViewQrCodeActivity.class);
        ImageView picture = qr.findViewById(R.id.activity_sc_view_qr_code_iv_qr);
        // The picture is ready once the progress indicator is gone.
        await(() -> qr.findViewById(R.id.sc_progress).getVisibility() == View.GONE);
        assertEquals("4101", qrText(picture));
        assertTrue(text(qr, R.id.activity_sc_view_qr_code_tv_name).startsWith("Vera Lam"));
        // Name and id are checked with `startsWith` and `contains`, so the screen may show extra
        // text around them.
        assertTrue(text(qr, R.id.activity_sc_view_qr_code_tv_id).contains("4101"));
    }

    /** At start the app queues the rating of a job the volunteer served; a rating needs a star. */
    @Test
    public void experienceIsRatedAfterVolunteering() {
        // No tap opens the rating screen: the app asks for it by itself after login, and `start`
        // takes that request from the main activity.
        ScMainActivity main = startAsVolunteer();
        ScRatingsVolunteerAddActivity rating = start(main, ScRatingsVolunteerAddActivity.class);
        // The rated job is not fixed by the test. It is looked up on the server by the name in the
        // header, and the saved rating must point at that job's id.
        JsonObject job = server.findBy("jobs", "name", text(rating, R.id.job_header_tv_job_name));

        // Applying with no star chosen is refused with the empty-rating tip.
        rating.findViewById(R.id.activity_sc_ratings_volunteer_add_btn_apply).performClick();
        assertEquals(rating.getString(R.string.EMPTY_RATE_POPUP_TIP), dialogMessage());
        ViewGroup stars = rating.findViewById(R.id.feedback_item_stars);
        // Stars are zero-based children, so index 3 is the fourth star, which must save a rating
        // of 4.
        stars.getChildAt(3).performClick();
        rating.findViewById(R.id.activity_sc_ratings_volunteer_add_btn_apply).performClick();

        await(rating::isFinishing);
        // The saved rating is found by `by_user_id` 4101. The first entry of its ratings array
        // holds the star value.
        JsonObject saved = server.findBy("ratings", "by_user_id", 4101);
        assertEquals(job.get("id"), saved.get("job_id"));
        assertEquals(4, saved.getAsJsonArray("ratings").get(0).getAsJsonObject().get("rating").getAsInt());
    }

    /** The volunteer's "pre" form opens at start; it is refused with its mandatory field empty, then its answer is sent. */
    @Test
    public void preFeedbackFormIsAnsweredAtStart() {
        ScMainActivity main = startAsVolunteer();
        // The form is another screen the app starts by itself after login.
        ScDynamicFormActivity form = start(main, ScDynamicFormActivity.class);
        // Form inputs are looked up by the hash code of their field key, the view id the test
        // expects the form to give each input.
        TextView motivation = form.findViewById("motivation".hashCode());
        shadowOf(form).clickMenuItem(R.id.menu_sc_save_btn);
        // The refusal message is the field's label and its hint joined by a colon and a space, and
        // the form stays open.
        assertEquals("Why do you volunteer?: Please tell us why you volunteer.", dialogMessage());
        assertFalse(form.isFinishing());

        motivation.setText("To meet my neighbours");
        shadowOf(form).clickMenuItem(R.id.menu_sc_save_btn);
        assertTrue(form.isFinishing());
        // Activities built separately by Robolectric do not pass results to each other, so the
        // form's intent and result code are handed to main by hand. The feedback is awaited on the
        // server only after that.
        shadowOf(main).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        // The form id pre-4101 matches the type pre and the user id 4101 checked below.
        await(() -> server.findBy("feedbacks", "form_id", "pre-4101") != null);
        JsonObject saved = server.findBy("feedbacks", "form_id", "pre-4101");
        assertEquals(List.of("pre", 4101, "To meet my neighbours"), List.of(saved.get("type").getAsString(),
                saved.get("user_id").getAsInt(), saved.getAsJsonObject("result").get("motivation").getAsString()));
    }

    /** The rating block of Me opens the volunteer's ratings, with the NGO's comment. */
    @Test
    public void meRatingOpensMyRatings() {
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        View rating = main.findViewById(R.id.performances_ll_rating);
        await(() -> rating.getVisibility() == View.VISIBLE);
        rating.performClick();

        ScRatingsActivity ratings = start(main, ScRatingsActivity.class);
        await(() -> texts(ratings.findViewById(R.id.activity_sc_ratings_sv)).contains("The residents loved the board games."));
        assertEquals(View.GONE, ratings.findViewById(R.id.sc_progress).getVisibility());
        assertTrue(text(ratings, R.id.activity_sc_ratings_tv_average_overall).contains("5"));
    }

    /** A self-reported hours entry in the social CV is changed and saved; the server keeps it. */
    @Test
    public void selfReportedHoursAreSavedFromMySocialCv() {
        // A draft copy of bio 1 with its own job name is inserted before login. The CV then shows
        // an editable row, and the saved entry can be told apart from the seeded one.
        JsonObject draft = server.find("bios", 1).deepCopy();
        draft.addProperty("status", "DRAFT");
        draft.getAsJsonObject("summary").addProperty("job_name", "Beach clean-up");
        int id = server.insert("bios", draft).get("id").getAsInt();
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_social_cv).performClick();
        ScSocialCvActivity cv = start(main, ScSocialCvActivity.class);
        // Find-by-id returns only a visible view with a click listener, so this waits until the
        // draft's edit row can be tapped.
        await(() -> find(cv.getWindow().getDecorView(), R.id.table_row_sc_social_cv_job_edit) != null);
        // The rating queue of the app's start may have opened its screen meanwhile.
        while (shadowOf(cv).getNextStartedActivity() != null) {
            continue;
        }
        // The loop above empties the queue of started intents, so the next `start` sees the
        // request-hours screen this tap starts.
        find(cv.getWindow().getDecorView(), R.id.table_row_sc_social_cv_job_edit).performClick();

        ScRequestHoursActivity hours = start(cv, ScRequestHoursActivity.class);
        // The hours field first reads 5, copied from bio 1; that shows the draft was loaded before
        // it is changed to 7.
        await(() -> hours.findViewById("service_hours".hashCode()) != null
                && "5".equals(((TextView) hours.findViewById("service_hours".hashCode())).getText().toString()));
        ((TextView) hours.findViewById("service_hours".hashCode())).setText("7");
        // Save keeps the entry as a draft edit: the server copy gets 7 hours while its job name
        // stays Beach clean-up.
        hours.findViewById(R.id.activity_sc_request_ngo_btn_save).performClick();

        await(() -> "7".equals(server.find("bios", id).getAsJsonObject("summary").get("service_hours").getAsString()));
        assertEquals("Beach clean-up", server.find("bios", id).getAsJsonObject("summary").get("job_name").getAsString());
    }

    /** A new self-reported hours entry is filled in from the social CV and sent for approval; the CV lists it. */
    @Test
    public void newSelfReportedHoursAreSubmittedForApproval() {
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_social_cv).performClick();
        ScSocialCvActivity cv = start(main, ScSocialCvActivity.class);
        View cvScreen = cv.getWindow().getDecorView();
        // A seeded CV entry's title is awaited to know the CV has loaded.
        await(() -> texts(cvScreen).contains("Trail clean-up"));
        // The rating queue of the app's start may have opened its screen meanwhile.
        while (shadowOf(cv).getNextStartedActivity() != null) {
            continue;
        }
        // The add row is taken as the parent of its title text, and the tap goes to that row.
        View addRow = (View) find(cvScreen, cv.getString(R.string.ADD_HOUR_VIEW_TITLE)).getParent();
        addRow.performClick();

        ScRequestHoursActivity hours = start(cv, ScRequestHoursActivity.class);
        await(() -> hours.findViewById("service_hours".hashCode()) != null);
        ((TextView) hours.findViewById("org_name".hashCode())).setText("Sai Kung Turtle Watch");
        ((TextView) hours.findViewById("job_name".hashCode())).setText("Nest patrol");
        // Start and end are the same day, three days back, so the entry spans one day in the past.
        LocalDate day = LocalDate.now().minusDays(3);
        pickDate(hours, "start_date", day);
        pickDate(hours, "end_date", day);
        ((TextView) hours.findViewById("service_hours".hashCode())).setText("6");
        hours.findViewById(R.id.activity_sc_request_ngo_btn_submit).performClick();

        // The submit screen is started for a result, and that intent is kept so the result can be
        // returned against it later.
        ShadowActivity.IntentForResult toSubmit = shadowOf(hours).getNextStartedActivityForResult();
        ScRequestHoursSubmitActivity submit = Robolectric.buildActivity(ScRequestHoursSubmitActivity.class, toSubmit.intent).setup().get();
        await(() -> submit.findViewById("approver_email".hashCode()) != null);
        ((TextView) submit.findViewById("approver_name".hashCode())).setText("Mr Chan");
        ((TextView) submit.findViewById("approver_email".hashCode())).setText("chan@turtles.test");
        submit.findViewById(R.id.activity_sc_request_hours_submit_btn_submit).performClick();

        // The new bio is found by its SUBMITTED status. User, job name, start day, hours and
        // approver email are then checked in one comparison.
        await(() -> server.findBy("bios", "status", "SUBMITTED") != null);
        JsonObject bio = server.findBy("bios", "status", "SUBMITTED");
        JsonObject summary = bio.getAsJsonObject("summary");
        assertEquals(List.of(4101, "Nest patrol", day.toString(), "6", "chan@turtles.test"), List.of(bio.get("user_id").getAsInt(),
                summary.get("job_name").getAsString(), summary.get("start_date").getAsString(), summary.get("service_hours").getAsString(),
                summary.getAsJsonObject("approval").get("approver_email").getAsString()));
        // The screens close one after the other with success; the CV is fetched again and lists the entry.
        await(() -> shadowOf(submit).getResultCode() == Activity.RESULT_OK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The success dialog is confirmed with its positive button before the screen is awaited to
        // finish.
        await(submit::isFinishing);
        // The result travels back by hand: from submit to hours, which finishes on it, then from
        // hours to the CV, which fetches again and must list Nest patrol.
        shadowOf(hours).receiveResult(toSubmit.intent, shadowOf(submit).getResultCode(), null);
        assertTrue(hours.isFinishing());
        shadowOf(cv).receiveResult(hours.getIntent(), shadowOf(hours).getResultCode(), null);
        await(() -> texts(cv.getWindow().getDecorView()).contains("Nest patrol"));
    }

    /** A draft hours entry is signed on the spot by the supervisor from the social CV; the hours count at once. */
    @Test
    public void selfReportedHoursAreSignedBySupervisor() {
        JsonObject draft = server.find("bios", 1).deepCopy();
        draft.addProperty("status", "DRAFT");
        // This draft keeps bio 1's summary unchanged, including its 5 hours, which the signing
        // text below repeats.
        int id = server.insert("bios", draft).get("id").getAsInt();
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_social_cv).performClick();
        ScSocialCvActivity cv = start(main, ScSocialCvActivity.class);
        await(() -> find(cv.getWindow().getDecorView(), R.id.table_row_sc_social_cv_job_edit) != null);
        find(cv.getWindow().getDecorView(), R.id.table_row_sc_social_cv_job_edit).performClick();
        ScRequestHoursActivity hours = start(cv, ScRequestHoursActivity.class);
        View signature = hours.findViewById(R.id.activity_sc_request_ngo_btn_signature);
        // The test waits for both the signature button and the form inputs before tapping.
        await(() -> signature.getVisibility() == View.VISIBLE && hours.findViewById("service_hours".hashCode()) != null);
        // The signature button asks for confirmation first; the positive button lets the signing
        // screen open.
        signature.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ScRequestHoursSubmitActivity submit = start(hours, ScRequestHoursSubmitActivity.class);
        await(() -> submit.findViewById(R.id.form_file_signature_pad) != null);
        assertEquals(submit.getString(R.string.SIGNATURE_SUBMIT_TITLE), submit.getTitle().toString());
        List<String> shown = texts(submit.getWindow().getDecorView());
        // The shown texts are passed as the assertion message, so a failure prints what the screen
        // held.
        assertTrue(shown.toString(), shown.contains("Please sign for 5 hours")
                && shown.stream().anyMatch(t -> t.contains("I confirm these hours at Lantau Trail Club.")));
        // The supervisor ticks the box itself.
        tap(((View) submit.findViewById("agree_tnc".hashCode()).getParent()).findViewById(R.id.form_checkbox_cb));
        ((TextView) submit.findViewById("supervisor_name".hashCode())).setText("Ms Ho");
        // A stroke needs a down, moves and an up. All four events share the down time, and their
        // event times step by 50 ms, so the pad sees a finger moving from 20,40 to 140,60.
        View pad = submit.findViewById(R.id.form_file_signature_pad);
        // The supervisor signs with a finger stroke across the pad.
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 80, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 140, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_UP, 140, 60, 0));
        // Submitting the signed draft must approve it at once. The saved signature holds the
        // supervisor's name, the ticked terms and a non-empty signature value.
        submit.findViewById(R.id.activity_sc_request_hours_submit_btn_submit).performClick();

        await(() -> "APPROVED".equals(server.find("bios", id).get("status").getAsString()));
        JsonObject signed = server.find("bios", id).getAsJsonObject("summary").getAsJsonObject("signature");
        assertEquals("Ms Ho", signed.get("supervisor_name").getAsString());
        assertTrue(signed.get("agree_tnc").getAsBoolean());
        assertFalse(signed.get("signature").getAsString().isEmpty());
        await(() -> shadowOf(submit).getResultCode() == Activity.RESULT_OK);
    }

    /** A reward is redeemed from a supplier's items; the balance drops and the history shows it. */
    @Test
    public void rewardIsRedeemedLoweringTheBalanceAndShowsInTheHistory() {
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_incentive).performClick();
        // The supplier screen opens with a dialog, which is accepted before the list is used.
        ScIncentiveSupplierActivity suppliers = start(main, ScIncentiveSupplierActivity.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RecyclerView supplierList = suppliers.findViewById(R.id.activity_sc_incentive_supplier_rv);
        await(() -> supplierList.getChildCount() == 1);
        supplierList.getChildAt(0).findViewById(R.id.incentive_btn_supplier).performClick();

        ScIncentiveItemActivity items = start(suppliers, ScIncentiveItemActivity.class);
        RecyclerView itemList = items.findViewById(R.id.activity_sc_incentive_item_rv);
        TextView points = items.findViewById(R.id.activity_sc_incentive_item_tv_user_point);
        // The item list and the points line both fill from fetches; the points text is kept to
        // compare after redeeming.
        await(() -> itemList.getChildCount() > 0 && points.getText().length() > 0);
        String before = points.getText().toString();
        assertEquals("A cup of coffee", text(itemList.getChildAt(0), R.id.incentive_tv_title));
        itemList.getChildAt(0).findViewById(R.id.incentive_btn_redeem).performClick();
        // The sheet is added as a fragment after the tap; `findFirst().get()` fails the test at
        // once if it is missing.
        await(() -> true);
        ScRedeemConfirmationBottomSheetFragment sheet = (ScRedeemConfirmationBottomSheetFragment)
                items.getSupportFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof ScRedeemConfirmationBottomSheetFragment).findFirst().get();
        sheet.getView().findViewById(R.id.redeem_confirmation_confirm).performClick();

        // A count of 2 redemptions means the new one was saved, and redemption 2 must name the
        // coffee item.
        await(() -> server.list("redemptions").size() == 2);
        assertEquals("HC-COFFEE", server.find("redemptions", 2).get("item_id").getAsString());
        // The balance counts as lowered once its text differs from before; the test does not fix
        // the new number.
        await(() -> !points.getText().toString().equals(before));
        // The history button shows its picture.
        assertTrue(((ImageView) items.findViewById(R.id.activity_sc_incentive_item_iv_history)).getDrawable() != null);
        items.findViewById(R.id.activity_sc_incentive_item_iv_history).performClick();
        ScRedemptionHistoryActivity history = start(items, ScRedemptionHistoryActivity.class);
        // History must list the coffee twice, so the new redemption shows beside the one already
        // there.
        await(() -> texts(history.getWindow().getDecorView()).stream().filter("A cup of coffee"::equals).count() == 2);

        // The tote bag's form asks where to collect it; then the Time Auction ID that the item
        // needs is asked for, and the bag is redeemed with the place chosen.
        await(() -> rowWith(scrolledToEnd(itemList), "Tote bag (Time Auction)") != null);
        // `scrolledToEnd` brings the tote row among the attached children, because `rowWith`
        // searches only those.
        rowWith(itemList, "Tote bag (Time Auction)").findViewById(R.id.incentive_btn_redeem).performClick();
        // The coffee's sheet may still be among the fragments, so `redeemSheet` takes the last one
        // that has a view, and the test waits for its pickup field.
        await(() -> redeemSheet(items) != null && redeemSheet(items).getView().findViewById("pickup".hashCode()) != null);
        View toteSheet = redeemSheet(items).getView();
        // Choice index 1 of the pickup field is the one the server must record as CAFE.
        pickChoice(toteSheet.findViewById("pickup".hashCode()), 1);
        toteSheet.findViewById(R.id.redeem_confirmation_confirm).performClick();
        // The ID dialog follows the sheet's confirm, and the item is redeemed only after it is
        // answered. Redemption 3 must hold TA-TOTE with pickup CAFE.
        answerTextDialog("TA-5566");
        await(() -> server.list("redemptions").size() == 3);
        assertEquals("TA-TOTE CAFE", server.find("redemptions", 3).get("item_id").getAsString() + " "
                + server.find("redemptions", 3).getAsJsonObject("options").get("pickup").getAsString());
    }

    /** The redeem confirmation sheet the items screen shows, or null. */
    private static ScRedeemConfirmationBottomSheetFragment redeemSheet(ScIncentiveItemActivity items) {
        // `reduce` keeping its second argument yields the last fitting fragment in the manager's
        // list. Sheets without a view are skipped, and with none left the result is null.
        return (ScRedeemConfirmationBottomSheetFragment) items.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ScRedeemConfirmationBottomSheetFragment && f.getView() != null).reduce((a, b) -> b).orElse(null);
    }

    /** The volunteer edits a draft proposal from Me, signs it and submits it to the NGO. */
    @Test
    public void draftProjectProposalIsEditedAndSubmitted() {
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        // The seeded volunteer may write proposals: the server's answer shows her the row.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_sc_me_ll_projects).getVisibility());
        // The projects row is visible for this volunteer, as the assertion above requires before
        // the tap.
        main.findViewById(R.id.fragment_sc_me_ll_projects).performClick();
        ScProjectsActivity projects = start(main, ScProjectsActivity.class);
        RecyclerView list = projects.findViewById(R.id.activity_sc_projects_rv);
        await(() -> rowWith(list, "Reading corner at the pier") != null);
        rowWith(list, "Reading corner at the pier").performClick();

        ScProjectAddEditActivity editor = start(projects, ScProjectAddEditActivity.class);
        View form = editor.findViewById(R.id.activity_sc_project_add_edit_fragment_form);
        // The form's first `EditText` holds the title; the wait ends when it shows the draft's
        // title, meaning the draft was loaded.
        await(() -> find(form, EditText.class) != null && "Reading corner at the pier".equals(find(form, EditText.class).getText().toString()));
        assertEquals(editor.getString(R.string.STATUS_PROJECT_DRAFT), text(editor, R.id.activity_sc_project_add_edit_tv_status));
        // Rejecting and accepting are the approvers' actions.
        assertFalse(editor.findViewById(R.id.activity_sc_project_add_edit_btn_reject).isShown() || editor.findViewById(R.id.activity_sc_project_add_edit_btn_accept).isShown());
        find(form, EditText.class).setText("Reading corner at the ferry pier");
        // The sign box is ticked before applying; the saved form must carry signature true.
        tap(editor.findViewById(R.id.activity_sc_project_add_edit_cb_sign));
        editor.findViewById(R.id.activity_sc_project_add_edit_btn_apply).performClick();

        // Project 1 must become SUBMITTED with the edited title. The editor then finishes and the
        // latest toast reads the SUBMITTED text.
        await(() -> "SUBMITTED".equals(server.find("projects", 1).get("status").getAsString()));
        JsonObject saved = server.find("projects", 1).getAsJsonObject("form");
        assertEquals("Reading corner at the ferry pier", saved.get("title").getAsString());
        assertTrue(saved.get("signature").getAsBoolean());
        await(editor::isFinishing);
        assertEquals(editor.getString(R.string.SUBMITTED), ShadowToast.getTextOfLatestToast());
    }

    /** The volunteer writes a new proposal with the organisation's form from the projects menu, signs it and submits it. */
    @Test
    public void newProjectProposalIsWrittenAndSubmitted() {
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_projects).performClick();
        ScProjectsActivity projects = start(main, ScProjectsActivity.class);
        Toolbar toolbar = projects.findViewById(R.id.activity_sc_projects_toolbar);
        // The toolbar menu is filled after a fetch, and exactly one item titled Project proposal
        // is expected.
        await(() -> toolbar.getMenu().size() == 1);
        assertEquals("Project proposal", toolbar.getMenu().getItem(0).getTitle().toString());
        // `performIdentifierAction` runs the item's action as a tap would, without the toolbar's
        // menu views being touched.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);

        ScProjectAddEditActivity editor = start(projects, ScProjectAddEditActivity.class);
        View form = editor.findViewById(R.id.activity_sc_project_add_edit_fragment_form);
        await(() -> form.findViewById("description".hashCode()) != null);
        ((TextView) form.findViewById("title".hashCode())).setText("Harbour reading bus");
        ((TextView) form.findViewById("description".hashCode())).setText("Bring library books to the pier on Saturdays.");
        ((TextView) form.findViewById("volunteers".hashCode())).setText("4");
        tap(editor.findViewById(R.id.activity_sc_project_add_edit_cb_sign));
        editor.findViewById(R.id.activity_sc_project_add_edit_btn_apply).performClick();

        // The new proposal is awaited as project 3 in SUBMITTED state. It must carry user 4101 and
        // NGO 501, the typed title and a true signature.
        await(() -> server.list("projects").size() == 3 && "SUBMITTED".equals(server.find("projects", 3).get("status").getAsString()));
        JsonObject saved = server.find("projects", 3);
        assertEquals(List.of(4101, 501), List.of(saved.get("user_id").getAsInt(), saved.get("ngo_id").getAsInt()));
        assertEquals("Harbour reading bus", saved.getAsJsonObject("form").get("title").getAsString());
        assertTrue(saved.getAsJsonObject("form").get("signature").getAsBoolean());
        await(editor::isFinishing);
        // The list is fetched again and shows the new proposal.
        await(() -> rowWith(scrolledToEnd(projects.findViewById(R.id.activity_sc_projects_rv)), "Harbour reading bus") != null);
    }

    /** A submitted proposal is cloned from the list into a new one, changed, signed and submitted; the original stays. */
    @Test
    public void submittedProjectProposalIsClonedIntoANewOne() {
        // The proposal has a file, which the copy leaves out and the original keeps.
        server.db.getAsJsonObject("settings").getAsJsonArray("projectSettings").get(0).getAsJsonObject().getAsJsonObject("applicationFormSettings")
                .getAsJsonObject("_extraFields").getAsJsonObject("Fields").add("plan", JsonParser.parseString("{\"type\": \"file\", \"desc\": {\"en\": \"Plan\"}}"));
        // The settings change above adds a file field to the extra fields of the first project
        // settings entry, and here project 2 is given a file in that field.
        server.find("projects", 2).getAsJsonObject("form").addProperty("plan", "plan.pdf");
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        main.findViewById(R.id.fragment_sc_me_ll_projects).performClick();
        ScProjectsActivity projects = start(main, ScProjectsActivity.class);
        RecyclerView list = projects.findViewById(R.id.activity_sc_projects_rv);
        await(() -> rowWith(list, "Reading corner at the pier") != null);
        // The clone target may lie below the first screen of rows, so the list is scrolled to its
        // end before its action button is found.
        View cloneAction = rowWith(scrolledToEnd(list), "Beach story hour").findViewById(R.id.widget_project_action);
        cloneAction.performClick();
        // The action's tag holds the project model, which still has plan.pdf; only the submitted
        // copy must leave the file out.
        assertEquals("plan.pdf", ((ScProjectModel) cloneAction.getTag(R.id.tag_project)).form.get("plan"));

        ScProjectAddEditActivity editor = start(projects, ScProjectAddEditActivity.class);
        View form = editor.findViewById(R.id.activity_sc_project_add_edit_fragment_form);
        await(() -> form.findViewById("title".hashCode()) != null
                && "Beach story hour".equals(((TextView) form.findViewById("title".hashCode())).getText().toString()));
        ((TextView) form.findViewById("title".hashCode())).setText("Pier story hour");
        tap(editor.findViewById(R.id.activity_sc_project_add_edit_cb_sign));
        editor.findViewById(R.id.activity_sc_project_add_edit_btn_apply).performClick();

        // The clone is saved as project 3 with the new title and project 2's description. Project
        // 2 keeps its title, and the copy has no plan key.
        await(() -> server.list("projects").size() == 3 && "SUBMITTED".equals(server.find("projects", 3).get("status").getAsString()));
        JsonObject copy = server.find("projects", 3).getAsJsonObject("form");
        JsonObject original = server.find("projects", 2).getAsJsonObject("form");
        assertEquals("Pier story hour", copy.get("title").getAsString());
        assertEquals(original.get("description"), copy.get("description"));
        assertEquals("Beach story hour", original.get("title").getAsString());
        assertFalse(copy.has("plan"));
        await(editor::isFinishing);
    }

    /** The Me dashboard shows the volunteer's name, hours, average rating and the new-rewards mark. */
    @Test
    public void meDashboardShowsHoursRatingAndNewRewards() {
        ScMainActivity main = startAsVolunteer();
        openTab(main, R.string.nav_me);
        // The rating block and the new-rewards mark both show after fetches, so the test waits for
        // both before reading the dashboard.
        await(() -> main.findViewById(R.id.performances_ll_rating).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.fragment_sc_me_tv_incentive_has_new).getVisibility() == View.VISIBLE);

        assertTrue(text(main, R.id.fragment_sc_me_tv_name).startsWith("Vera Lam"));
        // The average rating reads 5.0, and because a rating exists, the no-rating block is gone.
        assertEquals("5.0", text(main, R.id.performances_tv_rating));
        // Hours are parsed as a double and only checked to be above zero.
        assertTrue(Double.parseDouble(text(main, R.id.performances_tv_hours)) > 0);
        assertEquals(View.GONE, main.findViewById(R.id.performances_ll_no_rating).getVisibility());
    }

    // ---- helpers ----

    /** The texts the person sees in the tree. */
    private static List<String> texts(View view) {
        // Walks the tree depth first in child order. A view that is not VISIBLE adds nothing and
        // hides its whole subtree, so INVISIBLE and GONE parts are left out.
        List<String> out = new java.util.ArrayList<>();
        // Each text is turned into a plain String before it is added, so list contains checks
        // compare exact characters.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps a date field of the app's dynamic form and answers its date picker. */
    private static void pickDate(Activity screen, String field, LocalDate day) {
        // The field is found by the hash code of its key, like the dynamic form's other inputs,
        // and the tap opens the picker.
        screen.findViewById(field.hashCode()).performClick();
        await(() -> true);
        DatePickerDialog date = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("");
        // The picker's listener takes zero-based months, so LocalDate's month value is reduced by
        // one: March, value 3, is passed as 2.
        date.getOnDateSetListener().onDateSet(date, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Calling the listener directly leaves the picker's own buttons unused, so the dialog is
        // dismissed here before the screen carries on.
        date.dismiss();
        await(() -> true);
    }

    /** The shown text view with exactly this text, or null. */
    private static View find(View view, String text) {
        // A hidden view ends the search for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact, whole-text match counts, and the first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list's row that shows the text, or null. */
    private static View rowWith(RecyclerView list, String text) {
        // Only the list's attached children are searched, so rows scrolled out of the list are not
        // found. A row matches when any visible text inside it equals the given text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The visible, tappable view with the id in the tree, or null. */
    private static View find(View view, int id) {
        // All three checks must hold. A view with the right id that is hidden or has no click
        // listener is passed over, and its children are still searched.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogMessage() {
        // Waits for a showing dialog, reads its standard message view, then dismisses it. A later
        // call can then tell a new dialog apart: `getLatestDialog` may still return this one, but
        // `isShowing` would be false.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** The planner's second tab (pending applications and skill-based hires) as the volunteer opens it. */
    private ScMainActivity openPlannerSecondTab() {
        ScMainActivity main = startAsVolunteer();
        // After the planner tab opens, its pager is moved straight to index 1, the second tab,
        // rather than by tapping the tab strip.
        openTab(main, R.string.nav_planner);
        ((ViewPager) main.findViewById(R.id.fragment_sc_planner_view_pager)).setCurrentItem(1);
        return main;
    }

    /** Opens the detail of the volunteer's skill-based hire of the job, from the planner's second tab. */
    private ScHireDetailActivity openHireDetail(String jobName) {
        ScMainActivity main = openPlannerSecondTab();
        RecyclerView hires = main.findViewById(R.id.fragment_sc_planner_approve_tab_confirmed_rv);
        // Hire rows come from a fetch; the test waits until a row shows the job name, then taps
        // the whole row to open the detail.
        await(() -> rowWith(hires, jobName) != null);
        rowWith(hires, jobName).performClick();
        return start(main, ScHireDetailActivity.class);
    }

    /** Writes the reason into the app's text input dialog (its OK waits for 3 letters) and taps OK. */
    private static void answerTextDialog(String reason) {
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK must start disabled while the field is empty, and typing the reason is what enables
        // it before the click.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((TextView) dialog.findViewById(R.id.dialog_fragment_sc_text_input_et_id)).setText(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Logs the seeded volunteer in as ScLoginActivity does, then starts the app anew. */
    private ScMainActivity startAsVolunteer() {
        ScMainActivity first = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        // Login runs through `ScUserUtils` with the first activity as context. After the logged-in
        // flag is set, a fresh main activity is built, which starts as the logged-in volunteer.
        ScUserUtils.emailLogin(first, new ScUsersRequestModel("vera@volunteer.test", "volunteer123", null));
        await(ScConstants::isLoggedIn);
        ScMainActivity main = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        // This await has a condition that is already true and serves as a pause after setup, not
        // as a check.
        await(() -> true);
        return main;
    }

    /** Taps the bottom navigation's tab with the given title. */
    private static void openTab(ScMainActivity main, int title) {
        AHBottomNavigation navigation = main.findViewById(R.id.activity_sc_main_bottom_nav);
        for (int i = 0; i < navigation.getItemsCount(); i++) {
            // Titles are compared with the resource's text from the same activity. The loop has no
            // break, so if two tabs shared a title, the last one would be selected.
            if (navigation.getItem(i).getTitle(main).equals(main.getString(title))) {
                navigation.setCurrentItem(i);
            }
        }
        await(() -> true);
    }

    /** Starts the screen that the activity has just asked for, with the intent it handed on. */
    private static <T extends Activity> T start(Activity from, Class<T> screen) {
        // `awaitStarted` yields the intent the source activity started for this screen. Building
        // the screen with it passes the same extras, and `setup` takes the activity through
        // create, start and resume.
        T activity = Robolectric.buildActivity(screen, awaitStarted(from, screen)).setup().get();
        await(() -> true);
        return activity;
    }

    private static String text(Activity parent, int id) {
        // The view with the id must be a `TextView`, or the cast throws; its text is returned as a
        // String.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        // The same read, but inside any view, such as a list row or a view holder's item view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
