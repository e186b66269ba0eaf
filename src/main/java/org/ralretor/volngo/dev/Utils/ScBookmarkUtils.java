/*
 * Keeps the signed-in user's job and event bookmarks in two forms: the full list stored in a Paper
 * book, and two in-memory MultiKeyMaps keyed by (object id as a string, source or "") whose value
 * is the server's bookmark id. The single lazily created instance fills the maps from storage when
 * it is built, and refreshBookmarksFromServer replaces both storage and maps with the server's
 * list. toggleBookmark asks isBookmarked and then calls addBookmark or removeBookmark. Each of
 * those updates a map and posts an event at once, then calls the server; on success it refreshes,
 * and on error it undoes the local change and posts the opposite event.
 */
package org.ralretor.volngo.dev.Utils;

import android.widget.Toast;

import io.paperdb.Paper;
import io.paperdb.PaperDbException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.apache.commons.collections4.map.MultiKeyMap;
import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Events.ScBookmarksEvent;
import org.ralretor.volngo.dev.Http.ScBookmarksAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScBookmarkModel;
import org.ralretor.volngo.dev.Models.ScBookmarksResponseModel;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

public class ScBookmarkUtils
{
    /**
     * Created on the first getInstance call, and the same object is returned from then on.
     */
    private static          ScBookmarkUtils  instance;
    public static final     String           BOOKMARKS_JOB                = "job";
    public static final     String           BOOKMARKS_EVENT              = "event";
    private static final    String           BOOKMARKS_DATABASE           = "BOOKMARKS_DATABASE";
    private static final    String           BOOKMARKS_ALL                = "BOOKMARKS_ALL";
    /**
     * A value of 0 marks a job that addBookmark put in before the server returned its id;
     * refreshBookmarksFromServer replaces it with the real id.
     */
    private MultiKeyMap<String, Integer>     bookmarkedJobIdsMap          = new MultiKeyMap();
    private MultiKeyMap<String, Integer>     bookmarkedEventIdsMap        = new MultiKeyMap();
    /**
     * Set by removeBookmark to the id it looked up, and copied to a final local before the async
     * callback can use it.
     */
    private int                              bookmarkId;

    private ScBookmarkUtils()
    {
        // Fills the maps from storage so isBookmarked answers from saved data before any server
        // call finishes.
        setUpBookmarkedIds();
    }

    /**
     * Synchronized so that two threads making the first call cannot each build an instance.
     */
    public static synchronized ScBookmarkUtils getInstance()
    {
        if (instance == null)
        {
            instance = new ScBookmarkUtils();
        }
        return instance;
    }

