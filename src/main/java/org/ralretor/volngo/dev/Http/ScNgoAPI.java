/*
 * Declares NGO endpoints as Retrofit calls returning RxJava Singles: profile sections fetched by
 * username, a paged POST search and two linked-name lookups.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScNgoResponseModel;
import org.ralretor.volngo.dev.Models.ScNgosSearchResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScNgoAPI {
    @GET("ngo/about/{username}")
    Single<ScNgoResponseModel> scNgoAbout(@Path("username") String id);
    @GET("ngo/event/{username}")
    Single<ScNgoResponseModel> scNgoEvent(@Path("username") String id);
    @GET("ngo/volunteering/{username}")
    Single<ScNgoResponseModel> scNgoVolunteering(@Path("username") String id);
    /**
     * Unlike the jobs search, page and quantity are Integers here.
     */
    @POST("s/o/{page}/{quantity}")
    Single<ScNgosSearchResponseModel> scNgosSearch(@Path("page") Integer page,
                                                   @Path("quantity") Integer quantity,
                                                   @Body Object search);
    /**
     * Sends the needle followed by fixed segments N and 0, whereas scSearchLinked lets the caller
     * choose the type and sends no third segment.
     */
    @GET("a/ln/{wildcard}/N/0")
    Single<ScNgosSearchResponseModel> scRequestNgo(@Path("wildcard") String needle);
    @GET("a/ln/{name}/{type}")
    Single<ScNgosSearchResponseModel> scSearchLinked(@Path("name") String needle,
                                                     @Path("type") String type);
}
