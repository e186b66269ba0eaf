/*
 * Sends one chat message as WorkManager work. doWork rebuilds the dialog, the QuickBlox message
 * and the app's message model from serialized input data, attaches what the message type needs,
 * then sends through the dialog bound to QBChatService. Image, audio, video and doc files are
 * first uploaded to the app's chats API, and the returned id becomes the attachment id and link.
 * Job messages carry the job id, and location messages carry the coordinates as JSON. A failed
 * upload or send asks for a retry until the attempt limit; after that, onCancel marks the message
 * failed, posts TYPE_MESSAGE_FAILED and stores it as unsent.
 */
package org.ralretor.volngo.dev.Jobs;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;

import java.io.File;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Http.ScSharesAPI;
import org.ralretor.volngo.dev.Models.ScChatsAddFileResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScLatLngModel;
import org.ralretor.volngo.dev.Models.ScMessageModel;
import org.ralretor.volngo.dev.Models.ScSharesRequestModel;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScFileUtils;
import org.ralretor.volngo.dev.Utils.ScMediaManager;
import org.ralretor.volngo.dev.Utils.ScMessagingMessageUtils;
import org.ralretor.volngo.dev.Utils.ScSerializationUtils;

public class ScMessagingSendMessageWorker extends Worker {

    /**
     * Keys into the worker's input Data; each holds a serialized string that doWork turns back
     * into the matching object.
     */
    public static final String QB_CHAT_DIALOG = "QB_CHAT_DIALOG";
    public static final String QB_CHAT_MESSAGE = "QB_CHAT_MESSAGE";
    public static final String SC_CHAT_MESSAGE = "SC_CHAT_MESSAGE";

    /**
     * Compared with getRunAttemptCount, which is 0 on the first run, so the work gives up on the
     * sixth run, after five earlier attempts.
     */
    private static final int MAX_RUN_COUNT = 5;

    /**
     * Set at the start of each doWork run and read by every helper below, so the helpers work only
     * after doWork has filled them.
     */
    private QBChatDialog qbChatDialog;
    private QBChatMessage qbChatMessage;
    private ScMessageModel scMessage;

    public ScMessagingSendMessageWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        // Each run starts again from the original input, so nothing a previous attempt attached to
        // the message is carried over.
        qbChatDialog = ScSerializationUtils.unserialize(getInputData().getString(QB_CHAT_DIALOG), QBChatDialog.class);
        qbChatMessage = ScSerializationUtils.unserialize(getInputData().getString(QB_CHAT_MESSAGE), QBChatMessage.class);
        scMessage = ScSerializationUtils.unserialize(getInputData().getString(SC_CHAT_MESSAGE), ScMessageModel.class);

        String type = scMessage.getType();

        // Text messages match no case and go straight to sending.
        switch (type) {
            case "job":
                attachJobId();
                break;
            case "audio":
            case "image":
            case "video":
            case "doc":
                try {
                    uploadAttachmentFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Upload failures, including a throwing blockingGet, end up here; before the
                    // limit the whole work is retried and nothing is sent.
                    if (this.getRunAttemptCount() == MAX_RUN_COUNT) {
                        onCancel();
                        return Result.failure();
                    } else {
                        return Result.retry();
                    }
                }
                break;
            case "location":
                attachLocation();
                break;
        }

        qbChatDialog.initForChat(QBChatService.getInstance());
        // The local status is removed so it is not part of what is sent; it is set again only
        // after a successful send.
        qbChatMessage.removeProperty("upload_status");

        try {
            qbChatDialog.sendMessage(qbChatMessage);
        } catch (Exception e) {
            e.printStackTrace();
            // A send failure is handled like an upload failure, so a retry runs the upload again
            // unless hasAttachments finds an attachment with an id.
            if (this.getRunAttemptCount() == MAX_RUN_COUNT) {
                onCancel();
                return Result.failure();
            } else {
                return Result.retry();
            }
        }

