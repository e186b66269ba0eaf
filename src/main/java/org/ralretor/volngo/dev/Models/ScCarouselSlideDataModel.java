/*
 * Nested payload of a carousel entry holding a media object and a job, each null when its key is
 * missing.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScCarouselSlideDataModel {
    @SerializedName("media")
    public ScMediaModel media;
    @SerializedName("job")
    public ScJobModel job;
}
