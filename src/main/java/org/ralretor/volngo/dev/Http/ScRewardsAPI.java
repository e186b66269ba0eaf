/*
 * Declares reward and impact endpoints returning RxJava Singles: balance, suppliers, items per
 * supplier, a has-new check and redemption.
 */
package org.ralretor.volngo.dev.Http;

import io.reactivex.Single;

import java.util.HashMap;

import org.ralretor.volngo.dev.Models.ScGenericResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsSuppliersResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsHasNewResponseModel;
import org.ralretor.volngo.dev.Models.ScRewardsResponseModel;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ScRewardsAPI {
    /**
     * The balance shares ScRewardsResponseModel with the item listing.
     */
    @GET("impacts/balance")
    Single<ScRewardsResponseModel> scImpactsBalance();
    @GET("rewards/hasnew")
    Single<ScRewardsHasNewResponseModel> scRewardsHasNew();
    @GET("rewards/items/{supplierId}")
    Single<ScRewardsResponseModel> scRewardsItems(@Path("supplierId") String supplierId);
    /**
     * The quantity is an Integer path segment and the body a map; item "A7" with quantity 2 posts
     * to rewards/redeem/A7/2.
     */
    @POST("rewards/redeem/{itemId}/{qty}")
    Single<ScGenericResponseModel> scRewardsRedeem(@Path("itemId") String itemId,
                                                   @Path("qty") Integer quantity,
                                                   @Body HashMap<String, Object> body);
    @GET("rewards/suppliers")
    Single<ScRewardsSuppliersResponseModel> scRewardsSuppliers();
}
