/*
 * Maps one bookmark from JSON: job and event ids with their nested objects, plus object_type and
 * source strings.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScBookmarkModel {
    @SerializedName("id")
    public int id;
    /**
     * job_id and event_id are primitive ints, so whichever key is absent reads as 0.
     */
    @SerializedName("job_id")
    public int job_id;
    @SerializedName("object_type")
    public String object_type;
    @SerializedName("job")
    public ScJobModel job;
    @SerializedName("source")
    public String source;
    @SerializedName("event_id")
    public int event_id;
    @SerializedName("event")
    public ScEventModel event;
}
