/*
 * Declares the single public GET for the Android version check, returning an RxJava Single.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScPublicResponseModel;

import retrofit2.http.GET;

public interface ScPublicAPI {
    @GET("public/verchk/android")
    Single<ScPublicResponseModel> scPublicVersionCheck();
}
