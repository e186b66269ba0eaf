/*
 * Wraps a type string for project notices; TYPE_UPDATED_LIST is the only defined value.
 */
package org.ralretor.volngo.dev.Events;

public class ScProjectEvent {

    public static final String TYPE_UPDATED_LIST = "TYPE_UPDATED_LIST";
    private String type;

    public ScProjectEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
