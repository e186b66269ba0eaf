/*
 * Declares planner and timesheet-hire endpoints, each a GET returning an RxJava Single keyed by a
 * user or hire id.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScHireGetResponseModel;
import org.ralretor.volngo.dev.Models.ScHiresListResponseModel;
import org.ralretor.volngo.dev.Models.ScPlannersListResponseModel;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScPlannersAPI {
    @GET("planners/getTimesheetHire/{hireId}")
    Single<ScHireGetResponseModel> scPlannersGetTimeSheetHire(@Path("hireId") String hireId,
                                                              @Query("source") String query);
    /**
     * The date is sent exactly as the caller formats it, as a single path segment; Retrofit
     * percent-encodes characters such as "/" so they stay inside that segment.
     */
    @GET("planners/list/{userId}/{date}")
    Single<ScPlannersListResponseModel> scPlannersList(@Path("userId") String userId,
                                                       @Path("date") String date);
    @GET("planners/listTimesheetHires/{userId}")
    Single<ScHiresListResponseModel> scPlannersListTimeSheetHires(@Path("userId") String userId);
    @GET("planners/showNext/{userId}")
    Single<ScPlannersListResponseModel> scPlannersShowNext(@Path("userId") String userId);
}
