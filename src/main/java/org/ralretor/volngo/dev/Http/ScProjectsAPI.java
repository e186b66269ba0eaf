/*
 * Declares project endpoints as RxJava Singles of ScProjectsResponseModel. Adding, editing,
 * approving and rejecting POST a body serialized by the client's converter. Listing, viewing,
 * submitting, settings and summary are GETs.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScProjectsResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScProjectsAPI {
    @POST("projects/add")
    Single<ScProjectsResponseModel> scProjectsAdd(@Body Object formData);
    /**
     * Approve and reject both require a body; Retrofit throws if null is passed for it.
     */
    @POST("projects/approve/{projectId}")
    Single<ScProjectsResponseModel> scProjectsApprove(@Path("projectId") Integer projectId,
                                                      @Body Object body);
    @POST("projects/edit/{projectId}")
    Single<ScProjectsResponseModel> scProjectsEdit(@Path("projectId") Integer projectId,
                                                   @Query("source") String query,
                                                   @Body Object edit);
    @GET("projects/list")
    Single<ScProjectsResponseModel> scProjectsList();
    @POST("projects/reject/{projectId}")
    Single<ScProjectsResponseModel> scProjectsReject(@Path("projectId") Integer projectId,
                                                     @Body Object body);
    @GET("projects/requestSettings")
    Single<ScProjectsResponseModel> scProjectsRequestSettings();
    /**
     * Submit is a GET, so it carries only the id and the optional source query.
     */
    @GET("projects/submit/{projectId}")
    Single<ScProjectsResponseModel> scProjectsSubmit(@Path("projectId") Integer projectId,
                                                     @Query("source") String query);
    @GET("projects/summary")
    Single<ScProjectsResponseModel> scProjectsSummary();
    /**
     * needClearFields is sent as given: id 5 with "1" yields projects/view/5/1.
     */
    @GET("projects/view/{projectId}/{needClearFields}")
    Single<ScProjectsResponseModel> scProjectsView(@Path("projectId") Integer projectId,
                                                   @Path("needClearFields") String needClearFields,
                                                   @Query("source") String query);
}
