/*
 * Runs the volunteer side of the app end to end under Robolectric. Each test logs the seeded
 * volunteer in through startAsVolunteer, then drives real activities by tapping views and checks
 * both what the screens show and what the server's collections hold afterwards. Activities started
 * by another activity are not launched by the framework here. The test reads the started intent
 * from the caller's shadow and builds the next activity from it. Screens started for a result get
 * their result back through receiveResult, which pick and pickAtLibrary wrap. Some tests edit
 * seeded rows before the app starts so that the screens load the changed data, and outcomes are
 * polled with await rather than read once.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScBookmarksActivity;
import org.ralretor.volngo.dev.Activities.ScEventDetailActivity;
import org.ralretor.volngo.dev.Activities.ScExpandableMultiSelectListActivity;
import org.ralretor.volngo.dev.Activities.ScJobApplyActivity;
import org.ralretor.volngo.dev.Activities.ScJobApplyCalendarActivity;
import org.ralretor.volngo.dev.Activities.ScJobApplyLocationActivity;
import org.ralretor.volngo.dev.Activities.ScJobDetailActivity;
import org.ralretor.volngo.dev.Activities.ScJobListActivity;
import org.ralretor.volngo.dev.Activities.ScListActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Activities.ScMultiSelectListActivity;
import org.ralretor.volngo.dev.Activities.ScNgoProfileActivity;
import org.ralretor.volngo.dev.Activities.ScSearchDateActivity;
import org.ralretor.volngo.dev.Activities.ScSearchFreeActivity;
import org.ralretor.volngo.dev.Activities.ScSearchRoleActivity;
import org.ralretor.volngo.dev.Activities.ScSearchSortActivity;
import org.ralretor.volngo.dev.Activities.ScSingleSelectUsersListActivity;
import org.ralretor.volngo.dev.External.Calendar.SimpleMonthAdapter;
import org.ralretor.volngo.dev.Fragments.ScApplyMultiTabFragment;
import org.ralretor.volngo.dev.Fragments.ScApplyTermsTabFragment;
import org.ralretor.volngo.dev.Models.ScUsersRequestModel;
import org.ralretor.volngo.dev.Receivers.ScShareReceiver;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScUserUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The volunteer's browsing jobs, from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class VolunteerBrowseJobsTest extends AppTestSupport {

    /**
     * Checks the home feed's first page and its paging. It must show the next-session header, the
     * session title before the first job, and the carousel. The last added job must appear only
     * after scrolling to the end.
     */
    @Test
    public void homeFeedShowsCarouselNextSessionAndJobsAndLoadsMoreOnScroll() {
        // Six renamed copies of job 7002 go in before the app starts, so the last copy falls past
        // the first page; "Extra shore job 5" is the copy made at i = 5.
        for (int i = 0; i < 6; i++) {
            // deepCopy gives each insert its own object, so renaming a copy never touches the
            // object find returned or an earlier copy.
            JsonObject job = server.find("jobs", 7002).deepCopy();
            job.addProperty("name", "Extra shore job " + i);
            server.insert("jobs", job);
        }
        // The activity returned is the main screen created after login, not the launcher instance.
        ScMainActivity main = startAsVolunteer();
        RecyclerView list = main.findViewById(R.id.fragment_sc_home_rv_main);
        // Waiting for a job title means the rows are bound before the list's text is read once
        // into shown.
        await(() -> texts(list).contains("Homework club tutor"));
        List<String> shown = texts(list);
        // The next session (today's packing day), above the carousel and the first page of jobs.
        assertTrue(shown.contains(main.getString(R.string.HOME_TAB_NEXT_JOB)));
        // inOrder compares first positions in the collected texts, so this holds when the session
        // title is collected before the job card's.
        assertTrue(inOrder(shown, "Harbour food drive - Packing day 2", "Homework club tutor"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.carousel_view).getVisibility());
        // The last added job must be missing from the first page, or the scroll below would prove
        // nothing.
        assertTrue(!shown.contains("Extra shore job 5"));

        // Scrolling to the end asks for the next page.
        await(() -> texts(scrolledToEnd(list)).contains("Extra shore job 5"));
    }

    /**
     * Applies the search filters one after another: sort, keyword, district, role, recipient and
     * date range. After each one it checks that the results shrink as the seed data predicts,
     * ending with no result at all.
     */
    @Test
    public void searchNarrowsTheSeededJobsByEveryFilter() {
        ScMainActivity main = openSearch(startAsVolunteer());
        RecyclerView results = main.findViewById(R.id.fragment_sc_search_job_rv_jobs);
        await(() -> texts(results).contains("Homework club tutor"));

        Toolbar toolbar = main.findViewById(R.id.fragment_sc_search_toolbar);
        // The sort screen opens from the toolbar's filter action. pick checks that the screen is
        // ScSearchSortActivity, runs the taps and returns the screen's result to the search tab.
        pick(main, () -> toolbar.getMenu().performIdentifierAction(R.id.menu_sc_search_btn_filter, 0), ScSearchSortActivity.class, sort -> {
            sort.findViewById(R.id.activity_sc_search_sort_ll_app_end).performClick();
            // Descending is the default: the arrow turns it.
            sort.findViewById(R.id.activity_sc_search_sort_iv_app_end).performClick();
            // Tapping home finishes the sort screen with its choice; pick then asserts that the
            // screen is finishing before delivering the result.
            shadowOf(sort).clickMenuItem(android.R.id.home);
        });
        // By application deadline, earliest first: the past visit, this week's food drive, then January's club.
        await(() -> inOrder(texts(results), "Elderly home visit", "Harbour food drive", "Homework club tutor"));

        // The first tap on the keyword row opens the filter bar, the second the keyword screen.
        main.findViewById(R.id.fragment_sc_search_ll_general).performClick();
        // The keyword screen is submitted through the keyboard's search action, so the editor
        // action is sent directly instead of clicking a button.
        pick(main, () -> main.findViewById(R.id.fragment_sc_search_ll_general).performClick(), ScSearchFreeActivity.class, free -> {
            EditText field = free.findViewById(R.id.activity_sc_search_free_et);
            // The keyword "the" keeps the beach clean-up and drops the elderly home visit, as the
            // await below checks.
            field.setText("the");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        });
        await(() -> !texts(results).contains("Elderly home visit") && texts(results).contains("Beach clean-up helper"));

        pick(main, () -> main.findViewById(R.id.fragment_sc_search_ll_location).performClick(), ScExpandableMultiSelectListActivity.class, districts -> {
            ExpandableListView list = districts.findViewById(R.id.activity_sc_expandable_multi_select_list_elv);
            // Expanding group 0 gives its children flat positions: the group header is 0, its
            // first child is 1 and its second child is 2.
            list.expandGroup(0);
            // The first area of the first group: Central.
            list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, false, null, list), 1, 0);
            // Saving from the menu is what ends the district screen with the chosen area as its
            // result.
            shadowOf(districts).clickMenuItem(R.id.menu_sc_save_btn);
        });
        await(() -> !texts(results).contains("Beach clean-up helper") && texts(results).contains("Homework club tutor"));

        pick(main, () -> main.findViewById(R.id.fragment_sc_search_ll_role).performClick(), ScSearchRoleActivity.class, roles -> {
            // Role tiles are clicked by adapter position; position 1 and id 1 pick the second tile
            // of the grid.
            GridView grid = roles.findViewById(R.id.activity_sc_search_role_gv);
            // The second role of the seed: event helper.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        });
        await(() -> !texts(results).contains("Homework club tutor") && texts(results).contains("Harbour food drive"));

        pick(main, () -> main.findViewById(R.id.fragment_sc_search_ll_recipient).performClick(), ScMultiSelectListActivity.class, recipients -> {
            ListView list = recipients.findViewById(R.id.activity_sc_multi_select_list_lv);
            // The first recipient is ticked. The food drive still matches afterwards, so this
            // filter leaves that result in place.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            shadowOf(recipients).clickMenuItem(R.id.menu_sc_save_btn);
        });
        await(() -> texts(results).contains("Harbour food drive"));

        // The food drive ends within the week: January 2027 holds none of the jobs left.
        pick(main, () -> main.findViewById(R.id.fragment_sc_search_ll_time).performClick(), ScSearchDateActivity.class, dates -> {
            // The range object is filled by hand and the calendar's three callbacks run in order:
            // the first day, the last day, then the whole range. The month index is 0 and the days
            // run from 1 to 31.
            SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> range = new SimpleMonthAdapter.SelectedDays<>();
            range.setFirst(new SimpleMonthAdapter.CalendarDay(2027, 0, 1));
            range.setLast(new SimpleMonthAdapter.CalendarDay(2027, 0, 31));
            dates.onDayOfMonthSelected(2027, 0, 1);
            dates.onDayOfMonthSelected(2027, 0, 31);
            dates.onDateRangeSelected(range);
            // The save button finishes the date screen, carrying the range back to the search tab.
            dates.findViewById(R.id.activity_sc_search_date_btn_save).performClick();
        });
        // With no job left, the search tab shows its no-result text.
        await(() -> texts(main.findViewById(R.id.fragment_sc_search_job_tv_no_result)).contains(main.getString(R.string.RESULT_NO_JOB)));
        // The role chosen earlier is still shown in the filter bar after the later filters.
        assertTrue(texts(main.findViewById(R.id.fragment_sc_search_tv_role)).contains(main.getString(R.string.ROLE_HELPER)));
    }

    /**
     * Switches the search to its organisation tab and checks that the district filter there
     * narrows the listed organisations by where their jobs are.
     */
    @Test
    public void organisationSearchListsTheOrganisationsWithMatchingJobs() {
        ScMainActivity main = openSearch(startAsVolunteer());
        TabLayout tabs = main.findViewById(R.id.fragment_sc_search_tabs);
        // Tab 1 is the organisation tab. Its list may not exist until the tab's page is created,
        // hence the null check in the await.
        tabs.getTabAt(1).select();
        await(() -> main.findViewById(R.id.fragment_sc_search_ngo_rv) != null
                && texts(main.findViewById(R.id.fragment_sc_search_ngo_rv)).containsAll(List.of("Harbour Friends", "Green Hill Society")));

        // Only Green Hill has a job in the east (the beach clean-up).
        pick(main, () -> main.findViewById(R.id.fragment_sc_search_ll_location).performClick(), ScExpandableMultiSelectListActivity.class, districts -> {
            ExpandableListView list = districts.findViewById(R.id.activity_sc_expandable_multi_select_list_elv);
            list.expandGroup(0);
            // Child 1 of group 0 sits at flat position 2 once group 0 is expanded.
            list.performItemClick(list.getExpandableListAdapter().getChildView(0, 1, false, null, list), 2, 0);
            shadowOf(districts).clickMenuItem(R.id.menu_sc_save_btn);
        });
        // Harbour Friends must drop out while Green Hill Society stays.
        await(() -> !texts(main.findViewById(R.id.fragment_sc_search_ngo_rv)).contains("Harbour Friends"));
        assertTrue(texts(main.findViewById(R.id.fragment_sc_search_ngo_rv)).contains("Green Hill Society"));
    }

    /**
     * Opens the homework club job from the home feed. It checks the job's texts, its list of
     * locations, and its related jobs both inline and on the more screen.
     */
    @Test
    public void jobDetailShowsTheJobItsLocationsAndRelatedJobs() {
        // A second location is added before the app starts, so the more link must list two
        // entries, Central and Eastern.
        server.find("jobs", 7001).getAsJsonArray("locations").add("EASTERN");
        ScMainActivity main = startAsVolunteer();
        ScJobDetailActivity detail = openJobFromHome(main, "Homework club tutor");

        assertEquals("Homework club tutor", ((TextView) detail.findViewById(R.id.job_header_tv_job_name)).getText().toString());
        assertEquals("Help primary pupils with their homework after school.",
                ((TextView) detail.findViewById(R.id.activity_sc_job_detail_tv_description)).getText().toString());
        detail.findViewById(R.id.job_info_tv_locations_more).performClick();
        // The locations screen is built from the intent the detail screen sent, since nothing
        // launches it here.
        Intent locations = shadowOf(detail).getNextStartedActivity();
        ScListActivity list = Robolectric.buildActivity(ScListActivity.class, locations).setup().get();
        await(() -> texts(list.findViewById(R.id.activity_sc_list_rv)).containsAll(List.of("Central", "Eastern")));

        // Related jobs: the other jobs, not this one.
        RecyclerView related = detail.findViewById(R.id.activity_sc_job_detail_rv_related_jobs);
        await(() -> texts(related).contains("Beach clean-up helper"));
        assertTrue(!texts(related).contains("Homework club tutor"));
        // The more link opens the full related-jobs list, which must also leave the current job
        // out.
        detail.findViewById(R.id.activity_sc_job_detail_tv_more).performClick();
        ScJobListActivity more = Robolectric.buildActivity(ScJobListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView moreJobs = more.findViewById(R.id.activity_sc_job_list_rv_jobs);
        await(() -> texts(moreJobs).contains("Beach clean-up helper"));
        assertTrue(!texts(moreJobs).contains("Homework club tutor"));
    }

    /**
     * Taps share on a job. It checks the chooser's text, the share-log row and the receiver that
     * waits for the chosen app.
     */
    @Test
    public void sharingAJobOffersItsLinkAndLogsTheShare() {
        ScJobDetailActivity detail = openJobFromHome(startAsVolunteer(), "Homework club tutor");
        detail.findViewById(R.id.activity_sc_job_detail_iv_share).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared message travels inside the chooser as its EXTRA_INTENT; the assertion below
        // prints the text itself on failure.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The link carries the job id 7001 and the job name in lower case with hyphens for spaces.
        assertTrue(text, text.contains("Homework club tutor") && text.contains("/amphtml/job/detail/7001/homework-club-tutor"));
        // The log row is written by a separate request, so the test waits for exactly one row
        // rather than reading at once.
        await(() -> server.list("share_log").size() == 1);
        assertTrue(server.list("share_log").get(0).getAsJsonObject().get("target_uri").getAsString().contains("/job/detail/7001/"));

        // The chooser calls back with the app chosen; the share's receiver takes it once.
        IntentSender callback = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Exactly one share receiver with actions is registered while the share is pending.
        assertEquals(1, shareReceivers());
        try {
            // The chooser's result is sent through its IntentSender with a chosen component,
            // reaching the share receiver the way the system's callback would.
            callback.sendIntent(detail, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")), null, null);
        } catch (IntentSender.SendIntentException e) {
            // SendIntentException is rethrown as an assertion failure, so the test fails without
            // needing a throws clause.
            throw new AssertionError(e);
        }
        // The count returning to zero shows the receiver is unregistered after its single
        // callback.
        await(() -> shareReceivers() == 0);
    }

    /**
     * Makes the same checks as the job share, for the event opened from the bookmarks. Its link
     * uses the event path with id 8001.
     */
    @Test
    public void sharingAnEventOffersItsLinkAndLogsTheShare() {
        ScEventDetailActivity detail = openEventFromBookmarks(openBookmarks(startAsVolunteer()));
        await(() -> "Volunteer fair".equals(((TextView) detail.findViewById(R.id.activity_sc_event_detail_tv_job_name)).getText().toString()));
        detail.findViewById(R.id.activity_sc_event_detail_iv_share).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Volunteer fair") && text.contains("#!/event/detail/8001"));
        await(() -> server.list("share_log").size() == 1);
        JsonObject logged = server.list("share_log").get(0).getAsJsonObject();
        // The logged row names the share type and the logged-in volunteer's id, 4101.
        assertEquals(List.of("event", "4101"), List.of(logged.get("share_type").getAsString(), logged.get("user_id").getAsString()));
        assertTrue(logged.get("target_uri").getAsString().contains("/event/detail/8001"));
    }

    /**
     * Bookmarks a job from its detail screen, then checks the server row and the bookmarks list.
     */
    @Test
    public void aBookmarkedJobShowsInMyBookmarks() {
        ScMainActivity main = startAsVolunteer();
        ScJobDetailActivity detail = openJobFromHome(main, "Homework club tutor");
        detail.findViewById(R.id.activity_sc_job_detail_iv_bookmark).performClick();
        // findBy returns null until a bookmarks row with job_id 7001 exists.
        await(() -> server.findBy("bookmarks", "job_id", 7001) != null);

        ScBookmarksActivity bookmarks = openBookmarks(main);
        RecyclerView list = bookmarks.findViewById(R.id.activity_sc_bookmarks_rv_jobs);
        // With the seed's bookmarked beach clean-up.
        await(() -> texts(list).containsAll(List.of("Homework club tutor", "Beach clean-up helper")));
    }

    /**
     * Walks through the application form: the phone check, the organisation's mandatory extra
     * field, a session choice and the terms. It then checks the child-list entry of a job that
     * takes children.
     */
    @Test
    public void applyingWithTheFormCreatesAnApplicationForTheChosenSession() {
        // Creates a new job with sessions 9801 and 9802. Its custom settings are copied from job
        // 7005 and define the t_shirt extra field changed below.
        JsonObject job = addJob("Reading buddy", 9801, 9802);
        JsonObject shirt = job.getAsJsonObject("custom_settings").getAsJsonObject("ApplicationSettings")
                .getAsJsonObject("_extraFields").getAsJsonObject("Fields").getAsJsonObject("t_shirt");
        // Making t_shirt mandatory, with an English error message, lets the form's check be seen
        // both in a dialog and under the field.
        shirt.addProperty("mandatory", true);
        shirt.add("error", JsonParser.parseString("{\"en\": \"Please enter your size.\"}"));
        ScMainActivity main = startAsVolunteer();
        ScJobDetailActivity detail = openJobFromHome(main, "Reading buddy");
        detail.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ScJobApplyActivity apply = Robolectric.buildActivity(ScJobApplyActivity.class, intent).setup().get();
        // The session row's text appears once the form has loaded the job's sessions.
        await(() -> findText(apply.getWindow().getDecorView(), "Saturday 9 Jan 15:00 - 17:00") != null);

        // The form checks the phone number before anything is sent.
        TextInputEditText phone = apply.findViewById(R.id.widget_job_apply_et_phone);
        // The phone is emptied explicitly, so the check fails whatever the form had filled in.
        phone.setText("");
        apply.findViewById(R.id.activity_sc_job_apply_btn_apply).performClick();
        assertEquals(apply.getString(R.string.ERROR_MISSING_PHONE),
                String.valueOf(((TextInputLayout) apply.findViewById(R.id.widget_job_apply_til_phone)).getError()));
        phone.setText("91234567");

        // Then the organisation's form: its empty mandatory field.
        apply.findViewById(R.id.activity_sc_job_apply_btn_apply).performClick();
        // Extra fields use the hash code of their key as their view id, so the size field is found
        // by "t_shirt".hashCode().
        EditText size = apply.findViewById("t_shirt".hashCode());
        // The dialog message joins the field's description and its error text with a colon.
        assertEquals("T-shirt size: Please enter your size.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The same error stays under the field in the extra-details container after the dialog is
        // dismissed.
        assertTrue(texts(apply.findViewById(R.id.widget_job_apply_fragment_container_extra_details)).contains("Please enter your size."));
        size.setText("M");

        // rowOf climbs from the session text to its clickable row. Only the first session, 9801,
        // is picked.
        rowOf(findText(apply.getWindow().getDecorView(), "Saturday 9 Jan 15:00 - 17:00")).performClick();
        // Every checkbox in the terms container is ticked before the final submit.
        checkAll(apply.findViewById(R.id.activity_sc_job_apply_container_terms));
        apply.findViewById(R.id.activity_sc_job_apply_btn_apply).performClick();
        await(() -> server.findBy("applications", "job_id", job.get("id").getAsInt()) != null);
        JsonObject application = server.findBy("applications", "job_id", job.get("id").getAsInt());
        assertEquals(4101, application.get("user_id").getAsInt());
        // The stored application must name the chosen session 9801 and not the other one, 9802.
        assertTrue(application.toString(), application.toString().contains("9801") && !application.toString().contains("9802"));
        assertEquals("M", application.getAsJsonObject("extra_detail").get("t_shirt").getAsString());
        // A dialog is shown once the application has been stored.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // A job that takes children: answering yes to its question opens the child list from the form.
        ScJobDetailActivity family = openJobFromHome(main, "Family story morning");
        family.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        ScJobApplyActivity familyApply = Robolectric.buildActivity(ScJobApplyActivity.class, shadowOf(family).getNextStartedActivity()).setup().get();
        // The question's view id is the hash of its key, child_volunteer_work; the view exists
        // only once the form is built.
        await(() -> familyApply.findViewById("child_volunteer_work".hashCode()) != null);
        // Choice 0 is the yes answer, which precedes the tap on the add-children button.
        pickChoice(familyApply.findViewById("child_volunteer_work".hashCode()), 0);
        familyApply.findViewById(R.id.widget_job_apply_btn_add_children).performClick();
        // Only the class of the started intent is checked; the child list itself is never built.
        assertEquals(ScSingleSelectUsersListActivity.class.getName(), shadowOf(familyApply).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Applies to a job marked apply_by_group. Its array field gives each member a last name and a
     * first name, and the test checks the member details that are sent.
     */
    @Test
    public void applyingAsAGroupSendsEveryMembersDetails() {
        JsonObject job = addJob("Family beach day", 9801, 9802);
        job.addProperty("apply_by_group", true);
        // The extra fields are replaced. apply_by_group is an array whose dependencies name the
        // per-member fields, and the last-name field defaults to Lam.
        job.getAsJsonObject("custom_settings").getAsJsonObject("ApplicationSettings").add("_extraFields", JsonParser.parseString("{\"Fields\": {"
                + "\"apply_by_group\": {\"type\": \"array\", \"desc\": {\"en\": \"Members\"}, \"mandatory\": false, \"dependencies\": [\"group_sc_last_name\", \"group_sc_first_name\"]},"
                + "\"group_sc_last_name\": {\"type\": \"text\", \"desc\": {\"en\": \"Last name\"}, \"mandatory\": false, \"default\": \"Lam\"},"
                + "\"group_sc_first_name\": {\"type\": \"text\", \"desc\": {\"en\": \"First name\"}, \"mandatory\": false}},"
                + "\"DisplaySettings\": [{\"groupName\": {\"en\": \"Group\"}, \"fields\": [\"apply_by_group\"]}]}"));
        ScJobDetailActivity detail = openJobFromHome(startAsVolunteer(), "Family beach day");
        detail.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        ScJobApplyActivity apply = Robolectric.buildActivity(ScJobApplyActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        // The group's size comes first; the form follows with a row for each member.
        NumberPicker count = apply.findViewById(R.id.activity_sc_job_apply_np_group_count);
        await(() -> count.getVisibility() == View.VISIBLE && count.isShown());
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old value 1 and the new value 3.
        count.setValue(3);
        shadowOf(count).getOnValueChangeListener().onValueChange(count, 1, 3);
        // Confirming the count builds the form, which then shows the session rows.
        apply.findViewById(R.id.activity_sc_job_apply_btn_group_count).performClick();
        await(() -> findText(apply.getWindow().getDecorView(), "Saturday 9 Jan 15:00 - 17:00") != null);
        // The group form asks for the group's contact information.
        assertTrue(texts(apply.getWindow().getDecorView()).contains(apply.getString(R.string.PROVIDE_GROUP_CONTACT_INFO)));

        rowOf(findText(apply.getWindow().getDecorView(), "Saturday 9 Jan 15:00 - 17:00")).performClick();
        checkAll(apply.findViewById(R.id.activity_sc_job_apply_container_terms));
        apply.findViewById(R.id.activity_sc_job_apply_btn_apply).performClick();
        await(() -> server.findBy("applications", "job_id", job.get("id").getAsInt()) != null);
        JsonArray members = server.findBy("applications", "job_id", job.get("id").getAsInt()).getAsJsonObject("extra_detail").getAsJsonArray("apply_by_group");
        // Three members are sent. The first keeps the default Lam, and the second and third get #2
        // and #3 appended to it.
        assertEquals(List.of("Lam", "Lam#2", "Lam#3"), List.of(members.get(0).getAsJsonObject().get("group_sc_last_name").getAsString(),
                members.get(1).getAsJsonObject().get("group_sc_last_name").getAsString(), members.get(2).getAsJsonObject().get("group_sc_last_name").getAsString()));
        // The first member's first name is the logged-in volunteer's own.
        assertEquals("Vera", members.get(0).getAsJsonObject().get("group_sc_first_name").getAsString());
    }

    /**
     * A job whose application_uri starts with loginfirst:: sends the volunteer to the partner's
     * page instead of the app's form.
     */
    @Test
    public void applyingThroughAPartnerLinkSendsTheTokenOverHttps() {
        addJob("Partner shore walk", 9803, 9804).addProperty("application_uri", "loginfirst::http://partner.test/apply");
        ScJobDetailActivity detail = openJobFromHome(startAsVolunteer(), "Partner shore walk");
        detail.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        // The stored link's http scheme becomes https. The user token, the id 4101 and the
        // language are appended as path segments.
        assertEquals("https://partner.test/apply/" + ScConstants.getUserToken() + "/4101/" + ScConstants.getUserLanguage(),
                shadowOf(detail).getNextStartedActivity().getDataString());
    }

    /**
     * Applies to job 7006, which uses the tabbed calendar screen: a briefing tab, then a libraries
     * tab, and later the terms tab.
     */
    @Test
    public void applyingByScheduleTabsPicksSessionsByLibrary() {
        ScJobDetailActivity detail = openJobFromHome(startAsVolunteer(), "Library story reader");
        detail.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // This job starts ScJobApplyCalendarActivity instead of the plain form.
        assertEquals(ScJobApplyCalendarActivity.class.getName(), intent.getComponent().getClassName());
        ScJobApplyCalendarActivity apply = Robolectric.buildActivity(ScJobApplyCalendarActivity.class, intent).setup().get();
        View screen = apply.getWindow().getDecorView();

        // The briefing tab wants one of its sessions before the libraries tab opens.
        await(() -> findText(screen, "Tuesday 2 Mar 19:00 - 20:00") != null);
        // Moving on without a briefing session leaves the pager on page 0 and shows the tab's
        // message in a dialog.
        nextTab(apply);
        assertEquals(0, ((ViewPager) apply.findViewById(R.id.activity_sc_job_apply_calendar_view_pager)).getCurrentItem());
        assertEquals("Come to one briefing first.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Choosing the briefing session lets the next tap move on to the libraries tab.
        rowOf(findText(screen, "Tuesday 2 Mar 19:00 - 20:00")).performClick();
        nextTab(apply);
        // The libraries tab: one row per library, whose calendar offers its sessions.
        pickAtLibrary(apply, "Shau Kei Wan Library", "6", "10:00 - 12:00");
        // The library's row counts its chosen sessions, here 1.
        assertTrue(texts(rowOf(findText(tab(apply, ScApplyMultiTabFragment.class), "Shau Kei Wan Library")))
                .contains("1 " + apply.getString(R.string.SECTIONS_SELECTED)));
        // Two more taps reach the terms tab, whose checkboxes are then ticked.
        nextTab(apply);
        nextTab(apply);
        checkAll(tab(apply, ScApplyTermsTabFragment.class));
        // On the last tab the right button submits, which opens the summary.
        apply.findViewById(R.id.activity_sc_job_apply_calendar_btn_right).performClick();

        // The summary lists the chosen sessions; confirming it applies.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog summary = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = texts(summary.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Briefing", "Tuesday 2 Mar 19:00 - 20:00",
                "Story sessions", "Saturday 6 Mar 10:00 - 12:00", "Shau Kei Wan Library - 1 Shau Kei Wan Road")));
        // Confirming the summary sends the application.
        summary.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.findBy("applications", "job_id", 7006) != null);
        JsonObject application = server.findBy("applications", "job_id", 7006);
        // chosen_schedule_ids maps each tab's key to its session ids: S1 holds the briefing 9105
        // and S2 holds the library session 9102.
        assertEquals(List.of(4101, "PENDING", "{\"S1\":[9105],\"S2\":[9102]}"), List.of(application.get("user_id").getAsInt(),
                application.get("status").getAsString(), application.get("chosen_schedule_ids").toString()));
    }

    /**
     * Recreates the calendar screen while its summary dialog is up and checks that the dialog is
     * gone afterwards.
     */
    @Test
    public void aTurnOfTheScreenClosesTheApplicationSummary() {
        ScJobDetailActivity detail = openJobFromHome(startAsVolunteer(), "Library story reader");
        detail.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        ActivityController<ScJobApplyCalendarActivity> controller = Robolectric.buildActivity(ScJobApplyCalendarActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        ScJobApplyCalendarActivity apply = controller.get();
        await(() -> findText(apply.getWindow().getDecorView(), "Tuesday 2 Mar 19:00 - 20:00") != null);
        rowOf(findText(apply.getWindow().getDecorView(), "Tuesday 2 Mar 19:00 - 20:00")).performClick();
        nextTab(apply);
        pickAtLibrary(apply, "Shau Kei Wan Library", "6", "10:00 - 12:00");
        nextTab(apply);
        nextTab(apply);
        checkAll(tab(apply, ScApplyTermsTabFragment.class));
        apply.findViewById(R.id.activity_sc_job_apply_calendar_btn_right).performClick();
        // The summary is looked up in the platform fragment manager, not the support one, under
        // the tag SUMMARY_DIALOG.
        await(() -> apply.getFragmentManager().findFragmentByTag("SUMMARY_DIALOG") != null);

        // The new screen cannot fill the summary again, so it closes.
        controller.recreate();
        // controller.get() now returns the recreated activity, not apply.
        await(() -> controller.get().getFragmentManager().findFragmentByTag("SUMMARY_DIALOG") == null);
    }

    /**
     * Ticks and unticks library sessions on two days, then checks that a session can still be
     * picked afterwards.
     */
    @Test
    public void sessionsUntickedAtALibraryCanBePickedAgain() {
        ScJobDetailActivity detail = openJobFromHome(startAsVolunteer(), "Library story reader");
        detail.findViewById(R.id.activity_sc_job_detail_btn_apply).performClick();
        ScJobApplyCalendarActivity apply = Robolectric.buildActivity(ScJobApplyCalendarActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> findText(apply.getWindow().getDecorView(), "Tuesday 2 Mar 19:00 - 20:00") != null);
        rowOf(findText(apply.getWindow().getDecorView(), "Tuesday 2 Mar 19:00 - 20:00")).performClick();
        nextTab(apply);
        // The library row starts the location screen for a result; the screen is built here from
        // that request's intent.
        rowOf(findText(tab(apply, ScApplyMultiTabFragment.class), "Shau Kei Wan Library")).performClick();
        ScJobApplyLocationActivity location = Robolectric.buildActivity(ScJobApplyLocationActivity.class,
                shadowOf(apply).getNextStartedActivityForResult().intent).setup().get();
        View calendar = location.findViewById(R.id.fragment_sc_apply_location_calendar);
        // Day 13 being enabled shows that the calendar has loaded this library's days.
        await(() -> enabledText(calendar, "13") != null);

        // Both Saturdays, the most the group takes, are ticked and unticked; then one is ticked again.
        for (String day : List.of("6", "13", "13", "6", "6")) {
            // Each pass taps the day and then its session row, toggling that session: 6 on, 13 on,
            // 13 off, 6 off, and 6 on again.
            enabledText(calendar, day).performClick();
            // The session row appears only after its day is tapped, so each pass waits for it.
            await(() -> findText(location.getWindow().getDecorView(), "10:00 - 12:00") != null);
            rowOf(findText(location.getWindow().getDecorView(), "10:00 - 12:00")).performClick();
        }
        // After the last pass, day 6's session must be ticked.
        assertTrue(find(rowOf(findText(location.getWindow().getDecorView(), "10:00 - 12:00")), CheckBox.class).isChecked());
    }

    /**
     * Stores a pending tabbed application, opens it from the planner's pending list and adds a
     * session. It checks that the stored choice grows and that a success message follows.
     */
    @Test
    public void aPendingApplicationByScheduleTabsIsEditedFromThePlanner() {
        // Application 1 is copied and pointed at job 7006, with the same chosen ids the tabbed
        // apply test produces.
        JsonObject pending = server.find("applications", 1).deepCopy();
        pending.addProperty("job_id", 7006);
        pending.addProperty("status", "PENDING");
        pending.add("chosen_schedule_ids", JsonParser.parseString("{\"S1\": [9105], \"S2\": [9102]}"));
        // insert returns the stored row, whose assigned id is used by the checks below.
        int id = server.insert("applications", pending).get("id").getAsInt();
        ScMainActivity main = startAsVolunteer();
        main.selectTab(R.id.action_planner);
        await(() -> main.findViewById(R.id.fragment_sc_planner_view_pager) != null);
        ((ViewPager) main.findViewById(R.id.fragment_sc_planner_view_pager)).setCurrentItem(1);
        // Page 1 of the planner's pager holds the pending applications.
        await(() -> findText(main.findViewById(R.id.fragment_sc_planner_approve_tab_pending_rv), "Library story reader") != null);
        rowOf(findText(main.findViewById(R.id.fragment_sc_planner_approve_tab_pending_rv), "Library story reader")).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A pending tabbed application reopens in the calendar screen for editing.
        assertEquals(ScJobApplyCalendarActivity.class.getName(), intent.getComponent().getClassName());
        ScJobApplyCalendarActivity edit = Robolectric.buildActivity(ScJobApplyCalendarActivity.class, intent).setup().get();
        await(() -> findText(edit.getWindow().getDecorView(), "Tuesday 2 Mar 19:00 - 20:00") != null);

        // The sessions chosen before stay chosen; a Chai Wan session is added.
        nextTab(edit);
        View libraries = tab(edit, ScApplyMultiTabFragment.class);
        // The earlier library choice shows as one selected session on reopening.
        assertTrue(texts(rowOf(findText(libraries, "Shau Kei Wan Library"))).contains("1 " + edit.getString(R.string.SECTIONS_SELECTED)));
        // The Chai Wan session adds a second id, 9104, to S2.
        pickAtLibrary(edit, "Chai Wan Library", "6", "14:00 - 16:00");
        nextTab(edit);
        nextTab(edit);
        checkAll(tab(edit, ScApplyTermsTabFragment.class));
        edit.findViewById(R.id.activity_sc_job_apply_calendar_btn_right).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait ends once S2 holds two ids; S1 must stay as it was.
        await(() -> server.find("applications", id).getAsJsonObject("chosen_schedule_ids").getAsJsonArray("S2").size() == 2);
        JsonObject chosen = server.find("applications", id).getAsJsonObject("chosen_schedule_ids");
        assertEquals("[9105]", chosen.get("S1").toString());
        // The order of the two ids in S2 is not fixed, so both orders are accepted.
        assertTrue(chosen.toString(), List.of("[9102,9104]", "[9104,9102]").contains(chosen.get("S2").toString()));
        await(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(edit.getString(R.string.APPLY_EDIT_SUCCESS_POPUP_CONTENT)));
    }

    /**
     * Moves an event's answer through all three choices and checks the attendance stored for the
     * volunteer after each one.
     */
    @Test
    public void answeringAnEventChangesItsAttendance() {
        ScEventDetailActivity detail = openEventFromBookmarks(openBookmarks(startAsVolunteer()));
        Spinner answer = detail.findViewById(R.id.event_action_s_choices);
        // Position 2 is the stored interested answer, which the spinner must show first.
        await(() -> answer.getVisibility() == View.VISIBLE && answer.getSelectedItemPosition() == 2);

        // Vera was interested; now she is going, after the notice.
        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A touch-down reaches the spinner before each selection, as a user's tap would. Position
        // 0 is going, which shows a dialog to confirm.
        answer.setSelection(0);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's attendees map holds the answer under the user id 4101.
        await(() -> "going".equals(attendance(8001)));

        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Not going, at position 1, is stored without any dialog being confirmed.
        answer.setSelection(1);
        await(() -> "not_going".equals(attendance(8001)));

        // Interested again, after its notice.
        answer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Back to interested at position 2, which shows a dialog again.
        answer.setSelection(2);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "interested".equals(attendance(8001)));
    }

    /**
     * Removes and re-adds the event's bookmark from its detail screen. It watches both the server
     * row and the bookmarks list, which is still open.
     */
    @Test
    public void anEventsBookmarkIsRemovedAndAddedAgainFromItsDetail() {
        ScBookmarksActivity bookmarks = openBookmarks(startAsVolunteer());
        RecyclerView list = bookmarks.findViewById(R.id.activity_sc_bookmarks_rv_jobs);
        ScEventDetailActivity detail = openEventFromBookmarks(bookmarks);
        await(() -> "Volunteer fair".equals(((TextView) detail.findViewById(R.id.activity_sc_event_detail_tv_job_name)).getText().toString()));

        detail.findViewById(R.id.activity_sc_event_detail_iv_bookmark).performClick();
        // relayout runs inside the wait so the list rebinds its current items; otherwise a removed
        // row could stay among the views being searched.
        await(() -> server.findBy("bookmarks", "event_id", 8001) == null && findText(relayout(list), "Volunteer fair") == null);
        // The seed's job bookmark is untouched by removing the event's bookmark.
        assertTrue(findText(list, "Beach clean-up helper") != null);

        // Tapping again restores both the server row and the list entry.
        detail.findViewById(R.id.activity_sc_event_detail_iv_bookmark).performClick();
        await(() -> server.findBy("bookmarks", "event_id", 8001) != null && findText(relayout(list), "Volunteer fair") != null);
    }

    /**
     * Opens each organisation's profile from one of its job pages and checks its tabs and
     * contents.
     */
    @Test
    public void anOrganisationsProfileShowsItsJobsEventsAndAbout() {
        ScMainActivity main = startAsVolunteer();
        ScJobDetailActivity detail = openJobFromHome(main, "Homework club tutor");
        // Tapping the organisation name in the job header opens its profile.
        detail.findViewById(R.id.job_header_tv_ngo_name).performClick();
        ScNgoProfileActivity profile = Robolectric.buildActivity(ScNgoProfileActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View screen = profile.getWindow().getDecorView();

        // The three tabs load at once: volunteering (quotes and the organisation's jobs),
        // activities (its events) and about.
        await(() -> texts(screen).containsAll(List.of("Volunteers are the heart of our club.", "Homework club tutor", "Website helper",
                "We meet volunteers at the district fair each January.", "Volunteer fair",
                "Every child on the waterfront gets help with school.", "92345678", "staff@harbour.test")));
        // Jobs of the other organisation must not appear on this profile.
        assertTrue(!texts(screen).contains("Beach clean-up helper") && !texts(screen).contains("Shore walk"));
        TabLayout tabs = profile.findViewById(R.id.activity_sc_ngo_profile_tabs);
        assertEquals(List.of("Volunteering", "Activities", "About"),
                List.of(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString(), tabs.getTabAt(2).getText().toString()));

        // The other organisation's profile, with its contact rows in the about tab.
        ScJobDetailActivity beach = openJobFromHome(main, "Beach clean-up helper");
        // The second profile is opened from the beach job, which belongs to Green Hill Society.
        beach.findViewById(R.id.job_header_tv_ngo_name).performClick();
        ScNgoProfileActivity greenHill = Robolectric.buildActivity(ScNgoProfileActivity.class, shadowOf(beach).getNextStartedActivity()).setup().get();
        await(() -> texts(greenHill.getWindow().getDecorView()).containsAll(List.of("Green Hill Society", "93456789", "office@greenhill.test",
                "3 Green Hill Road, Kowloon")));
    }

    /**
     * Opens the planner and checks which of the volunteer's sessions count as upcoming, and in
     * what order.
     */
    @Test
    public void plannerListsMyUpcomingSessionsInOrder() {
        ScMainActivity main = startAsVolunteer();
        main.selectTab(R.id.action_planner);
        // The upcoming list exists only once the planner tab is built, hence the null check.
        await(() -> main.findViewById(R.id.fragment_sc_planner_upcoming_tab_rv) != null
                && texts(main.findViewById(R.id.fragment_sc_planner_upcoming_tab_rv)).contains("Harbour food drive - Delivery day"));
        List<String> shown = texts(main.findViewById(R.id.fragment_sc_planner_upcoming_tab_rv));
        // Today's packing day before next week's delivery; yesterday's and November's are past.
        assertTrue(shown.toString(), inOrder(shown, "Harbour food drive - Packing day 2", "Harbour food drive - Delivery day"));
        assertTrue(shown.toString(), !shown.contains("Harbour food drive - Packing day 1") && !shown.contains("Elderly home visit - Friday 20 Nov"));
    }

    // ---- helpers ----

    private String attendance(int eventId) {
        // attendees maps user ids to answers; str reads the value under the volunteer's id 4101.
        return StubServer.str(server.find("events", eventId).getAsJsonObject("attendees"), "4101");
    }

    /** The share receivers registered for a share offered (the manifest's own entry has no actions). */
    private static long shareReceivers() {
        // getRegisteredReceivers lists the receivers registered at runtime together with their
        // intent filters.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof ScShareReceiver && r.intentFilter.countActions() > 0).count();
    }

    /** Taps the seed's bookmarked event in my bookmarks and starts the detail screen it opens. */
    private ScEventDetailActivity openEventFromBookmarks(ScBookmarksActivity bookmarks) {
        RecyclerView list = bookmarks.findViewById(R.id.activity_sc_bookmarks_rv_jobs);
        // Bookmarks load after the screen starts, so the event's title is awaited before it is
        // tapped.
        await(() -> findText(list, "Volunteer fair") != null);
        findText(list, "Volunteer fair").performClick();
        // The detail screen is built from the intent the bookmarks screen sent.
        return Robolectric.buildActivity(ScEventDetailActivity.class, shadowOf(bookmarks).getNextStartedActivity()).setup().get();
    }

    private ScBookmarksActivity openBookmarks(ScMainActivity main) {
        // The bookmarks entry lives in the me tab and may not exist until that tab is shown.
        main.selectTab(R.id.action_me);
        await(() -> main.findViewById(R.id.fragment_sc_me_ll_bookmarks) != null);
        main.findViewById(R.id.fragment_sc_me_ll_bookmarks).performClick();
        return Robolectric.buildActivity(ScBookmarksActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** A new open job of the seed's organisation, like the homework club, with two sessions. */
    private JsonObject addJob(String name, int firstSession, int secondSession) {
        // Job 7001 is copied so the seed stays unchanged. It must have at least two schedules,
        // since indexes 0 and 1 get new ids.
        JsonObject job = server.find("jobs", 7001).deepCopy();
        job.addProperty("name", name);
        JsonArray schedules = job.getAsJsonArray("schedules");
        // New session ids keep the copy's sessions apart from the original's, so stored
        // applications can be told apart by id.
        schedules.get(0).getAsJsonObject().addProperty("id", firstSession);
        schedules.get(1).getAsJsonObject().addProperty("id", secondSession);
        // The copy takes job 7005's custom_settings, which carry its application form settings.
        job.add("custom_settings", server.find("jobs", 7005).get("custom_settings").deepCopy());
        // insert's return value is the stored job, from which the tests read its assigned id.
        return server.insert("jobs", job);
    }

    /** Taps the apply screen's right button (next tab, or submit on the last one). */
    private static void nextTab(ScJobApplyCalendarActivity apply) {
        apply.findViewById(R.id.activity_sc_job_apply_calendar_btn_right).performClick();
        await(() -> true);
    }

    /** The view of the apply screen's tab of that kind. */
    private static View tab(ScJobApplyCalendarActivity apply, Class<? extends Fragment> kind) {
        // Takes the first fragment of that class; get() throws if no such fragment exists yet.
        return apply.getSupportFragmentManager().getFragments().stream().filter(kind::isInstance).findFirst().get().getView();
    }

    /**
     * Opens a library of the libraries tab, taps the day on its calendar and the session of that
     * day, and hands the choice back to the tab as the screen's Continue does.
     */
    private static void pickAtLibrary(ScJobApplyCalendarActivity apply, String library, String day, String session) {
        rowOf(findText(tab(apply, ScApplyMultiTabFragment.class), library)).performClick();
        // The request keeps the intent that receiveResult must later match.
        ShadowActivity.IntentForResult request = shadowOf(apply).getNextStartedActivityForResult();
        assertEquals(ScJobApplyLocationActivity.class.getName(), request.intent.getComponent().getClassName());
        ScJobApplyLocationActivity location = Robolectric.buildActivity(ScJobApplyLocationActivity.class, request.intent).setup().get();
        View screen = location.getWindow().getDecorView();
        await(() -> enabledText(location.findViewById(R.id.fragment_sc_apply_location_calendar), day) != null);
        enabledText(location.findViewById(R.id.fragment_sc_apply_location_calendar), day).performClick();
        await(() -> findText(screen, session) != null);
        rowOf(findText(screen, session)).performClick();
        shadowOf(location).clickMenuItem(R.id.menu_sc_continue_btn);
        // Continue must finish the location screen, or its result would not be the final one.
        assertTrue(location.isFinishing());
        // The location screen's result code and data are handed to the calendar screen, as its
        // result handling would receive them.
        shadowOf(apply).receiveResult(request.intent, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        await(() -> true);
    }

    /** The shown, enabled text view with exactly this text (a calendar's day that can be picked). */
    private static TextView enabledText(View view, String text) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an enabled view matches, so a disabled view with the same day number is passed over
        // for a later enabled one.
        if (view instanceof TextView && view.isEnabled() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, depth first, and the first match wins; null means no
            // match anywhere below.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = enabledText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The table row or other clickable row that holds a view. */
    private static View rowOf(View view) {
        // Walks up the parents until a clickable view is found. The loop has no other stop, so the
        // view passed in must sit inside a clickable row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void checkAll(View view) {
        // setChecked(true) leaves a ticked box as it is and fires the change listener of an
        // unticked one, as a tap would.
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        } else if (view instanceof ViewGroup) {
            // Recurses into every child, so checkboxes at any depth are ticked.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static ScMainActivity openSearch(ScMainActivity main) {
        // The search tab's job list exists once the tab's fragment has been created.
        main.selectTab(R.id.action_search);
        await(() -> main.findViewById(R.id.fragment_sc_search_job_rv_jobs) != null);
        return main;
    }

    /** Taps the name of a job card in the home feed and starts the detail screen it opens. */
    private ScJobDetailActivity openJobFromHome(ScMainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.fragment_sc_home_rv_main);
        // Scrolling starts only once the adapter holds more than five items.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5);
        // Scrolls down a row at a time; at the end the feed loads its next page.
        int[] row = {0};
        // The counter is a one-element array because the lambda can capture only effectively final
        // locals. Each poll scrolls one position further, clamped to the last item: with 8 items,
        // polls past position 7 stay there until the next page loads.
        await(() -> {
            list.scrollToPosition(Math.min(row[0]++, list.getAdapter().getItemCount() - 1));
            // relayout binds the rows for the new position before the name is looked up.
            return findText(relayout(list), name) != null;
        });
        // The click lands on the name text itself, which starts the detail screen.
        findText(list, name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ScJobDetailActivity.class.getName(), intent.getComponent().getClassName());
        ScJobDetailActivity detail = Robolectric.buildActivity(ScJobDetailActivity.class, intent).setup().get();
        // The header name stays empty until the job's details have loaded.
        await(() -> detail.findViewById(R.id.job_header_tv_job_name) != null
                && ((TextView) detail.findViewById(R.id.job_header_tv_job_name)).getText().length() > 0);
        return detail;
    }

    /** The shown text view with exactly this text. */
    private static TextView findText(View view, String text) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the exact full text, not a part of it.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order, depth first; the first match is returned and null
            // means none was found.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a filter screen from the search tab, chooses on it, and hands its result back to the
     * search tab as the system would.
     */
    private <T extends Activity> void pick(ScMainActivity main, Runnable open, Class<T> screenClass, Consumer<T> choose) {
        // open must start an activity for a result, or there is no request to read below.
        open.run();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(screenClass.getName(), request.intent.getComponent().getClassName());
        // The screen is built from the requested intent, so it sees the extras the search tab
        // sent.
        T screen = Robolectric.buildActivity(screenClass, request.intent).setup().get();
        await(() -> true);
        choose.accept(screen);
        // choose must end the screen, since a screen still open has not fixed its result.
        assertTrue(screen.isFinishing());
        // receiveResult matches the request by its intent and delivers the screen's result code
        // and data to the search tab.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Set by the lifecycle callbacks to the last activity created or resumed; startAsVolunteer
     * reads it to find the main screen that login opens.
     */
    private Activity current;

    /** Starts the launcher and logs the seeded volunteer in through the app's e-mail login. */
    private ScMainActivity startAsVolunteer() {
        // The callbacks are registered before the launcher is built, so every activity it starts
        // is seen.
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                current = a;
            }

            public void onActivityResumed(Activity a) {
                current = a;
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
        // This first main activity is the launcher; logging in leads to another one.
        ScMainActivity first = Robolectric.buildActivity(ScMainActivity.class).setup().get();
        // The e-mail login runs the app's own login path with the seeded volunteer's credentials.
        ScUserUtils.emailLogin(first, new ScUsersRequestModel("vera@volunteer.test", "volunteer123", null));
        // The wait needs a logged-in state and a different ScMainActivity; returning first would
        // hand back the screen from before login.
        await(() -> ScConstants.isLoggedIn() && current instanceof ScMainActivity && current != first);
        return (ScMainActivity) current;
    }

    private static RecyclerView relayout(RecyclerView list) {
        // Measuring at its current size with EXACTLY and laying out at its current bounds makes
        // the list do its pending layout now, binding rows for the latest scroll position.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    private static boolean inOrder(List<String> texts, String... items) {
        // Each item must be present, and no item may come before the previous one. For texts [A,
        // B, C], items (A, C) pass, and (C, A) fail at i = 1 because index 2 is greater than 0.
        for (int i = 0; i < items.length; i++) {
            // A text repeated in the list counts at its first occurrence only.
            if (!texts.contains(items[i]) || i > 0 && texts.indexOf(items[i - 1]) > texts.indexOf(items[i])) {
                return false;
            }
        }
        // With no items the loop does not run, and the result is true.
        return true;
    }

    private static List<String> texts(View view) {
        // collectTexts fills the list in the order it walks the view tree, and inOrder depends on
        // that order.
        List<String> out = new ArrayList<>();
        collectTexts(view, out);
        return out;
    }

}
