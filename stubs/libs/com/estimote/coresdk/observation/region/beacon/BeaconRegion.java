// Stand-in for the Estimote SDK (BeaconRegion), written for this project from the app's calls.
package com.estimote.coresdk.observation.region.beacon;

import java.util.Objects;
import java.util.UUID;

/**
 * A region to monitor: beacons with this proximity UUID, major and minor. A null UUID, major or
 * minor matches any value.
 */
public class BeaconRegion {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    /** Whether a beacon with these values lies in this region. */
    public boolean contains(UUID uuid, Integer major, Integer minor) {
        return (proximityUUID == null || proximityUUID.equals(uuid))
                && (this.major == null || this.major.equals(major))
                && (this.minor == null || this.minor.equals(minor));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BeaconRegion)) return false;
        BeaconRegion that = (BeaconRegion) o;
        return Objects.equals(identifier, that.identifier) && Objects.equals(proximityUUID, that.proximityUUID)
                && Objects.equals(major, that.major) && Objects.equals(minor, that.minor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, proximityUUID, major, minor);
    }

    @Override
    public String toString() {
        return "BeaconRegion{" + identifier + ", " + proximityUUID + ", " + major + ", " + minor + "}";
    }
}
