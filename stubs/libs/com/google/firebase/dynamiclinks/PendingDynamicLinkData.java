// Stand-in for Firebase Dynamic Links (PendingDynamicLinkData), written for this project from the
// app's calls.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link that opened the app. */
public class PendingDynamicLinkData {
    private final Uri link;
    private final long clickTimestamp;

    public PendingDynamicLinkData(Uri link, long clickTimestamp) {
        this.link = link;
        this.clickTimestamp = clickTimestamp;
    }

    /** The deep link, or null when there is none. */
    public Uri getLink() {
        return link;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }
}
