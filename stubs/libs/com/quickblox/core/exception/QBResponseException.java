// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.core.exception;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request that failed: the server's error texts (its HTTP status, 0 when it was not reached, is
 * given but not kept: nothing reads it).
 */
public class QBResponseException extends Exception {

    private final ArrayList<String> errors = new ArrayList<>();

    public QBResponseException(String error) {
        this(0, Collections.singletonList(error));
    }

    public QBResponseException(int httpStatusCode, List<String> errors) {
        super(String.join("; ", errors));
        this.errors.addAll(errors);
    }

    public List<String> getErrors() {
        return errors;
    }
}
