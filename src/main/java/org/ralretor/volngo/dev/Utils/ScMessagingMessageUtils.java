/*
 * Keeps the app's chat messages in a local Paper book named "SC_MESSAGING", turns chat-service
 * messages into list items, and queues outgoing messages and attachment downloads as background
 * WorkManager jobs. History is stored oldest first under the dialog id, and unsent messages, link
 * previews, job data and pending download files each use a prefix or suffix on the same book's
 * keys. Sending runs one path: a public send method builds an ScMessageModel,
 * performMessageBuildAndSend turns it into a QBChatMessage, enqueues the send worker, then posts a
 * temporary "sending" copy on the EventBus. Fetched link and job data are cached per message id,
 * and an update event tells the screen to redraw.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import io.paperdb.Paper;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingAudioMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingDocumentMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingImageMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingJobMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingLocationMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingStatusMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingTextMessageItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingVideoMessageItem;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.External.Messaging.QbEntityCallbackWrapper;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScJobsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Jobs.ScMessagingGetAttachmentWorker;
import org.ralretor.volngo.dev.Jobs.ScMessagingSendMessageWorker;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScLatLngModel;
import org.ralretor.volngo.dev.Models.ScMessageModel;
import org.ralretor.volngo.dev.R;

/**
 * One shared instance, reached through getInstance(), holds no fields of its own; every piece of
 * state lives in the Paper book, so all instances and threads see the same stored data.
 */
public class ScMessagingMessageUtils {

    /**
     * Page size for every history query here: the newest 30 messages on sync, and 30 more per skip
     * step when paging.
     */
    public static final int CHAT_HISTORY_ITEMS_PER_PAGE = 30;

    /**
     * Attachment type strings; convertQBMessageToSCMessage matches them after lowercasing, while
     * setMessageUrlIfHasAttachment matches the type exactly as stored.
     */
    public static final String TYPE_MESSAGE_TEXT = "text";
    public static final String TYPE_MESSAGE_STATUS = "status";
    public static final String TYPE_MESSAGE_IMAGE = "image";
    public static final String TYPE_MESSAGE_AUDIO = "audio";
    public static final String TYPE_MESSAGE_VIDEO = "video";
    public static final String TYPE_MESSAGE_DOCUMENT = "doc";
    public static final String TYPE_MESSAGE_JOB = "job";
    public static final String TYPE_MESSAGE_LOCATION = "location";

    /**
     * Property keys set on QBChatMessage objects; the TEMP_ ones hold local data that
     * performRetryOfUnsentMessage reads back to rebuild a failed send.
     */
    private static final String PROPERTY_DURATION = "duration";
    private static final String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    public static final String PROPERTY_TEMP_FILE_PATH = "file_path";
    public static final String PROPERTY_TEMP_LOCATION = "location";
    public static final String PROPERTY_TEMP_JOB_ID = "job_id";

    public static final String PROPERTY_FILE_NAME = "filename";
    public static final String PROPERTY_FILE_SIZE = "filesize";
    public static final String PROPERTY_MIME = "mime";
    public static final String PROPERTY_EXT = "ext";
    /**
     * Read by convertQBMessageToSCMessage as the status of the user's own messages;
     * performMessageBuildAndSend sets it to STATUS_SENDING on the temporary copy.
     */
    public static final String PROPERTY_TEMP_UPLOAD_STATUS = "upload_status";

    /**
     * Server field that history queries sort on, descending, so the first page holds the newest
     * messages.
     */
    private static final String CHAT_HISTORY_ITEMS_SORT_FIELD = "date_sent";

    /**
     * Per-message display states; STATUS_INCOMING goes to any message whose sender is not the
     * logged-in user.
     */
    private static final String STATUS_INCOMING = "STATUS_INCOMING";
    public static final String STATUS_SENDING = "STATUS_SENDING";
    public static final String STATUS_SEND_FAIL = "STATUS_SEND_FAIL";
    public static final String STATUS_SEND_SUCCESS = "STATUS_SEND_SUCCESS";
    public static final String STATUS_DELIVERED = "STATUS_DELIVERED";

    /**
     * Suffix appended to a dialog id to form the Paper key of that dialog's unsent-message list,
     * which keeps it apart from the history list stored under the bare id.
     */
    private static final String QB_UNSENT_MESSAGES = "QB_UNSENT_MESSAGES";

    private static ScMessagingMessageUtils instance;

    /**
     * Synchronized, so two threads calling at once cannot each create an instance.
     */
    public synchronized static ScMessagingMessageUtils getInstance() {
        if (instance == null) {
            instance = new ScMessagingMessageUtils();
        }
        return instance;
    }

    public static final long MAX_VIDEO_DURATION = 20;
    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes.
     */
    public static final long MAX_VIDEO_SIZE = 16 * 1024 * 1024;
    public static final long MAX_DOCUMENT_SIZE = 16 * 1024 * 1024;

