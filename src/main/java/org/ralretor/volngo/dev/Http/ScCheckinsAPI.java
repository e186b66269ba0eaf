/*
 * Retrofit endpoints for attendance on jobs: checking in and out and undoing either, marking
 * absence, confirming and unconfirming, deleting, and adding timesheet logs or check-ins and
 * shares. Others list check-ins, timesheets, events and summaries. Every call except the four
 * user-keyed GETs (check-in events, timesheet jobs, today's events, summary) sends a "source"
 * query parameter. Day-specific calls identify the day with a startDateKey, startKey or date path
 * segment, passed as a String and inserted as given. Each method returns an RxJava Single, and
 * Retrofit performs the request when that Single is subscribed.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScCheckinsUsersByPublicIdResponseModel;
import org.ralretor.volngo.dev.Models.ScCheckinsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScCheckinsAPI {
    /**
     * Unlike the other day-specific writes, absent takes jobId as a String. The resulting path is
     * the same, so job "8" on key "k" gives checkins/absent/8/k.
     */
    @POST("checkins/absent/{jobId}/{startDateKey}")
    Single<ScGenericResponseModel> scCheckinsAbsent(
            @Path("jobId") String param_jobId,
            @Path("startDateKey") String param_startDateKey,
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("checkins/addCheckinOrShare")
    Single<ScCheckinsUsersByPublicIdResponseModel> scCheckinsAddCheckinOrShare(
            @Query("source") String param_source,
            @Body Object body
    );

    /**
     * The hire id is an Integer path segment, and everything else travels in the body.
     */
    @POST("checkins/addTimesheetLog/{hireId}")
    Single<ScGenericResponseModel> scCheckinsAddTimesheetLog(
            @Path("hireId") Integer param_hireId,
            @Query("source") String param_source,
            @Body Object body
    );

    /**
     * The four state changes (checkin, checkout, uncheckin, uncheckout) share one shape: type,
     * Integer jobId and startDateKey in that order, then source and a body, all returning the
     * check-ins model.
     */
    @POST("checkins/checkin/{type}/{jobId}/{startDateKey}")
    Single<ScCheckinsResponseModel> scCheckinsCheckin(
            @Path("type") String param_type,
            @Path("jobId") Integer param_jobId,
            @Path("startDateKey") String param_startDateKey,
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("checkins/checkout/{type}/{jobId}/{startDateKey}")
    Single<ScCheckinsResponseModel> scCheckinsCheckout(
            @Path("type") String param_type,
            @Path("jobId") Integer param_jobId,
            @Path("startDateKey") String param_startDateKey,
            @Query("source") String param_source,
            @Body Object body
    );

    /**
     * confirm and unconfirm take an Integer id and a startKey, so id 15 with key "s" gives
     * checkins/confirm/15/s?source=….
     */
    @POST("checkins/confirm/{id}/{startKey}")
    Single<ScGenericResponseModel> scCheckinsConfirm(
            @Path("id") Integer param_id,
            @Path("startKey") String param_startKey,
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("checkins/delete/{jobId}/{startDateKey}")
    Single<ScGenericResponseModel> scCheckinsDelete(
            @Path("jobId") Integer param_jobId,
            @Path("startDateKey") String param_startDateKey,
            @Query("source") String param_source,
            @Body Object body
    );

    @GET("checkins/getCheckinEvents/{userId}")
    Single<ScCheckinsResponseModel> scCheckinsGetCheckinEvents(@Path("userId") String param_userId);

    @GET("checkins/getTimesheetJobs/{userId}")
    Single<ScCheckinsResponseModel> scCheckinsGetTimesheetJobs(@Path("userId") String param_userId);

    /**
     * skip_schedule is an optional query flag: true adds "skip_schedule=true" to the URL, while
     * null leaves it out entirely.
     */
    @GET("checkins/getTodayEvents/{userId}/{date}")
    Single<ScCheckinsResponseModel> scCheckinsGetTodayEvents(
            @Path("userId") String param_userId,
            @Path("date") String param_date,
            @Query("skip_schedule") Boolean param_skip_schedule
    );

    @GET("checkins/list/{type}/{jobId}/{status}/{date}")
    Single<ScCheckinsResponseModel> scCheckinsList(
            @Path("type") String param_type,
            @Path("jobId") Integer param_jobId,
            @Path("status") String param_status,
            @Path("date") String param_date,
            @Query("source") String param_source
    );

    /**
     * Same path shape as list minus the status segment, but it answers with the users-by-public-id
     * model that addCheckinOrShare also returns.
     */
    @GET("checkins/listAllPublicId/{type}/{jobId}/{date}")
    Single<ScCheckinsUsersByPublicIdResponseModel> scCheckinsListAllPublicId(
            @Path("type") String param_type,
            @Path("jobId") Integer param_jobId,
            @Path("date") String param_date,
            @Query("source") String param_source
    );

    /**
     * isIncludePastCheckin is a path segment typed as String, so the caller's exact text, such as
     * "true", is placed after id and status.
     */
    @GET("checkins/listCheckin/{id}/{status}/{isIncludePastCheckin}")
    Single<ScCheckinsResponseModel> scCheckinsListCheckin(
            @Path("id") String param_id,
            @Path("status") String param_status,
            @Path("isIncludePastCheckin") String param_isIncludePastCheckin,
            @Query("source") String param_source
    );

    /**
     * Timesheets are looked up per job and then user: job 4 and user "u" give
     * checkins/listTimesheet/4/u.
     */
    @GET("checkins/listTimesheet/{jobId}/{userId}")
    Single<ScCheckinsResponseModel> scCheckinsListTimesheet(
            @Path("jobId") Integer param_jobId,
            @Path("userId") String param_userId,
            @Query("source") String param_source
    );

    @GET("checkins/summary/{userId}")
    Single<ScCheckinsResponseModel> scCheckinsSummary(@Path("userId") String param_userId);

    @POST("checkins/uncheckin/{type}/{jobId}/{startDateKey}")
    Single<ScCheckinsResponseModel> scCheckinsUncheckin(
            @Path("type") String param_type,
            @Path("jobId") Integer param_jobId,
            @Path("startDateKey") String param_startDateKey,
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("checkins/uncheckout/{type}/{jobId}/{startDateKey}")
    Single<ScCheckinsResponseModel> scCheckinsUncheckout(
            @Path("type") String param_type,
            @Path("jobId") Integer param_jobId,
            @Path("startDateKey") String param_startDateKey,
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("checkins/unconfirm/{id}/{startKey}")
    Single<ScGenericResponseModel> scCheckinsUnconfirm(
            @Path("id") Integer param_id,
            @Path("startKey") String param_startKey,
            @Query("source") String param_source,
            @Body Object body
    );
}
