/*
 * Process-wide setup: it picks the UI language, prepares Paper storage with a Joda DateTime
 * serializer, records the network state, configures crash reporting and installs a global RxJava
 * error handler. It also owns one Estimote BeaconManager. When a user is logged in and the NGO
 * login flag is not set, it connects the manager, fetches the beacon list from the server and
 * monitors one region per beacon. Region enter and exit events are matched against the cached
 * beacon list and reported together with the current location. The ids of the monitored regions
 * are kept in monitoredRegionIds, so each refresh or disconnect can first stop every one of them.
 */
package org.ralretor.volngo.dev;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.javakaffee.kryoserializers.jodatime.JodaDateTimeSerializer;

import io.paperdb.Paper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.CoreConfigurationBuilder;
import org.acra.config.HttpSenderConfigurationBuilder;
import org.acra.data.StringFormat;
import org.acra.sender.HttpSender;
import org.joda.time.DateTime;
import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Interfaces.ScOneVariableCallback;
import org.ralretor.volngo.dev.Models.ScBeaconRegionModel;
import org.ralretor.volngo.dev.Models.ScBeaconsRequestModel;
import org.ralretor.volngo.dev.Models.ScBeaconsResponseModel;
import org.ralretor.volngo.dev.Models.ScLatLongModel;
import org.ralretor.volngo.dev.Receivers.ScNetworkReceiver;
import org.ralretor.volngo.dev.Utils.ScBeaconUtils;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScLifecycleHandler;
import org.ralretor.volngo.dev.Utils.ScLocaleUtils;
import org.ralretor.volngo.dev.Utils.ScLocationUtils;
import org.ralretor.volngo.dev.Utils.ScLogUtils;
import org.ralretor.volngo.dev.Utils.ScNetworkUtils;
import org.ralretor.volngo.dev.Utils.ScSharedPreferencesManager;

public class ScApplication extends MultiDexApplication {
    /**
     * Set in onCreate; getInstance returns null before that runs.
     */
    private static ScApplication instance;
    private BeaconManager beaconManager;
    /**
     * Becomes true only in the connect callback and false only in disconnectBeaconManager.
     */
    public boolean isBeaconManagerConnected = false;
    /**
     * Holds the subscriptions of the beacon list requests; nothing here disposes or clears it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Ids passed to startMonitoring, kept so that stopMonitoringRegions can stop exactly those
     * regions later.
     */
    private List<String> monitoredRegionIds = new ArrayList<>();

    public static synchronized ScApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Forces the light theme for the whole app, whatever the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Assigned before the rest of the setup, so any of it that calls getInstance gets this
        // object rather than null.
        instance = this;

        setUpLanguage();
        Paper.init(this);
        // Registers a Kryo serializer so that Joda DateTime values can be written and read through
        // Paper.
        Paper.addSerializer(DateTime.class, new JodaDateTimeSerializer());
        registerActivityLifecycleCallbacks(new ScLifecycleHandler());

        // The flag is set only when no value exists yet, so on later launches whatever value other
        // code stored is kept.
        if (ScConstants.getNewDownload() == null) {
            ScConstants.setNewDownload("Y");
        }

        setUpNetworkConnectionListener();

        // Creates the manager on every start, but connects it only for a logged-in, non-NGO user.
        initializeEstimote();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        ScLogUtils.init();

        // RxJava passes errors that cannot reach a subscriber to this handler; without a handler,
        // such errors end up in the thread's uncaught handler.
        RxJavaPlugins.setErrorHandler(e -> {
            if (e instanceof UndeliverableException) {
                // unwrap to the original exception
                e = e.getCause();
            }
            // IO and interrupt errors are dropped without any log.
            if ((e instanceof IOException)) {
                // ignored
                return;
            }
            if (e instanceof InterruptedException) {
                // ignored
                return;
            }
            // NullPointerException, IllegalArgumentException and IllegalStateException are not
            // swallowed, so they still end the app as uncaught errors.
            if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                // hand over to the thread's uncaught exception handler
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                return;
            }
            if (e instanceof IllegalStateException) {
                // hand over to the thread's uncaught exception handler
                Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                return;
            }
            // Any other error is only printed and logged as a warning, and the app keeps running.
            e.printStackTrace();
            ScLogUtils.w("Undeliverable exception", e);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        final CoreConfigurationBuilder builder = new CoreConfigurationBuilder(this);
        builder.withBuildConfigClass(BuildConfig.class).withReportFormat(StringFormat.JSON);
        builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class)
                .setHttpMethod(HttpSender.Method.POST);
        builder.getPluginConfigurationBuilder(HttpSenderConfigurationBuilder.class).setEnabled(true);
        builder.setAdditionalSharedPreferences(new String[]{"org.ralretor.volngo.preference_file_key"});

