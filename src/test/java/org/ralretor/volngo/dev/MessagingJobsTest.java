/*
 * Exercises the app's messaging screens end to end under Robolectric. Each test logs in through
 * openMessagesAs, opens a chat from the Messages list and works its views. It then checks the
 * outcome twice: on screen, and in the records the shared server object keeps (server.qb for chat
 * dialogs and messages, server.list for tables such as chat_files and shares). Robolectric only
 * records the intents an activity starts, so each screen a tap opens is built by hand from that
 * intent. The helpers force a layout before reading rows, find rows by their texts or view-holder
 * class, and answer pickers by feeding results back to the started intents.
 */
package org.ralretor.volngo.dev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quickblox.auth.session.QBSessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralretor.volngo.dev.Activities.ScAttachmentImageActivity;
import org.ralretor.volngo.dev.Activities.ScAttachmentVideoActivity;
import org.ralretor.volngo.dev.Activities.ScDialogActivity;
import org.ralretor.volngo.dev.Activities.ScDialogAddJobParticipantActivity;
import org.ralretor.volngo.dev.Activities.ScDialogDetailActivity;
import org.ralretor.volngo.dev.Activities.ScDialogFilesActivity;
import org.ralretor.volngo.dev.Activities.ScDialogInviteActivity;
import org.ralretor.volngo.dev.Activities.ScDialogJobsActivity;
import org.ralretor.volngo.dev.Activities.ScDialogLocationActivity;
import org.ralretor.volngo.dev.Enums.ScMediaSelectEnum;
import org.ralretor.volngo.dev.Fragments.ScMessageFragment;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScMessagingDialogUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The messaging jobs from the Messages tab of the launcher, as a seeded user,
 * through the QuickBlox stand-in and the stand-in server on one store.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest extends ChatTestSupport {

    /**
     * Checks the chat list, its unread badge, the search filter and the support button.
     */
    @Test
    public void chatListShowsTheChatsTheUnreadCountSearchAndSupport() {
        // Each test starts from a fresh login. The chat state is cleared before and after every
        // test, so nothing carries over from an earlier test.
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");

        await(() -> texts(fragment.getView()).containsAll(List.of("Food drive team", "Harbour Friends")));
        // The badge is read only after both chats are listed, so the count reflects the loaded
        // dialogs.
        assertEquals("2", messagesTabBadge());

        EditText search = fragment.getView().findViewById(R.id.widget_sc_search_et);
        // Typing into the search box should filter the list on its own, with no submit action.
        search.setText("Food");
        // Both conditions are needed: the matching chat stays and the other chat drops out, which
        // shows filtering and not just a reload.
        await(() -> texts(fragment.getView()).contains("Food drive team") && !texts(fragment.getView()).contains("Harbour Friends"));

        // The support chat: the app's support user is the server's.
        await(() -> ScMessagingDialogUtils.getInstance().getCSDialog() != null);
        // The support button is a menu item's action view. It is clicked directly because the
        // toolbar menu is not opened in the test.
        Toolbar toolbar = fragment.getView().findViewById(R.id.fragment_sc_message_toolbar);
        toolbar.getMenu().findItem(R.id.menu_sc_message_btn_cs).getActionView().performClick();
        // getNextStartedActivity consumes the recorded intent, so a later check in the same test
        // sees only what is started after this point.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ScDialogActivity.class.getName(), started.getComponent().getClassName());
        // The dialog the app opened is looked up on the server by the id in the intent extra; its
        // occupants must include 9000.
        assertTrue(server.qb.dialog(started.getStringExtra(ScDialogActivity.EXTRA_DIALOG_ID), null)
                .getAsJsonArray("occupants_ids").contains(new JsonPrimitive(9000)));
    }

    /**
     * Checks sending text, receiving a message from another member, bubble width, and that the
     * history is kept after reopening.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as it is drawn
    public void chatSendsTextThatStaysInTheHistoryAndShowsTheOtherMembersMessages() {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        // The send button is enabled only once the chat is ready. Waiting for the seeded reply as
        // well makes sure the history has loaded before typing.
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled() && texts(messages).contains("Thanks, see you there."));

        ((EditText) chat.findViewById(R.id.edit_chat_message)).setText("I will bring gloves");
        chat.findViewById(R.id.activity_sc_dialog_iv_send).performClick();
        // The send counts as done only when the server's dialog record, fetched with 9201, reports
        // the text as its last_message.
        await(() -> "I will bring gloves".equals(server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString()));

        // A message posted straight into the server's dialog must reach the open chat without any
        // user action.
        server.qb.postMessage(FOOD_DRIVE, 9201, "Great, see you at 8:50", null);
        await(() -> texts(messages).contains("Great, see you at 8:50"));
        // The bubble is as wide as its text needs, not squeezed to its author's or time stamp's width.
        assertEquals(1, ((TextView) messageRow(messages, "Text").findViewById(R.id.messaging_text_body)).getLineCount());

        // The first chat activity is finished before reopening, so the second screen has to
        // rebuild its rows from history and not from live updates.
        chat.finish();
        ScDialogActivity reopened = openChat(fragment, "Food drive team").get();
        RecyclerView history = reopened.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> texts(history).containsAll(List.of("I will bring gloves", "Great, see you at 8:50")));
    }

    /**
     * Checks that a rename made from the details screen reaches the server, the details title and
     * the chat list.
     */
    @Test
    public void renamingAChatShowsInItsDetailsAndInTheList() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        RecyclerView members = detail.findViewById(R.id.activity_sc_dialog_detail_rv_users);
        // More than one member row means the details have finished loading before the name row is
        // tapped.
        await(() -> texts(members).size() > 1);

        detail.findViewById(R.id.activity_sc_dialog_detail_ll_name).performClick();
        // The rename dialog opens after the tap, so the test polls for it before casting
        // ShadowDialog's latest dialog to AlertDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_fragment_sc_text_input_et_id)).setText("Food drive crew");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server record is checked first, so a failure here points at the request and not at
        // the screen refresh.
        await(() -> "Food drive crew".equals(server.qb.dialog(FOOD_DRIVE, null).get("name").getAsString()));
        TextView name = detail.findViewById(R.id.activity_sc_dialog_detail_tv_name);
        await(() -> "Food drive crew".equals(name.getText().toString()));
        // The list belongs to the Messages fragment that is still in the main activity. The rename
        // has to reach it too.
        await(() -> texts(list(fragment)).contains("Food drive crew"));
    }

    /**
     * Checks a rejected code followed by an accepted one from the list's enter-code row.
     */
    @Test
    public void joiningByInvitationCodeAddsTheUserToTheChat() {
        ScMessageFragment fragment = openMessagesAs("mia@volunteer.test", "volunteer789");
        // The list row that leads to code entry is found by its label text, which is read from the
        // app's resources.
        String enterCode = main.get().getString(R.string.CHAT_ENTER_INVITATION_CODE);

        // An unknown code should produce the app's invalid-code message in an AlertDialog. The
        // wait checks the dialog is showing and has a message view before reading its text.
        enterCode(fragment, enterCode, "NOPE42");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) != null
                && main.get().getString(R.string.ERROR_INVALID_INVITATION_CODE).equals(
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        // The error dialog is dismissed before the second attempt. enterCode then waits for a new
        // dialog that has the input field.
        ShadowDialog.getLatestDialog().dismiss();

        // The code is typed in lower case, while the invite screen in another test shows it in
        // capitals. The join still succeeds.
        enterCode(fragment, enterCode, "harb7q");
        // peekNextStartedActivity does not consume the intent, so the wait can poll it and the
        // intent is still there for the next line.
        await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        assertEquals(FOOD_DRIVE, shadowOf(main.get()).getNextStartedActivity().getStringExtra(ScDialogActivity.EXTRA_DIALOG_ID));
        // The user's chat id is looked up from the external id 4105, because occupants_ids holds
        // chat ids.
        int miasQb = server.qb.userByExternalId("4105").get("id").getAsInt();
        assertTrue(server.qb.dialog(FOOD_DRIVE, null).getAsJsonArray("occupants_ids").contains(new JsonPrimitive(miasQb)));
        await(() -> texts(list(fragment)).contains("Food drive team"));
    }

    /**
     * Checks that resetting the code shows a new one, that the server stores it, that the old code
     * stops working, and that copying puts it on the clipboard.
     */
    @Test
    public void anAdminResetsTheChatsInvitationCodeSoOnlyTheNewOneJoinsAndCopiesItToShare() throws Exception {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        View shareSecret = detail.findViewById(R.id.activity_sc_dialog_detail_ll_share_secret);
        // The share row becomes visible only after the details have loaded and show the user as
        // able to share. Clicking it earlier would do nothing.
        await(() -> shareSecret.getVisibility() == View.VISIBLE);
        shareSecret.performClick();
        // The invite screen is built from the intent the details screen started, which
        // awaitStarted returns for that activity class.
        ScDialogInviteActivity invite = Robolectric.buildActivity(ScDialogInviteActivity.class,
                awaitStarted(detail, ScDialogInviteActivity.class)).setup().get();
        TextView code = invite.findViewById(R.id.activity_sc_dialog_invite_tv_secret);
        assertEquals("HARB7Q", code.getText().toString());

        invite.findViewById(R.id.activity_sc_dialog_invite_btn_reset).performClick();
        // The reset button opens a confirmation dialog synchronously, so it is read without
        // waiting.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(invite.getString(R.string.RESET_CHAT_SECRET_DESC), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the new code and the DONE toast are awaited. The toast marks the end of the reset
        // call, not just a redraw of the label.
        await(() -> !"HARB7Q".equals(code.getText().toString()) && invite.getString(R.string.DONE).equals(ShadowToast.getTextOfLatestToast()));
        String newCode = code.getText().toString();
        // The server keeps the code under the flat key data[chat_secret] inside the dialog's data
        // object.
        assertEquals(newCode, server.qb.dialog(FOOD_DRIVE, null).getAsJsonObject("data").get("data[chat_secret]").getAsString());
        // The join endpoint is called directly for another user. The old code must now fail with
        // 400 and the new one must succeed with 200.
        assertEquals(400, joinAsMia("HARB7Q"));
        assertEquals(200, joinAsMia(newCode));

        await(() -> true);
        invite.findViewById(R.id.activity_sc_dialog_invite_btn_copy).performClick();
        ClipboardManager clipboard = invite.getSystemService(ClipboardManager.class);
        // (Waiting also lets ButterKnife take clicks again in the next test.)
        await(() -> newCode.equals(clipboard.getPrimaryClip().getItemAt(0).getText().toString())
                && invite.getString(R.string.COPY_TEXT_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Checks that the chat's jobs screen lists the job linked to this chat from the seed.
     */
    @Test
    public void aChatsJobsListsTheJobsSharedInIt() {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        detail.findViewById(R.id.activity_sc_dialog_detail_ll_jobs).performClick();
        ScDialogJobsActivity jobs = Robolectric.buildActivity(ScDialogJobsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The jobs list loads asynchronously, so the test polls its texts until the job name
        // appears.
        await(() -> texts(jobs.findViewById(R.id.activity_sc_dialog_jobs_rv)).contains("Harbour food drive"));
    }

    /**
     * Checks a document upload and its listing on the files screen, reached through details.
     */
    @Test
    public void aDocumentSentInAChatGoesUpAndIsListedInTheChatsFiles() throws Exception {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        // The document picker hands back a file.
        sendDocument(chat, "rota.pdf", "%PDF-1.4 rota".getBytes(StandardCharsets.ISO_8859_1));
        // Exactly one chat_files record means one upload. The last_message must equal the app's
        // document placeholder text, since a document has no text of its own.
        await(() -> server.list("chat_files").size() == 1
                && server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString().equals(chat.getString(R.string.CHAT_MSG_DOCUMENT)));

        // Tapping the chat's title is how the details screen opens. Its intent is taken from the
        // chat activity's record.
        chat.findViewById(R.id.activity_sc_dialog_title).performClick();
        ScDialogDetailActivity detail = Robolectric.buildActivity(ScDialogDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.activity_sc_dialog_detail_ll_files).performClick();
        ScDialogFilesActivity files = Robolectric.buildActivity(ScDialogFilesActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        await(() -> texts(files.findViewById(R.id.activity_sc_dialog_files_rv)).contains("rota.pdf"));
    }

    /**
     * Checks adding a volunteer from the job's participants page, then seeing them among the
     * members.
     */
    @Test
    public void staffAddsAJobsVolunteerToItsChatAndSeesThemInTheDetails() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        detail.findViewById(R.id.activity_sc_dialog_detail_ll_add_participants).performClick();
        ScDialogAddJobParticipantActivity add = Robolectric.buildActivity(ScDialogAddJobParticipantActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // Waiting for the name in the view pager ensures the volunteer page has loaded its rows
        // before a row is looked up.
        await(() -> texts(add.findViewById(R.id.activity_sc_dialog_add_job_participant_view_pager)).contains("Mia Chan"));

        // findViewById inside the pager returns the first list that matches the id, here the page
        // shown first.
        RecyclerView volunteers = (RecyclerView) add.findViewById(R.id.activity_sc_dialog_add_job_participant_view_pager)
                .findViewById(R.id.fragment_sc_dialog_add_job_participant_rv);
        tapRow(volunteers, "Mia Chan");
        // Save is a toolbar menu item, so it is triggered through the shadow's clickMenuItem and
        // not through a view click.
        shadowOf(add).clickMenuItem(R.id.menu_sc_save_btn);

        int miasQb = server.qb.userByExternalId("4105").get("id").getAsInt();
        // The screen finishing and the server's occupants both have to hold, so a save that closes
        // the screen without adding the member fails.
        await(() -> add.isFinishing()
                && server.qb.dialog(FOOD_DRIVE, null).getAsJsonArray("occupants_ids").contains(new JsonPrimitive(miasQb)));
        RecyclerView members = detail.findViewById(R.id.activity_sc_dialog_detail_rv_users);
        // The members list shows only the first name of the person just added.
        await(() -> texts(members).contains("Mia"));
    }

    /**
     * Checks adding a staff member from the second tab of the add-people screen.
     */
    @Test
    public void staffAddsAFellowStaffMemberFromTheStaffTabToAJobsChat() {
        ScMessageFragment fragment = openMessagesAs("staff@harbour.test", "ngostaff123");
        ScDialogDetailActivity detail = openDetails(fragment, "Food drive team");
        detail.findViewById(R.id.activity_sc_dialog_detail_ll_add_participants).performClick();
        ScDialogAddJobParticipantActivity add = Robolectric.buildActivity(ScDialogAddJobParticipantActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((TabLayout) add.findViewById(R.id.activity_sc_dialog_add_job_participant_tabs)).getTabAt(1).select();
        await(() -> staffList(add) != null);

        tapRow(staffList(add), "Harbour Kiosk");
        shadowOf(add).clickMenuItem(R.id.menu_sc_save_btn);

        // The staff member's chat id comes from external id 4202 and must appear among the
        // dialog's occupants after saving.
        int kiosksQb = server.qb.userByExternalId("4202").get("id").getAsInt();
        await(() -> add.isFinishing()
                && server.qb.dialog(FOOD_DRIVE, null).getAsJsonArray("occupants_ids").contains(new JsonPrimitive(kiosksQb)));
    }

    /**
     * Checks that received image and location messages open the image viewer and the map with the
     * right extras.
     */
    @Test
    public void anImageAndALocationTheOtherMemberSentOpenFullScreenAndOnTheMap() {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        // The image attachment carries only a file id. The location attachment carries its
        // coordinates as a JSON string in data, with latitude and longitude as strings.
        server.qb.postMessage(FOOD_DRIVE, 9201, "Image", attachment("image", "photo-77", null));
        server.qb.postMessage(FOOD_DRIVE, 9201, "Location", attachment("location", null, "{\"lat\":\"22.2855\",\"lng\":\"114.1577\"}"));
        // Rows are found by view-holder class. Waiting for both rows shows both messages were
        // rendered with their attachment layouts.
        await(() -> messageRow(messages, "Image") != null && messageRow(messages, "Location") != null);

        messageRow(messages, "Image").findViewById(R.id.messaging_common_content_container).performClick();
        Intent image = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScAttachmentImageActivity.class.getName(), image.getComponent().getClassName());
        // The viewer URL must point at the download path for photo-77 with a token query
        // parameter. The URL itself is the assertion message, so a failure shows it.
        assertTrue(image.getStringExtra("EXTRA_URL"), image.getStringExtra("EXTRA_URL").contains("/contents/download/photo-77?token="));

        messageRow(messages, "Location").findViewById(R.id.messaging_common_content_container).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScDialogLocationActivity.class.getName(), map.getComponent().getClassName());
        // The string coordinates from the attachment must arrive as doubles equal within 1e-9, for
        // example "22.2855" becoming 22.2855.
        assertEquals(22.2855, map.getDoubleExtra(ScDialogLocationActivity.EXTRA_LOCATION_LATITUDE, 0), 1e-9);
        assertEquals(114.1577, map.getDoubleExtra(ScDialogLocationActivity.EXTRA_LOCATION_LONGITUDE, 0), 1e-9);
        // The message flag is set when a location is opened from a received message, unlike the
        // picker flow in the next test.
        assertTrue(map.getBooleanExtra(ScDialogLocationActivity.EXTRA_LOCATION_MESSAGE, false));
    }

    /**
     * Checks a location chosen in the map picker, from the sent attachment to the row it shows.
     */
    @Test
    public void aLocationPickedOnTheMapIsSentWithItsCoordinatesAndShowsInTheChat() throws Exception {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        // The map picker answers with the point the person picked.
        chat.onSelected(ScMediaSelectEnum.LOCATION);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScDialogLocationActivity.class.getName(), picker.getComponent().getClassName());
        // The result carries only the coordinates, as doubles, under the same extra keys the map
        // screen uses.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(ScDialogLocationActivity.EXTRA_LOCATION_LATITUDE, 22.2855)
                .putExtra(ScDialogLocationActivity.EXTRA_LOCATION_LONGITUDE, 114.1577));

        // The last_message becomes the app's location placeholder text, which marks the send as
        // complete.
        await(() -> chat.getString(R.string.CHAT_MSG_LOCATION).equals(server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString()));
        JsonObject location = latestMessage(FOOD_DRIVE).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("location", location.get("type").getAsString());
        // The attachment's data field is itself a JSON string, so it is parsed a second time to
        // read lat and lng.
        JsonObject point = JsonParser.parseString(location.get("data").getAsString()).getAsJsonObject();
        assertEquals(22.2855, point.get("lat").getAsDouble(), 1e-9);
        assertEquals(114.1577, point.get("lng").getAsDouble(), 1e-9);
        await(() -> messageRow(messages, "Location") != null);
    }

    /**
     * Checks that a sent document, after reopening the chat, downloads on the first tap and opens
     * in a viewer on the second.
     */
    @Test
    public void aDocumentSentInAChatIsDownloadedWhenTappedInItsHistoryAndThenOpens() throws Exception {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());
        byte[] content = "%PDF-1.4 rota".getBytes(StandardCharsets.ISO_8859_1);
        sendDocument(chat, "rota.pdf", content);
        await(() -> server.list("chat_files").size() == 1
                && server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString().equals(chat.getString(R.string.CHAT_MSG_DOCUMENT)));
        // Finishing the chat makes the reopened screen load the document row from the cache and
        // the server history, not from the just-sent message.
        chat.finish();

        ScDialogActivity reopened = openChat(fragment, "Food drive team").get();
        RecyclerView messages = reopened.findViewById(R.id.activity_sc_dialog_rv);
        // The row from the chat's cache shows first; the tap downloads once the server's history
        // has marked the document delivered, which shows its download icon.
        await(() -> messageRow(messages, "Document") != null && texts(messageRow(messages, "Document")).contains("rota.pdf")
                && icon(messageRow(messages, "Document"), R.id.messaging_document_action) == R.drawable.ic_file_download_white_24dp);
        // The first tap on a document that is not yet stored locally starts its download.
        messageRow(messages, "Document").findViewById(R.id.messaging_common_content_container).performClick();

        // The only chat_files record is the uploaded document. Its server id names the local file.
        String fileId = server.list("chat_files").get(0).getAsJsonObject().get("id").getAsString();
        // The expected download location is built with the same helper the app uses: the file id
        // plus the pdf extension.
        File downloaded = ScFileUtils.getMessagingFile(reopened, fileId, "pdf");
        int pdfIcon = ScFileUtils.getDocumentDrawableResourceFromMimeType("application/pdf");
        // The action icon switches from download to the pdf type icon once the file exists, which
        // shows the row noticed the finished download.
        await(() -> downloaded.exists() && icon(messageRow(messages, "Document"), R.id.messaging_document_action) == pdfIcon);
        // The bytes read back must equal what was uploaded, so the download is checked end to end.
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

        // The second tap, with the file now local, starts a view intent with the pdf MIME type
        // instead of downloading again.
        messageRow(messages, "Document").findViewById(R.id.messaging_common_content_container).performClick();
        Intent viewer = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    /**
     * Checks that a camera photo and a gallery photo are previewed together, both sent by one tap,
     * and that the row loads one of them from the server.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosFromTheCameraAndTheGalleryArePreviewedThenSentTogetherAndShownFromTheServer() throws Exception {
        // The chat asks for the microphone as it opens: granted, it leaves no request in the camera's way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The permissions are granted before login, so the chat activity built later already holds
        // them.
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        // The camera writes its photo where the app asked it to; the gallery hands back another.
        chat.onSelected(ScMediaSelectEnum.CAPTURE_IMAGE);
        // The camera intent may be started after a permission step, so the test polls the next
        // intent's action without consuming it.
        await(() -> MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(chat).peekNextStartedActivity().getAction()));
        Intent camera = shadowOf(chat).getNextStartedActivity();
        // The camera returns no data, so the photo is written to the file the app asked the camera
        // to fill before the result is delivered.
        writePhoto(chat.photoFile, 64, 48);
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        File picked = new File(chat.getCacheDir(), "crates.jpg");
        // A gallery photo of different dimensions, 30 by 40 against 64 by 48, lets the upload
        // check tell the two apart.
        writePhoto(picked, 30, 40);
        chat.onSelected(ScMediaSelectEnum.PICK_IMAGE);
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // After both results, the preview container is visible and no upload has started yet.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.activity_sc_dialog_attachment_preview_container).getVisibility());

        chat.findViewById(R.id.activity_sc_dialog_iv_send).performClick();
        // The preview hides at once when send is tapped, before any upload finishes.
        assertEquals(View.GONE, chat.findViewById(R.id.activity_sc_dialog_attachment_preview_container).getVisibility());
        // Two chat_files records, one per photo, and a single last_message with the image
        // placeholder.
        await(() -> server.list("chat_files").size() == 2
                && server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString().equals(chat.getString(R.string.CHAT_MSG_IMAGE)));
        Set<List<Object>> sent = new HashSet<>();
        List<String> downloads = new ArrayList<>();
        for (JsonElement element : server.list("chat_files")) {
            JsonObject file = element.getAsJsonObject();
            // Each upload's data is base64. It is decoded to bytes and then to a bitmap, so its
            // width and height can be compared with the photos written.
            byte[] uploaded = Base64.getDecoder().decode(file.get("data").getAsString());
            Bitmap photo = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
            sent.add(List.of(file.get("type").getAsString(), photo.getWidth(), photo.getHeight()));
            downloads.add("/contents/download/" + file.get("id").getAsString() + "?token=");
        }
        // A set is used because the order of the uploads is not fixed. Both type and size must
        // match, for example image with 64 and 48.
        assertEquals(Set.of(List.of("image", 64, 48), List.of("image", 30, 40)), sent);

        // The rows load the photos the server keeps.
        await(() -> messageRow(messages, "Image") != null && downloads.stream().anyMatch(String.valueOf(
                messageRow(messages, "Image").findViewById(R.id.messaging_image_attachment).getTag(R.id.tag_id))::contains));
    }

    /**
     * Checks the 20-second limit on gallery videos and the duration stored with an accepted one.
     */
    @Test
    public void aVideoFromTheGalleryGoesUpWithItsDurationUnlessItRunsOverTwentySeconds() throws Exception {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());
        // The mp4 extension is mapped so the picked file's MIME type resolves to video.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");

        // A duration of 25000 ms is 25 seconds, over the limit. The upload is refused with a toast
        // where {{seconds}} reads 20.
        pickVideo(chat, "speech.mp4", "25000", "a long speech".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals(chat.getString(R.string.ERROR_DURATION_EXCEEDED).replace("{{seconds}}", "20"), ShadowToast.getTextOfLatestToast());

        byte[] content = "crates on the van".getBytes(StandardCharsets.ISO_8859_1);
        // A duration of 15300 ms is within the limit. It should go up with a duration of 15.3
        // seconds.
        pickVideo(chat, "crates.mp4", "15300", content);
        await(() -> server.list("chat_files").size() == 1
                && server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString().equals(chat.getString(R.string.CHAT_MSG_VIDEO)));
        JsonObject file = server.list("chat_files").get(0).getAsJsonObject();
        // The server holds the duration in seconds as a float, so 15300 ms is compared as 15.3f
        // together with the type.
        assertEquals(List.of("video", 15.3f), List.of(file.get("type").getAsString(), file.get("duration").getAsFloat()));
        assertArrayEquals(content, Base64.getDecoder().decode(file.get("data").getAsString()));
    }

    /**
     * Checks that a held microphone button sends an audio upload with the counted duration, and
     * that a received audio message downloads on one tap and plays on the next.
     */
    @Test
    public void aRecordingGoesUpAsAudioAndAReceivedOneDownloadsOnATapAndPlaysOnTheNext() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        // Vera holds the microphone button for three seconds; the microphone fills the app's file.
        View microphone = chat.findViewById(R.id.activity_sc_dialog_iv_audio);
        // A press on the microphone view starts recording. Only the down event is sent here; the
        // release comes later.
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        byte[] recording = "three seconds of speech".getBytes(StandardCharsets.ISO_8859_1);
        // The recording is written to the file the app records into, named scaudio with the mp4
        // extension, so the upload has known bytes.
        Files.write(ScFileUtils.getMessagingFile(chat, "scaudio", "mp4").toPath(), recording);
        // Moving the shadow clock three seconds ahead makes the elapsed time the recording label
        // counts at least three seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // The app's timer ticks in real time and counts by the shadow clock, which the frames drawn
        // while the test waits for a tick move on too: the label shows three seconds or more.
        TextView time = chat.findViewById(R.id.recording_time_text);
        // The label is polled until it reads mm:ss and is no longer 00:00.
        await(() -> time.getText().toString().matches("\\d\\d:\\d\\d") && !"00:00".equals(time.getText().toString()));
        // substring(3) keeps the seconds part of mm:ss. For example, 00:04 gives 4.
        int seconds = Integer.parseInt(time.getText().toString().substring(3));
        // Releasing the button ends the recording and starts the upload.
        microphone.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        await(() -> server.list("chat_files").size() == 1
                && server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString().equals(chat.getString(R.string.CHAT_MSG_AUDIO)));
        JsonObject file = server.list("chat_files").get(0).getAsJsonObject();
        // It goes up with the duration that the label counted at the release.
        assertTrue(seconds + " s", seconds >= 3);
        // The stored float duration is cast to an int, so 4.0 seconds compares equal to the 4 read
        // from the label.
        assertEquals(List.of("audio", seconds), List.of(file.get("type").getAsString(), (int) file.get("duration").getAsFloat()));
        assertArrayEquals(recording, Base64.getDecoder().decode(file.get("data").getAsString()));

        // The staff's voice message: a tap downloads it, the next plays it.
        byte[] reply = "thanks, see you".getBytes(StandardCharsets.ISO_8859_1);
        // A file record is inserted for the other member, and its id is attached to a posted audio
        // message.
        String fileId = chatFile("audio", "audio_202612170905", "audio/mp4", reply);
        server.qb.postMessage(FOOD_DRIVE, 9201, "Audio", attachment("audio", fileId, null));
        // The wait requires the row to show the sender's name, which shows the row is bound to the
        // received message and not to one sent by this user.
        await(() -> messageRow(messages, "Audio") != null && texts(messageRow(messages, "Audio")).contains("Harbour Friends"));
        messageRow(messages, "Audio").findViewById(R.id.messaging_common_content_container).performClick();
        File downloaded = ScFileUtils.getMessagingFile(chat, fileId, "mp4");
        // The downloaded file is named by the file id with mp4. The play icon appears once it is
        // stored locally.
        await(() -> downloaded.exists() && icon(messageRow(messages, "Audio"), R.id.messaging_audio_play) == R.drawable.ic_play_arrow_white_24dp);
        assertArrayEquals(reply, Files.readAllBytes(downloaded.toPath()));

        // The media player shadow needs information for any source it prepares. Here it reports a
        // 2000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        messageRow(messages, "Audio").findViewById(R.id.messaging_common_content_container).performClick();
        // The pause icon shows the second tap started playback and did not download again.
        await(() -> icon(messageRow(messages, "Audio"), R.id.messaging_audio_play) == R.drawable.ic_pause_white_24dp);
    }

    /**
     * Checks a received video: the first tap downloads it, the second opens the player on the
     * local file.
     */
    @Test
    public void aVideoTheOtherMemberSentDownloadsOnATapAndPlaysOnTheNext() throws Exception {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        byte[] content = "video of the packing line".getBytes(StandardCharsets.ISO_8859_1);
        String fileId = chatFile("video", "video_202612170900", "video/mp4", content);
        server.qb.postMessage(FOOD_DRIVE, 9201, "Video", attachment("video", fileId, null));
        await(() -> messageRow(messages, "Video") != null);

        messageRow(messages, "Video").findViewById(R.id.messaging_common_content_container).performClick();
        // The local video file is named by the file id with no extension, unlike documents and
        // audio.
        File downloaded = ScFileUtils.getMessagingFile(chat, fileId, null);
        await(() -> downloaded.exists() && icon(messageRow(messages, "Video"), R.id.messaging_video_action) == R.drawable.ic_play_arrow_white_24dp);
        assertArrayEquals(content, Files.readAllBytes(downloaded.toPath()));

        messageRow(messages, "Video").findViewById(R.id.messaging_common_content_container).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(ScAttachmentVideoActivity.class.getName(), play.getComponent().getClassName());
        ScAttachmentVideoActivity player = Robolectric.buildActivity(ScAttachmentVideoActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.activity_sc_attachment_video_vv);
        // The player is built from the recorded intent. Its VideoView must have been given the
        // downloaded file's absolute path.
        assertEquals(downloaded.getAbsolutePath(), shadowOf(video).getVideoPath());
    }

    /**
     * Checks that a job link in a text message records a share and renders a job card.
     */
    @Test
    public void aJobLinkSentInAChatSharesTheJobAndShowsItsCard() {
        // The app takes job ids of nine digits only (ScLinkUtils), unlike the seed's.
        JsonObject job = server.find("jobs", 7005).deepCopy();
        job.addProperty("id", 700500001);
        job.addProperty("name", "Harbour food drive: deliveries");
        // The copy is added to the jobs list so that the link's id, 700500001, resolves on the
        // server.
        server.list("jobs").add(job);
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());

        ((EditText) chat.findViewById(R.id.edit_chat_message)).setText("Come along: https://www.volngo.example/job/detail/700500001");
        chat.findViewById(R.id.activity_sc_dialog_iv_send).performClick();

        // Two shares mean one new one. The new share is the second entry, read at index 1.
        await(() -> server.list("shares").size() == 2);
        JsonObject share = server.list("shares").get(1).getAsJsonObject();
        // The share must name the chat channel, this dialog, the job type, the linked job id and
        // the sender's id 4101.
        assertEquals(List.of("chat", FOOD_DRIVE, "job", "700500001", "4101"), List.of(share.get("share_thru").getAsString(),
                share.get("share_to").getAsString(), share.get("share_type").getAsString(), share.get("job_id").getAsString(),
                share.get("user_id").getAsString()));
        // The Job row must show both the full message text and the job's name, loaded from the
        // server.
        await(() -> messageRow(messages, "Job") != null
                && texts(messageRow(messages, "Job")).containsAll(List.of("Come along: https://www.volngo.example/job/detail/700500001",
                        "Harbour food drive: deliveries")));
    }

    /**
     * Checks paging: the first load shows a page of 30 messages, and scrolling to the top loads
     * the rest.
     */
    @Test
    public void scrollingToTheTopOfAChatLoadsItsOlderMessages() {
        // The 35 messages are posted before login, so they are already in the history when the
        // chat opens.
        for (int i = 1; i <= 35; i++) {
            server.qb.postMessage(FOOD_DRIVE, 9201, "Packing update " + i, null);
        }
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        // A page of 30 messages, and the row of who read the latest.
        await(() -> texts(messages).contains("Packing update 35") && messages.getAdapter().getItemCount() == 31);

        // Scrolling to position 0 makes the list reach its top, which starts the load of the older
        // page.
        messages.scrollToPosition(0);
        await(() -> texts(messages).contains("Welcome to the food drive team! Please arrive by 8:50 for the safety briefing."));
        // The adapter grows from the first page's 31 rows to 38, with the seeded welcome message
        // now among them.
        assertEquals(38, messages.getAdapter().getItemCount());
    }

    /**
     * Checks read marks in both directions while a chat is open.
     */
    @Test
    public void readMarksGoBothWaysWhileAChatIsOpen() {
        ScMessageFragment fragment = openMessagesAs("vera@volunteer.test", "volunteer123");
        ScDialogActivity chat = openChat(fragment, "Food drive team").get();
        RecyclerView messages = chat.findViewById(R.id.activity_sc_dialog_rv);
        // Opening the chat reads the staff's welcome message.
        await(() -> server.qb.dialog(FOOD_DRIVE, 9101).get("unread_messages_count").getAsInt() == 0 && "1".equals(messagesTabBadge()));

        server.qb.postMessage(FOOD_DRIVE, 9201, "Vans leave at 9", null);
        // A message that arrives while the chat is open must be read at once. The unread count
        // stays at 0.
        await(() -> texts(messages).contains("Vans leave at 9") && server.qb.dialog(FOOD_DRIVE, 9101).get("unread_messages_count").getAsInt() == 0);
        // The footer shows who read the latest message: its sender and Vera.
        await(() -> readersOfTheLatest(messages) == 2);

        ((EditText) chat.findViewById(R.id.edit_chat_message)).setText("I will bring gloves");
        chat.findViewById(R.id.activity_sc_dialog_iv_send).performClick();
        // After this user's own message, only one reader is shown for it.
        await(() -> "I will bring gloves".equals(server.qb.dialog(FOOD_DRIVE, 9201).get("last_message").getAsString())
                && readersOfTheLatest(messages) == 1);
        // Once the server marks everything read with 9201, the footer must show a second reader.
        server.qb.readAll(FOOD_DRIVE, 9201);
        await(() -> readersOfTheLatest(messages) == 2);
    }

    // Helpers ________________________________________________________________

    /** Mia asks the server to join a chat by the code, as the app's join does; answers the HTTP status. */
    private int joinAsMia(String code) throws Exception {
        // The request goes to the local server's port, as the app's join call does.
        HttpURLConnection join = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/chats/joinByInvite").openConnection();
        join.setRequestMethod("POST");
        // A fresh bearer token for user record 4105 makes the request act as that user.
        join.setRequestProperty("Authorization", "Bearer " + server.newToken(server.find("users", 4105)));
        join.setRequestProperty("Content-Type", "application/json");
        join.setDoOutput(true);
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        join.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode returns the status even for errors such as 400, so both outcomes can be
        // compared by the caller.
        return join.getResponseCode();
    }

    /** The latest message of the dialog in the chat server's history, as the app's session reads it. */
    private JsonObject latestMessage(String dialogId) throws Exception {
        // Sorting by date_sent in descending order with a limit of 1 returns only the newest
        // message of the dialog.
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/qb/chat/messages?sort_desc=date_sent&limit=1&chat_dialog_id=" + dialogId).openConnection();
        // The active chat session's token authorizes the request, so the app must still be logged
        // in to chat when this runs.
        get.setRequestProperty("QB-Token", QBSessionManager.getInstance().getActiveSession().getToken());
        String answer = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // items[0] is the newest message. An empty history makes get(0) throw.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
    }

    /** The list of the add-people screen's page that shows Harbour Kiosk, the NGO's other staff member, or null. */
    private static RecyclerView staffList(ScDialogAddJobParticipantActivity add) {
        // Only pages that have a view are checked. The staff page counts as loaded once it shows
        // the staff member's name.
        for (Fragment page : add.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && texts(page.getView()).contains("Harbour Kiosk")) {
                return page.getView().findViewById(R.id.fragment_sc_dialog_add_job_participant_rv);
            }
        }
        return null;
    }

    /** The avatars in the chat's footer, of those who read its latest message. */
    private static int readersOfTheLatest(RecyclerView messages) {
        View footer = messageRow(messages, "Footer");
        // -1 means no footer row is on screen, unlike 0, which would be a footer with no avatars.
        return footer == null ? -1 : ((ViewGroup) footer).getChildCount();
    }

    /** Picks a document of that name and content in the document picker and confirms sending it. */
    private static void sendDocument(ScDialogActivity chat, String name, byte[] content) throws Exception {
        // Mapping pdf lets the picked file's MIME type resolve from its extension.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        File document = new File(chat.getCacheDir(), name);
        Files.write(document.toPath(), content);
        // Choosing the document entry starts the picker. The result below returns a file URI for
        // the document written into the cache.
        chat.onSelected(ScMediaSelectEnum.DOCUMENT);
        Intent picker = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        // Sending needs a confirmation dialog, which appears after the result is handled. The test
        // waits for it, then presses its positive button.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A plain blue photo of that size, as a JPEG file. */
    private static void writePhoto(File file, int width, int height) throws Exception {
        // ARGB_8888 filled with one colour and saved as JPEG at quality 90. The decoded size still
        // equals the given width and height.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks a video of that duration (in ms, as the media framework reads it) in the gallery. */
    private static void pickVideo(ScDialogActivity chat, String name, String duration, byte[] content) throws Exception {
        File video = new File(chat.getCacheDir(), name);
        Files.write(video.toPath(), content);
        // The duration is registered as metadata for this file's data source, so a duration read
        // by the app returns the given value, for example "15300".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(chat, Uri.fromFile(video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        chat.onSelected(ScMediaSelectEnum.PICK_VIDEO);
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        // The gallery result returns a file URI for the written video.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    /** A file the other member sent in the Food drive chat, as the server keeps it; returns its id. */
    private String chatFile(String type, String name, String mimeType, byte[] content) {
        JsonObject file = new JsonObject();
        // The record is owned by user 4201 and linked to this dialog through qb_chat_id. Its
        // content is stored base64-encoded, as the upload checks read it.
        file.addProperty("user_id", 4201);
        file.addProperty("qb_chat_id", FOOD_DRIVE);
        file.addProperty("type", type);
        file.addProperty("filename", name);
        // filesize is stored as a string of the byte count, for example "15" for a 15-byte
        // content.
        file.addProperty("filesize", String.valueOf(content.length));
        file.addProperty("mime_type", mimeType);
        file.addProperty("data", Base64.getEncoder().encodeToString(content));
        // The id the server assigns on insert is returned as a string, ready for an attachment and
        // for naming the local file.
        return server.insert("chat_files", file).get("id").getAsString();
    }

    /** The drawable resource an image view of the row shows. */
    private static int icon(View row, int imageViewId) {
        ImageView view = row.findViewById(imageViewId);
        // Returns 0 when the view shows no drawable, otherwise the resource id the shadow recorded
        // for it. A row without an icon never matches an expected icon.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void enterCode(ScMessageFragment fragment, String row, String code) {
        // The row is found by its label text. The dialog with the text input opens only after the
        // tap, so the test polls for it.
        tapRow(list(fragment), row);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_sc_text_input_et_id) != null);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_fragment_sc_text_input_et_id)).setText(code);
        // The positive button submits the code. The caller checks what follows: an error dialog or
        // a started chat.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(RecyclerView list, String text) {
        // The call to texts runs measure and layout first, so the list has child rows to scan.
        texts(list);
        // Only the rows laid out on screen are scanned. A row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> rowTexts = new ArrayList<>();
            collectTexts(row, rowTexts);
            if (rowTexts.contains(text)) {
                row.performClick();
                return;
            }
        }
        // On failure, the error lists every text shown, to help see what the list held.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The last shown row of a message of the kind ("Image", "Location"), or null. */
    private static View messageRow(RecyclerView messages, String kind) {
        // Layout runs first so that new messages have child views.
        texts(messages);
        // The scan goes from the last child backwards, so the lowest matching row on screen, the
        // latest message of that kind, is returned.
        for (int i = messages.getChildCount() - 1; i >= 0; i--) {
            View row = messages.getChildAt(i);
            // The kind is matched against the view-holder class's simple name. For example,
            // "Image" must match ScMessagingImageViewHolder exactly.
            if (messages.getChildViewHolder(row).getClass().getSimpleName().equals("ScMessaging" + kind + "ViewHolder")) {
                return row;
            }
        }
        return null;
    }

    /** A message's attachment as the chat server keeps it. */
    private static JsonArray attachment(String type, String id, String data) {
        JsonObject attachment = new JsonObject();
        attachment.addProperty("type", type);
        attachment.addProperty("id", id);
        // A null id or data, as in the location and image cases, is stored as a JSON null.
        attachment.addProperty("data", data);
        JsonArray attachments = new JsonArray();
        attachments.add(attachment);
        return attachments;
    }

    /** Opens the chat and taps its title, as a person reaches the chat's details. */
    private ScDialogDetailActivity openDetails(ScMessageFragment fragment, String name) {
        ScDialogActivity chat = openChat(fragment, name).get();
        // The title is tapped only once send is enabled, that is, once the chat is ready.
        await(() -> chat.findViewById(R.id.activity_sc_dialog_iv_send).isEnabled());
        chat.findViewById(R.id.activity_sc_dialog_title).performClick();
        return Robolectric.buildActivity(ScDialogDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** Taps the chat in the list and starts the chat screen the tap asks for. */
    private ActivityController<ScDialogActivity> openChat(ScMessageFragment fragment, String name) {
        RecyclerView list = list(fragment);
        // The wait ensures the chat is listed before the rows are scanned.
        await(() -> texts(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> rowTexts = new ArrayList<>();
            collectTexts(row, rowTexts);
            if (rowTexts.contains(name)) {
                // The click goes to the dialog_root child, not the row itself, because that view
                // handles the tap.
                row.findViewById(R.id.dialog_root).performClick();
                Intent intent = shadowOf(main.get()).getNextStartedActivity();
                // setup drives the chat activity through create, start and resume, using the
                // intent the list tap recorded.
                return Robolectric.buildActivity(ScDialogActivity.class, intent).setup();
            }
        }
        throw new AssertionError("no chat " + name + " in " + texts(list));
    }

    /** The count on the Messages tab of the bottom bar. */
    private String messagesTabBadge() {
        AHBottomNavigation navigation = main.get().findViewById(R.id.activity_sc_main_bottom_nav);
        for (int i = 0; i < navigation.getItemsCount(); i++) {
            // The tab is found by its title matching the nav_message string, not by position.
            if (navigation.getItem(i).getTitle(main.get()).equals(main.get().getString(R.string.nav_message))) {
                View item = navigation.getViewAtPosition(i);
                // The badge is the notification text view inside that tab's item view.
                return ((TextView) item.findViewById(R.id.bottom_navigation_notification)).getText().toString();
            }
        }
        throw new AssertionError("no Messages tab");
    }

    /** The texts shown in the view, after a layout pass. */
    private static List<String> texts(View view) {
        View root = view;
        // An exact measure of 1080 by 1920, followed by a layout, gives a RecyclerView its
        // children. Without it, a list that has not been drawn would report none.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

}
