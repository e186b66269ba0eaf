/*
 * Keeps a user's attendance choice for an event (interested, going, not going) in step between the
 * screens and the server. changeEventStatus is the entry point: it sends a logged-out user to the
 * login screen, asks for confirmation where needed, and then calls one of the three request
 * methods. Each request method posts the new status on the EventBus before the server call and
 * posts the previous status again if the call fails, so subscribers roll back. The remaining
 * static helpers convert between attend-status strings, enum values and positions in resource
 * string arrays.
 */
package org.ralretor.volngo.dev.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.ralretor.volngo.dev.Activities.ScLoginSignupActivity;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Enums.ScEventEnum;
import org.ralretor.volngo.dev.Events.ScEventEvent;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScEventsAPI;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScEventsResponseModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.ScApplication;

import java.util.Locale;

public class ScEventUtils {
    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls still
     * create only one.
     */
    private static ScEventUtils instance;
    /**
     * Loaded from resources on first use and cached for the life of the process.
     */
    private static String[] EVENT_VALUES;
    private static String[] EVENT_KEYS;

    /**
     * Returns the single cached instance, creating it on the first call.
     */
    public static synchronized ScEventUtils getInstance() {
        if (instance == null) {
            instance = new ScEventUtils();
        }
        return instance;
    }

    public static String[] getEventValues() {
        if (EVENT_VALUES == null) {
            // Loads the event_actions string array on the first call only; later calls return the
            // same array.
            EVENT_VALUES = ScResourceUtils.getStringArray(R.array.event_actions);
        }
        return EVENT_VALUES;
    }

    /**
     * Each entry must be the name of an ScEventEnum constant in any case, because getTypeFromIndex
     * passes it through valueOf. A position in this array is the index that the index-based
     * methods use.
     */
    private static String[] getEventKeys() {
        if (EVENT_KEYS == null) {
            EVENT_KEYS = ScResourceUtils.getStringArray(R.array.event_action_values);
        }
        return EVENT_KEYS;
    }

