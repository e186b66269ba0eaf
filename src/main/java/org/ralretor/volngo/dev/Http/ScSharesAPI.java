/*
 * Declares share endpoints. Adding and logging a share POST a body and return the generic model,
 * while listing POSTs to a path chosen by share type.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScSharesResponseModel;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScSharesAPI {
    @POST("shares/add")
    Single<ScGenericResponseModel> scSharesAdd(@Body Object share);
    /**
     * Page and limit go in the query string, unlike the other paged calls, which put them in the
     * path.
     */
    @POST("shares/list/{shareType}")
    Single<ScSharesResponseModel> scSharesList(@Path("shareType") String shareType,
                                               @Query("page") String page,
                                               @Query("limit") String limit,
                                               @Body Object body);
    @POST("shares/logit")
    Single<ScGenericResponseModel> scSharesLogit(@Body Object share);

}
