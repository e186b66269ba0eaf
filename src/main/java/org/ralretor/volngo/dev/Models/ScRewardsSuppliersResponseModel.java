/*
 * Gson-mapped list of suppliers under the data key.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScRewardsSuppliersResponseModel {
    @SerializedName("data")
    public ArrayList<ScRewardsSupplierModel> data;
}
