/*
 * Signals a network connectivity change with a type string; the two constants give the connected
 * and disconnected values.
 */
package org.ralretor.volngo.dev.Events;

public class ScNetworkEvent {

    public static final String TYPE_NETWORK_CONNECTED = "NETWORK_CONNECTED";
    public static final String TYPE_NETWORK_DISCONNECTED = "NETWORK_DISCONNECTED";

    private String type;

    public ScNetworkEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
