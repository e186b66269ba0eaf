/*
 * Maps contact details read from JSON: name, image, taxation number, website, fax and address,
 * plus emails and phones kept as string-to-string maps.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ScContactInfoModel {
    @SerializedName("name")
    public String name;
    @SerializedName("other_image_uri")
    public String other_image_uri;
    @SerializedName("taxation_number")
    public String taxation_number;
    @SerializedName("website")
    public String website;
    @SerializedName("fax")
    public String fax;
    @SerializedName("address")
    public String address;
    /**
     * Map keys come straight from the JSON object, so callers look entries up by those keys.
     */
    @SerializedName("emails")
    public HashMap<String, String> emails;
    @SerializedName("phones")
    public HashMap<String, String> phones;
}
