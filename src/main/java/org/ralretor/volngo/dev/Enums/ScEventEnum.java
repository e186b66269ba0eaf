/*
 * Four choices, with UNSELECTED meaning none; ScEventEvent carries one.
 */
package org.ralretor.volngo.dev.Enums;

/**
 * RSVP status
 */
public enum ScEventEnum {

    GOING,
    NOT_GOING,
    INTERESTED,
    UNSELECTED

}
