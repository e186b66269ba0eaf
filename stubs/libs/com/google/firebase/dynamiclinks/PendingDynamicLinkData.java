// Stand-in for Firebase Dynamic Links (PendingDynamicLinkData), written for this project from the
// app's calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link that opened the app. */
public class PendingDynamicLinkData {
    private final Uri link;

    public PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    /** The deep link, or null when there is none. */
    public Uri getLink() {
        return link;
    }
}