    /**
     * Minute-precision pattern that yields a 12-digit string for attachment names.
     */
    public static final String ATTACHMENT_NAME_TIMESTAMP_PATTERN = "yyyyMMddHHmm";

    // messages _________________________________________________________________
    public void setMessagesToDialog(String dialogID, ArrayList<QBChatMessage> messagesList) {
        // Overwrites the whole stored list for the dialog; callers that change one message read,
        // change and write back the full list.
        Paper.book("SC_MESSAGING").write(dialogID, messagesList);
    }

    /**
     * Returns null when nothing has been stored for the dialog yet, so each caller here swaps in
     * an empty list.
     */
    @Nullable
    public ArrayList<QBChatMessage> getMessagesFromDB(String dialogID) {
        return Paper.book("SC_MESSAGING").read(dialogID);
    }

    /**
     * Read-modify-write of the stored list with no locking, so two concurrent calls for the same
     * dialog can drop one of the additions.
     */
    public void addMessageToDialog(String dialogID, QBChatMessage message) {
        ArrayList<QBChatMessage> messagesList = getMessagesFromDB(dialogID);
        if (messagesList == null) {
            messagesList = new ArrayList<>();
        }
        Collection<QBAttachment> attachments = message.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            // The link is set per attachment type, as in setMessageUrlIfHasAttachment.
            setMessageUrlIfHasAttachment(message);
        }
        // Appending at the end keeps the oldest-first order that getLatestMessagesForDialogSync
        // writes.
        messagesList.add(message);
        setMessagesToDialog(dialogID, messagesList);
    }

    /**
     * Replaces only the first stored message whose id matches; if none matches, the list is
     * written back unchanged, and a missing list is stored as empty.
     */
    public void updateMessageOfDialog(String dialogID, QBChatMessage message) {
        ArrayList<QBChatMessage> messagesList = getMessagesFromDB(dialogID);
        if (messagesList == null) {
            messagesList = new ArrayList<>();
        }

        for (int i = 0; i < messagesList.size(); i++) {
            QBChatMessage m = messagesList.get(i);
            if (m.getId().equals(message.getId())) {
                messagesList.set(i, message);
                break;
            }
        }

        setMessagesToDialog(dialogID, messagesList);
    }

    /**
     * Blocking network call, meant for a background thread; an empty or null dialog id returns at
     * once without touching storage.
     */
    public void getLatestMessagesForDialogSync(String dialogID) {
        if (TextUtils.isEmpty(dialogID)) {
            return;
        }

        QBMessageGetBuilder messageGetBuilder = new QBMessageGetBuilder();
        // Skip 0 with a descending date sort means the newest page; markAsRead(false) keeps this
        // sync from marking messages as read on the server.
        messageGetBuilder.setSkip(0);
        messageGetBuilder.setLimit(CHAT_HISTORY_ITEMS_PER_PAGE);
        messageGetBuilder.sortDesc(CHAT_HISTORY_ITEMS_SORT_FIELD);
        messageGetBuilder.markAsRead(false);

        QBChatDialog dialog = new QBChatDialog(dialogID);

        // Any failure, network or storage, is printed and swallowed, so the caller gets no signal
        // and the stored history stays as it was.
        try {
            // Get chat dialog history
            ArrayList<QBChatMessage> messages = QBRestChatService.getDialogMessages(dialog, messageGetBuilder).perform();

            // Attach URLs to attachments, if any
            setMessagesUrlsIfHasAttachment(messages);

            // If the dialog is known locally, store the messages and update the dialog info.
            // Otherwise load the dialog into local storage.
            if (ScMessagingDialogUtils.getInstance().hasDialogWithId(dialogID) || ScMessagingDialogUtils.getInstance().isCSDialogId(dialogID)) {
                // Set messages in local storage
                Collections.reverse(messages);

                // Store
                setMessagesToDialog(dialogID, messages);

                // Update dialog info
                if (!messages.isEmpty()) {
                    // After the reverse, the last element is the newest message, so the dialog
                    // summary is updated from it; with an empty page the summary is left alone.
                    ScMessagingDialogUtils.getInstance().updateDialogInfoWithMessage(dialogID, messages.get(messages.size() - 1), true);
                }
            } else {
                // An unknown dialog is loaded through the dialog utils instead, and this page of
                // messages is not stored here.
                ScMessagingDialogUtils.getInstance().loadDialogSync(dialogID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills URLs in place; the list passed in is also the list returned, so callers may use
     * either.
     */
    public ArrayList<QBChatMessage> setMessagesUrlsIfHasAttachment(ArrayList<QBChatMessage> messages) {
        for (int i = 0; i < messages.size(); i++) {
            QBChatMessage s = messages.get(i);

            QBChatMessage u = setMessageUrlIfHasAttachment(s);

            messages.set(i, u);
        }

        return messages;
    }

    /**
     * Looks only at the first attachment; media types get a link built from the attachment id, a
     * location gets one built from its data, and job, status or unknown types are left without a
     * URL.
     */
    public QBChatMessage setMessageUrlIfHasAttachment(QBChatMessage message) {
        Collection<QBAttachment> attachments = message.getAttachments();

        if (attachments != null && !attachments.isEmpty()) {
            QBAttachment attachment = attachments.iterator().next();

            switch (attachment.getType()) {
                case TYPE_MESSAGE_IMAGE:
                case TYPE_MESSAGE_AUDIO:
                case TYPE_MESSAGE_VIDEO:
                case TYPE_MESSAGE_DOCUMENT:
                    String attachmentUrl = ScMediaManager.createAttachmentLink(attachment.getId());
                    attachment.setUrl(attachmentUrl);
                    break;
                case TYPE_MESSAGE_LOCATION:
                    String locationUrl = ScMediaManager.createLocationAttachmentLink(attachment.getData());
                    attachment.setUrl(locationUrl);
                    break;
            }
        }

        return message;
    }

    /**
     * Paging variant: skip 30 gives the second page, skip 60 the third, each sorted newest first,
     * and unlike the sync load it marks the fetched messages as read.
     */
    public void getMessagesForDialogAsync(final QBChatDialog qbChatDialog, int skip, final QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        QBMessageGetBuilder messageGetBuilder = new QBMessageGetBuilder();
        messageGetBuilder.setSkip(skip);
        messageGetBuilder.setLimit(CHAT_HISTORY_ITEMS_PER_PAGE);
        messageGetBuilder.sortDesc(CHAT_HISTORY_ITEMS_SORT_FIELD);
        messageGetBuilder.markAsRead(true);

        // The wrapper takes the caller's callback; on success the messages go to the user utils
        // together with that same callback rather than straight back to the caller.
        QBRestChatService.getDialogMessages(qbChatDialog, messageGetBuilder).performAsync(new QbEntityCallbackWrapper<ArrayList<QBChatMessage>>(callback) {
            @Override
            public void onSuccess(ArrayList<QBChatMessage> qbChatMessages, Bundle bundle) {
                ScMessagingUserUtils.getInstance().getUsersFromMessages(qbChatMessages, callback);
            }
        });
    }

    /**
     * Passing null as the message list asks the server to mark the dialog's messages as read; on
     * success a TYPE_UPDATE_DIALOG event carries the dialog id so screens can refresh it.
     */
    public void markAllMessagesAsReadForDialog(final String dialogId) {
        QBRestChatService.markMessagesAsRead(dialogId, null).performAsync(new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid, Bundle bundle) {
                EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_DIALOG", dialogId));
            }

            @Override
            public void onError(QBResponseException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Searches only the local history for the dialog; returns null when the id is absent or
     * nothing is stored.
     */
    public QBChatMessage findMessageByIdForDialog(String dialogID, String messageID) {
        ArrayList<QBChatMessage> messageList = getMessagesFromDB(dialogID);
        if (messageList == null) {
            messageList = new ArrayList<>();
        }

        for (QBChatMessage m : messageList) {
            if (m.getId().equals(messageID)) {
                return m;
            }
        }

        return null;
    }

    /**
     * Null input yields an empty list, and messages the single converter rejects (those with no
     * sender id) are dropped, so the result can be shorter than the input.
     */
    public ArrayList<ScMessagingMessageItem> convertQBMessagesToSCMessages(ArrayList<QBChatMessage> qbMessages) {
        ArrayList<ScMessagingMessageItem> result = new ArrayList<>();

        if (qbMessages == null) {
            qbMessages = new ArrayList<>();
        }

        for (QBChatMessage m : qbMessages) {
            ScMessagingMessageItem s = ScMessagingMessageUtils.getInstance().convertQBMessageToSCMessage(m);
            if (s != null) {
                result.add(s);
            }
        }

        return result;
    }

    /**
     * Returns null only for a message with no sender id, after logging it with its serialized
     * contents.
     */
    public ScMessagingMessageItem convertQBMessageToSCMessage(QBChatMessage qbMessage) {
        if (qbMessage.getSenderId() == null) {
            ScLogUtils.e(new Exception("Chat Sender ID is null, details: " + ScSerializationUtils.serialize(qbMessage)));
            return null;
        }

        String messageStatus;
        // The user's own messages show their stored upload status, or STATUS_DELIVERED when none
        // was stored, which is the case for messages loaded from the server.
        if (qbMessage.getSenderId().equals(ScConstants.getLoggedInUser().qb_id)) {
            Object messageUploadStatusData = qbMessage.getProperty(PROPERTY_TEMP_UPLOAD_STATUS);
            if (messageUploadStatusData != null) {
                messageStatus = (String) messageUploadStatusData;
            } else {
                messageStatus = STATUS_DELIVERED;
            }
        } else {
            messageStatus = STATUS_INCOMING;
        }

        Collection<QBAttachment> attachments = qbMessage.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            QBAttachment attachment = attachments.iterator().next();

            // Lowercasing lets a type such as "IMAGE" still produce an image item; a type outside
            // these cases falls through to a text item below.
            switch (attachment.getType().toLowerCase()) {
                case TYPE_MESSAGE_IMAGE:
                    return new ScMessagingImageMessageItem(qbMessage, messageStatus);
                case TYPE_MESSAGE_AUDIO:
                    return new ScMessagingAudioMessageItem(qbMessage, messageStatus);
                case TYPE_MESSAGE_VIDEO:
                    return new ScMessagingVideoMessageItem(qbMessage, messageStatus);
                case TYPE_MESSAGE_DOCUMENT:
                    return new ScMessagingDocumentMessageItem(qbMessage, messageStatus);
                case TYPE_MESSAGE_JOB:
                    return new ScMessagingJobMessageItem(qbMessage, messageStatus);
                case TYPE_MESSAGE_STATUS:
                    return new ScMessagingStatusMessageItem(qbMessage, messageStatus);
                case TYPE_MESSAGE_LOCATION:
                    return new ScMessagingLocationMessageItem(qbMessage, messageStatus);
            }
        }

        // Either attachments == null and/or attachments.isEmpty is true OR type of attachment not in this switch construct is true.
        // Hence, it's a text message.
        return new ScMessagingTextMessageItem(qbMessage, messageStatus);
    }

    // sending messages _________________________________________________________
    private static QBChatMessage createQBMessage(ScMessageModel scMessagingModel) {
        // Builds the outgoing chat message from the model: body text, history flag, send time,
        // sender and read list, plus per-type properties.
        String type = scMessagingModel.getType();
        String descriptionText = scMessagingModel.getText();

        QBChatMessage chatMessage = new QBChatMessage();

        // If we got a pre-existing message ID here then we assign this chat message the same ID.
        String qbMessageId = scMessagingModel.getQbMessageId();
        // Reusing an id kept on the model lets a rebuilt message carry the same id as its earlier
        // attempt.
        if (!TextUtils.isEmpty(qbMessageId)) {
            chatMessage.setId(qbMessageId);
        }

        chatMessage.setBody(descriptionText);

        // The history flag is set both as the string property "1" and through setSaveToHistory.
        chatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, String.valueOf(1)); // Save a message to history
        chatMessage.setSaveToHistory(true);
        // Send time is in whole seconds: 1,700,000,123,456 ms becomes 1,700,000,123.
        chatMessage.setDateSent(System.currentTimeMillis() / 1000);
        chatMessage.setMarkable(true);

        // Throws if no user is logged in, since qb_id is read straight from getLoggedInUser().
        chatMessage.setSenderId(ScConstants.getLoggedInUser().qb_id); // ID of the sender

        ArrayList<Integer> readIds = new ArrayList<>();
        readIds.add((ScConstants.getLoggedInUser().qb_id));

        // The sender has already read their own message.
        chatMessage.setReadIds(readIds);

        switch (type) {
            case TYPE_MESSAGE_TEXT:
                // No attachments. Just send the message.
                break;
            case TYPE_MESSAGE_IMAGE:
                break;
            case TYPE_MESSAGE_AUDIO:
                // Duration is stored as a float string, for example 12.5 becomes "12.5", and is
                // parsed back by performRetryOfUnsentMessage and getDurationPropertyAsString.
                chatMessage.setProperty(PROPERTY_DURATION, Float.toString(scMessagingModel.getDuration()));
                break;

            case TYPE_MESSAGE_VIDEO:
                chatMessage.setProperty(PROPERTY_DURATION, Float.toString(scMessagingModel.getDuration()));
                break;

            case TYPE_MESSAGE_DOCUMENT:
                // Only documents get file metadata properties; size, MIME type and extension are
                // each set only when non-empty, while the file name is always set.
                File attachment = scMessagingModel.getFile();

                String attachmentName = ScFileUtils.getNameFromFile(attachment);
                String attachmentMimeType = ScFileUtils.getMimeTypeFromFile(attachment);
                String attachmentSize = ScFileUtils.getSizeFromFile(attachment);
                String attachmentExt = ScFileUtils.getExtensionFromMime(attachmentMimeType);

                chatMessage.setProperty(PROPERTY_FILE_NAME, attachmentName);

                if (!TextUtils.isEmpty(attachmentSize)) {
                    chatMessage.setProperty(PROPERTY_FILE_SIZE, attachmentSize);
                }

                if (!TextUtils.isEmpty(attachmentMimeType)) {
                    chatMessage.setProperty(PROPERTY_MIME, attachmentMimeType);
                }

                if (!TextUtils.isEmpty(attachmentExt)) {
                    chatMessage.setProperty(PROPERTY_EXT, attachmentExt);
                }
                break;

            case TYPE_MESSAGE_JOB:
                // No attachments. Just send the message.
                break;

            case TYPE_MESSAGE_LOCATION:
                // No attachments. Just send the message.
                break;
        }
        return chatMessage;
    }

    /**
     * Order matters: the message and dialog are serialized into the work input before the
     * temporary copy is changed, so the worker never sees the STATUS_SENDING property or the
     * placeholder attachment.
     */
    private static void performMessageBuildAndSend(String dialogID, ScMessageModel scMessageModel) {
        QBChatMessage qbChatMessage = createQBMessage(scMessageModel);

        // The dialog must already be known locally; a null here would fail at getDialogId() after
        // the work is already enqueued.
        QBChatDialog qbChatDialog = ScMessagingDialogUtils.getInstance().getDialogById(dialogID);

        // All three objects travel as serialized strings, and together they count toward
        // WorkManager's size limit on input Data.
        Data inputData = new Data.Builder()
            .putString("QB_CHAT_DIALOG", ScSerializationUtils.serialize(qbChatDialog))
            .putString("QB_CHAT_MESSAGE", ScSerializationUtils.serialize(qbChatMessage))
            .putString("SC_CHAT_MESSAGE", ScSerializationUtils.serialize(scMessageModel))
            .build();

        // The worker starts only with a network connection; when it asks to retry, WorkManager
        // waits 1 s, then about 2 s, 4 s and so on.
        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest  // This is what runs in the background
            .Builder(ScMessagingSendMessageWorker.class)
            .setInputData(inputData)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build();

        WorkManager.getInstance().enqueue(oneTimeWorkRequest);

        // Create temporary message and alter its properties before the GUI update
        QBChatMessage tempQBMessage = ScSerializationUtils.clone(qbChatMessage);
        tempQBMessage.setProperty(ScMessagingMessageUtils.PROPERTY_TEMP_UPLOAD_STATUS, STATUS_SENDING);
        tempQBMessage.setDialogId(qbChatDialog.getDialogId());

        String type = scMessageModel.getType();

        // A placeholder attachment carrying only the type makes convertQBMessageToSCMessage pick
        // the right item class, for example an image item, before the upload has an id.
        if (!type.equals(ScMessagingMessageUtils.TYPE_MESSAGE_TEXT)) {
            tempQBMessage.addAttachment(new QBAttachment(type));
        }

        // Update activity GUI to display the message.
        EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_ADDED", qbChatDialog.getDialogId(), tempQBMessage));
    }

    /*
     * Standard text message
     */
    public static void sendTextMessage(String dialogID, String text) {
        // Text messages carry no file, so the text itself is the body.
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_TEXT, text);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    /*
     * Image message
     */
    public static void sendImageMessage(Context context, String dialogID, File image) {
        // Media and location messages use a fixed localized string as their body; the content
        // travels in the file or model, not in the text.
        String messageText = context.getString(R.string.CHAT_MSG_IMAGE);
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_IMAGE, messageText, image);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    /*
     * Audio message
     */
    public static void sendAudioMessage(Context context, String dialogID, File attachment, Float duration) {
        String messageText = context.getString(R.string.CHAT_MSG_AUDIO);
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_AUDIO, messageText, attachment, duration);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    /*
     * Job message
     */
    public static void sendJobMessage(String dialogID, String text, String jobID) {
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_JOB, text, jobID);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    /*
     * Video message
     * max duration 20sec
     * max size ~16MB
     */
    public static void sendVideoMessage(Context context, String dialogID, File video, Float duration) {
        String messageText = context.getString(R.string.CHAT_MSG_VIDEO);
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_VIDEO, messageText, video, duration);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    /*
     * Document message
     */
    public static void sendDocumentMessage(Context context, String dialogID, File document) {
        String messageText = context.getString(R.string.CHAT_MSG_DOCUMENT);
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_DOCUMENT, messageText, document);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    /*
     * Location message
     */
    public static void sendLocationMessage(Context context, String dialogID, ScLatLngModel location) {
        String messageText = context.getString(R.string.CHAT_MSG_LOCATION);
        ScMessageModel scMessageModel = new ScMessageModel(ScMessagingMessageUtils.TYPE_MESSAGE_LOCATION, messageText, location);

        performMessageBuildAndSend(dialogID, scMessageModel);
    }

    // Unsent messages ___________________________________________________________
    private void setUnsentMessagesToDB(String dialogID, ArrayList<QBChatMessage> messages) {
        // Unsent lists live under the dialog id plus the suffix, so a dialog "abc" uses the key
        // "abcQB_UNSENT_MESSAGES" and never collides with its history.
        Paper.book("SC_MESSAGING").write(dialogID + QB_UNSENT_MESSAGES, messages);
    }

    /**
     * Null when no unsent message was ever stored for the dialog.
     */
    @Nullable
    public ArrayList<QBChatMessage> getUnsentMessagesFromDB(String dialogID) {
        return Paper.book("SC_MESSAGING").read(dialogID + QB_UNSENT_MESSAGES);
    }

    /**
     * Appends without checking for an existing entry with the same id, so a message added twice is
     * stored twice.
     */
    public void addUnsentMessageToDB(String dialogID, QBChatMessage message) {
        ArrayList<QBChatMessage> messages = getUnsentMessagesFromDB(dialogID);
        if (messages == null) {
            messages = new ArrayList<>();
        }

        messages.add(message);

        setUnsentMessagesToDB(dialogID, messages);
    }

    /**
     * The dialog is taken from the message itself, and ArrayList.remove drops the first element
     * equal to it by equals, then writes the list back.
     */
    private void removeUnsentMessageFromDB(QBChatMessage message) {
        ArrayList<QBChatMessage> messages = getUnsentMessagesFromDB(message.getDialogId());
        if (messages == null) {
            messages = new ArrayList<>();
        }

        messages.remove(message);

        setUnsentMessagesToDB(message.getDialogId(), messages);
    }

    /**
     * Looks the message up by id first, so removal uses the stored instance; an unknown id changes
     * nothing.
     */
    public void removeUnsentMessageFromDBById(String dialogID, String messageId) {
        QBChatMessage message = getUnsentMessageById(dialogID, messageId);
        if (message != null) {
            removeUnsentMessageFromDB(message);
        }
    }

    /**
     * Linear search of the stored unsent list; returns null when no entry has that id.
     */
    public QBChatMessage getUnsentMessageById(String dialogID, String messageId) {
        ArrayList<QBChatMessage> messages = getUnsentMessagesFromDB(dialogID);
        if (messages == null) {
            messages = new ArrayList<>();
        }

        for (int i = 0; i < messages.size(); i++) {
            QBChatMessage m = messages.get(i);
            if (m.getId().equals(messageId)) {
                return m;
            }
        }

        return null;
    }

    /**
     * Re-sends a failed message by rebuilding it from its stored body and temporary properties,
     * then drops it from the unsent list.
     */
    public static void performRetryOfUnsentMessage(Context context, QBChatMessage message, String type) {
        String dialogId = message.getDialogId();
        String text = message.getBody();

        // A missing or empty file path leaves attachment null, which is passed to the media send
        // methods as is.
        String temporaryPath = (String) message.getProperty(ScMessagingMessageUtils.PROPERTY_TEMP_FILE_PATH);
        File attachment = null;
        if (!TextUtils.isEmpty(temporaryPath)) {
            attachment = new File(temporaryPath);
        }

        // Duration comes back from the float string set in createQBMessage, for example "12.5"
        // becomes 12.5f; a missing value stays null.
        String durationStr = (String) message.getProperty(ScMessagingMessageUtils.PROPERTY_DURATION);
        Float duration = null;
        if (!TextUtils.isEmpty(durationStr)) {
            duration = Float.parseFloat(durationStr);
        }

        // The type comes from the caller, not from the message, so it must match the message's
        // real kind for the right properties to be read.
        switch (type) {
            case TYPE_MESSAGE_TEXT:
                ScMessagingMessageUtils.sendTextMessage(dialogId, text);
                break;
            case TYPE_MESSAGE_IMAGE:
                ScMessagingMessageUtils.sendImageMessage(context, dialogId, attachment);
                break;
            case TYPE_MESSAGE_AUDIO:
                ScMessagingMessageUtils.sendAudioMessage(context, dialogId, attachment, duration);
                break;
            case TYPE_MESSAGE_VIDEO:
                ScMessagingMessageUtils.sendVideoMessage(context, dialogId, attachment, duration);
                break;
            case TYPE_MESSAGE_DOCUMENT:
                ScMessagingMessageUtils.sendDocumentMessage(context, dialogId, attachment);
                break;
            case TYPE_MESSAGE_JOB:
                String jobId = (String) message.getProperty(ScMessagingMessageUtils.PROPERTY_TEMP_JOB_ID);
                ScMessagingMessageUtils.sendJobMessage(dialogId, text, jobId);
                break;
            case TYPE_MESSAGE_LOCATION:
                String location = (String) message.getProperty(ScMessagingMessageUtils.PROPERTY_TEMP_LOCATION);
                // The location property is a JSON string that ScLocationUtils turns back into a
                // lat-long model.
                ScMessagingMessageUtils.sendLocationMessage(context, dialogId, ScLocationUtils.getLatLngFromJson(location));
                break;
        }

        // Runs after the new send is enqueued, whatever the type; an unknown type removes the
        // entry without re-sending anything.
        ScMessagingMessageUtils.getInstance().removeUnsentMessageFromDB(message);
    }

    // Attachment preparation for message ________________________________________
    public String getDurationPropertyAsString(ScMessagingMessageItem messageItem) {
        // Formats a duration as minutes and zero-padded seconds; a missing, unparsable, zero or
        // negative value returns an empty string.
        String durationStr = messageItem.getProperty(ScMessagingMessageUtils.PROPERTY_DURATION);
        int durationSec = 0;

        if (durationStr != null) {
            try {
                // Rounds to whole seconds: "74.6" becomes 75.
                durationSec = Math.round(Float.valueOf(Float.parseFloat(durationStr)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (durationSec > 0) {
            // Minutes have whole hours taken away, and seconds are what is left of the minute: 75
            // s gives "1:15", and 3725 s gives 62 - 60 = 2 minutes and 5 seconds, so "2:05".
            return String.format("%01d:%02d",
                TimeUnit.SECONDS.toMinutes(durationSec) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(durationSec)),
                TimeUnit.SECONDS.toSeconds(durationSec) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(durationSec)));
        }

        return "";
    }

    // Document helpers __________________________________________________________
    public static final String OG_TITLE = "title";
    /**
     * Map keys for link-preview data saved per message by getWebsite and read back through
     * getOgDataForMessage.
     */
    public static final String OG_DESCRIPTION = "description";
    public static final String OG_IMAGE = "image";

    /**
     * Prefix that stores preview data under "SC_OG_DATA" plus the message id, next to the history
     * in the same book.
     */
    private static final String SC_OG_DATA = "SC_OG_DATA";

    private void setOgDataForMessage(String messageId, HashMap<String, String> data) {
        Paper.book("SC_MESSAGING").write(SC_OG_DATA + messageId, data);
    }

    /**
     * Null until getWebsite has stored data for this message.
     */
    public HashMap<String, String> getOgDataForMessage(String messageId) {
        return Paper.book("SC_MESSAGING").read(SC_OG_DATA + messageId);
    }

    /**
     * Fetches the page on a new thread, so it returns at once; the result shows up later through a
     * TYPE_MESSAGE_UPDATED event.
     */
    public static void getWebsite(ScMessagingMessageItem messageItem, final String url) {
        new Thread(() -> {
            try {
                // Any failure, such as a bad URL, a network error or a non-HTML response, is
                // swallowed below, so nothing is stored and no event is posted.
                Document document = Jsoup.connect(url).get();

                HashMap<String, String> data = new HashMap<>();

                // Get title
                Elements title = document.select("meta[property=og:title]"); // This line of code picks up the value in the Og title tag.
                // Falls back to the page's title element when there is no og:title tag.
                if (!title.isEmpty()) {
                    data.put(OG_TITLE, title.attr("content")); // Extract the title meta tag and save it to SC.
                } else {
                    data.put(OG_TITLE, document.title());
                }

                // Get description
                Elements description = document.select("meta[property=og:description]");
                // Jsoup's select returns an empty Elements rather than null, and attr on it
                // returns "", so a page without these tags stores empty strings.
                if (description != null) {
                    data.put(OG_DESCRIPTION, description.attr("content"));
                }

                // Get image
                Elements image = document.select("meta[property=og:image]");
                if (image != null) {
                    data.put(OG_IMAGE, image.attr("content"));
                }

                // Stored before the event is posted, so a listener that reads getOgDataForMessage
                // on the event finds the data.
                ScMessagingMessageUtils.getInstance().setOgDataForMessage(messageItem.getId(), data);

                EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", messageItem.getDialogId(), messageItem.getId()));
            } catch (Exception e) {
                // Do nothing
            }
        }).start();
    }

    // Non-document helpers ______________________________________________________
    private static final String SC_JOB_DATA = "SC_JOB_DATA";

    /**
     * Job data is keyed by the message id, not the job id, so two messages about the same job each
     * hold their own copy.
     */
    private void setJobDataForMessage(String messageId, ScJobModel data) {
        Paper.book("SC_MESSAGING").write(SC_JOB_DATA + messageId, data);
    }

    /**
     * Null until getJob has succeeded for this message.
     */
    public ScJobModel getJobDataForMessage(String messageId) {
        return Paper.book("SC_MESSAGING").read(SC_JOB_DATA + messageId);
    }

    /**
     * For job messages the attachment id is the job id sent to the jobs API.
     */
    public static void getJob(Context context, ScMessagingMessageItem messageItem) {
        String jobID = messageItem.getAttachment().getId();

        // The request runs on the IO scheduler; errors are ignored, so the message keeps showing
        // without job data.
        ScRetrofitClient.getClient().create(ScJobsAPI.class).scJobsView(jobID, "", null).subscribeOn(Schedulers.io()).subscribeWith(new ScDisposableSingleObserver<ScJobsResponseModel>(context, ScErrorFeedbackEnum.NOTHING) {
            @Override
            public void scOnSuccess(ScJobsResponseModel response) {
                // The response job is processed before storing, and the event posted after lets
                // the screen redraw the message with it.
                ScJobModel job = ScDataManager.processJobData(context, response.job);

                ScMessagingMessageUtils.getInstance().setJobDataForMessage(messageItem.getId(), job);

                EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_UPDATED", messageItem.getDialogId(), messageItem.getId()));
            }

            @Override
            public void scOnError(Throwable e) {
                // Do nothing
            }
        });
    }

    /**
     * Video files are named without an extension, unlike audio ("mp4") and documents, where the
     * caller supplies one.
     */
    public static void getVideo(Context context, String dialogId, String messageId, String attachmentId, String attachmentUrl) {
        // The target file path is worked out first and handed to the worker in serialized form,
        // and the same file is recorded in the attachment queue.
        File file = ScFileUtils.getMessagingFile(context, attachmentId, null);

        Data inputData = new Data.Builder()
            .putString("DIALOG_ID", dialogId)
            .putString("MESSAGE_ID", messageId)
            .putString("ATTACHMENT_ID", attachmentId)
            .putString("ATTACHMENT_URL", attachmentUrl)
            .putString("FILE", ScSerializationUtils.serialize(file))
            .build();

        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        // Same network constraint and exponential backoff as sending: first retry after 1 s, then
        // roughly doubling.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest  // This is what runs in the background
            .Builder(ScMessagingGetAttachmentWorker.class)
            .setInputData(inputData)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build();

        WorkManager.getInstance().enqueue(oneTimeWorkRequest);

        // Recorded after enqueueing, keyed by attachment id, so getFromAttachmentQueue can report
        // where the download is going.
        getInstance().addToAttachmentQueue(attachmentId, file);
    }

    /**
     * Same flow as getVideo, except the file takes the extension given by the caller.
     */
    public static void getDocument(Context context, String dialogId, String messageId, String attachmentId, String attachmentUrl, String extension) {
        File file = ScFileUtils.getMessagingFile(context, attachmentId, extension);

        Data inputData = new Data.Builder()
            .putString("DIALOG_ID", dialogId)
            .putString("MESSAGE_ID", messageId)
            .putString("ATTACHMENT_ID", attachmentId)
            .putString("ATTACHMENT_URL", attachmentUrl)
            .putString("FILE", ScSerializationUtils.serialize(file))
            .build();

        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest  // This is what runs in the background
            .Builder(ScMessagingGetAttachmentWorker.class)
            .setInputData(inputData)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build();

        WorkManager.getInstance().enqueue(oneTimeWorkRequest);

        getInstance().addToAttachmentQueue(attachmentId, file);
    }

    public static void getAudio(Context context, String dialogId, String messageId, String attachmentId, String attachmentUrl) {
        // Audio downloads are always saved with the "mp4" extension.
        final String extension = "mp4";
        File file = ScFileUtils.getMessagingFile(context, attachmentId, extension);

        Data inputData = new Data.Builder()
            .putString("DIALOG_ID", dialogId)
            .putString("MESSAGE_ID", messageId)
            .putString("ATTACHMENT_ID", attachmentId)
            .putString("ATTACHMENT_URL", attachmentUrl)
            .putString("FILE", ScSerializationUtils.serialize(file))
            .build();

        Constraints constraints = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();

        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest  // This is what runs in the background
            .Builder(ScMessagingGetAttachmentWorker.class)
            .setInputData(inputData)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1000L, TimeUnit.MILLISECONDS)
            .setConstraints(constraints)
            .build();

        WorkManager.getInstance().enqueue(oneTimeWorkRequest);

        getInstance().addToAttachmentQueue(attachmentId, file);
    }

    /**
     * Prefix for pending-download entries: the key is "SC_ATTACHMENT_DATA" plus the attachment id,
     * and the value is the target File.
     */
    private static final String SC_ATTACHMENT_DATA = "SC_ATTACHMENT_DATA";

    /**
     * Writing again for the same attachment id overwrites the earlier entry, so a repeated request
     * keeps one record.
     */
    private void addToAttachmentQueue(String id, File file) {
        Paper.book("SC_MESSAGING").write(SC_ATTACHMENT_DATA + id, file);
    }

    /**
     * Public so the download path can clear the entry once it is finished; deleting an absent key
     * is harmless for Paper.
     */
    public void removeFromAttachmentQueue(String id) {
        Paper.book("SC_MESSAGING").delete(SC_ATTACHMENT_DATA + id);
    }

    /**
     * Returns null when no download is recorded for this id.
     */
    public File getFromAttachmentQueue(String id) {
        return Paper.book("SC_MESSAGING").read(SC_ATTACHMENT_DATA + id);
    }
}
