/*
 * Wraps a FlexibleAdapter holding mixed list items and adds three helpers that refresh a single
 * card once its data has changed elsewhere. Each helper scans getCurrentItems() by index. It
 * matches items by their runtime type and by identifying fields, then calls notifyItemChanged on
 * the matching positions. Job and event refreshes pass the model as the payload. The event helper
 * can also write a new attend status into the model before the refresh.
 */
package org.ralretor.volngo.dev.Adapters;

import androidx.annotation.NonNull;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.ralretor.volngo.dev.AdapterItems.ScEventItem;
import org.ralretor.volngo.dev.AdapterItems.ScJobItem;
import org.ralretor.volngo.dev.AdapterItems.ScMessagingFileItem;
import org.ralretor.volngo.dev.Enums.ScEventEnum;
import org.ralretor.volngo.dev.Models.ScEventModel;
import org.ralretor.volngo.dev.Models.ScJobModel;
import org.ralretor.volngo.dev.Utils.ScEventUtils;

/**
 * Tasks:
 * Additional view updating methods for all type of items
 */
public class ScFlexibleAdapter extends FlexibleAdapter<AbstractFlexibleItem> {


    /**
     * Passes null for listeners and false for stable ids, so items are rebound by position only.
     */
    public ScFlexibleAdapter(@NonNull List<AbstractFlexibleItem> items) {
        super(items, null, false);
    }

    /**
     * Matches both the job id and the source. The source uses a null-safe comparison, so two null
     * sources count as equal. The scan stops at the first match, and no notification is sent when
     * nothing matches.
     */
    public void refreshJobCardWithJobIdAndSource(int jobId, String source) {
        Integer positionJob = null;
        ScJobModel scJob = null;
        for (int i = 0; i < getCurrentItems().size(); i++) {
            AbstractFlexibleItem item = getCurrentItems().get(i);
            if (item instanceof ScJobItem) {
                ScJobItem scJobItem = (ScJobItem) item;
                if (scJobItem.getJob().id == jobId && StringUtils
                    .nullSafeCharSequenceEquals(source, scJobItem.getJob().source)) {
                    scJob = scJobItem.getJob();
                    positionJob = i;
                    break;
                }
            }
        }
        if (positionJob != null && scJob != null) {
            notifyItemChanged(positionJob, scJob);
        }
    }

    /**
     * The scan does not break, so if several event items share the id and source, each one gets
     * its attend status set. Only the last matching position is notified. A null eventEnum leaves
     * the status untouched and just refreshes.
     */
    public void doOnEventUpdate(int eventId, String source, ScEventEnum eventEnum) {
        Integer positionOldEventObj = null;
        ScEventModel scEventModel = null;
        for (int i = 0; i < getCurrentItems().size(); i++) {
            AbstractFlexibleItem item = getCurrentItems().get(i);
            if (item instanceof ScEventItem) {
                ScEventItem eventItem = (ScEventItem) item;
                if (eventItem.getEvent().id == eventId && StringUtils.nullSafeCharSequenceEquals(source,
                    eventItem.getEvent().source)) {
                    positionOldEventObj = i;
                    scEventModel = eventItem.getEvent();
                    if (eventEnum != null) {
                        scEventModel.attend_status = ScEventUtils.getAttendStatusFromType(eventEnum);
                    }
                }
            }
        }
        if (positionOldEventObj != null) {
            notifyItemChanged(positionOldEventObj, scEventModel);
        }
    }

    /**
     * The key may be either the file's message_id or its numeric id as a decimal string; for
     * example, id 42 matches "42". Every matching item is notified with no payload, which forces a
     * full rebind.
     */
    public void doOnFileItemUpdate(String fileKey) {
        for (int i = 0; i < getCurrentItems().size(); i++) {
            AbstractFlexibleItem item = getCurrentItems().get(i);
            if (item instanceof ScMessagingFileItem) {
                ScMessagingFileItem fileItem = (ScMessagingFileItem) item;
                if (StringUtils.nullSafeCharSequenceEquals(fileItem.getFile().message_id, fileKey)
                    || StringUtils.nullSafeCharSequenceEquals(Integer.toString(fileItem.getFile().id), fileKey)) {
                    notifyItemChanged(i);
                }
            }
        }
    }

}
