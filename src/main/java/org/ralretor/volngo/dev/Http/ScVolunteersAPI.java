/*
 * Declares Retrofit GET endpoints returning ScVolunteersResponseModel; each path ends in the fixed
 * segments 1/9999, so callers choose at most the id.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScVolunteersResponseModel;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ScVolunteersAPI {
    @GET("volunteers/list/{id}/1/9999")
    Single<ScVolunteersResponseModel> scVolunteersList(@Path("id") String id);

    @GET("volunteers/slist/{id}/1/9999")
    Single<ScVolunteersResponseModel> scVolunteersSList(@Path("id") String id);

    @GET("volunteers/customUsers/1/9999")
    Single<ScVolunteersResponseModel> scVolunteersCustomUsers();
}
