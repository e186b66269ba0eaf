/*
 * Declares one callback with no arguments and no result, for implementers to supply.
 */
package org.ralretor.volngo.dev.External.Messaging;

public interface PaginationHistoryListener {
    void downloadMore();
}
