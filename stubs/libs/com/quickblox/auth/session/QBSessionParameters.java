// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.auth.session;

import java.io.Serializable;

/**
 * What a session was made with; the app only names it in QBSessionListener.onSessionUpdated.
 */
public class QBSessionParameters implements Serializable {
}
