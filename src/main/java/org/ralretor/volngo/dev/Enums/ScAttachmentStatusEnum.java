/*
 * Lists three download states: not downloaded, downloading, and downloaded.
 */
package org.ralretor.volngo.dev.Enums;

public enum ScAttachmentStatusEnum {

    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED

}
