/*
 * Declares settings lookups, mostly parameterless GETs returning ScSettingsResponseModel, plus
 * push registration and the custom config, extra and file calls.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScFileReponseModel;
import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScSettingsResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScSettingsAPI {
    /**
     * Push registration returns the generic model, not the settings one.
     */
    @POST("push/register")
    Single<ScGenericResponseModel> scPushRegister(@Body Object body);
    @GET("settings/causes")
    Single<ScSettingsResponseModel> scSettingsCauses();
    /**
     * The source here is a path segment, not the source query parameter used by other interfaces.
     */
    @GET("settings/custom/config/{source}")
    Single<ScSettingsResponseModel> scSettingsCustomConfig(@Path("source") String source);
    @POST("settings/custom/extra/{type}")
    Single<ScSettingsResponseModel> scSettingsCustomExtra(@Path("type") String type,
                                                          @Body Object body);
    /**
     * Retrofit percent-encodes a "/" in fileName, so the name stays one segment and cannot reach
     * the custom/config route.
     */
    @GET("settings/custom/{fileName}")
    Single<ScFileReponseModel> scSettingsCustomFile(@Path("fileName") String filename);
    @GET("settings/declineReasons")
    Single<ScSettingsResponseModel> scSettingsDeclineReasons();
    @GET("settings/districts/list")
    Single<ScSettingsResponseModel> scSettingsDistricts();
    @GET("settings/jobRoles")
    Single<ScSettingsResponseModel> scSettingsJobRoles();
    @GET("settings/recipients")
    Single<ScSettingsResponseModel> scSettingsRecipients();
    @GET("settings/sdgoals")
    Single<ScSettingsResponseModel> scSettingsSDGoals();
}
