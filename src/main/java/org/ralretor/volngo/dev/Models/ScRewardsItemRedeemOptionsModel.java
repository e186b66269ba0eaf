package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Maps the JSON key _extraFields, leading underscore included, onto extraFields.
 */
public class ScRewardsItemRedeemOptionsModel {
    @SerializedName("_extraFields")
    public ScExtraFieldsModel extraFields;
}
