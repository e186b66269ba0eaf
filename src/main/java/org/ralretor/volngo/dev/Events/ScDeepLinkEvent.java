/*
 * Pairs a deep-link event type with a string-to-string map of link data. The map is stored and
 * returned by reference, so any holder's changes are seen by all.
 */
package org.ralretor.volngo.dev.Events;

import java.util.HashMap;

import org.ralretor.volngo.dev.Enums.ScDeepLinkEventEnum;

public class ScDeepLinkEvent {

    private ScDeepLinkEventEnum type;
    private HashMap<String, String> data;

    public ScDeepLinkEvent(ScDeepLinkEventEnum type, HashMap<String, String> data) {
        this.type = type;
        this.data = data;
    }

    public ScDeepLinkEventEnum getType() {
        return type;
    }

    public HashMap<String, String> getData() {
        return data;
    }

}
