/*
 * Declares the Retrofit endpoints for user accounts: registration, password and social logins,
 * account linking, OTP, profiles, activation, passwords, delegation and sub-users. Each method
 * only describes a request. Retrofit builds the implementation, resolves the relative paths
 * against the base URL of the Retrofit instance that creates it, and serializes every @Body Object
 * with that instance's converter. Every call returns an RxJava Single, which sends its request
 * when subscribed and emits one parsed response or an error, so each new subscription repeats the
 * request. Many account calls share ScUsersLoginResponseModel, while simple actions return
 * ScGenericResponseModel.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersGetBioResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersLoginResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersProfileResponseModel;
import org.ralretor.volngo.dev.Models.ScUsersResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ScUsersAPI {
    @POST("users/register")
    Single<ScUsersLoginResponseModel> scUsersRegister(@Body Object object);

    @POST("users/login")
    Single<ScUsersLoginResponseModel> scUsersLogin(@Body Object object);

    @POST("users/plogin")
    Single<ScUsersLoginResponseModel> scUsersPLogin(@Body Object object);

    @POST("users/checkOtp")
    Single<ScGenericResponseModel> scUsersCheckOtp(@Body Object object);

    /**
     * The type value fills the {type} segment, so type "x" gives users/link/x; Retrofit rejects a
     * null path value with an IllegalArgumentException.
     */
    @POST("users/link/{type}")
    Single<ScUsersLoginResponseModel> scUsersLink(@Path("type") String type, @Body Object object);

    @GET("users/unlink/{account}")
    Single<ScUsersLoginResponseModel> scUsersUnlink(@Path("account") String account);

    /**
     * Two path values build the URL, so provider "p" and isNewCheck "1" give
     * users/oauth/p/access/1; the provider-specific methods below hard-code the provider segment.
     */
    @POST("users/oauth/{provider}/access/{isNewCheck}")
    Single<ScUsersLoginResponseModel> scUsersOauth(@Path("provider") String provider,
                                                    @Path("isNewCheck") String isNewCheck,
                                                    @Body Object object);

    @POST("users/link/google/access")
    Single<ScUsersLoginResponseModel> scUsersLinkGoogle(@Body Object object);

    /**
     * The {isNewCheck} segment is filled from the parameter named source.
     */
    @POST("users/oauth/google/access/{isNewCheck}")
    Single<ScUsersLoginResponseModel> scUsersOauthGoogle(@Path("isNewCheck") String source,
                                                         @Body Object object);

    @POST("users/link/linkedin/access")
    Single<ScUsersLoginResponseModel> scUsersLinkLinkedin(@Body Object object);

    @POST("users/oauth/linkedin/access/{isNewCheck}")
    Single<ScUsersLoginResponseModel> scUsersOauthLinkedin(@Path("isNewCheck") String source,
                                                           @Body Object object);

    @POST("users/link/facebook/access")
    Single<ScUsersLoginResponseModel> scUsersLinkFacebook(@Body Object object);

    @POST("users/oauth/facebook/access/{isNewCheck}")
    Single<ScUsersLoginResponseModel> scUsersOauthFacebook(@Path("isNewCheck") String source,
                                                           @Body Object object);

    @GET("users/logout/{udid}")
    Single<ScGenericResponseModel> scUsersLogout(@Path("udid") String udid);

    /**
     * This path sits outside the users/ prefix used by most methods here.
     */
    @POST("public/contact")
    Single<ScGenericResponseModel> scPublicContact(@Body Object object);

    @GET("users/projectUsers")
    Single<ScUsersResponseModel> scUsersProjectUsers();

    @GET("users/getPrivateProfile")
    Single<ScUsersProfileResponseModel> scUsersGetPrivateProfile();

    @GET("users/getPublicProfileForNgo/{id}")
    Single<ScUsersProfileResponseModel> scUsersGetPublicProfileForNgo(@Path("id") String id);

    /**
     * Integer ids are written into the path as text, so 42 gives users/getBio/42.
     */
    @GET("users/getBio/{id}")
    Single<ScUsersGetBioResponseModel> scUsersGetBio(@Path("id") Integer id);

    @GET("users/getBioForNgo/{id}/{userId}")
    Single<ScUsersGetBioResponseModel> scUsersGetBioForNgo(@Path("id") Integer id, @Path("userId") Integer userId);

    @GET("users/enableOtp")
    Single<ScUsersResponseModel> scUsersEnableOtp();

    @POST("users/disableOtp")
    Single<ScGenericResponseModel> scUsersDisableOtp();

    /**
     * The body goes to a/pap, outside users/, yet the reply is parsed as ScUsersResponseModel.
     */
    @POST("a/pap")
    Single<ScUsersResponseModel> scUsersProjectQuery(@Body Object object);

    @GET("users/refreshProfile/{userId}")
    Single<ScUsersLoginResponseModel> scUsersRefreshProfile(@Path("userId") String userId);

    @POST("users/resetActivation/{userId}")
    Single<ScUsersLoginResponseModel> scUsersResetActivation(@Path("userId") String userId, @Body Object object);

    /**
     * userId goes into the path; the three strings become the actcode, ret_type and source query
     * parameters, and any null one is left out of the URL.
     */
    @GET("users/activate/{userId}")
    Single<ScUsersLoginResponseModel> scUsersActivate(@Path("userId") String userId,
                                                        @Query("actcode") String actcode,
                                                        @Query("ret_type") String ret_type,
                                                        @Query("source") String source);

    @POST("users/resetPassword")
    Single<ScUsersLoginResponseModel> scUsersResetPassword(@Body Object object);

    @POST("users/changePassword/{userId}")
    Single<ScUsersLoginResponseModel> scUsersChangePassword(@Path("userId") Integer userId, @Body Object object);

    @POST("users/edit/{userId}")
    Single<ScUsersLoginResponseModel> scUsersEdit(@Path("userId") String userId, @Body Object object);

    @POST("users/delegate")
    Single<ScGenericResponseModel> scUsersDelegate(@Body Object object);

    @GET("users/disable/{userId}")
    Single<ScGenericResponseModel> scUsersDisable(@Path("userId") Integer userId);

    /**
     * The 1/1000 segments are fixed, so only the id query value varies per call.
     */
    @GET("users/subUsers/1/1000")
    Single<ScUsersLoginResponseModel> scUsersSubUsers(@Query("id") Integer id);

    @POST("users/createCustomUser")
    Single<ScUsersLoginResponseModel> scUsersCreateCustomUser(@Body Object object);

    @POST("users/revoke")
    Single<ScGenericResponseModel> scUsersRevoke(@Body Object object);

    @POST("users/getRedemptionHistory")
    Single<ScRewardsResponseModel> scUsersGetRedemptionHistory(@Body Object object);
}