        // Anything thrown here is only printed and the work still succeeds, because the message is
        // already sent. A non-numeric job id or a failed share call stops TYPE_MESSAGE_SENT from
        // being posted.
        try {
            if (type.equals("job")) {
                String jobId = scMessage.getJobId();
                ScSharesRequestModel sharesRequestModel = new ScSharesRequestModel(Integer.parseInt(jobId), qbChatDialog.getDialogId(), "job");
                ScRetrofitClient.getClient().create(ScSharesAPI.class).scSharesAdd(sharesRequestModel).blockingGet();
            }

            qbChatMessage.setProperty("upload_status", "STATUS_SEND_SUCCESS");
            EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_SENT", qbChatDialog.getDialogId(), qbChatMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Result.success();
    }

    /**
     * Puts the file as base64 into a request, posts it to the chats API for this dialog and
     * attaches the result, using the returned id as both the attachment id and the source of its
     * link. A failed call throws up to doWork, which turns it into a retry or a failure.
     */
    private void uploadAttachmentFile() {

        // Skipped when the first attachment already has an id, so a message with an uploaded file
        // is not uploaded again.
        if (!hasAttachments()) {

            String type = scMessage.getType();
            final QBAttachment qbAttachment = new QBAttachment(type);

            DateTime date = new DateTime();
            // An underscore plus a minute-precision stamp, giving names such as image_ followed by
            // twelve digits.
            String dateString = "_" + ScDateTimeManager.parseDateTimeToStringUsingPattern(date, "yyyyMMddHHmm");

            int messageType = -1;

            ScChatsRequestModel scChatsRequestModel = new ScChatsRequestModel();
            scChatsRequestModel.setMessageId(qbChatMessage.getId());
            scChatsRequestModel.setType(type);

            // Text and job map to codes whose branches add no file. An unknown type keeps -1,
            // matches no branch, and the request goes out without a file.
            switch (type) {
                case "text":
                    messageType = 0;
                    break;
                case "image":
                    messageType = 1;
                    break;
                case "audio":
                    messageType = 2;
                    break;
                case "job":
                    messageType = 3;
                    break;
                case "video":
                    messageType = 4;
                    break;
                case "doc":
                    messageType = 5;
                    break;
                case "location":
                    messageType = 6;
                    break;
            }

            switch (messageType) {
                case 0:
                    break;
                case 1: {
                    File file = scMessage.getFile();
                    String fileName = "image" + dateString;
                    scChatsRequestModel.setFile(ScMediaManager.getBase64FromFile(file));
                    scChatsRequestModel.setFileName(fileName);
                    break;
                }
                case 2: {
                    File file = scMessage.getFile();
                    Float duration = scMessage.getDuration();
                    String fileName = "audio" + dateString;
                    scChatsRequestModel.setFile(ScMediaManager.getBase64FromFile(file));
                    scChatsRequestModel.setDuration(duration);
                    scChatsRequestModel.setFileName(fileName);
                    break;
                }
                case 3: {
                    break;
                }
                case 4: {
                    File file = scMessage.getFile();
                    Float duration = scMessage.getDuration();
                    String fileName = "video" + dateString;
                    scChatsRequestModel.setFile(ScMediaManager.getBase64FromFile(file));
                    scChatsRequestModel.setDuration(duration);
                    scChatsRequestModel.setFileName(fileName);
                    break;
                }
                // Documents keep the file's own name and also set it on the attachment, unlike the
                // generated names used for media.
                case 5: {
                    File file = scMessage.getFile();
                    String fileName = ScFileUtils.getNameFromFile(file);
                    scChatsRequestModel.setFile(ScMediaManager.getBase64FromFile(file));
                    scChatsRequestModel.setFileName(fileName);
                    qbAttachment.setName(fileName);
                    break;
                }
            }

            ScChatsAddFileResponseModel scChatsAddFileResponseModel = ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsAddFile(qbChatDialog.getDialogId(), scChatsRequestModel).blockingGet();

            // A null data field throws here, which doWork also treats as an upload failure.
            qbAttachment.setId(Integer.toString(scChatsAddFileResponseModel.data.id));
            qbAttachment.setUrl(ScMediaManager.createAttachmentLink(Integer.toString(scChatsAddFileResponseModel.data.id)));

            qbChatMessage.addAttachment(qbAttachment);
        }
    }


