/*
 * Carries an RSVP choice from ScEventEnum with the numeric id it applies to and a source string,
 * all fixed at construction.
 */
package org.ralretor.volngo.dev.Events;

import org.ralretor.volngo.dev.Enums.ScEventEnum;

public class ScEventEvent {

    private ScEventEnum type;
    private int id;
    private String source;

    public ScEventEvent(ScEventEnum type, int id, String source) {
        this.type = type;
        this.id = id;
        this.source = source;
    }

    public ScEventEnum getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getSource() { return source; }

}
