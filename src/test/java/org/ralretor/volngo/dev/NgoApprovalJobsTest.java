package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScApplicationsActivity;
import org.ralretor.volngo.dev.Activities.ScApproveApplicantsActivity;
import org.ralretor.volngo.dev.Activities.ScApproveCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScApproveCheckinJobActivity;
import org.ralretor.volngo.dev.Activities.ScApproveProjectsActivity;
import org.ralretor.volngo.dev.Activities.ScApproveTimesheetActivity;
import org.ralretor.volngo.dev.Activities.ScApproveTimesheetJobActivity;
import org.ralretor.volngo.dev.Activities.ScApproveTimesheetUserActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinoutActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinoutCheckinActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinoutLogbookActivity;
import org.ralretor.volngo.dev.Activities.ScCheckinoutScannerActivity;
import org.ralretor.volngo.dev.Activities.ScCurrentJobsActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsAddActivity;
import org.ralretor.volngo.dev.Activities.ScRatingsViewActivity;
import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The NGO staff's approval jobs: the kiosk, and the approval of hours, applicants and
 * proposals, each from the app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NgoApprovalJobsTest extends AppTestSupport {

    /**
     * At the kiosk volunteers scan their code, fill in the job's logbook and are checked in or
     * out; the queued workers tell the server.
     */
    @Test
    public void kioskChecksVolunteersInAndOutByTheirCode() throws Exception {
        startWorkManager();
        logIn("kiosk@harbour.test", "kiosk123");
        ScCheckinoutCheckinActivity events = open(nextStarted(ScCheckinoutCheckinActivity.class), ScCheckinoutCheckinActivity.class);
        RecyclerView list = events.findViewById(R.id.activity_sc_checkinout_checkin_rv);
        await(() -> row(list, "Harbour food drive") != null);
        row(list, "Harbour food drive").performClick();
        ScCheckinoutActivity kiosk = open(nextStarted(ScCheckinoutActivity.class), ScCheckinoutActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Dialog checkedIn = scanAtKiosk(kiosk, R.id.activity_sc_checkinout_btn_checkin, "4101", "30");
        assertEquals(kiosk.getString(R.string.CHECKIN_SUCCESS), ((TextView) checkedIn.findViewById(R.id.incentive_success_title)).getText().toString());
        assertEquals("You are checked in.", ((TextView) checkedIn.findViewById(R.id.incentive_success_text)).getText().toString());
        await(() -> todaysCheckin(4101) != null);
        assertEquals("CHECKEDIN", todaysCheckin(4101).get("status").getAsString());
        assertEquals(30, todaysCheckin(4101).getAsJsonObject("logbook_items").get("boxes").getAsInt());

        Dialog checkedOut = scanAtKiosk(kiosk, R.id.activity_sc_checkinout_btn_checkout, "4105", "12");
        assertEquals(kiosk.getString(R.string.CHECKOUT_SUCCESS), ((TextView) checkedOut.findViewById(R.id.incentive_success_title)).getText().toString());
        assertEquals("You are checked out.", ((TextView) checkedOut.findViewById(R.id.incentive_success_text)).getText().toString());
        await(() -> "CHECKEDOUT".equals(StubServer.str(todaysCheckin(4105), "status")));
        assertEquals(12, todaysCheckin(4105).getAsJsonObject("logbook_items").get("boxes").getAsInt());
    }

    /**
     * Staff open yesterday's food drive among the check-ins waiting, confirm Vera's hours on
     * the rating screen without rating her, and see her under the approved tab; the server's
     * record is confirmed and no rating is kept.
     */
    @Test
    public void staffConfirmCheckinHours() {
        ScApproveCheckinJobActivity job = openCheckinJob(logIn("staff@harbour.test", "ngostaff123"));
        Intent ratingIntent = openRating(job, "Vera Lam");
        ScRatingsAddActivity rating = open(ratingIntent, ScRatingsAddActivity.class);
        shadowOf(rating).clickMenuItem(R.id.menu_sc_confirm_btn);
        await(rating::isFinishing);
        handBack(job, ratingIntent, rating);

        // No star was chosen: the hours are confirmed, the volunteer is not rated.
        assertTrue(server.where("ratings", r -> StubServer.num(r, "job_id") == 7005).isEmpty());
        JsonObject record = server.find("checkins", 4);
        assertEquals("CONFIRMED", record.get("status").getAsString());
        assertTrue(record.has("confirmed_start_datetime") && record.has("confirmed_end_datetime"));
        TabLayout tabs = job.findViewById(R.id.activity_sc_approve_checkin_job_tabs);
        await(() -> (job.getString(R.string.NGO_APPROVED) + " (1)").equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals(job.getString(R.string.NGO_TO_BE_APPROVED) + " (2)", String.valueOf(tabs.getTabAt(0).getText()));
    }

    /**
     * On the rating screen staff give Vera four stars and a comment as they confirm her
     * hours; the server keeps the rating, and her approved row opens it.
     */
    @Test
    public void staffRateAVolunteerAndOpenTheRating() {
        ScApproveCheckinJobActivity job = openCheckinJob(logIn("staff@harbour.test", "ngostaff123"));
        Intent ratingIntent = openRating(job, "Vera Lam");
        ScRatingsAddActivity rating = open(ratingIntent, ScRatingsAddActivity.class);
        await(() -> star(rating, "RATINGS_OVERALL", 3) != null);
        assertTrue(texts(rating).contains("Please rate Vera"));
        star(rating, "RATINGS_OVERALL", 3).performClick();
        ((EditText) find(rating.getWindow().getDecorView(), v -> v.getId() == R.id.feedback_et_others && v.isShown())).setText("Packed the most boxes.");
        shadowOf(rating).clickMenuItem(R.id.menu_sc_confirm_btn);
        await(rating::isFinishing);
        await(() -> server.where("ratings", r -> StubServer.num(r, "user_id") == 4101 && StubServer.num(r, "job_id") == 7005).size() == 1);
        handBack(job, ratingIntent, rating);

        job.<TabLayout>findViewById(R.id.activity_sc_approve_checkin_job_tabs).getTabAt(1).select();
        await(() -> rowIn(job, "Vera Lam") != null && rowIn(job, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).isShown());
        rowIn(job, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(job.getString(R.string.menu_view_comment));
        ScRatingsViewActivity view = open(nextStarted(ScRatingsViewActivity.class), ScRatingsViewActivity.class);
        await(() -> texts(view).contains("Packed the most boxes."));
        assertTrue(texts(view).toString(), texts(view).containsAll(List.of("Harbour food drive", "Comments about Vera")));
        assertEquals(4, filledStars(view));
    }

    /**
     * After confirming Vera's hours, staff add a shared comment from her approved row, which
     * then shows the comment's icon and offers to view it; then they take the confirmation back and
     * her hours wait for approval again.
     */
    @Test
    public void staffCommentOnConfirmedHoursAndUnconfirmThem() {
        ScApproveCheckinJobActivity job = openCheckinJob(logIn("staff@harbour.test", "ngostaff123"));
        Intent ratingIntent = openRating(job, "Vera Lam");
        ScRatingsAddActivity rating = open(ratingIntent, ScRatingsAddActivity.class);
        shadowOf(rating).clickMenuItem(R.id.menu_sc_confirm_btn);
        await(rating::isFinishing);
        handBack(job, ratingIntent, rating);
        TabLayout tabs = job.findViewById(R.id.activity_sc_approve_checkin_job_tabs);
        tabs.getTabAt(1).select();
        await(() -> rowIn(job, "Vera Lam") != null && rowIn(job, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).isShown());
        rowIn(job, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).performClick();
        choose(job.getString(R.string.menu_add_comment));
        AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) comment.findViewById(R.id.dialog_fragment_sc_text_input_et_id)).setText("Kind to everyone.");
        comment.findViewById(R.id.dialog_fragment_sc_text_input_rb_share).performClick();
        comment.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> server.where("ratings", r -> StubServer.num(r, "user_id") == 4101 && StubServer.num(r, "job_id") == 7005).size() == 1);
        JsonObject said = server.where("ratings", r -> StubServer.num(r, "user_id") == 4101 && StubServer.num(r, "job_id") == 7005)
                .get(0).getAsJsonArray("ratings").get(0).getAsJsonObject();
        assertEquals("Kind to everyone.", said.get("OTHERS_COMMENT").getAsString());
        assertEquals(1, said.get("share_option").getAsInt());
        await(() -> rowIn(job, "Vera Lam") != null && holds(rowIn(job, "Vera Lam"), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_speaker_notes_black_24dp));
        rowIn(job, "Vera Lam").findViewById(R.id.user_helper_overflow_icon).performClick();
        assertTrue(menuTitles().contains(job.getString(R.string.menu_view_comment)));
        assertFalse(menuTitles().contains(job.getString(R.string.menu_add_comment)));

        choose(job.getString(R.string.menu_unconfirm));
        await(() -> "CHECKEDOUT".equals(StubServer.str(server.find("checkins", 4), "status")));
        assertFalse(server.find("checkins", 4).has("confirmed_start_datetime"));
        await(() -> (job.getString(R.string.NGO_APPROVED) + " (0)").equals(String.valueOf(tabs.getTabAt(1).getText())));
        assertEquals(job.getString(R.string.NGO_TO_BE_APPROVED) + " (3)", String.valueOf(tabs.getTabAt(0).getText()));
    }

    /** The rating screen refuses hours that end before they start. */
    @Test
    public void ratingScreenRefusesHoursEndingBeforeTheyStart() {
        ScApproveCheckinJobActivity job = openCheckinJob(logIn("staff@harbour.test", "ngostaff123"));
        ScRatingsAddActivity rating = open(openRating(job, "Vera Lam"), ScRatingsAddActivity.class);
        // Yesterday's session ran 09:00 - 12:00; staff set its end to 08:00.
        pickTime(rating, R.id.activity_sc_ratings_add_tv_end, LocalDate.now().minusDays(1), 8, 0);
        shadowOf(rating).clickMenuItem(R.id.menu_sc_confirm_btn);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(rating.getString(R.string.END_DATE_BEFORE_FIRST)));
        assertFalse(rating.isFinishing());
        assertEquals("CHECKEDOUT", server.find("checkins", 4).get("status").getAsString());
    }

    /**
     * Staff open the website helper's timesheets, then Vera's entries, and approve the one
     * waiting; it moves to the approved tab and the server's record is confirmed.
     */
    @Test
    public void staffApproveTimesheetHours() {
        ScApproveTimesheetUserActivity user = openTimesheetUser(logIn("staff@harbour.test", "ngostaff123"));
        TabLayout tabs = user.findViewById(R.id.activity_sc_approve_timesheet_user_tabs);
        await(() -> find(user.getWindow().getDecorView(), v -> v.getParent() instanceof RecyclerView && v.hasOnClickListeners() && v.isShown()) != null);
        find(user.getWindow().getDecorView(), v -> v.getParent() instanceof RecyclerView && v.hasOnClickListeners() && v.isShown()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> "CONFIRMED".equals(StubServer.str(server.find("checkins", 3), "status")));
        assertEquals("2026-12-05 14:00:00", server.find("checkins", 3).get("confirmed_start_datetime").getAsString());
        tabs.getTabAt(1).select();
        await(() -> find(user.getWindow().getDecorView(), v -> v.getParent() instanceof RecyclerView && v.isShown()) != null);
        assertEquals(2, countShownRows(user)); // the entry approved before, and this one
    }

    /**
     * Staff take back the approval of Vera's November entry, which returns among those to
     * approve, and delete her December entry there (whose menu offers no unconfirm).
     */
    @Test
    public void staffUnconfirmAndDeleteTimesheetEntries() {
        ScApproveTimesheetUserActivity user = openTimesheetUser(logIn("staff@harbour.test", "ngostaff123"));
        await(() -> entryMenu(user, 1, "202611140900") != null);
        entryMenu(user, 1, "202611140900").performClick();
        choose(user.getString(R.string.menu_unconfirm));
        await(() -> "PENDING".equals(StubServer.str(server.find("checkins", 2), "status")));
        assertFalse(server.find("checkins", 2).has("confirmed_start_datetime"));
        await(() -> entryMenu(user, 0, "202611140900") != null && entryMenu(user, 1, "202611140900") == null);

        entryMenu(user, 0, "202612051400").performClick();
        assertEquals(List.of(user.getString(R.string.menu_delete)), menuTitles());
        choose(user.getString(R.string.menu_delete));
        await(() -> server.find("checkins", 3) == null);
        await(() -> entryMenu(user, 0, "202612051400") == null);
        assertNotNull(entryMenu(user, 0, "202611140900"));
    }

    /** The hub's applications row lists the NGO's jobs that have applications waiting. */
    @Test
    public void hubListsTheJobsWithApplicationsWaiting() {
        ActivityController<ScMainActivity> main = logIn("staff@harbour.test", "ngostaff123");
        ScApplicationsActivity applications = open(awaitStarted(ScApplicationsActivity.class,
                main.get().findViewById(R.id.fragment_sc_hours_ll_applications)::performClick), ScApplicationsActivity.class);
        RecyclerView list = applications.findViewById(R.id.activity_sc_applications_rv);
        await(() -> row(list, "Harbour food drive") != null);
        assertNotNull(row(list, "Homework club tutor"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** From a job with applications waiting, staff accept an applicant, who becomes a hire. */
    @Test
    public void staffAcceptAnApplicant() {
        ScApproveApplicantsActivity applicants = openApplicants(logIn("staff@harbour.test", "ngostaff123"));
        RecyclerView list = applicants.findViewById(R.id.activity_sc_approve_applicants_rv);
        await(() -> row(list, "Kim") != null);
        openRowMenu(row(list, "Kim"));
        choose(applicants.getString(R.string.APPLICANTS_ACCEPT));

        // The server answers after both changes; the test may look between them.
        await(() -> "ACCEPTED".equals(StubServer.str(server.find("applications", 8), "status"))
                && server.where("hires", h -> StubServer.num(h, "application_id") == 8 && "ACTIVE".equals(StubServer.str(h, "status"))).size() == 1);
        await(() -> row(list, "Kim") == null);
    }

    /**
     * Staff reject Kim with the second of the cached decline reasons, find her under the
     * rejected tab and undo it, then send Vera's acceptance e-mail again from the approved tab.
     */
    @Test
    public void staffRejectWithAReasonUndoAndResendTheEmail() {
        ScApproveApplicantsActivity applicants = openApplicants(logIn("staff@harbour.test", "ngostaff123"));
        RecyclerView list = applicants.findViewById(R.id.activity_sc_approve_applicants_rv);
        TabLayout tabs = applicants.findViewById(R.id.activity_sc_approve_applicants_tabs);
        // The reasons come with the settings the launcher fetches after the login.
        await(() -> ScSharedPreferencesManager.getFromSharedPreferences(applicants, ScConstants.SC_DECLINE_REASONS_PREFERENCES, Object.class) != null);
        await(() -> row(list, "Kim") != null);
        openRowMenu(row(list, "Kim"));
        choose(applicants.getString(R.string.APPLICANTS_REJECT));
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Below the minimum age", reasons.getListView().getAdapter().getItem(1).toString());
        reasons.getListView().performItemClick(reasons.getListView().getChildAt(1), 1, 1);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "REJECTED".equals(StubServer.str(server.find("applications", 8), "status")));
        assertEquals("DECLINE_AGE", server.find("applications", 8).get("reject_key").getAsString());
        await(() -> row(list, "Kim") == null);

        tabs.getTabAt(2).select();
        await(() -> row(list, "Kim") != null);
        openRowMenu(row(list, "Kim"));
        choose(applicants.getString(R.string.APPLICANTS_UNDO));
        await(() -> "PENDING".equals(StubServer.str(server.find("applications", 8), "status")));
        await(() -> row(list, "Kim") == null);

        tabs.getTabAt(1).select();
        await(() -> row(list, "Vera") != null);
        openRowMenu(row(list, "Vera"));
        choose(applicants.getString(R.string.APPLICANTS_RESEND_EMAIL));
        await(() -> applicants.getString(R.string.APPLICANTS_EMAIL_SENT).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.where("outbox", m -> StubServer.num(m, "application_id") == 5 && "application_accepted".equals(StubServer.str(m, "type"))).size());
    }

    /** The hub's current jobs row lists the NGO's open jobs that have not ended. */
    @Test
    public void hubListsTheCurrentJobs() {
        ActivityController<ScMainActivity> main = logIn("staff@harbour.test", "ngostaff123");
        ScCurrentJobsActivity current = open(awaitStarted(ScCurrentJobsActivity.class,
                main.get().findViewById(R.id.fragment_sc_hours_ll_current_jobs)::performClick), ScCurrentJobsActivity.class);
        RecyclerView list = current.findViewById(R.id.activity_sc_current_jobs_rv);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The cards are tall: each is scrolled into view to be read.
            list.scrollToPosition(i);
            await(() -> true);
            names.add(((TextView) find(list.getLayoutManager().findViewByPosition(i), v -> v instanceof TextView)).getText().toString());
        }
        assertEquals(List.of("Homework club tutor", "Website helper", "Harbour food drive"), names);
    }

    /** Staff reject a submitted project proposal with a reason. */
    @Test
    public void staffRejectAProjectProposal() {
        answerSubmittedProposal(R.string.menu_reject, "Not this term.");

        await(() -> "REJECTED".equals(StubServer.str(server.find("projects", 2), "status")));
        JsonObject answer = server.find("projects", 2).getAsJsonObject("approval").getAsJsonArray("NGO_ADMIN").get(0).getAsJsonObject();
        assertEquals("REJECT", answer.get("response").getAsString());
        assertEquals("Not this term.", answer.get("reason").getAsString());
    }

    /**
     * Staff approve the submitted proposal with a comment; it moves to the approved tab,
     * where its menu no longer offers approve or reject.
     */
    @Test
    public void staffApproveAProjectProposal() {
        ScApproveProjectsActivity projects = answerSubmittedProposal(R.string.menu_approve, "A good plan.");

        await(() -> "APPROVED".equals(StubServer.str(server.find("projects", 2), "status")));
        JsonObject answer = server.find("projects", 2).getAsJsonObject("approval").getAsJsonArray("NGO_ADMIN").get(0).getAsJsonObject();
        assertEquals("APPROVE", answer.get("response").getAsString());
        assertEquals("A good plan.", answer.get("reason").getAsString());
        TabLayout tabs = projects.findViewById(R.id.activity_sc_approve_projects_tabs);
        await(() -> (projects.getString(R.string.STATUS_PROJECT_APPROVED) + " (1)").equals(String.valueOf(tabs.getTabAt(2).getText())));
        assertEquals(projects.getString(R.string.STATUS_PROJECT_SUBMITTED) + " (0)", String.valueOf(tabs.getTabAt(0).getText()));
        tabs.getTabAt(2).select();
        await(() -> find(projects.getWindow().getDecorView(), v -> v.getTag(R.id.tag_project) != null && v.isShown()) != null);
        find(projects.getWindow().getDecorView(), v -> v.getTag(R.id.tag_project) != null && v.isShown()).performClick();
        assertEquals(List.of(projects.getString(R.string.menu_view)), menuTitles());
    }

    // ---- helpers ----

    /** As staff, opens the submitted proposal from the hub's projects, picks the menu item and answers its text. */
    private ScApproveProjectsActivity answerSubmittedProposal(int menuItem, String text) {
        ActivityController<ScMainActivity> main = logIn("staff@harbour.test", "ngostaff123");
        ScApproveProjectsActivity projects = open(awaitStarted(ScApproveProjectsActivity.class,
                main.get().findViewById(R.id.fragment_sc_hours_ll_projects)::performClick), ScApproveProjectsActivity.class);
        await(() -> find(projects.getWindow().getDecorView(), v -> v.getTag(R.id.tag_project) != null && v.isShown()) != null);
        find(projects.getWindow().getDecorView(), v -> v.getTag(R.id.tag_project) != null && v.isShown()).performClick();
        choose(projects.getString(menuItem));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return projects;
    }

    /** Opens Vera's entries of the website helper job from the timesheets that wait on the hub's Hours tab. */
    private static ScApproveTimesheetUserActivity openTimesheetUser(ActivityController<ScMainActivity> main) {
        ScApproveTimesheetActivity timesheets = open(awaitStarted(ScApproveTimesheetActivity.class,
                main.get().findViewById(R.id.fragment_sc_hours_ll_timesheet_based)::performClick), ScApproveTimesheetActivity.class);
        RecyclerView jobs = timesheets.findViewById(R.id.activity_sc_approve_timesheet_rv);
        await(() -> row(jobs, "Website helper") != null);
        row(jobs, "Website helper").performClick();
        ScApproveTimesheetJobActivity job = open(nextStarted(ScApproveTimesheetJobActivity.class), ScApproveTimesheetJobActivity.class);
        await(() -> rowIn(job, "Vera Lam") != null);
        find(rowIn(job, "Vera Lam"), v -> v.getTag(R.id.tag_object) != null && v.hasOnClickListeners()).performClick();
        return open(nextStarted(ScApproveTimesheetUserActivity.class), ScApproveTimesheetUserActivity.class);
    }

    /** The menu icon of the entry of that session in the tab's page (0 to approve, 1 approved), or null. */
    private static View entryMenu(ScApproveTimesheetUserActivity user, int tab, String startDateKey) {
        ViewPager pager = user.findViewById(R.id.activity_sc_approve_timesheet_user_view_pager);
        if (pager.getAdapter() == null) {
            return null;
        }
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : find(page, v -> v.getTag(R.id.tag_checkin) instanceof ScCheckinModel
                && startDateKey.equals(((ScCheckinModel) v.getTag(R.id.tag_checkin)).start_date_key));
    }

    /** Opens the food drive's applicants from the hub's applications row, through the job's menu. */
    private static ScApproveApplicantsActivity openApplicants(ActivityController<ScMainActivity> main) {
        ScApplicationsActivity applications = open(awaitStarted(ScApplicationsActivity.class,
                main.get().findViewById(R.id.fragment_sc_hours_ll_applications)::performClick), ScApplicationsActivity.class);
        RecyclerView jobs = applications.findViewById(R.id.activity_sc_applications_rv);
        await(() -> row(jobs, "Harbour food drive") != null);
        row(jobs, "Harbour food drive").findViewById(R.id.applications_iv_more).performClick();
        choose(applications.getString(R.string.menu_applicants));
        return open(nextStarted(ScApproveApplicantsActivity.class), ScApproveApplicantsActivity.class);
    }

    /** Taps the row's menu icon (the view that carries the row's object). */
    private static void openRowMenu(View row) {
        find(row, v -> v.getTag(R.id.tag_object) != null && v.hasOnClickListeners()).performClick();
        await(() -> true);
    }

    /** The titles of the menu that popped up last. */
    private static List<String> menuTitles() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) find(popup.getContentView(), v -> v instanceof ListView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()));
        }
        return titles;
    }

    /** Opens the food drive from the check-ins that wait on the hub's Hours tab. */
    private static ScApproveCheckinJobActivity openCheckinJob(ActivityController<ScMainActivity> main) {
        ScApproveCheckinActivity events = open(awaitStarted(ScApproveCheckinActivity.class,
                main.get().findViewById(R.id.fragment_sc_hours_ll_checkin_based)::performClick), ScApproveCheckinActivity.class);
        RecyclerView jobs = events.findViewById(R.id.activity_sc_approve_checkin_rv);
        await(() -> row(jobs, "Harbour food drive") != null);
        row(jobs, "Harbour food drive").performClick();
        return open(nextStarted(ScApproveCheckinJobActivity.class), ScApproveCheckinJobActivity.class);
    }

    /** Taps the volunteer's check-in waiting for approval; the rating screen it starts. */
    private static Intent openRating(ScApproveCheckinJobActivity job, String name) {
        await(() -> rowIn(job, name) != null);
        find(rowIn(job, name), v -> v.getTag(R.id.tag_object) != null && v.hasOnClickListeners()).performClick();
        return nextStarted(ScRatingsAddActivity.class);
    }

    /** The filled stars the screen shows. */
    private static int filledStars(Activity activity) {
        int[] count = {0};
        find(activity.getWindow().getDecorView(), v -> {
            if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.ic_star_yellow_24dp) {
                count[0]++;
            }
            return false;
        });
        return count[0];
    }

    /** The star (counted from 0) of the rating form's row for the key, or null before it shows. */
    private static View star(Activity rating, String key, int index) {
        return find(rating.getWindow().getDecorView(), v -> key.equals(v.getTag(R.id.tag_rating_key))
                && Integer.valueOf(index).equals(v.getTag(R.id.tag_rating_index)) && v.isShown());
    }

    /** The texts the screen shows. */
    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        find(view, v -> {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return texts;
    }

    /**
     * A volunteer at the kiosk: the button opens the scanner, the camera sees the code, the
     * volunteer fills in the logbook's boxes packed and saves; the kiosk's answer is returned.
     */
    private static Dialog scanAtKiosk(ScCheckinoutActivity kiosk, int button, String publicId, String boxes) {
        Intent scannerIntent = awaitStarted(ScCheckinoutScannerActivity.class, kiosk.findViewById(button)::performClick);
        ScCheckinoutScannerActivity scanner = open(scannerIntent, ScCheckinoutScannerActivity.class);
        scan(scanner, publicId);
        Intent logbookIntent = nextStarted(ScCheckinoutLogbookActivity.class);
        ScCheckinoutLogbookActivity logbook = open(logbookIntent, ScCheckinoutLogbookActivity.class);
        // The form gives each field's box the id of its name's hash.
        ((TextView) logbook.findViewById("boxes".hashCode())).setText(boxes);
        shadowOf(logbook).clickMenuItem(R.id.menu_sc_save_btn);
        handBack(scanner, logbookIntent, logbook);
        handBack(kiosk, scannerIntent, scanner);
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in from the launcher as ScLoginActivity does, and lets the launcher restart for the account. */
    private ActivityController<ScMainActivity> logIn(String email, String password) {
        ActivityController<ScMainActivity> main = Robolectric.buildActivity(ScMainActivity.class).setup();
        ScUserUtils.emailLogin(main.get(), new ScUsersRequestModel(email, password, null));
        await(() -> ScConstants.getLoggedInUser() != null);
        await(() -> true);
        return main;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        await(() -> true);
        return activity;
    }

    /** The next screen the app starts of that type (others started meanwhile are passed over). */
    private static Intent nextStarted(Class<? extends Activity> type) {
        return awaitStarted(type, () -> { });
    }

    /** Does the action until the app starts a screen of that type (a screen may wait for its data). */
    private static Intent awaitStarted(Class<? extends Activity> type, Runnable action) {
        Intent[] found = new Intent[1];
        await(() -> {
            action.run();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Hands the finished screen's result back to the screen that started it for one. */
    private static void handBack(Activity parent, Intent started, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        await(() -> true);
    }

    /** What the vision library hands the scanner when the camera sees a QR code. */
    private static void scan(ScCheckinoutScannerActivity scanner, String value) {
        Barcode barcode = new Barcode();
        barcode.format = Barcode.QR_CODE;
        barcode.rawValue = value;
        barcode.displayValue = value;
        SparseArray<Barcode> items = new SparseArray<>();
        items.put(0, barcode);
        scanner.barcodeProcessor.receiveDetections(new Detector.Detections<>(items, null, true));
        await(() -> true);
    }

    /** Picks the item with the title from the menu that pops up (the app's androidx PopupMenu). */
    private static void choose(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) find(popup.getContentView(), v -> v instanceof ListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, 0);
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row showing the text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row showing the text in any of the screen's lists (a pager's tabs each hold one), or null. */
    private static View rowIn(Activity activity, String text) {
        List<View> lists = new ArrayList<>();
        find(activity.getWindow().getDecorView(), v -> { if (v instanceof RecyclerView) lists.add(v); return false; });
        for (View list : lists) {
            View found = row((RecyclerView) list, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The rows shown in the screen's visible lists. */
    private static int countShownRows(Activity activity) {
        int[] count = {0};
        find(activity.getWindow().getDecorView(), v -> { if (v.getParent() instanceof RecyclerView && v.isShown()) count[0]++; return false; });
        return count[0];
    }

    private static boolean holds(View view, Predicate<View> test) {
        if (test.test(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), test)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The volunteer's attendance record of today's food drive session, or null. */
    private JsonObject todaysCheckin(int userId) {
        List<JsonObject> found = server.where("checkins", c -> c.get("job_id").getAsInt() == 7005
                && StubServer.num(c, "user_id") == userId && StubServer.num(c, "schedule_id") == 9005);
        return found.isEmpty() ? null : found.get(0);
    }
}
