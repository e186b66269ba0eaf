/*
 * Retrofit calls whose whole relative path comes from the caller, as either a POST with a body or
 * a body-less GET. Retrofit percent-encodes the path value, so "a/b" is sent as "a%2Fb".
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScAjaxAPI {
    @POST("{values_source}")
    Single<Object> scCustomQuery(
            @Path("values_source") String param_source,
            @Body Object body
    );

    @GET("{values_source}")
    Single<Object> scCustomQuery(@Path("values_source") String target);
}
