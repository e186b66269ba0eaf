/*
 * Pairs a lifecycle type, whose enum holds only FOREGROUNDED, with a name string; both are set
 * once in the constructor.
 */
package org.ralretor.volngo.dev.Events;

import org.ralretor.volngo.dev.Enums.ScLifecycleEventEnum;

public class ScLifecycleEvent {

    private ScLifecycleEventEnum type;
    private String name;

    public ScLifecycleEvent(ScLifecycleEventEnum type, String name) {
        this.type = type;
        this.name = name;
    }

    public ScLifecycleEventEnum getType() {
        return type;
    }

    public String getName() {
        return name;
    }

}
