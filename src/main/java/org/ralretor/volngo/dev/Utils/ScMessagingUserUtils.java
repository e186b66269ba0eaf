/*
 * Keeps a stored cache of chat user profiles, keyed by user id in a Paper book, and fills it from
 * the server for dialog occupants, message senders or message readers. The three fetch methods
 * share one pattern. They collect distinct non-null ids and answer the callback at once when the
 * cache already holds every id. They then always request those ids from the chats API, merge the
 * reply into the cache through setUsers, and call the callback only if it was not answered yet.
 * Every read and write goes through getUsers and a full rewrite of the stored SparseArray.
 */
package org.ralretor.volngo.dev.Utils;

import android.util.SparseArray;

import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;

import io.paperdb.Paper;
import io.paperdb.PaperDbException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.AdapterItems.ScMessagingMessageItem;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScChatsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScChatsRequestModel;
import org.ralretor.volngo.dev.Models.ScChatsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;

public class ScMessagingUserUtils {

  /**
   * Key of the stored user map inside the "SC_MESSAGING" book; every reader and writer in this
   * class uses this pair.
   */
  private static final String SC_USERS = "SC_USERS";
  private static ScMessagingUserUtils instance;
  public static final int CS_SUPPORT_USER_ID = 99002;

  public static synchronized ScMessagingUserUtils getInstance() {

    if (instance == null) {
      instance = new ScMessagingUserUtils();
    }

    return instance;
  }

  /**
   * Reads the whole user map. A failed read resets the stored entry to an empty map and still
   * returns null, so every caller in this class replaces a null result with a new SparseArray.
   */
  public SparseArray<ScUserModel> getUsers() {

    try {

      return Paper.book("SC_MESSAGING")
                            .read(SC_USERS);
    } catch (PaperDbException e) {

      Paper.book("SC_MESSAGING")
           .write(SC_USERS, new SparseArray<ScUserModel>());

      return null;
    }
  }

  /**
   * Merges the given users into the stored map and writes the whole map back. An incoming user
   * replaces any cached user with the same id, and a later duplicate in the list wins over an
   * earlier one.
   */
  public void setUsers(ArrayList<ScUserModel> users) {

    SparseArray<ScUserModel> usersSparse = getUsers();

    if (usersSparse == null) {
      usersSparse = new SparseArray<>();
    }

    for (ScUserModel user : users) {
      usersSparse.put(user.id, user);
    }

    Paper.book("SC_MESSAGING")
         .write(SC_USERS, usersSparse);
  }

  /**
   * Single-user form of setUsers, with the same read, merge and rewrite cycle.
   */
  public void setUser(ScUserModel user) {

    SparseArray<ScUserModel> usersSparse = getUsers();

    if (usersSparse == null) {
      usersSparse = new SparseArray<>();
    }

    usersSparse.put(user.id, user);

    Paper.book("SC_MESSAGING")
         .write(SC_USERS, usersSparse);
  }

  /**
   * Returns the cached user for the id, or null when the id is unknown or nothing is stored.
   */
  public ScUserModel getUserById(int userId) {

    SparseArray<ScUserModel> usersSparse = getUsers();

    if (usersSparse == null) {
      usersSparse = new SparseArray<>();
    }

    return usersSparse.get(userId);
  }

  /**
   * Looks up each id in the cache and skips null ids and ids with no cached user, so the result
   * can be shorter than the input; ids [3, null, 8] with only 8 cached give just user 8.
   */
  public ArrayList<ScUserModel> getUsersByIds(ArrayList<Integer> userIds) {

    SparseArray<ScUserModel> usersSparse = getUsers();

    if (usersSparse == null) {
      usersSparse = new SparseArray<>();
    }

    ArrayList<ScUserModel> resultUsers = new ArrayList<>();

    for (Integer userId : userIds) {

      if (userId == null) {
        continue;
      }

      ScUserModel user = usersSparse.get(userId);

      if (user != null) {
        resultUsers.add(user);
      }
    }

    return resultUsers;
  }

