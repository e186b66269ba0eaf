/*
 * Gson-mapped reward item whose boxed Integer and Boolean fields read null when missing, unlike
 * primitives, so an absent value is visible.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ScRewardsItemModel {
    @SerializedName("item_id")
    public String item_id;
    @SerializedName("title")
    public String title;
    @SerializedName("redemption_rate_desc")
    public String redemption_rate_desc;
    @SerializedName("available_qty")
    public Integer available_qty;
    @SerializedName("can_redeem")
    public Boolean can_redeem;
    @SerializedName("can_redeem_message")
    public String can_redeem_message;
    @SerializedName("redeem_options")
    public ScRewardsItemRedeemOptionsModel redeem_options;
    @SerializedName("show_stock")
    public Boolean show_stock;
    @SerializedName("banner_media")
    public ScMediaModel banner_media;
    /**
     * Typed Object, so Gson builds a String, Double, list or map to match the JSON.
     */
    @SerializedName("description")
    public Object description;
    /**
     * A raw Map, so its entries carry no declared types.
     */
    @SerializedName("supplier")
    public Map supplier;
}
