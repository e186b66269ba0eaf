/*
 * Robolectric tests drive the app's chat management as seeded users: each test logs in through
 * openMessagesAs, works the Messages tab, a chat and its details screen, then checks both the
 * texts on screen and the records the server keeps. Screens that the app starts are only recorded
 * intents, so openDetails and the add-participant test build each next activity from the intent
 * that awaitStarted returns. openDetails also stores the chat screen it passed through in the chat
 * field, which the rename test reads afterwards. Rows and popup menus are found by their visible
 * texts, through a fixed-size layout pass in texts and the popup lookup in popupList.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonPrimitive;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScDialogActivity;
import org.ralretor.volngo.dev.Activities.ScDialogAddParticipantActivity;
import org.ralretor.volngo.dev.Activities.ScDialogDetailActivity;
import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Fragments.ScMessageFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The chat jobs left by MessagingJobsTest: starting a chat from the Messages tab's search and
 * accepting invitations, managing a chat's members from its details, and adding
 * people to a chat without a job, as seeded users against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagementJobsTest extends ChatTestSupport {
    /** A chat of the NGO's staff that no job is tied to (seed.json). */
    private static final String STAFF_ROOM = "650000000000000000000003";

    /** The chat screen that the last openDetails went through. */
    private ScDialogActivity chat;

    /**
     * Searching a contact's name opens a chat with both people, an unknown exact e-mail address
     * gets an invitation, and the new chat then shows in the full list under both names.
     */
    @Test
    public void aContactFoundBySearchGetsAChatAndAnOtherPersonAnInvitation() {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        RecyclerView list = list(fragment);
        // Waits for the unfiltered list first, so each search starts from a loaded list.
        await(() -> texts(list).contains("Food drive team"));
        EditText search = fragment.getView().findViewById(R.id.widget_sc_search_et);

        search.setText("Kiosk");
        await(() -> texts(list).contains("Harbour Kiosk"));
        row(list, "Harbour Kiosk").performClick();
        // The dialog id extra identifies the chat just created, whose occupants the server then
        // reports.
        String chatId = awaitStarted(main.get(), ScDialogActivity.class).getStringExtra(ScDialogActivity.EXTRA_DIALOG_ID);
        // Comparing the JsonArray's text checks both members and their order at once.
        assertEquals("[9101,9202]", occupants(chatId).toString());

        // Someone the user doesn't know is found by their exact e-mail address and invited.
        search.setText("mia@volunteer.test");
        // The address only matches under the COMMON_OTHERS heading, so both texts must be shown
        // before the row is tapped.
        await(() -> texts(list).contains(main.get().getString(R.string.COMMON_OTHERS)) && texts(list).contains("mia@volunteer.test"));
        row(list, "mia@volunteer.test").performClick();
        await(() -> main.get().getString(R.string.CHAT_INVITATION_SENT).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one pending invitation must exist for the address, so a duplicate invitation
        // would fail here too.
        assertEquals(1, server.where("chat_invites", i -> "mia@volunteer.test".equals(i.get("email").getAsString())
                && "PENDING".equals(i.get("status").getAsString())).size());

        search.setText("");
        // With the search cleared, the new chat is listed under the names of both people.
        await(() -> texts(list).containsAll(List.of("Food drive team", "Vera, Harbour Kiosk")));
        row(list, "Vera, Harbour Kiosk").findViewById(R.id.dialog_root).performClick();
        // The same id as the chat opened earlier shows that tapping the listed chat reopens it
        // instead of creating another.
        assertEquals(chatId, awaitStarted(main.get(), ScDialogActivity.class).getStringExtra(ScDialogActivity.EXTRA_DIALOG_ID));
    }

    @Test
    public void anInvitationAcceptedOnOpeningTheChatsBecomesAChat() {
        ScMessageFragment fragment = openMessagesAs("sam@volunteer.test", "volunteer456");
        // The expected prompt is built from the string resource, so the check follows the
        // resource's wording.
        String prompt = main.get().getString(R.string.CHAT_INVITES_SINGLE).replace("{{inviterName}}", "Harbour Friends");
        // Only a showing AlertDialog with exactly this message counts, so the positive button
        // pressed next is the invitation's.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && prompt.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the invitation opens its chat straight away.
        assertEquals(FOOD_DRIVE, awaitStarted(main.get(), ScDialogActivity.class).getStringExtra(ScDialogActivity.EXTRA_DIALOG_ID));
        assertEquals("CONFIRMED", server.find("chat_invites", 1).get("status").getAsString());
        // occupants_ids is a JsonArray, so the id is wrapped in a JsonPrimitive for contains to
        // compare by value.
        int samsQb = server.qb.userByExternalId("4104").get("id").getAsInt();
        assertTrue(occupants(FOOD_DRIVE).contains(new JsonPrimitive(samsQb)));
        // The accepted chat also appears in the Messages list.
        await(() -> texts(list(fragment)).contains("Food drive team"));
    }

    @Test
    public void staffMakesAMemberAdminAndTakesItBack() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        RecyclerView members = detail.findViewById(R.id.activity_sc_dialog_detail_rv_users);
        await(() -> texts(members).contains("Vera"));

        // The menu titles and their order are checked before and after the change, since the
        // second item flips between making and removing an admin.
        assertEquals(List.of("Send message", "Make admin", "Remove from chat"), openMemberMenu(members, "Vera"));
        choose("Make admin");
        // The change must reach both the server's admin ids and the member's row label.
        await(() -> adminIds().contains(new JsonPrimitive(9101)) && rowTexts(members, "Vera").contains("Admin"));

        assertEquals(List.of("Send message", "Remove admin", "Remove from chat"), openMemberMenu(members, "Vera"));
        choose("Remove admin");
        // An empty admin list means no admin is left once the role is taken back.
        await(() -> adminIds().isEmpty() && !rowTexts(members, "Vera").contains("Admin"));
    }

    @Test
    public void staffWithdrawsAnInvitationAndRemovesAMember() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        RecyclerView members = detail.findViewById(R.id.activity_sc_dialog_detail_rv_users);
        await(() -> texts(members).contains("Sam"));
        // A member with a pending invitation shows in the list marked as invited.
        assertTrue(rowTexts(members, "Sam").contains("Invited"));

        // An invited person's menu offers withdrawal alone.
        assertEquals(List.of("Withdraw invitation"), openMemberMenu(members, "Sam"));
        choose("Withdraw invitation");
        // Withdrawing cancels the invitation record on the server and removes the row.
        await(() -> "CANCELLED".equals(server.find("chat_invites", 1).get("status").getAsString()) && !texts(members).contains("Sam"));

        openMemberMenu(members, "Vera");
        choose("Remove from chat");
        await(() -> !occupants(FOOD_DRIVE).contains(new JsonPrimitive(9101)) && !texts(members).contains("Vera"));
        // The other member's row stays, so only Vera's row went.
        assertTrue(texts(members).contains("Harbour Friends"));
    }

    @Test
    public void anUpdateOfAnotherChatLeavesTheOpenChatWhileItsOwnRenameShows() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        TextView name = detail.findViewById(R.id.activity_sc_dialog_detail_tv_name);
        // Reads the title from the chat screen that openDetails stored.
        TextView title = chat.findViewById(R.id.activity_sc_dialog_title);
        await(() -> name.getText().toString().equals("Food drive team"));

        // Another chat changes, as the app's screens tell it after adding people to that chat.
        server.qb.updateDialog(STAFF_ROOM, "Harbour staff lounge", null, null);
        // The event names the other chat's id, which the open chat and its details must not take
        // as their own.
        EventBus.getDefault().post(new ScMessagingEvent(ScMessagingEvent.TYPE_UPDATE_CHAT_DIALOG, STAFF_ROOM));
        await(() -> texts(list(fragment)).contains("Harbour staff lounge"));
        assertEquals("Food drive team", name.getText().toString());
        assertEquals("Food drive team", title.getText().toString());

        detail.findViewById(R.id.activity_sc_dialog_detail_ll_name).performClick();
        // The rename dialog asks for its text alone: no extras choice or spinner that it didn't ask for.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The text input dialog is shared, so its extras group and spinner must stay hidden for a
        // rename.
        for (int extra : new int[] {R.id.dialog_fragment_sc_text_input_rg_extras, R.id.dialog_fragment_sc_text_input_acs}) {
            assertFalse(ShadowDialog.getLatestDialog().findViewById(extra).isShown());
        }
        typeInTextDialog("Food drive crew");
        // The rename must show in the details and in the open chat's title.
        await(() -> name.getText().toString().equals("Food drive crew") && title.getText().toString().equals("Food drive crew"));
        assertEquals("Food drive crew", server.qb.dialog(FOOD_DRIVE, null).get("name").getAsString());
    }

    @Test
    public void staffMakesAChatBroadcastOnly() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        View broadcast = detail.findViewById(R.id.activity_sc_dialog_detail_ll_broadcast);
        // The broadcast row shows only once the details have loaded for an admin.
        await(() -> broadcast.getVisibility() == View.VISIBLE);
        // Leaving is for the others: the chat's owner has no such button.
        assertFalse(detail.findViewById(R.id.activity_sc_dialog_detail_btn_leave).isShown());

        // Uses tap, as a finger would, rather than performClick on the switch.
        tap(detail.findViewById(R.id.activity_sc_dialog_detail_sc_broadcast));
        // The read-only flag is stored under the key "data[is_user_readonly]" inside the dialog's
        // data object.
        await(() -> server.qb.dialog(FOOD_DRIVE, null).getAsJsonObject("data").get("data[is_user_readonly]").getAsBoolean());

        // The chat's details show it when opened again.
        detail.finish();
        // A newly built details screen must read the flag back from the server to show the switch
        // checked.
        SwitchCompat broadcastOnly = openDetails(fragment, "Food drive team").findViewById(R.id.activity_sc_dialog_detail_sc_broadcast);
        await(broadcastOnly::isChecked);
    }

    @Test
    public void staffAddsAPersonFoundBySearchToAChatWithoutAJob() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Harbour staff room");
        View addParticipants = detail.findViewById(R.id.activity_sc_dialog_detail_ll_add_participants);
        // The add-participants row shows for this chat once its details have loaded.
        await(() -> addParticipants.getVisibility() == View.VISIBLE);
        addParticipants.performClick();
        // Robolectric only records started intents, so the add screen is built from the captured
        // one.
        ScDialogAddParticipantActivity add = Robolectric.buildActivity(ScDialogAddParticipantActivity.class,
                awaitStarted(detail, ScDialogAddParticipantActivity.class)).setup().get();

        ((EditText) add.findViewById(R.id.activity_sc_dialog_add_participant_ntv_search)).setText("Mia");
        RecyclerView found = add.findViewById(R.id.activity_sc_dialog_add_participant_rv);
        await(() -> texts(found).contains("Mia"));
        row(found, "Mia").performClick();
        // Confirms the selection through the screen's options menu item.
        shadowOf(add).clickMenuItem(R.id.menu_sc_add_btn);

        int miasQb = server.qb.userByExternalId("4105").get("id").getAsInt();
        // The add screen finishes once the person is among the chat's occupants.
        await(() -> add.isFinishing() && occupants(STAFF_ROOM).contains(new JsonPrimitive(miasQb)));
        RecyclerView members = detail.findViewById(R.id.activity_sc_dialog_detail_rv_users);
        await(() -> texts(members).contains("Mia"));
    }

    @Test
    public void aMemberLeavesAChatThatThenIsGoneFromTheList() throws Exception {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        View leave = detail.findViewById(R.id.activity_sc_dialog_detail_btn_leave);
        // The leave button shows only after the details have loaded for this member.
        await(() -> leave.getVisibility() == View.VISIBLE);
        // A member who is no admin sees none of the admins' rows.
        for (int admin : new int[] {R.id.activity_sc_dialog_detail_ll_add_participants, R.id.activity_sc_dialog_detail_ll_broadcast,
                R.id.activity_sc_dialog_detail_ll_share_secret}) {
            assertFalse(detail.findViewById(admin).isShown());
        }
        // The members' rows offer no button of the row layout's that the chat gives them no use for.
        RecyclerView members = detail.findViewById(R.id.activity_sc_dialog_detail_rv_users);
        await(() -> texts(members).contains("Vera"));
        // No row shows the VIEW label.
        assertFalse(texts(members).contains(detail.getString(R.string.VIEW)));

        leave.performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Leaving the chat returns the member to the main screen.
        awaitStarted(detail, ScMainActivity.class);
        assertFalse(occupants(FOOD_DRIVE).contains(new JsonPrimitive(9101)));
        assertEquals(detail.getString(R.string.CHAT_LEAVE_SUCCESSFUL), ShadowToast.getTextOfLatestToast());
        // The list drops it on the next pull to refresh.
        pullToRefresh(fragment.getView().findViewById(R.id.fragment_sc_message_srl));
        // Only after the refresh does the left chat vanish while the other chat stays listed.
        await(() -> texts(list(fragment)).contains("Harbour Friends") && !texts(list(fragment)).contains("Food drive team"));
    }

    // Helpers ________________________________________________________________

    /** Opens the chat and taps its title, as a person reaches the chat's details. */
    private ScDialogDetailActivity openDetails(ScMessageFragment fragment, String name) {
        RecyclerView list = list(fragment);
        await(() -> texts(list).contains(name));
        // The row's dialog_root view opens the chat, as in the first test.
        row(list, name).findViewById(R.id.dialog_root).performClick();
        chat = Robolectric.buildActivity(ScDialogActivity.class, awaitStarted(main.get(), ScDialogActivity.class)).setup().get();
        // The send button is enabled only once the chat has loaded, after which tapping its title
        // opens the details.
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());
        chat.findViewById(R.id.activity_sc_dialog_title).performClick();
        return Robolectric.buildActivity(ScDialogDetailActivity.class, awaitStarted(chat, ScDialogDetailActivity.class)).setup().get();
    }

    /**
     * Drags the list down from its top, as a person pulls to refresh. The refresh starts when the
     * spinner's animation ends, which the framework tells the spinner while drawing the screen:
     * Robolectric draws nothing, so the end is told here.
     */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Every event shares one timestamp; the drag only needs the positions.
        long time = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves down in 50-pixel steps to 1500, far enough that releasing starts a refresh.
        for (int y = 50; y <= 1500; y += 50) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 1500, 0));
        // Releasing past the trigger sets the refreshing state before the spinner's animation has
        // ended.
        assertTrue(layout.isRefreshing());
        // View.onAnimationEnd is protected, so it is called through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // Only children with an animation set, such as the spinner, are told that it ended.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getAnimation() != null) {
                animationEnd.invoke(layout.getChildAt(i));
            }
        }
    }

    /** Taps the member's row and answers the titles its popup menu shows. */
    private static List<String> openMemberMenu(RecyclerView members, String name) {
        // Tapping a member's row opens the popup menu that popupList then reads.
        row(members, name).performClick();
        ListView items = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item's toString is the menu title shown.
            titles.add(items.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** Taps the item of the open popup menu. */
    private static void choose(String title) {
        ListView items = popupList();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(title)) {
                // performItemClick calls the list's item listener with the row's view, position
                // and id, as a tap on the row would.
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
                return;
            }
        }
        // A missing title fails the test instead of passing silently.
        throw new AssertionError("no menu item " + title);
    }

    private static ListView popupList() {
        // Robolectric records the latest popup window the app showed; it must still be showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // find returns the first ListView in the popup's views, or null when it holds none.
        ListView list = find(popup.getContentView(), ListView.class);
        if (list == null) {
            throw new AssertionError("no list in the popup");
        }
        return list;
    }

    private com.google.gson.JsonArray adminIds() {
        // The admin ids are stored under the key "data[admin_ids]" inside the dialog's data
        // object.
        return server.qb.dialog(FOOD_DRIVE, null).getAsJsonObject("data").getAsJsonArray("data[admin_ids]");
    }

    private com.google.gson.JsonArray occupants(String dialogId) {
        // Reads the chat's current occupants from the server on each call, so awaits see changes.
        return server.qb.dialog(dialogId, null).getAsJsonArray("occupants_ids");
    }

    /** The shown row of the list that holds the text. */
    private static View row(RecyclerView list, String text) {
        // The call to texts is made for its layout pass, so the list's children match its current
        // data before they are searched.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> rowTexts = new ArrayList<>();
            collectTexts(list.getChildAt(i), rowTexts);
            if (rowTexts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message lists all shown texts to make a failed lookup easy to read.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The texts of the row that holds the text. */
    private static List<String> rowTexts(RecyclerView list, String text) {
        List<String> rowTexts = new ArrayList<>();
        collectTexts(row(list, text), rowTexts);
        return rowTexts;
    }

    /** The texts shown in the view, after a layout pass. */
    private static List<String> texts(View view) {
        // Measures and lays out at a fixed 1080 by 1920 size, since Robolectric draws no frames,
        // so RecyclerView binds the rows that fit before their texts are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

}