  /**
   * The map works as a mutable flag that the anonymous observer can still read after this method
   * returns; it becomes true once the callback has been answered from the cache.
   */
  public void getUsersFromDialog(QBChatDialog dialog, QBEntityCallback<ArrayList<ScUserModel>> callback) {

    HashMap<String, Boolean> isValidDataReturned = new HashMap<>();
    isValidDataReturned.put("getUsersFromDialog", false);

    ArrayList<Integer> userIds = new ArrayList<>();

    // Duplicates are removed so the size comparison below is exact: occupants [5, 7, 5, null] give
    // ids [5, 7].
    for (Integer occId : dialog.getOccupants()) {

      if (occId == null) {
        continue;
      }

      if (!userIds.contains(occId)) {
        userIds.add(occId);
      }
    }

    ArrayList<ScUserModel> allUsers = ScMessagingUserUtils.getInstance()
                                                          .getUsersByIds(userIds);

    // Equal sizes mean every distinct id was found, because getUsersByIds drops only null or
    // missing ids. With ids [5, 7] and only 5 cached, the sizes are 1 and 2, so the caller waits
    // for the API instead.
    if (userIds.size() == allUsers.size()) {

      callback.onSuccess(allUsers, null);

      isValidDataReturned.put("getUsersFromDialog", true);
    }

    //API call
    ScChatsRequestModel requestModel = new ScChatsRequestModel();
    // The request runs even after a cache hit, so the cache is refreshed in the background; a copy
    // of the id list is sent.
    requestModel.setQbIds(new ArrayList<>(userIds));

    ScChatsAPI scChatsAPI = ScRetrofitClient.getClient()
                                            .create(ScChatsAPI.class);

    // Network work runs on the io scheduler and results are delivered on the Android main thread,
    // so on the network path the callback is invoked on the main thread.
    scChatsAPI.scChatsGetUsersByQbIds(requestModel)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(
                      null,
                      ScErrorFeedbackEnum.NOTHING) {
                @Override
                public void scOnSuccess(ScChatsResponseModel response) {

                  // The reply is merged into the cache before answering, so later lookups for
                  // these ids can be served locally.
                  ScMessagingUserUtils.getInstance()
                                      .setUsers(response.data);

                  // Answers only when the cache did not, and passes the server's list as returned,
                  // without filtering it against the requested ids.
                  if (!isValidDataReturned.get("getUsersFromDialog")) {
                    callback.onSuccess(response.data, null);
                  }
                }

                @Override
                public void scOnError(Throwable error) {

                  error.printStackTrace();

                  // On failure an uncached caller still receives onSuccess, with an empty list, so
                  // the callback's error path is not used here.
                  if (!isValidDataReturned.get("getUsersFromDialog")) {
                    callback.onSuccess(new ArrayList<ScUserModel>(), null);
                  }
                }
              });
  }

  /**
   * Same cache-then-refresh flow as getUsersFromDialog over several dialogs, but the callback
   * receives the dialogs list itself in every case. It signals that user data is as complete as it
   * will get rather than carrying the users.
   */
  public void getUsersFromDialogs(final ArrayList<QBChatDialog> dialogs,
                                  final QBEntityCallback<ArrayList<QBChatDialog>> callback) {

    final HashMap<String, Boolean> isValidDataReturned = new HashMap<>();
    isValidDataReturned.put("getUsersFromDialogs", false);

    ArrayList<Integer> userIds = new ArrayList<>();

    for (QBChatDialog dialog : dialogs) {

      for (Integer occId : dialog.getOccupants()) {

        if (occId == null) {
          continue;
        }

        if (!userIds.contains(occId)) {
          userIds.add(occId);
        }
      }

      // The last message's sender is added when not already collected, so a sender who is not
      // among the occupants is still fetched.
      if (dialog.getLastMessageUserId() != null &&
                  !userIds.contains(dialog.getLastMessageUserId())) {
        userIds.add(dialog.getLastMessageUserId());
      }
    }

    ArrayList<ScUserModel> allUsers = ScMessagingUserUtils.getInstance()
                                                          .getUsersByIds(userIds);

    if (userIds.size() == allUsers.size()) {

      callback.onSuccess(dialogs, null);

      isValidDataReturned.put("getUsersFromDialogs", true);
    }

    //API call
    ScChatsRequestModel requestModel = new ScChatsRequestModel();
    requestModel.setQbIds(new ArrayList<>(userIds));

    ScChatsAPI scChatsAPI = ScRetrofitClient.getClient()
                                            .create(ScChatsAPI.class);

    scChatsAPI.scChatsGetUsersByQbIds(requestModel)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(
                      null,
                      ScErrorFeedbackEnum.NOTHING) {
                @Override
                public void scOnSuccess(ScChatsResponseModel response) {

                  ScMessagingUserUtils.getInstance()
                                      .setUsers(response.data);

                  if (!isValidDataReturned.get("getUsersFromDialogs")) {
                    callback.onSuccess(dialogs, null);
                  }
                }

                @Override
                public void scOnError(Throwable error) {

                  error.printStackTrace();

                  // Both outcomes hand back the unchanged dialogs, so the caller goes on with
                  // whatever the cache holds.
                  if (!isValidDataReturned.get("getUsersFromDialogs")) {
                    callback.onSuccess(dialogs, null);
                  }
                }
              });
  }

  /**
   * Same flow, keyed on message sender ids; the callback receives the messages unchanged on every
   * path.
   */
  public void getUsersFromMessages(ArrayList<QBChatMessage> messages,
                                   QBEntityCallback<ArrayList<QBChatMessage>> callback) {

    final HashMap<String, Boolean> isValidDataReturned = new HashMap<>();
    isValidDataReturned.put("getUsersFromMessages", false);

    ArrayList<Integer> userIds = new ArrayList<>();

    for (QBChatMessage m : messages) {

      // Messages without a sender are skipped and repeated senders are kept once, which keeps the
      // size check below exact.
      if ((m.getSenderId() == null)
                  || (userIds.contains(m.getSenderId()))) {
        continue;
      }

      userIds.add(m.getSenderId());
    }

    ArrayList<ScUserModel> allUsers = ScMessagingUserUtils.getInstance()
                                                          .getUsersByIds(userIds);

    if (userIds.size() == allUsers.size()) {

      callback.onSuccess(messages, null);

      isValidDataReturned.put("getUsersFromMessages", true);
    }

    //API call
    ScChatsRequestModel requestModel = new ScChatsRequestModel();
    requestModel.setQbIds(new ArrayList<>(userIds));

    ScChatsAPI scChatsAPI = ScRetrofitClient.getClient()
                                            .create(ScChatsAPI.class);

    scChatsAPI.scChatsGetUsersByQbIds(requestModel)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribeWith(new ScDisposableSingleObserver<ScChatsResponseModel>(
                      null,
                      ScErrorFeedbackEnum.NOTHING) {
                @Override
                public void scOnSuccess(ScChatsResponseModel response) {

                  ScMessagingUserUtils.getInstance()
                                      .setUsers(response.data);

                  if (!isValidDataReturned.get("getUsersFromMessages")) {
                    callback.onSuccess(messages, null);
                  }
                }

                @Override
                public void scOnError(Throwable error) {

                  if (!isValidDataReturned.get("getUsersFromMessages")) {
                    callback.onSuccess(messages, null);
                  }
                }
              });
  }

  /**
   * Maps a message's read ids to cached users and drops unknown ids. Returns an empty list when
   * the item is null or has no read ids, and never contacts the server.
   */
  public ArrayList<ScUserModel> getReadUsersFromMessage(ScMessagingMessageItem messageItem) {

    ArrayList<ScUserModel> users = new ArrayList<>();

    if ((messageItem != null)
                && (messageItem.getReadIds() != null)
                && (!messageItem.getReadIds()
                                .isEmpty())) {

      for (Integer userId : messageItem.getReadIds()) {
        ScUserModel userModel = ScMessagingUserUtils.getInstance()
                                                    .getUserById(userId);

        if (userModel != null) {
          users.add(userModel);
        }
      }
    }

    return users;
  }
}
