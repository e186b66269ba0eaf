/*
 * Declares the job endpoints as a Retrofit interface, each call returning an RxJava Single that
 * emits the parsed response model once. Paths are relative to the base URL of whichever client
 * creates the implementation. GET calls take a job or user id in the path and an optional source
 * query. List and search calls POST a caller-built object that the client's Gson converter
 * serializes as the body.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScJobsQueryResponseModel;
import org.ralretor.volngo.dev.Models.ScJobsResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScJobsAPI {
    @GET("jobs/getCheckList/{jobId}")
    Single<ScJobsResponseModel> scJobsGetCheckList(@Path("jobId") Integer jobId,
                                                   @Query("source") String query);
    /**
     * The timesheetId argument fills the {jobId} segment.
     */
    @GET("jobs/getTimesheetLogbook/{jobId}")
    Single<ScJobsResponseModel> scJobsGetTimesheetLogbook(@Path("jobId") Integer timesheetId,
                                                          @Query("source") String query);
    @GET("jobs/getTodaySchedules/{jobId}")
    Single<ScJobsResponseModel> scJobsGetTodaySchedules(@Path("jobId") Integer jobId,
                                                        @Query("source") String query);
    /**
     * Page and quantity are strings placed directly in the path; for example, "1" and "20" give
     * jobs/listForNgo/1/20.
     */
    @POST("jobs/listForNgo/{page}/{quantity}")
    Single<ScJobsResponseModel> scJobsListForNgo(@Path("page") String page,
                                                 @Path("quantity") String quantity,
                                                 @Body Object search);
    @POST("jobs/listHasPendingApp/{page}/{quantity}")
    Single<ScJobsResponseModel> scJobsListHasPendingApp(@Path("page") String page,
                                                        @Path("quantity") String quantity,
                                                        @Body Object search);
    /**
     * The only call here that returns ScJobsQueryResponseModel.
     */
    @POST("a/j")
    Single<ScJobsQueryResponseModel> scJobsQuery(@Body Object jobSearch);
    @POST("s/j/{page}/{quantity}")
    Single<ScJobsResponseModel> scJobsSearch(@Path("page") String page,
                                             @Path("quantity") String quantity,
                                             @Body Object search);
    @POST("jobs/setChecklist/{jobId}")
    Single<ScJobsResponseModel> scJobsSetChecklist(@Path("jobId") Integer id,
                                                   @Query("source") String query,
                                                   @Body Object body);
    @GET("jobs/summary/{userId}")
    Single<ScJobsResponseModel> scJobsSummary(@Path("userId") String userId);
    /**
     * A null source makes Retrofit omit the query parameter entirely.
     */
    @GET("jobs/view/{jobId}/{userId}")
    Single<ScJobsResponseModel> scJobsView(@Path("jobId") String jobId,
                                           @Path("userId") String userId,
                                           @Query("source") String query);
}
