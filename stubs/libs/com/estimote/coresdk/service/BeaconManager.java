// Stand-in for the Estimote SDK (BeaconManager), written for this project from the app's calls.
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitors beacon regions. This machine has no Bluetooth scanner, so no beacon is ever seen on its
 * own: connect() reports the service ready, the regions asked for are kept (by identifier), and
 * only {@link #reportEnteredRegion} / {@link #reportExitedRegion}, called where a scanner would
 * call them (e.g. by a test), make the connected managers tell their listeners.
 */
public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    /** The managers that are connected now, in the order they connected. */
    private static final List<BeaconManager> CONNECTED = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The monitored regions, by identifier; several regions may share one identifier. */
    private final Map<String, List<BeaconRegion>> monitoredRegions = new LinkedHashMap<>();
    private BeaconMonitoringListener monitoringListener;
    private boolean connected;

    public BeaconManager(Context context) {
        // The context would bind the scanning service; there is none on this machine.
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        this.monitoringListener = listener;
    }

    /** Binds to the (local) scanning service; the callback runs on the main thread once bound. */
    public void connect(final ServiceReadyCallback callback) {
        mainHandler.post(() -> {
            if (!connected) {
                connected = true;
                CONNECTED.add(this);
            }
            if (callback != null) {
                callback.onServiceReady();
            }
        });
    }

    public void disconnect() {
        connected = false;
        CONNECTED.remove(this);
        synchronized (monitoredRegions) {
            monitoredRegions.clear();
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void startMonitoring(BeaconRegion region) {
        synchronized (monitoredRegions) {
            List<BeaconRegion> regions = monitoredRegions.get(region.getIdentifier());
            if (regions == null) {
                regions = new ArrayList<>();
                monitoredRegions.put(region.getIdentifier(), regions);
            }
            if (!regions.contains(region)) {
                regions.add(region);
            }
        }
    }

    /** Stops every region monitored under this identifier. */
    public void stopMonitoring(String regionIdentifier) {
        synchronized (monitoredRegions) {
            monitoredRegions.remove(regionIdentifier);
        }
    }

    /** The regions monitored now. */
    public List<BeaconRegion> getMonitoredRegions() {
        List<BeaconRegion> all = new ArrayList<>();
        synchronized (monitoredRegions) {
            for (List<BeaconRegion> regions : monitoredRegions.values()) {
                all.addAll(regions);
            }
        }
        return all;
    }

    private List<BeaconRegion> regionsContaining(BeaconRegion seen) {
        List<BeaconRegion> matching = new ArrayList<>();
        for (BeaconRegion region : getMonitoredRegions()) {
            if (region.contains(seen.getProximityUUID(), seen.getMajor(), seen.getMinor())) {
                matching.add(region);
            }
        }
        return matching;
    }

    /**
     * What the scanner does when beacons of {@code seen} (its UUID, major and minor) come into
     * range: every connected manager with a listener is told of each monitored region that holds
     * them. Returns the number of regions reported.
     */
    public static int reportEnteredRegion(BeaconRegion seen, List<Beacon> beacons) {
        int reported = 0;
        for (BeaconManager manager : CONNECTED) {
            if (manager.monitoringListener == null) continue;
            for (BeaconRegion region : manager.regionsContaining(seen)) {
                manager.monitoringListener.onEnteredRegion(region,
                        beacons != null ? beacons : new ArrayList<>());
                reported++;
            }
        }
        return reported;
    }

    /** What the scanner does when the beacons of {@code seen} go out of range; see above. */
    public static int reportExitedRegion(BeaconRegion seen) {
        int reported = 0;
        for (BeaconManager manager : CONNECTED) {
            if (manager.monitoringListener == null) continue;
            for (BeaconRegion region : manager.regionsContaining(seen)) {
                manager.monitoringListener.onExitedRegion(region);
                reported++;
            }
        }
        return reported;
    }
}
