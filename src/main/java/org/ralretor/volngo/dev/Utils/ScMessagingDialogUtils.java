/*
 * Keeps a persisted cache of QuickBlox chat dialogs in the Paper book "SC_MESSAGING". The book
 * holds a list of dialogs plus one separately stored CS dialog. Loading first asks the app's chat
 * API for chat models, then fetches the QuickBlox dialogs with those ids and merges each model's
 * fields into its dialog before writing to the cache. Lookups, name resolution, sorted adapter
 * items and message updates all read the cache, and updates write back through addDialog. Static
 * helpers send private-chat invitations and join chats by invitation code. The singleton also
 * holds the in-memory id of the currently open dialog.
 */
package org.ralretor.volngo.dev.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quickblox.auth.session.QBSession;
import com.quickblox.auth.session.QBSessionManager;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogCustomData;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;

import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import io.paperdb.Paper;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Activities.ScDialogActivity;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingDialogItem;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScMessagingEvent;
import org.ralretor.volngo.dev.External.Messaging.QbEntityCallbackWrapper;
import org.ralretor.volngo.dev.Fragments.ScTextInputDialogFragment;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Interfaces.ScOneVariableCallback;
import org.ralretor.volngo.dev.Models.ScChatModel;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsJoinByInviteResponseModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

public class ScMessagingDialogUtils {

    /**
     * Created lazily by getInstance; the cached dialogs themselves live in Paper, not in this
     * object.
     */
    private static ScMessagingDialogUtils instance;
    private static final String QB_DIALOGS = "QB_DIALOGS";
    /**
     * Caps the QuickBlox dialog query, so at most 100 dialogs come back for one list of ids.
     */
    private static final int DIALOG_ITEMS_PER_PAGE = 100;
    private static final String QB_DIALOG_CS = "QB_DIALOG_CS";
    /**
     * Kept only in memory, so it is null until set and is not restored after the process ends.
     */
    private String currentlyOpenDialogId;
    /**
     * Keys under which setUpQBDialogWithScChatInfo stores chat-model fields in each dialog's
     * custom data.
     */
    public static final String PROPERTY_JOB_ID = "data[job_id]";
    public static final String PROPERTY_JOB_NAME = "data[job_name]";
    public static final String PROPERTY_CHAT_SECRET = "data[chat_secret]";
    public static final String PROPERTY_ADMIN_IDS = "data[admin_ids]";
    public static final String PROPERTY_CAN_INVITE = "data[can_invite]";
    public static final String PROPERTY_TAGS = "data[tags]";
    public static final String PROPERTY_IS_PRIVATE = "data[is_private]";
    public static final String PROPERTY_IS_USER_READ_ONLY = "data[is_user_readonly]";
    public static final int DIALOG_NAME_MAX_LENGTH = 25;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static ScMessagingDialogUtils getInstance() {
        if (instance == null) {
            instance = new ScMessagingDialogUtils();
        }
        return instance;
    }


    /**
     * The CS dialog is stored apart from the dialog list; addDialog and getDialogById route to
     * this slot when an id matches it.
     */
    public void setCSDialog(QBChatDialog dialog) {
        Paper.book("SC_MESSAGING").write(QB_DIALOG_CS, dialog);
    }

    /**
     * @return the stored CS chat dialog or null if not set
     */
    public QBChatDialog getCSDialog() {
        return Paper.book("SC_MESSAGING").read(QB_DIALOG_CS);
    }

    public boolean isCSDialogId(String dialogId) {
        QBChatDialog dialog = this.getCSDialog();
        // Returns false when no CS dialog has been stored yet.
        return dialog != null && dialog.getDialogId().equals(dialogId);
    }

    /**
     * Overwrites the whole stored list in one write.
     */
    private void setDialogs(ArrayList<QBChatDialog> items) {
        Paper.book("SC_MESSAGING").write(QB_DIALOGS, items);
    }

    /**
     * Returns null until a list has been written, which is why every caller null-checks the
     * result.
     */
    public ArrayList<QBChatDialog> getDialogs() {
        return Paper.book("SC_MESSAGING").read(QB_DIALOGS);
    }