    /**
     * Fetches the full list with CUSTOM error feedback; a custom error still posts LIST_UPDATED,
     * carrying the message, so listeners are told either way.
     */
    public void refreshBookmarksFromServer()
    {
        // The success and error callbacks, and the events they post, run on the main thread,
        // where the maps are otherwise read and changed.
        ScRetrofitClient.getClient().create(ScBookmarksAPI.class).scBookmarksList("").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScBookmarksResponseModel>(null, ScErrorFeedbackEnum.CUSTOM)
        {
            @Override
            public void scOnSuccess(ScBookmarksResponseModel bookmarksResponseModel)
            {
                // Storage and maps are rebuilt before the post, so listeners that query this class
                // see the new list.
                setUpBookmarksAndBookmarkedIds(bookmarksResponseModel.bookmarks);
                EventBus.getDefault().post(new ScBookmarksEvent(BOOKMARKS_ALL, "LIST_UPDATED"));
            }

            // On a plain error the stored list and the maps stay as they were, and no event is
            // posted.
            @Override
            public void scOnError(Throwable throwable)
            {
            }

            @Override
            public void scOnCustomError(String message)
            {
                EventBus.getDefault().post(new ScBookmarksEvent(BOOKMARKS_ALL, "LIST_UPDATED", message));
            }
        });
    }

    /**
     * Writes the list to storage, then builds fresh maps so that entries not in the list are gone.
     * For example, a job bookmark with job_id 42, null source and id 7 becomes key ("42", "") with
     * value 7. Types other than job and event are skipped, and a later entry with the same key
     * overwrites an earlier one.
     */
    private void setUpBookmarksAndBookmarkedIds(ArrayList<ScBookmarkModel> bookmarks)
    {
        Paper.book(BOOKMARKS_DATABASE).write(BOOKMARKS_ALL, bookmarks);
        bookmarkedJobIdsMap = new MultiKeyMap();
        bookmarkedEventIdsMap = new MultiKeyMap();
        for (int index = 0; index < bookmarks.size(); index++)
        {
            ScBookmarkModel scBookmarkModel = bookmarks.get(index);
            // A switch on a null String throws NullPointerException, so each bookmark needs a
            // non-null object_type.
            switch (scBookmarkModel.object_type)
            {
                case BOOKMARKS_JOB:
                    bookmarkedJobIdsMap.put(Integer.toString(scBookmarkModel.job_id), scBookmarkModel.source != null ? scBookmarkModel.source : "", scBookmarkModel.id);
                    break;
                case BOOKMARKS_EVENT:
                    bookmarkedEventIdsMap.put(Integer.toString(scBookmarkModel.event_id), scBookmarkModel.source != null ? scBookmarkModel.source : "", scBookmarkModel.id);
                    break;
            }
        }
    }

    /**
     * Works like setUpBookmarksAndBookmarkedIds but takes the list from storage and writes nothing
     * back.
     */
    private void setUpBookmarkedIds()
    {
        ArrayList<ScBookmarkModel> bookmarks = getBookmarks();
        bookmarkedJobIdsMap = new MultiKeyMap();
        bookmarkedEventIdsMap = new MultiKeyMap();
        for (int index = 0; index < bookmarks.size(); index++)
        {
            ScBookmarkModel scBookmarkModel = bookmarks.get(index);
            switch (scBookmarkModel.object_type)
            {
                case BOOKMARKS_JOB:
                    bookmarkedJobIdsMap.put(Integer.toString(scBookmarkModel.job_id), scBookmarkModel.source != null ? scBookmarkModel.source : "", scBookmarkModel.id);
                    break;
                case BOOKMARKS_EVENT:
                    bookmarkedEventIdsMap.put(Integer.toString(scBookmarkModel.event_id), scBookmarkModel.source != null ? scBookmarkModel.source : "", scBookmarkModel.id);
                    break;
            }
        }
    }

    /**
     * A missing key reads as null and is turned into an empty list.
     */
    public ArrayList<ScBookmarkModel> getBookmarks()
    {
        ArrayList<ScBookmarkModel> bookmarksArrayList = new ArrayList<>();
        try
        {
            bookmarksArrayList = Paper.book(BOOKMARKS_DATABASE).read(BOOKMARKS_ALL);
        }
        catch (PaperDbException sse)
        {
            // A failed read resets storage and both maps to empty, and the method then returns an
            // empty list.
            setUpBookmarksAndBookmarkedIds(new ArrayList<ScBookmarkModel>());
        }
        return bookmarksArrayList == null ? new ArrayList<ScBookmarkModel>() : bookmarksArrayList;
    }

    /**
     * Deletes the whole stored book and clears both maps locally; it makes no server call and
     * posts no event.
     */
    public void removeAllBookmarks()
    {
        Paper.book(BOOKMARKS_DATABASE).destroy();
        bookmarkedJobIdsMap.clear();
        bookmarkedEventIdsMap.clear();
    }

    /**
     * Optimistic add: the map entry and the BOOKMARK_ADDED event come before the request, so the
     * UI changes at once. The event carries the raw source, which may be null, while the map key
     * uses "". Only job adds are sent to analytics.
     */
    private void addBookmark(final String objectType, final Object object)
    {
        int finalObjectId = 0;
        String finalObjectSource = null;
        switch (objectType)
        {
            case BOOKMARKS_JOB:
                ScJobModel scJobModel = (ScJobModel)object;
                finalObjectId = scJobModel.id;
                finalObjectSource = scJobModel.source != null ? scJobModel.source : "";
                // The 0 makes isBookmarked true at once, but removeBookmark ignores this entry
                // until a refresh stores the real id.
                bookmarkedJobIdsMap.put(Integer.toString(scJobModel.id), scJobModel.source != null ? scJobModel.source : "", 0);
                EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_ADDED", scJobModel.id, scJobModel.source));
                ScAnalyticsUtils.track("bookmark", "common", "add", scJobModel.id, scJobModel.tags_causes, scJobModel.tags_roles, scJobModel.tags_recipients);
                break;
            case BOOKMARKS_EVENT:
                ScEventModel scEventModel = (ScEventModel)object;
                finalObjectId = scEventModel.id;
                finalObjectSource = scEventModel.source != null ? scEventModel.source : "";
                bookmarkedEventIdsMap.put(Integer.toString(scEventModel.id), scEventModel.source != null ? scEventModel.source : "", 0);
                EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_ADDED", scEventModel.id, scEventModel.source));
                break;
        }
        // Failures are reported to the user by toast, as set by ScErrorFeedbackEnum.TOAST.
        ScRetrofitClient.getClient().create(ScBookmarksAPI.class).scBookmarksAdd(objectType, Integer.toString(finalObjectId), finalObjectSource).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScBookmarksResponseModel>(null, ScErrorFeedbackEnum.TOAST)
        {
            @Override
            public void scOnSuccess(ScBookmarksResponseModel bookmarksResponseModel)
            {
                // Both branches do the same thing: they show a toast and refresh so the 0
                // placeholder gets the server's bookmark id.
                switch (objectType)
                {
                    case BOOKMARKS_JOB:
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.BOOKMARK_ADDED), Toast.LENGTH_SHORT).show();
                        refreshBookmarksFromServer();
                        break;
                    case BOOKMARKS_EVENT:
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.BOOKMARK_ADDED), Toast.LENGTH_SHORT).show();
                        refreshBookmarksFromServer();
                        break;
                }
            }

            @Override
            public void scOnError(Throwable throwable)
            {
                // Undoes the optimistic add by removing the entry and posting BOOKMARK_REMOVED, so
                // views that showed it as bookmarked switch back.
                switch (objectType)
                {
                    case BOOKMARKS_JOB:
                        ScJobModel scJobModel = (ScJobModel)object;
                        bookmarkedJobIdsMap.removeAll(Integer.toString(scJobModel.id), scJobModel.source != null ? scJobModel.source : "");
                        EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_REMOVED", scJobModel.id, scJobModel.source));
                        break;
                    case BOOKMARKS_EVENT:
                        ScEventModel scEventModel = (ScEventModel)object;
                        bookmarkedEventIdsMap.removeAll(Integer.toString(scEventModel.id), scEventModel.source != null ? scEventModel.source : "");
                        EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_REMOVED", scEventModel.id, scEventModel.source));
                        break;
                }
            }
        });
    }

    /**
     * Objects that are neither ScJobModel nor ScEventModel are ignored. When the user is not
     * logged in, isBookmarked returns false, so this always takes the add path.
     */
    public void toggleBookmark(Object object)
    {
        boolean isBookmarked = getInstance().isBookmarked(object);
        if (isBookmarked)
        {
            if (object instanceof ScJobModel)
            {
                getInstance().removeBookmark(BOOKMARKS_JOB, object);
            }
            else if (object instanceof ScEventModel)
            {
                getInstance().removeBookmark(BOOKMARKS_EVENT, object);
            }
        }
        else
        {
            if (object instanceof ScJobModel)
            {
                getInstance().addBookmark(BOOKMARKS_JOB, object);
            }
            else if (object instanceof ScEventModel)
            {
                getInstance().addBookmark(BOOKMARKS_EVENT, object);
            }
        }
    }

    /**
     * Optimistic delete by server bookmark id. The map must hold an entry for the object, because
     * a missing one makes get return null and unboxing that into the int field throws. An entry of
     * 0 (add not yet confirmed) returns with nothing changed.
     */
    private void removeBookmark(final String objectType, final Object object)
    {
        switch (objectType)
        {
            case BOOKMARKS_JOB:
                ScJobModel scJobModel = (ScJobModel)object;
                // The value is the server's bookmark id, which differs from the job id used in the
                // key.
                bookmarkId = bookmarkedJobIdsMap.get(Integer.toString(scJobModel.id), scJobModel.source != null ? scJobModel.source : "");
                if (bookmarkId == 0)
                {
                    return;
                }
                bookmarkedJobIdsMap.removeAll(Integer.toString(scJobModel.id), scJobModel.source != null ? scJobModel.source : "");
                EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_REMOVED", scJobModel.id, scJobModel.source));
                ScAnalyticsUtils.track("bookmark", "common", "delete", scJobModel.id, scJobModel.tags_causes, scJobModel.tags_roles, scJobModel.tags_recipients);
                break;
            case BOOKMARKS_EVENT:
                ScEventModel scEventModel = (ScEventModel)object;
                bookmarkId = bookmarkedEventIdsMap.get(Integer.toString(scEventModel.id), scEventModel.source != null ? scEventModel.source : "");
                if (bookmarkId == 0)
                {
                    return;
                }
                bookmarkedEventIdsMap.removeAll(Integer.toString(scEventModel.id), scEventModel.source != null ? scEventModel.source : "");
                EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_REMOVED", scEventModel.id, scEventModel.source));
                break;
        }
        // The callback runs later, and another removeBookmark call may overwrite the field first,
        // so the id is fixed here.
        final int removedBookmarkId = bookmarkId;
        ScRetrofitClient.getClient().create(ScBookmarksAPI.class).scBookmarksDelete(Integer.toString(removedBookmarkId)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScBookmarksResponseModel>(null, ScErrorFeedbackEnum.TOAST)
        {
            @Override
            public void scOnSuccess(ScBookmarksResponseModel bookmarksResponseModel)
            {
                switch (objectType)
                {
                    case BOOKMARKS_JOB:
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.BOOKMARK_REMOVED), Toast.LENGTH_SHORT).show();
                        refreshBookmarksFromServer();
                        break;
                    case BOOKMARKS_EVENT:
                        Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.BOOKMARK_REMOVED), Toast.LENGTH_SHORT).show();
                        refreshBookmarksFromServer();
                        break;
                }
            }

            @Override
            public void scOnError(Throwable throwable)
            {
                // Restores the entry with the saved server id and posts BOOKMARK_ADDED, so the
                // item shows as bookmarked again.
                switch (objectType)
                {
                    case BOOKMARKS_JOB:
                        ScJobModel scJobModel = (ScJobModel)object;
                        bookmarkedJobIdsMap.put(Integer.toString(scJobModel.id), scJobModel.source != null ? scJobModel.source : "", removedBookmarkId);
                        EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_ADDED", scJobModel.id, scJobModel.source));
                        break;
                    case BOOKMARKS_EVENT:
                        ScEventModel scEventModel = (ScEventModel)object;
                        bookmarkedEventIdsMap.put(Integer.toString(scEventModel.id), scEventModel.source != null ? scEventModel.source : "", removedBookmarkId);
                        EventBus.getDefault().post(new ScBookmarksEvent(objectType, "BOOKMARK_ADDED", scEventModel.id, scEventModel.source));
                        break;
                }
            }
        });
    }

    /**
     * Returns false for every object while the user is not logged in. Otherwise it only checks
     * that an entry exists, so a pending add stored as 0 counts as bookmarked.
     */
    public boolean isBookmarked(Object object)
    {
        if (!ScConstants.isLoggedIn())
        {
            return false;
        }

        if (object instanceof ScJobModel)
        {
            ScJobModel scJobModel = (ScJobModel)object;
            return bookmarkedJobIdsMap.get(Integer.toString(scJobModel.id), scJobModel.source != null ? scJobModel.source : "") != null;
        }
        else if (object instanceof ScEventModel)
        {
            ScEventModel scEventModel = (ScEventModel)object;
            return bookmarkedEventIdsMap.get(Integer.toString(scEventModel.id), scEventModel.source != null ? scEventModel.source : "") != null;
        }
        return false;
    }
}
