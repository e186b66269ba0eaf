/*
 * Four constants naming how an error is shown, including showing nothing.
 */
package org.ralretor.volngo.dev.Enums;

public enum ScErrorFeedbackEnum {

    DIALOG,
    TOAST,
    CUSTOM,
    NOTHING

}
