// Stand-in for the Estimote SDK (Beacon), written for this project from the app's calls.
package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

/** One beacon as a scan sees it. */
public class Beacon {
    private final UUID proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(UUID proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
