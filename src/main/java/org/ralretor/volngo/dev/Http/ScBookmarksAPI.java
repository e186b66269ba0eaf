/*
 * Retrofit GET endpoints that add, delete and list bookmarks, with every value carried in the URL.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScBookmarksResponseModel;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScBookmarksAPI {
    /**
     * Type and job id fill the path in parameter order, so type "a" and job "7" give
     * bookmarks/add/a/7. Only adding also sends the source query.
     */
    @GET("bookmarks/add/{type}/{jobId}")
    Single<ScBookmarksResponseModel> scBookmarksAdd(
            @Path("type") String param_type,
            @Path("jobId") String param_jobId,
            @Query("source") String param_source
    );

    @GET("bookmarks/delete/{bookmarkId}")
    Single<ScBookmarksResponseModel> scBookmarksDelete(@Path("bookmarkId") String param_bookmarkId);

    @GET("bookmarks/list/{type}")
    Single<ScBookmarksResponseModel> scBookmarksList(@Path("type") String param_type);
}
