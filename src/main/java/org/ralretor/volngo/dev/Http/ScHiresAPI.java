/*
 * Retrofit POSTs for adding a hire and for completing one by its Integer id. Both are tagged with
 * a "source" query value and answered with the generic model; id 3, for example, completes through
 * hires/complete/3.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScHiresAPI {
    @POST("hires/add")
    Single<ScGenericResponseModel> scHiresAdd(
            @Query("source") String param_source,
            @Body Object body
    );

    @POST("hires/complete/{id}")
    Single<ScGenericResponseModel> scHiresComplete(
            @Path("id") Integer param_id,
            @Query("source") String param_source,
            @Body Object body
    );
}
