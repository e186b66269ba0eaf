/*
 * Retrofit endpoints that report beacon entry and exit, each as a POST whose body carries the
 * details. A GET fetches the beacons of a given type through a path segment.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScBeaconsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScBeaconsAPI {
    @POST("beacons/enter")
    Single<ScGenericResponseModel> scBeaconsEnter(
            @Body Object body
    );

    @POST("beacons/exit")
    Single<ScGenericResponseModel> scBeaconsExit(
            @Body Object body
    );

    @GET("beacons/list/{type}")
    Single<ScBeaconsResponseModel> scBeaconsList(@Path("type") String param_type);
}