        try {
            ACRA.init(this, builder.build());
            ACRA.getErrorReporter().setEnabled(true);
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes each new configuration through ScLocaleUtils, so the app's locale settings are
        // applied to it again.
        ScLocaleUtils.updateConfig(this, newConfig);
    }

    /**
     * Registers a receiver for later connectivity changes and also seeds ScNetworkUtils with the
     * state found at startup.
     */
    private void setUpNetworkConnectionListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new ScNetworkReceiver(), intentFilter);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        // Connecting counts as connected; a missing ConnectivityManager or no active network gives
        // false.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        ScNetworkUtils.getInstance().setConnected(isConnected);
    }

    /**
     * Uses the saved language when it yields a locale that differs from the device locale filtered
     * to a supported one; otherwise it stores the filtered device locale.
     */
    private void setUpLanguage() {
        String language = (String) ScSharedPreferencesManager.getFromSharedPreferences(getApplicationContext(), "SC_LANGUAGE_PREFERENCES", String.class);
        Locale locale = ScLocaleUtils.makeLocaleFromLanguage(language);

        Locale currentLocaleFiltered = ScLocaleUtils.filterLocaleToSupportedLocale(Locale.getDefault());

        // Example: with no usable saved language the locale is null and the else branch runs. If
        // the saved locale equals the filtered device locale, the else branch also runs and stores
        // the same locale without calling setLocale.
        if (!currentLocaleFiltered.equals(locale) && locale != null) {
            ScLocaleUtils.setLocale(locale);
            ScLocaleUtils.updateConfig(this, getBaseContext().getResources().getConfiguration());
            ScConstants.setUserLanguage(language);
            ScConstants.setUserLocale(locale);
        } else {
            ScConstants.setUserLanguage(ScLocaleUtils.makeLanguageFromLocale(currentLocaleFiltered));
            ScConstants.setUserLocale(currentLocaleFiltered);
        }
    }

    public void initializeEstimote() {
        EstimoteSDK.initialize(getApplicationContext(), ScConstants.getEstimoteAppId(), ScConstants.getEstimoteAppToken());
        beaconManager = new BeaconManager(getApplicationContext());
        // Beacon monitoring runs only for a logged-in user while the NGO login flag is not set.
        if (ScConstants.isLoggedIn() && !ScConstants.isNgoLoggedIn()) {
            connectBeaconManager();
        }
    }

    public void connectBeaconManager() {
        beaconManager.setMonitoringListener(new BeaconManager.BeaconMonitoringListener() {
            @Override
            public void onEnteredRegion(BeaconRegion region, List<Beacon> beacons) {
                // The cached list is read on each event, so matching uses whatever list
                // refreshBeaconListFromServer stored last.
                ArrayList<ScBeaconRegionModel> beaconList = ScBeaconUtils.getInstance().getBeaconList();
                for (ScBeaconRegionModel beacon: beaconList) {
                    // A beacon matches when its uuid, major and minor all equal the region's, and
                    // each match sends one request. UUID.fromString throws
                    // IllegalArgumentException for a malformed uuid string.
                    if (region.getProximityUUID().equals(UUID.fromString(beacon.uuid)) &&
                            (region.getMajor().equals(beacon.major) && region.getMinor().equals(beacon.minor))) {
                        final ScBeaconsRequestModel requestObj = new ScBeaconsRequestModel();
                        requestObj.enterExitModel(ScConstants.getLoggedInUserId(), beacon.uuid, region.getMajor(),
                                region.getMinor(), ScConstants.getDeviceUniqueId());
                        // The location is fetched asynchronously; if that fails, the entry is
                        // still sent with coordinates 0,0.
                        ScLocationUtils.getCurrentLatLong(getApplicationContext(), new ScOneVariableCallback<ScLatLongModel>() {
                            @Override
                            public void onSuccess(ScLatLongModel latLongModel) {
                                requestObj.setLatLong(latLongModel);
                                ScBeaconUtils.enterBeacon(requestObj);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                requestObj.setLatLong(new ScLatLongModel(0.0,0.0));
                                ScBeaconUtils.enterBeacon(requestObj);
                            }
                        });
                    }
                }
            }

            @Override
            public void onExitedRegion(BeaconRegion region) {
                // Same matching as on entry, but the result is reported through exitBeacon.
                ArrayList<ScBeaconRegionModel> beaconList = ScBeaconUtils.getInstance().getBeaconList();
                for (ScBeaconRegionModel beacon: beaconList) {
                    if (region.getProximityUUID().equals(UUID.fromString(beacon.uuid)) &&
                            (region.getMajor().equals(beacon.major) && region.getMinor().equals(beacon.minor))) {
                        final ScBeaconsRequestModel requestObj = new ScBeaconsRequestModel();
                        requestObj.enterExitModel(ScConstants.getLoggedInUserId(), beacon.uuid, region.getMajor(),
                                region.getMinor(), ScConstants.getDeviceUniqueId());
                        ScLocationUtils.getCurrentLatLong(getApplicationContext(), new ScOneVariableCallback<ScLatLongModel>() {
                            @Override
                            public void onSuccess(ScLatLongModel latLongModel) {
                                requestObj.setLatLong(latLongModel);
                                ScBeaconUtils.exitBeacon(requestObj);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                requestObj.setLatLong(new ScLatLongModel(0.0,0.0));
                                ScBeaconUtils.exitBeacon(requestObj);
                            }
                        });
                    }
                }
            }
        });

        // The beacon list is fetched only once the connection completes, so startMonitoring is
        // called on a connected manager.
        beaconManager.connect(() -> {
            isBeaconManagerConnected = true;
            refreshBeaconListFromServer();
        });
    }

    public void disconnectBeaconManager() {
        // The flag is cleared before anything else, so readers see the manager as disconnected
        // while regions are being stopped.
        isBeaconManagerConnected = false;
        // Every region identifier that was registered is stopped.
        stopMonitoringRegions();
        beaconManager.disconnect();
    }

    /**
     * On success the new list is cached and monitored. On error the cached list is monitored
     * instead, so a failed request still restores monitoring from the last known data.
     */
    public void refreshBeaconListFromServer() {
        ScBeaconUtils.refreshBeaconListFromServer(compositeDisposable,
                new ScDisposableSingleObserver<ScBeaconsResponseModel>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScBeaconsResponseModel beaconsResponseModel) {
                        ScBeaconUtils.getInstance().setBeaconList(beaconsResponseModel.data);
                        startMonitoringRegions(beaconsResponseModel.data);
                    }

                    @Override
                    public void scOnError(Throwable e) {
                        // Example: if the request fails and the cached list is null or empty,
                        // startMonitoringRegions disconnects the manager.
                        ArrayList<ScBeaconRegionModel> beaconList = ScBeaconUtils.getInstance().getBeaconList();
                        startMonitoringRegions(beaconList);
                    }
                });
    }

    private void startMonitoringRegions(ArrayList<ScBeaconRegionModel> beaconList) {
        // Monitoring of the previously registered regions is stopped first, so a refreshed list
        // replaces the old regions.
        if (beaconList != null && beaconList.size() > 0) {
            stopMonitoringRegions();
            for (ScBeaconRegionModel beacon: beaconList) {
                // Example: uuid U, major 1 and minor 2 give the id "Social Career Beacon U:1:2". A
                // beacon listed twice yields the same id twice, and both copies are recorded.
                String regionId = "Social Career Beacon " + beacon.uuid + ":" + beacon.major + ":" + beacon.minor;
                BeaconRegion beaconRegion = new BeaconRegion(regionId, UUID.fromString(beacon.uuid),
                        beacon.major, beacon.minor);
                // Recorded before the start call, so stopMonitoringRegions can later stop this
                // region by the same id.
                monitoredRegionIds.add(regionId);
                beaconManager.startMonitoring(beaconRegion);
            }
        } else {
            // A null or empty list leaves nothing to monitor, so the manager disconnects, and a
            // later connectBeaconManager call is needed to resume.
            disconnectBeaconManager();
        }
    }

    private void stopMonitoringRegions() {
        for (String regionId : monitoredRegionIds) {
            beaconManager.stopMonitoring(regionId);
        }
        // Cleared after stopping, so the next start neither stops these ids again nor records them
        // twice.
        monitoredRegionIds.clear();
    }
}
