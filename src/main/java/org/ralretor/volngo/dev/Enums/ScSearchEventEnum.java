package org.ralretor.volngo.dev.Enums;

/**
 * FREE is the only value; its terms travel in the free-text list of ScSearchEvent.
 */
public enum ScSearchEventEnum {

    FREE // Free text search term entered

}
