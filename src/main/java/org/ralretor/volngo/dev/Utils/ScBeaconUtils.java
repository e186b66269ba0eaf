/*
 * Keeps the beacon list in a local Paper store and calls the beacon endpoints. getInstance returns
 * one lazily created shared object, whose read and write use the "BEACONS_DATABASE" book under one
 * key. The static methods run network calls on the io scheduler. The list refresh retries with
 * backoff, delivers to the caller's observer on the main thread and is held in the caller's
 * CompositeDisposable. Enter and exit are one-shot calls whose results are ignored.
 */
package org.ralretor.volngo.dev.Utils;

import com.github.davidmoten.rx2.RetryWhen;

import io.paperdb.Paper;
import io.paperdb.PaperDbException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.ralretor.volngo.dev.Enums.ScErrorFeedbackEnum;
import org.ralretor.volngo.dev.Http.ScBeaconsAPI;
import org.ralretor.volngo.dev.Http.ScDisposableSingleObserver;
import org.ralretor.volngo.dev.Http.ScRetrofitClient;
import org.ralretor.volngo.dev.Models.ScBeaconRegionModel;
import org.ralretor.volngo.dev.Models.ScBeaconsRequestModel;
import org.ralretor.volngo.dev.Models.ScBeaconsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

public class ScBeaconUtils {
    private static final String BEACON_LIST = "BEACON_LIST";

    public static final String BEACON_REGION_IDENTIFIER = "Social Career Beacon";


    private static ScBeaconUtils instance;

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ScBeaconUtils getInstance() {
        if (instance == null)
            instance = new ScBeaconUtils();

        return instance;
    }


    /**
     * On a Paper read error the stored list is overwritten with an empty one and an empty list is
     * returned, so later reads find an empty list rather than the error.
     */
    public ArrayList<ScBeaconRegionModel> getBeaconList() {

        try {
            return Paper.book("BEACONS_DATABASE").read(BEACON_LIST);
        } catch (PaperDbException paperDbException) {
            setBeaconList(new ArrayList<ScBeaconRegionModel>());
            return new ArrayList<>();
        }
    }

    public void setBeaconList(ArrayList<ScBeaconRegionModel> beaconList) {
        Paper.book("BEACONS_DATABASE").write(BEACON_LIST, beaconList);
    }

    /**
     * Disposing the caller's composite cancels the request and any pending retry. The response
     * goes only to the given observer on the main thread; storing it with setBeaconList is left to
     * that observer.
     */
    public static void refreshBeaconListFromServer(CompositeDisposable compositeDisposable, ScDisposableSingleObserver<ScBeaconsResponseModel> scDisposableSingleObserver) {
        compositeDisposable.add(ScRetrofitClient
                .getClient()
                .create(ScBeaconsAPI.class)
                .scBeaconsList("0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(RetryWhen.exponentialBackoff(ScNetworkUtils.BACKOFF_FIRST_DELAY, TimeUnit.MILLISECONDS)
                        .maxRetries(ScNetworkUtils.BACKOFF_MAX_TRIES).build())
                .subscribeWith(scDisposableSingleObserver));
    }

    /**
     * No retry, and both overridden callbacks do nothing, so the outcome is not seen here; the
     * disposable is not kept, so the call cannot be cancelled.
     */
    public static void enterBeacon(ScBeaconsRequestModel scBeaconsRequestModel) {
        ScRetrofitClient
                .getClient()
                .create(ScBeaconsAPI.class)
                .scBeaconsEnter(scBeaconsRequestModel)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel model) {

                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                });
    }

    /**
     * Works like enterBeacon, but against the exit endpoint.
     */
    public static void exitBeacon(ScBeaconsRequestModel scBeaconsRequestModel) {
        ScRetrofitClient
                .getClient()
                .create(ScBeaconsAPI.class)
                .scBeaconsExit(scBeaconsRequestModel)
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ScDisposableSingleObserver<ScGenericResponseModel>(null, ScErrorFeedbackEnum.NOTHING) {
                    @Override
                    public void scOnSuccess(ScGenericResponseModel model) {

                    }

                    @Override
                    public void scOnError(Throwable e) {

                    }
                });
    }
}