    /**
     * Upserts by id: an existing entry with the same id is removed and the new one appended, so
     * the updated dialog moves to the end. Example: cached [A, B, C] and adding B' gives [A, C,
     * B']. A dialog whose id matches the CS dialog replaces that slot and never enters the list.
     */
    public void addDialog(QBChatDialog dialog) {
        if (isCSDialogId(dialog.getDialogId())) {
            this.setCSDialog(dialog);
        } else {
            ArrayList<QBChatDialog> items = this.getDialogs();

            if (items != null && items.size() > 0) {
                // Matches are collected first and removed afterwards, because removing inside the
                // for-each loop would throw ConcurrentModificationException.
                ArrayList<QBChatDialog> itemsToRemove = new ArrayList<>();

                for (QBChatDialog i : items) {
                    if (i.getDialogId().equals(dialog.getDialogId())) {
                        itemsToRemove.add(i);
                    }
                }

                items.removeAll(itemsToRemove);
            } else {
                // A missing or empty cache starts a new list holding just this dialog.
                items = new ArrayList<>();
            }

            items.add(dialog);
            this.setDialogs(items);
        }
    }

    /**
     * Checks only the list, not the CS slot; startDialogActivity checks both.
     */
    public boolean hasDialogWithId(String dialogId) {
        ArrayList<QBChatDialog> items = this.getDialogs();

        if (items != null && items.size() > 0) {
            for (QBChatDialog i : items) {
                if (i.getDialogId().equals(dialogId)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks the CS slot first, then scans the list; returns null when neither holds the id.
     */
    public QBChatDialog getDialogById(String dialogId) {
        if (isCSDialogId(dialogId)) return this.getCSDialog();

        ArrayList<QBChatDialog> items = this.getDialogs();

        if (items != null && items.size() > 0) {
            for (QBChatDialog i : items) {
                if (i.getDialogId().equals(dialogId)) {
                    return i;
                }
            }
        }

        return null;
    }

    /**
     * Orders dialogs newest last message first and wraps each in an adapter item; returns an empty
     * list when nothing is cached. The sorted order is not written back to storage.
     */
    public ArrayList<AbstractFlexibleItem> getSortedDialogItems() {
        ArrayList<QBChatDialog> items = this.getDialogs();

        //sort items
        if (items != null && items.size() > 0) {
            Collections.sort(items, new LastMessageDateSentComparator());
        }

        if (items == null) {
            items = new ArrayList<>();
        }

        ArrayList<AbstractFlexibleItem> dialogItems = new ArrayList<>();

        for (QBChatDialog itm : items) {
            ScMessagingDialogItem item = new ScMessagingDialogItem(itm);
            dialogItems.add(item);
        }

        return dialogItems;
    }

    /**
     * Resolves the id through getDialogById, so an unknown id yields null from the overload below.
     */
    String getDialogName(String dialogId) {
        QBChatDialog dialog = getDialogById(dialogId);
        return getDialogName(dialog);
    }

    /**
     * Gets a name for a dialog. If a group then it is just the name, but if a private it is the name of
     * the other user
     *
     * @param dialog to get the name from
     * @return the dialog name, or null if the dialog is null
     */
    public String getDialogName(QBChatDialog dialog) {
        if (dialog == null) return null;

        if (dialog.getType().equals(QBDialogType.GROUP)) {
            return dialog.getName();
        }

        //if not, then a one-on-one and we need to get the other user
        List<Integer> occupantsIds = dialog.getOccupants();
        // The cast makes this remove(Object) rather than remove(int index), so the logged-in
        // user's id is removed by value. Example: occupants [12, 34] with logged-in id 12 leave
        // [34], and 34 is looked up.
        occupantsIds.remove((Integer) ScConstants.getLoggedInUser().qb_id);
        // Requires at least one occupant other than the logged-in user; an empty list makes get(0)
        // throw IndexOutOfBoundsException.
        Integer id = occupantsIds.get(0);

        ScUserModel userModel = ScMessagingUserUtils.getInstance().getUserById(id);

        if (userModel != null) {
            // Prefers full_name and builds a name from first and last name only when full_name is
            // empty.
            return TextUtils.isEmpty(userModel.full_name) ? ScStringManager.getUserFullName(userModel.first_name, userModel.last_name) : userModel.full_name;
        } else {
            // If the other user is not cached, falls back to the dialog's own stored name.
            return dialog.getName();
        }
    }

    /**
     * Does nothing for an id that is neither cached nor the CS dialog; otherwise it passes the id
     * to ScDialogActivity under the "dialogId" extra.
     */
    public void startDialogActivity(Context context, String dialogId) {
        if (this.hasDialogWithId(dialogId) || this.isCSDialogId(dialogId)) {
            Intent dlgIntent = new Intent(context, ScDialogActivity.class);
            dlgIntent.putExtra("dialogId", dialogId);
            context.startActivity(dlgIntent);
        }
    }

    /**
     * Requires the dialog to be cached, because a null from getDialogById fails on the next line.
     * The message's sent date is in seconds and is multiplied by 1000 for the millisecond-based
     * Date. Example: 1500 s becomes 1,500,000 ms.
     */
    public void updateDialogInfoWithMessage(String dialogId, QBChatMessage qbChatMessage, boolean isIncomingMessage) {
        QBChatDialog dialog = this.getDialogById(dialogId);
        dialog.setLastMessage(qbChatMessage.getBody());
        dialog.setLastMessageDateSent(qbChatMessage.getDateSent());
        dialog.setUpdatedAt(new Date(qbChatMessage.getDateSent() * 1000L));

        if (isIncomingMessage) {
            // A null unread count counts as zero, so the first incoming message sets it to 1; 4
            // becomes 5.
            int countNumberOfMessages = dialog.getUnreadMessageCount() != null ? (dialog.getUnreadMessageCount() + 1) : 1;
            dialog.setUnreadMessageCount(countNumberOfMessages);
        }

        //update the user last send msg
        dialog.setLastMessageUserId(qbChatMessage.getSenderId());
        // Persists the change, and the dialog moves to the end of the list or into the CS slot.
        this.addDialog(dialog);
    }

    public void setCurrentlyOpenDialogId(String dialogId) {
        this.currentlyOpenDialogId = dialogId;
    }

    public String getCurrentlyOpenDialogId() {
        return this.currentlyOpenDialogId;
    }

    /**
     * Orders by last message date sent, descending. Example: lhs 200 and rhs 100 return -1, so the
     * dialog with 200 sorts first; equal dates return 0.
     */
    private class LastMessageDateSentComparator implements Comparator<QBChatDialog> {
        @Override
        public int compare(QBChatDialog lhs, QBChatDialog rhs) {
            return rhs.getLastMessageDateSent() < lhs.getLastMessageDateSent() ? -1
                    : rhs.getLastMessageDateSent() == lhs.getLastMessageDateSent() ? 0 : 1;
        }
    }


    /**
     * Sets up the various components of a QB dialog with the Chat model from the Hub
     * @param dialog to set on
     * @param model to get the fields from
     * @return the QBDialog passed in set up with the properties from the Hub model
     */
    public QBChatDialog setUpQBDialogWithScChatInfo(QBChatDialog dialog, ScChatModel model) {
        //attach the photo URL
        dialog.setPhoto(ScMessagingDialogUtils.getInstance().getPhotoUrl(model));

        // A fresh custom-data object replaces whatever custom data the dialog had when set below.
        QBDialogCustomData qbDialogCustomData = new QBDialogCustomData();
        qbDialogCustomData.putBoolean(PROPERTY_IS_USER_READ_ONLY, model.is_user_readonly);
        qbDialogCustomData.putBoolean(PROPERTY_IS_PRIVATE, model.is_private);

        // Job name and id are written only when the model has a job.
        if (model.job != null) {
            //add job info
            qbDialogCustomData.putString(PROPERTY_JOB_NAME, model.job.name);
            qbDialogCustomData.putInteger(PROPERTY_JOB_ID, model.job.id);
        }

        //add chat/shout fields
        qbDialogCustomData.putArray(PROPERTY_ADMIN_IDS, model.admin_ids);
        qbDialogCustomData.putString(PROPERTY_CHAT_SECRET, model.chat_secret);
        qbDialogCustomData.putBoolean(PROPERTY_CAN_INVITE, model.can_invite);
        qbDialogCustomData.put(PROPERTY_TAGS, model.tags);

        // A private chat with more than one occupant is named after the other user. The id list is
        // copied so the model's list, which is later set on the dialog, keeps the logged-in user.
        // Example: [12, 34] with logged-in 12 looks up 34. With no logged-in user, the first
        // occupant is used.
        if (model.is_private && model.occupants_ids != null && model.occupants_ids.size() > 1) {
            ArrayList<Integer> occupantsIdsCopy = new ArrayList<>(model.occupants_ids);
            if (ScConstants.getLoggedInUser() != null) {
                occupantsIdsCopy.remove((Integer) ScConstants.getLoggedInUser().qb_id);
            }

            ScUserModel userModel = ScMessagingUserUtils.getInstance().getUserById(occupantsIdsCopy.get(0));

            if (userModel != null) {
                //name of a private one-one is the name of the other user
                dialog.setName(userModel.display_name);
            } else {
                dialog.setName(model.name);
            }
        } else {
            dialog.setName(model.name);
        }

        dialog.setCustomData(qbDialogCustomData);
        // The dialog's occupants are replaced by the model's list, including the logged-in user.
        dialog.setOccupantsIds(model.occupants_ids);

        return dialog;
    }

    /**
     * Gets the photo URL for a chat model object: the chat photo if set, otherwise the job media,
     * otherwise the image of the job's first role
     * @return the photo URL
     */
    private String getPhotoUrl(ScChatModel model) {
        //use photo
        if (!TextUtils.isEmpty(model.photo)) {
            // Precedence is chat photo, then the job media URI, then the image mapped to the job's
            // first role tag.
            return model.photo;
        }

        // When media is null, tags_roles must have at least one entry, or get(0) throws.
        if (model.job != null) {
            if (model.job.media != null) {
                return model.job.media.uri;
            } else {
                //fall back to the role image
                return ScConstants.getRolesImages().get(model.job.tags_roles.get(0));
            }
        } else {
            // Reached only when photo is empty and there is no job, so this returns that same
            // empty or null value.
            return model.photo;
        }
    }

    /**
     * Given a list of dialog ids, will get the QB dialog objects from the API
     * @param dialogIds ids of the dialogs to get
     * @param callback called with the loaded dialogs
     */
    private void getDialogsFromServer(ArrayList<String> dialogIds, final QBEntityCallback<ArrayList<QBChatDialog>> callback) {
        // Filters dialogs whose _id is in the given list, up to DIALOG_ITEMS_PER_PAGE results.
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.in("_id", dialogIds.toArray());
        requestBuilder.setLimit(DIALOG_ITEMS_PER_PAGE);

        // On success the dialogs are not handed over directly. The original callback goes to
        // getUsersFromDialogs, so the caller is notified only through that method after the dialog
        // users are loaded.
        QBRestChatService.getChatDialogs(null, requestBuilder).performAsync(new QbEntityCallbackWrapper<ArrayList<QBChatDialog>>(callback) {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> qbChatDialogs, Bundle bundle) {
                //also load the users of these dialogs before passing them on to the callback
                ScMessagingUserUtils.getInstance().getUsersFromDialogs(qbChatDialogs, callback);
            }
        });
    }

    /**
     * Given a list of dialog ids, will get the QB dialog objects from the API synchronously
     * @param dialogIds ids of the dialogs to get
     * @throws QBResponseException if the request fails
     */
    private ArrayList<QBChatDialog> getDialogsFromServerSync(ArrayList<String> dialogIds) throws QBResponseException {
        QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();
        requestBuilder.in("_id", dialogIds.toArray());
        requestBuilder.setLimit(DIALOG_ITEMS_PER_PAGE);
        // perform() runs the request on the calling thread and blocks until it returns or throws.
        return QBRestChatService.getChatDialogs(null, requestBuilder).perform();
    }

    /**
     * Two network steps: list chat models from the app API with an empty id, then fetch the
     * QuickBlox dialogs whose ids the models name. The dialogs are merged with their models and
     * replace the whole cached list; the CS slot is untouched. The callback receives the model map
     * keyed by QuickBlox chat id.
     */
    public void loadDialogs(final ScOneVariableCallback<HashMap<String, ScChatModel>> loadDialogsCallback) {
        final HashMap<String, ScChatModel> chats = new HashMap<>();
        /*List of chats to load*/
        ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();
        QBSession session = QBSessionManager.getInstance().getActiveSession();
        // With no active QuickBlox session an empty token is sent.
        chatsRequestModel.setToken(session != null ? session.getToken() : "");
        /*rx-java hub retrofit request*/
        Single<ScChatsResponseModel> single = ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsListChats("", chatsRequestModel);
        // The request runs on the io scheduler and results arrive on the main thread, so both
        // callbacks fire on the UI thread.
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScChatsResponseModel chatsResponseModel) {

                        /*Save models to a map*/
                        for (int i = 0; i < chatsResponseModel.chats.size(); i++) {
                            // Keyed by qb_chat_id; if two models share an id, the later one wins.
                            chats.put(chatsResponseModel.chats.get(i).qb_chat_id, chatsResponseModel.chats.get(i));
                        }

                        /*Ids of dialogs to get*/
                        final ArrayList<String> dialogIds = new ArrayList<>(chats.keySet());

                        /*Get dialogs from quickblox*/
                        if (dialogIds.size() > 0) {
                            getInstance().getDialogsFromServer(dialogIds, new QBEntityCallback<ArrayList<QBChatDialog>>() {
                                @Override
                                public void onSuccess(ArrayList<QBChatDialog> qbChatDialogs, Bundle bundle) {

                                    for (int i = 0; i < qbChatDialogs.size(); i++) {
                                        QBChatDialog qbChatDialog = qbChatDialogs.get(i);
                                        ScChatModel chatModel = chats.get(qbChatDialog.getDialogId());
                                        // A returned dialog with no matching model is kept as the
                                        // server sent it.
                                        if (chatModel != null) {
                                            qbChatDialogs.set(i, getInstance().setUpQBDialogWithScChatInfo(qbChatDialog, chatModel));
                                        }
                                    }
                                    // Dialogs not returned this time drop out of the cache, since
                                    // the list is replaced rather than merged.
                                    getInstance().setDialogs(qbChatDialogs);
                                    loadDialogsCallback.onSuccess(chats);

                                }

                                @Override
                                public void onError(QBResponseException e) {
                                    loadDialogsCallback.onError(e);
                                }

                            });

                        } else {
                            // With no chats the cache is left unchanged and the callback receives
                            // an empty map.
                            loadDialogsCallback.onSuccess(chats);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        loadDialogsCallback.onError(e);
                    }
                });

    }

    /**
     * Same flow as loadDialogs, but the chat list is requested for one id. Only the first returned
     * dialog is upserted with addDialog instead of replacing the whole cache.
     */
    public void loadDialog(String id, final ScOneVariableCallback<HashMap<String, ScChatModel>> loadDialogCallback) {
        final HashMap<String, ScChatModel> chats = new HashMap<>();
        /*List of chats to load*/
        ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();
        QBSession session = QBSessionManager.getInstance().getActiveSession();
        chatsRequestModel.setToken(session != null ? session.getToken() : "");
        /*rx-java hub retrofit request*/
        Single<ScChatsResponseModel> single = ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsListChats(id, chatsRequestModel);
        single.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScChatsResponseModel chatsResponseModel) {

                        /*Save models to a map*/
                        for (int i = 0; i < chatsResponseModel.chats.size(); i++) {
                            chats.put(chatsResponseModel.chats.get(i).qb_chat_id, chatsResponseModel.chats.get(i));
                        }

                        /*Ids of dialogs to get*/
                        final ArrayList<String> dialogIds = new ArrayList<>(chats.keySet());

                        /*Get dialogs from quickblox*/
                        if (dialogIds.size() > 0) {
                            getInstance().getDialogsFromServer(dialogIds, new QBEntityCallback<ArrayList<QBChatDialog>>() {
                                @Override
                                public void onSuccess(ArrayList<QBChatDialog> qbChatDialogs, Bundle bundle) {

                                    for (int i = 0; i < qbChatDialogs.size(); i++) {
                                        QBChatDialog qbChatDialog = qbChatDialogs.get(i);
                                        ScChatModel chatModel = chats.get(qbChatDialog.getDialogId());
                                        if (chatModel != null) {
                                            qbChatDialogs.set(i, getInstance().setUpQBDialogWithScChatInfo(qbChatDialog, chatModel));
                                        }
                                    }

                                    // An empty result leaves the cache unchanged, yet the callback
                                    // still reports success.
                                    if (qbChatDialogs.size() > 0) {
                                        getInstance().addDialog(qbChatDialogs.get(0));
                                    }
                                    loadDialogCallback.onSuccess(chats);

                                }

                                @Override
                                public void onError(QBResponseException e) {
                                    loadDialogCallback.onError(e);
                                }
                            });
                        } else {
                            loadDialogCallback.onSuccess(chats);
                        }
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        loadDialogCallback.onError(e);
                    }
                });
    }


    /**
     * Blocking form of loadDialog with no callback; the result is visible only through the cache.
     * It must run off the main thread because both requests block, and any failure is thrown to
     * the caller.
     */
    void loadDialogSync(String id) throws QBResponseException {
        final HashMap<String, ScChatModel> chats = new HashMap<>();
        /*List of chats to load*/
        ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();
        QBSession session = QBSessionManager.getInstance().getActiveSession();
        chatsRequestModel.setToken(session != null ? session.getToken() : "");
        /*rx-java hub retrofit request*/
        Single<ScChatsResponseModel> single = ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsListChats(id, chatsRequestModel);
        // blockingGet waits for the API response on this thread and rethrows the request's error.
        ScChatsResponseModel chatsResponseModel = single.blockingGet();

        /*Save models to a map*/
        for (int i = 0; i < chatsResponseModel.chats.size(); i++) {
            chats.put(chatsResponseModel.chats.get(i).qb_chat_id, chatsResponseModel.chats.get(i));
        }

        /*Ids of dialogs to get*/
        final ArrayList<String> dialogIds = new ArrayList<>(chats.keySet());

        /*Get dialogs from quickblox*/
        if (dialogIds.size() > 0) {
            ArrayList<QBChatDialog> qbChatDialogs = getInstance().getDialogsFromServerSync(dialogIds);


            for (int i = 0; i < qbChatDialogs.size(); i++) {
                QBChatDialog qbChatDialog = qbChatDialogs.get(i);
                ScChatModel chatModel = chats.get(qbChatDialog.getDialogId());
                if (chatModel != null) {
                    qbChatDialogs.set(i, getInstance().setUpQBDialogWithScChatInfo(qbChatDialog, chatModel));
                }
            }

            if (qbChatDialogs.size() > 0) {
                getInstance().addDialog(qbChatDialogs.get(0));
            }

        }
    }

    /**
     * Sends the invitation to the user's email, or to other_email when email is empty. Success
     * shows a toast; errors are left to the observer's TOAST feedback mode, since scOnError is
     * empty.
     */
    public static void inviteUserToPrivateChat(final Context context, ScUserModel user) {
        ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();
        chatsRequestModel.setEmail(ScStringUtils.isNotEmpty(user.email) ? user.email : user.other_email);

        //rx-java hub retrofit request
        Single<ScGenericResponseModel> single = ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsInvitePrivateChat(chatsRequestModel);
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(context, ScErrorFeedbackEnum.TOAST) {
            @Override
            public void scOnSuccess(ScGenericResponseModel scGenericResponseModel) {
                // The toast uses the application context, while the text is resolved through the
                // caller's context.
                Toast.makeText(ScApplication.getInstance().getApplicationContext(), context.getString(R.string.CHAT_INVITATION_SENT), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void scOnError(Throwable e) {

            }
        });
    }

    /**
     * Shows a text-input dialog whose confirm action hands the entered code to
     * joinChatWithInvitationCode; setMinLength(1) sets a minimum length of one character.
     */
    public static void showEnterInvitationCodeDialog(final Activity activity) {
        final ScTextInputDialogFragment inputDialog = new ScTextInputDialogFragment();
        inputDialog.addData(activity.getString(R.string.COMMON_INVITATION_CODE),
                activity.getString(R.string.CHAT_ENTER_INVITATION_CODE_SUB),
                activity.getString(R.string.COMMON_INVITATION_CODE),
                null,
                activity.getString(R.string.COMMON_CANCEL_BUTTON),
                null,
                (dialog, which) -> {
                    // The text is read when the button is pressed, not when the dialog is built.
                    String inputString = inputDialog.getText();
                    ScMessagingDialogUtils.joinChatWithInvitationCode(activity, inputString);
                });
        inputDialog.setMinLength(1);
        inputDialog.show(activity.getFragmentManager(), "");
    }

    /**
     * Posts the new chat's QuickBlox id in a TYPE_UPDATE_START_DIALOG event once the server
     * accepts the code, so EventBus subscribers decide what happens next. Errors are left to the
     * observer's DIALOG feedback mode.
     */
    private static void joinChatWithInvitationCode(final Activity activity, String code) {
        ScChatsRequestModel chatsRequestModel = new ScChatsRequestModel();
        chatsRequestModel.setCode(code);

        //rx-java hub retrofit request
        Single<ScChatsJoinByInviteResponseModel> single = ScRetrofitClient.getClient().create(ScChatsAPI.class).scChatsJoinByInvite(chatsRequestModel);
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScChatsJoinByInviteResponseModel>(activity, ScErrorFeedbackEnum.DIALOG) {
            @Override
            public void scOnSuccess(ScChatsJoinByInviteResponseModel joinByInviteResponse) {
                EventBus.getDefault().post(new ScMessagingEvent("TYPE_UPDATE_START_DIALOG", joinByInviteResponse.data.qb_chat_id));
            }

            @Override
            public void scOnError(Throwable e) {

            }
        });
    }

}
