/*
 * Holds a single constant, ACTIVATE, used as ScDeepLinkEvent's type.
 */
package org.ralretor.volngo.dev.Enums;

public enum ScDeepLinkEventEnum {

    ACTIVATE

}
