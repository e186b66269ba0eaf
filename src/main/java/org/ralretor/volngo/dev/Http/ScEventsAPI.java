/*
 * Retrofit endpoints for events: three GETs that mark going, interested or not going for an event
 * id, a view GET keyed by event and user, and a paged search POST. All five return the events
 * model.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScEventsResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScEventsAPI {
    @GET("evennts/going/{eventId}")
    Single<ScEventsResponseModel> scEventsGoing(@Path("eventId") String param_eventId);

    @GET("evennts/interested/{eventId}")
    Single<ScEventsResponseModel> scEventsInterested(@Path("eventId") String param_eventId);

    @GET("evennts/notGoing/{eventId}")
    Single<ScEventsResponseModel> scEventsNotGoing(@Path("eventId") String param_eventId);

    /**
     * Search uses a different path prefix from the other calls: page "0" and quantity "10" give
     * s/e/0/10, with the filters in the body.
     */
    @POST("s/e/{page}/{quantity}")
    Single<ScEventsResponseModel> scEventsSearch(
            @Path("page") String param_page,
            @Path("quantity") String param_quantity,
            @Body Object body
    );

    @GET("evennts/view/{eventId}/{userId}")
    Single<ScEventsResponseModel> scEventsView(
            @Path("eventId") String param_eventId,
            @Path("userId") String param_userId
    );
}
