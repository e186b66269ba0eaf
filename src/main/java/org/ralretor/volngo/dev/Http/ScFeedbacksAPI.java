/*
 * Two Retrofit POSTs that take only a body. One fetches a feedback form into the feedbacks model,
 * and the other submits feedback and gets the generic model.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScFeedbacksResponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ScFeedbacksAPI {
    @POST("feedbacks/add")
    Single<ScGenericResponseModel> scFeedbacksAdd(@Body Object body);

    @POST("feedbacks/getForm")
    Single<ScFeedbacksResponseModel> scFeedbacksGetForm(@Body Object body);
}