    /**
     * Uses the job id as the attachment id, so later hasAttachments checks see this message as
     * already attached.
     */
    private void attachJobId() {

        if (!hasAttachments()) {
            String type = scMessage.getType();
            String jobId = scMessage.getJobId();

            final QBAttachment qbAttachment = new QBAttachment(type);

            qbAttachment.setId(jobId);
            qbChatMessage.addAttachment(qbAttachment);
        }
    }

    /**
     * Stores the coordinates as Gson JSON in the attachment data; no id is set, so hasAttachments
     * still reports false for it.
     */
    private void attachLocation() {

        if (!hasAttachments()) {
            String type = scMessage.getType();
            ScLatLngModel latLng = scMessage.getLatLng();

            final QBAttachment qbAttachment = new QBAttachment(type);

            final Gson gson = new GsonBuilder().create();
            qbAttachment.setData(gson.toJson(latLng));
            qbChatMessage.addAttachment(qbAttachment);
        }
    }

    /**
     * True only when the first attachment has a non-empty id. Later attachments are not checked,
     * and a null or empty collection gives false.
     */
    private boolean hasAttachments() {
        Collection<QBAttachment> attachments = qbChatMessage.getAttachments();

        if (attachments == null || attachments.isEmpty()) {
            return false;
        }

        QBAttachment qbAttachment = attachments.iterator().next();

        return !TextUtils.isEmpty(qbAttachment.getId());
    }

    /**
     * Marks the shared message as failed in place, not on a copy, and adds what a later resend
     * needs before announcing and saving it.
     */
    private void onCancel() {
        QBChatMessage qbChatMessageFailed = this.qbChatMessage;
        qbChatMessageFailed.setProperty("upload_status", "STATUS_SEND_FAIL");

        qbChatMessageFailed.setDialogId(qbChatDialog.getDialogId());

        String type = scMessage.getType();

        if (!type.equals("text")) {
            // Added without an id, and only when none is attached yet, so it records the type only.
            if (qbChatMessageFailed.getAttachments() == null || qbChatMessageFailed.getAttachments().isEmpty()) {
                qbChatMessageFailed.addAttachment(new QBAttachment(type));
            }

            // Uses its own numbering, different from uploadAttachmentFile's, which lets the four
            // file types share one branch.
            int messageType = -1;

            switch (type) {
                case "audio":
                    messageType = 0;
                    break;
                case "image":
                    messageType = 1;
                    break;
                case "video":
                    messageType = 2;
                    break;
                case "doc":
                    messageType = 3;
                    break;
                case "job":
                    messageType = 4;
                    break;
                case "location":
                    messageType = 5;
                    break;
                case "text":
                    messageType = 6;
                    break;
            }

            switch (messageType) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    // All four file types store the local absolute path so the file can be found
                    // again; getFile must return a file here.
                    qbChatMessageFailed.setProperty("file_path", scMessage.getFile().getAbsolutePath());
                    break;
                }
                case 4: {
                    qbChatMessageFailed.setProperty("job_id", scMessage.getJobId());
                    break;
                }
                case 5: {
                    final ScLatLngModel latLng = scMessage.getLatLng();
                    final Gson gson = new GsonBuilder().create();
                    qbChatMessageFailed.setProperty("location", gson.toJson(latLng));
                    break;
                }
            }
        }

        // The event is posted before the database write, so listeners see the failed message
        // first.
        EventBus.getDefault().post(new ScMessagingEvent("TYPE_MESSAGE_FAILED", qbChatDialog.getDialogId(), qbChatMessageFailed));
        ScMessagingMessageUtils.getInstance().addUnsentMessageToDB(qbChatDialog.getDialogId(), qbChatMessageFailed);
    }
}
