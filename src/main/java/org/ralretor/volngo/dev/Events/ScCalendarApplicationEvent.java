/*
 * Wraps a single type string, such as REMOVE_SCHEDULES or REMOVE_SCHEDULES_UPDATE_INFO; the
 * constructor takes any string unchecked.
 */
package org.ralretor.volngo.dev.Events;

public class ScCalendarApplicationEvent {

    public static final String REMOVE_SCHEDULES = "REMOVE_SCHEDULES";
    public static final String REMOVE_SCHEDULES_UPDATE_INFO = "REMOVE_SCHEDULES_UPDATE_INFO";

    private String type;

    public ScCalendarApplicationEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