    /**
     * Posts GOING at once so listeners update before the server answers. On error it posts
     * previousType for the same id and source to undo that update.
     */
    private void doGoing(final ScEventModel EventModel, final ScEventEnum previousType) {
        EventBus.getDefault().post(new ScEventEvent(ScEventEnum.GOING, EventModel.id, EventModel.source));

        ScEventsAPI api = ScRetrofitClient.getClient().create(ScEventsAPI.class);
        // The request runs on the io scheduler and its callbacks run on the Android main thread,
        // which the Toast and EventBus calls in the callbacks rely on.
        api.scEventsGoing(Integer.toString(EventModel.id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScEventsResponseModel>(null, ScErrorFeedbackEnum.TOAST) {
            public void scOnSuccess(ScEventsResponseModel response) {
                Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.EVENT_IS_GOING), Toast.LENGTH_SHORT).show();
            }

            public void scOnError(Throwable e) {
                // Restores the status the event had before this change so listeners drop the
                // update already posted.
                EventBus.getDefault().post(new ScEventEvent(previousType, EventModel.id, EventModel.source));
            }
        });
    }

    /**
     * Same flow as doGoing, but for NOT_GOING and its own endpoint and success text.
     */
    private void doNotGoing(final ScEventModel EventModel, final ScEventEnum previousType) {
        EventBus.getDefault().post(new ScEventEvent(ScEventEnum.NOT_GOING, EventModel.id, EventModel.source));

        ScEventsAPI api = ScRetrofitClient.getClient().create(ScEventsAPI.class);
        api.scEventsNotGoing(Integer.toString(EventModel.id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScEventsResponseModel>(null, ScErrorFeedbackEnum.TOAST) {
            public void scOnSuccess(ScEventsResponseModel response) {
                Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.EVENT_IS_NOTGOING), Toast.LENGTH_SHORT).show();
            }

            public void scOnError(Throwable e) {
                EventBus.getDefault().post(new ScEventEvent(previousType, EventModel.id, EventModel.source));
            }
        });
    }

    /**
     * Same flow as doGoing, but for INTERESTED, with a rollback to previousType on error.
     */
    private void doInterested(final ScEventModel EventModel, final ScEventEnum previousType) {
        EventBus.getDefault().post(new ScEventEvent(ScEventEnum.INTERESTED, EventModel.id, EventModel.source));

        ScEventsAPI api = ScRetrofitClient.getClient().create(ScEventsAPI.class);
        api.scEventsInterested(Integer.toString(EventModel.id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new ScDisposableSingleObserver<ScEventsResponseModel>(null, ScErrorFeedbackEnum.TOAST) {
            public void scOnSuccess(ScEventsResponseModel response) {
                Toast.makeText(ScApplication.getInstance().getApplicationContext(), ScResourceUtils.getString(R.string.EVENT_IS_INTERESTED), Toast.LENGTH_SHORT).show();
            }

            public void scOnError(Throwable e) {
                EventBus.getDefault().post(new ScEventEvent(previousType, EventModel.id, EventModel.source));
            }
        });
    }

    /**
     * Shows an OK/Cancel dialog with no title and msgName as its message; the two listeners decide
     * what happens next.
     */
    private void promptPrivacy(Context context, String msgName, OnClickListener okListener, OnClickListener cancelListener) {
        ScPromptUtils.showSimpleOkCancelDialog(context, null, msgName, okListener, cancelListener);
    }

    /**
     * Maps a list position to a type through the key array, e.g. index 2 becomes the enum named by
     * the third key, then uses the enum overload.
     */
    public void changeEventStatus(Context context, int selectedIndex, final ScEventModel EventModel, String attendStatus) {
        changeEventStatus(context, getTypeFromIndex(selectedIndex), EventModel, attendStatus);
    }

    public void changeEventStatus(Context context, ScEventEnum type, final ScEventModel EventModel, String attendStatus) {
        // A user who is not logged in only gets the login screen; no event is posted and no
        // request is sent.
        if (!ScConstants.isLoggedIn()) {
            context.startActivity(new Intent(context, ScLoginSignupActivity.class));
            return;
        }

        // attendStatus is the event's current status; an empty value gives UNSELECTED, which is
        // what any rollback will post.
        final ScEventEnum previousType = getTypeFromAttendStatus(attendStatus);
        switch (type) {
            // Interest needs confirmation: OK sends the request, and Cancel posts the previous
            // status so listeners return to it.
            case INTERESTED:
                promptPrivacy(context, context.getString(R.string.MSG_EVENT_INTERESTED_NOTICE), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doInterested(EventModel, previousType);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new ScEventEvent(previousType, EventModel.id, EventModel.source));

                    }
                });
                break;
            // Going also needs confirmation and handles Cancel the same way as INTERESTED.
            case GOING:
                promptPrivacy(context, context.getString(R.string.MSG_EVENT_GOING_NOTICE), new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doGoing(EventModel, previousType);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new ScEventEvent(previousType, EventModel.id, EventModel.source));

                    }
                });
                break;
            // Not going is sent at once with no dialog. Any type not listed here, such as
            // UNSELECTED, does nothing.
            case NOT_GOING:
                doNotGoing(EventModel, previousType);
                break;
        }
    }

    /**
     * Inverse of getTypeFromAttendStatus: UNSELECTED gives null and any other type gives its
     * lowercased name, e.g. NOT_GOING becomes "not_going".
     */
    public static String getAttendStatusFromType(ScEventEnum type) {
        if (type == ScEventEnum.UNSELECTED) {
            return null;
        }
        return type.toString().toLowerCase();
    }

    /**
     * Null or empty input gives UNSELECTED. Any other text is uppercased with Locale.ROOT and must
     * name an enum constant, or valueOf throws IllegalArgumentException.
     */
    public ScEventEnum getTypeFromAttendStatus(String attendStatus) {
        if (TextUtils.isEmpty(attendStatus)) {
            return ScEventEnum.UNSELECTED;
        }

        return ScEventEnum.valueOf(attendStatus.toUpperCase(Locale.ROOT));
    }

    /**
     * Case-insensitive linear search of the key array. When nothing matches, including null input,
     * it falls back to position 0.
     */
    public static int getIndexFromAttendStatus(String attendStatus) {
        String[] values = getEventKeys();
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value.equalsIgnoreCase(attendStatus)) {
                return i;
            }
        }
        return 0;
    }

    private ScEventEnum getTypeFromIndex(int index) {
        // index must be within the key array or the array access throws.
        return ScEventEnum.valueOf(getEventKeys()[index].toUpperCase(Locale.ROOT));
    }
}
