/*
 * Declares rating endpoints. The four POST calls each take an optional source query plus a body.
 * The two GETs list pending ratings or the ratings for one user.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScRatingsResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScRatingsAPI {
    @POST("ratings/add")
    Single<ScRatingsResponseModel> scRatingsAdd(@Query("source") String query,
                                                @Body Object body);
    @POST("ratings/addComment")
    Single<ScRatingsResponseModel> scRatingsAddComment(@Query("source") String query,
                                                       @Body Object comment);
    @GET("ratings/getPending")
    Single<ScRatingsResponseModel> scRatingsGetPending();
    /**
     * The userId is sent as a single path segment, percent-encoded by Retrofit.
     */
    @GET("ratings/list/user/{userId}")
    Single<ScRatingsResponseModel> scRatingsListUser(@Path("userId") String userId);
    @POST("ratings/request")
    Single<ScRatingsResponseModel> scRatingsRequest(@Query("source") String query,
                                                    @Body Object body);
    /**
     * Viewing is a POST, so whatever identifies the rating travels in the body rather than the
     * path.
     */
    @POST("ratings/view")
    Single<ScRatingsResponseModel> scRatingsView(@Query("source") String query,
                                                 @Body Object body);
}
