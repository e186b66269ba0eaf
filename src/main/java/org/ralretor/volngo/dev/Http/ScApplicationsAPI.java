/*
 * Retrofit endpoints under "applications/" for accepting, adding, cancelling, editing, listing,
 * rejecting, undoing and viewing applications, and for resending their email. Every method tags
 * the request with a "source" query parameter, which Retrofit leaves out of the URL when the value
 * is null. Each call returns an RxJava Single that emits the parsed body. Actions use the shared
 * generic model, while add, the two listings, resendEmail and view use the applications model.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScApplicationsResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScApplicationsAPI {
    @POST("applications/accept")
    Single<ScGenericResponseModel> scApplicationsAccept(
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("applications/add")
    Single<ScApplicationsResponseModel> scApplicationsAdd(
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("applications/cancel")
    Single<ScGenericResponseModel> scApplicationsCancel(
            @Query("source") String param_source,
            @Body Object body
    );

    /**
     * The appId segment is filled from a String, so "42" gives applications/edit/42?source=…. A
     * null path value makes Retrofit throw instead of building the URL.
     */
    @POST("applications/edit/{appId}")
    Single<ScGenericResponseModel> scApplicationsEdit(
            @Path("appId") String param_appId,
            @Query("source") String param_source,
            @Body Object body
    );

    @GET("applications/listActive/{jobId}")
    Single<ScApplicationsResponseModel> scApplicationsListActive(
            @Path("jobId") String param_jobId,
            @Query("source") String param_source
    );

    /**
     * Paging travels in the path and filters in the body. Job 12, page "1" and quantity "20"
     * become POST applications/listByJob/12/1/20, with the Integer job id written in its toString
     * form.
     */
    @POST("applications/listByJob/{jobId}/{page}/{quantity}")
    Single<ScApplicationsResponseModel> scApplicationsListByJob(
            @Path("jobId") Integer param_jobId,
            @Path("page") String param_page,
            @Path("quantity") String param_quantity,
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("applications/reject")
    Single<ScGenericResponseModel> scApplicationsReject(
            @Query("source") String param_source,
            @Body Object body
    );

    @GET("applications/resendEmail/{appId}")
    Single<ScApplicationsResponseModel> scApplicationsResendEmail(
            @Path("appId") Integer param_appId,
            @Query("source") String param_source
    );

    @POST("applications/undo")
    Single<ScGenericResponseModel> scApplicationsUndo(
            @Query("source") String param_source,
            @Body Object body
    );

    @GET("applications/view/{appId}")
    Single<ScApplicationsResponseModel> scApplicationsView(
            @Path("appId") String param_appId,
            @Query("source") String param_source
    );
}
