/*
 * A single parameterless Retrofit GET for the home carousel data.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScHomeResponseModel;

import retrofit2.http.GET;

public interface ScHomeAPI {
    @GET("home/carousel")
    Single<ScHomeResponseModel> scHomeCarousel();
}
