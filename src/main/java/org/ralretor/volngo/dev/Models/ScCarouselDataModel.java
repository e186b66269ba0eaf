/*
 * Maps one carousel entry: the goto, object, externalUrl and trackEvent strings plus nested slide
 * data.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScCarouselDataModel {
    /**
     * The Java field is goTo because goto is a reserved word in Java; the annotation still reads
     * the key goto.
     */
    @SerializedName("goto")
    public String goTo;
    @SerializedName("object")
    public String object;
    @SerializedName("externalUrl")
    public String externalUrl;
    @SerializedName("trackEvent")
    public String trackEvent;
    @SerializedName("data")
    public ScCarouselSlideDataModel data;
}
