/*
 * Two parameterless Retrofit POSTs for listing and searching contents. Retrofit sends each with an
 * empty body and parses both responses into the chats add-file model.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScChatsAddFileResponseModel;

import retrofit2.http.POST;

public interface ScContentsAPI {
    @POST("contents/list")
    Single<ScChatsAddFileResponseModel> scContentsList();

    @POST("contents/search")
    Single<ScChatsAddFileResponseModel> scContentsSearch();
}
