/*
 * Caches three kinds of data on disk through Paper books: check-in user maps and logbook items
 * keyed by job id, and schedules keyed by email. A lazily created singleton holds the books. Each
 * getter deletes its key and returns null when the stored value can't be read. The status methods
 * load a job's whole map, change one user's entry and write the whole map back, and do nothing
 * when no map is stored. refreshCheckinList replaces a job's stored map with users fetched on the
 * io scheduler. A flag keeps a second refresh from starting while one is in flight.
 */
package org.ralretor.volngo.dev.Utils;

import io.paperdb.Book;
import io.paperdb.Paper;
import io.paperdb.PaperDbException;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScCheckinsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScCheckinsUsersByPublicIdResponseModel;
import org.ralretor.volngo.dev.Models.ScExtraFieldsModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;
import org.ralretor.volngo.dev.Models.ScUserModel;

public class ScCheckinUtils {

    /**
     * Keys are the id followed by a fixed suffix, so job 42's check-in map is stored under
     * "42SC_CHECKIN_LIST".
     */
    private Book checkinBook;
    private Book logBookBook;
    private Book schedulesBook;
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_CHECKEDIN = "CHECKEDIN";
    public static final String STATUS_CHECKEDOUT = "CHECKEDOUT";
    public static final String STATUS_CONFIRMED = "CONFIRMED";
    public static final String STATUS_CHECKED = "CHECKED";
    /**
     * Volatile because the network callbacks clear it on an io thread, while the synchronized
     * refresh method sets it.
     */
    private volatile boolean isRefreshing;

    private static final String SC_SCHEDULES_DATA = "SC_SCHEDULES_DATA";
    private static ScCheckinUtils instance;
    private int currentlyOpenJobId;


    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static ScCheckinUtils getInstance() {
        if (instance == null) {
            instance = new ScCheckinUtils();
        }
        return instance;
    }

    private ScCheckinUtils() {
        checkinBook = Paper.book("SC_CHECKIN");
        logBookBook = Paper.book("SC_LOGBOOK");
        schedulesBook = Paper.book("SC_SCHEDULES");
    }

    public void setCheckinList(String id, HashMap<String, ScUserModel> checkinsArray) {
        checkinBook.write(id + "SC_CHECKIN_LIST", checkinsArray);
    }

    /**
     * Unchecked cast: the stored value is assumed to be the same map type that setCheckinList
     * wrote.
     */
    public HashMap<String, ScUserModel> getCheckinList(String id) {
        try {
            return (HashMap<String, ScUserModel>) checkinBook.read(id + "SC_CHECKIN_LIST");
        } catch (PaperDbException e) {
            // Stored value can't be read: clear it
            checkinBook.delete(id + "SC_CHECKIN_LIST");
            return null;
        }
    }

    public void setLogbookItems(String id, ScExtraFieldsModel logbookItems) {
        logBookBook.write(id + "SC_LOGBOOK_LIST", logbookItems);
    }

    public ScExtraFieldsModel getLogbookItems(String id) {
        try {
            return (ScExtraFieldsModel) logBookBook.read(id + "SC_LOGBOOK_LIST");

        } catch (PaperDbException e) {
            // Stored value can't be read: clear it
            logBookBook.delete(id + "SC_LOGBOOK_LIST");
            return null;
        }
    }

    public void setTodaysSchedules(String email, ScJobsResponseModel jobsList) {
        schedulesBook.write(email + SC_SCHEDULES_DATA, jobsList);
    }

    public ScJobsResponseModel getTodaysSchedules(String email) {
        try {
            return (ScJobsResponseModel) schedulesBook.read(email + SC_SCHEDULES_DATA);
        } catch (PaperDbException e) {
            // Stored value can't be read: clear it
            schedulesBook.delete(email + SC_SCHEDULES_DATA);
            return null;
        }
    }


    /**
     * Expects userId to be present in the map and its user to have at least one hire. Only the
     * first hire's logbook items are replaced.
     */
    public void setCheckedInForId(String id, String userId, HashMap<String, Object> logbookItems) {
        HashMap<String, ScUserModel> list = getCheckinList(id);
        if (list != null) {
            ScUserModel userData = list.get(userId);
            userData.status = STATUS_CHECKEDIN;
            userData.hires.get(0).logbook_items = logbookItems;
            // The map is written back whole, because changing the loaded object alone would not
            // persist anything.
            list.put(userId, userData);
            setCheckinList(id, list);
        }
    }

    /**
     * Users whose key is already present are overwritten by the incoming entries.
     */
    public void addCheckinForId(String id, HashMap<String, ScUserModel> users) {
        HashMap<String, ScUserModel> list = getCheckinList(id);
        if (list != null) {
            list.putAll(users);
            setCheckinList(id, list);
        }
    }

    /**
     * Resets only the status; logbook items set by an earlier check-in or check-out stay as they
     * were.
     */
    public void setPendingForId(String id, String userId) {
        HashMap<String, ScUserModel> list = getCheckinList(id);
        if (list != null) {
            ScUserModel userData = list.get(userId);
            userData.status = STATUS_PENDING;
            list.put(userId, userData);
            setCheckinList(id, list);
        }
    }

    public void setCheckedOutForId(String id, String userId, HashMap<String, Object> logbookItems) {
        HashMap<String, ScUserModel> list = getCheckinList(id);
        if (list != null) {
            ScUserModel userData = list.get(userId);
            userData.status = STATUS_CHECKEDOUT;
            userData.hires.get(0).logbook_items = logbookItems;
            list.put(userId, userData);
            setCheckinList(id, list);
        }
    }

    public void removeAtId(String id, String userId) {
        HashMap<String, ScUserModel> list = getCheckinList(id);
        if (list != null) {
            list.remove(userId);
            setCheckinList(id, list);
        }
    }

    /**
     * jobId is turned into a string key with Integer.toString, matching the ids the other methods
     * take. Refreshing job 42 therefore overwrites "42SC_CHECKIN_LIST".
     */
    public synchronized void refreshCheckinList(final Integer jobId, String publicId) {
        if (!isRefreshing) {
            isRefreshing = true;
            // The request is subscribed on Schedulers.io() and no observeOn is applied, so the
            // callbacks below do not run on the caller's thread.
            ScRetrofitClient.getClient().create(ScCheckinsAPI.class).scCheckinsListAllPublicId("job", jobId, "", publicId).subscribeOn(Schedulers.io()).subscribeWith(
                    new ScDisposableSingleObserver<ScCheckinsUsersByPublicIdResponseModel>(
                            null, ScErrorFeedbackEnum.NOTHING) {
                        @Override
                        public void scOnSuccess(ScCheckinsUsersByPublicIdResponseModel scCheckinsResponseModel) {
                            // Replaces the stored map rather than merging, so local changes made
                            // since the request began are lost.
                            setCheckinList(Integer.toString(jobId), scCheckinsResponseModel.users);
                            isRefreshing = false;
                        }

                        @Override
                        public void scOnError(Throwable e) {
                            // The stored map is left untouched; clearing the flag lets the next
                            // call retry.
                            isRefreshing = false;
                        }
                    }
            );
        }
    }

    /**
     * Kept only in memory on the singleton; it starts at 0 until set.
     */
    public int getCurrentlyOpenJobId() {
        return currentlyOpenJobId;
    }

    public void setCurrentlyOpenJobId(int currentlyOpenJobId) {
        this.currentlyOpenJobId = currentlyOpenJobId;
    }
}
