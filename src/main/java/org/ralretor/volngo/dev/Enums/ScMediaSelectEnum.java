/*
 * Six selection kinds: capture or pick image or video, document, location.
 */
package org.ralretor.volngo.dev.Enums;

public enum ScMediaSelectEnum {
    CAPTURE_IMAGE,
    CAPTURE_VIDEO,
    PICK_IMAGE,
    PICK_VIDEO,
    DOCUMENT,
    LOCATION
}
