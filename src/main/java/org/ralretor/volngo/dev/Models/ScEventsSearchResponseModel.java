/*
 * Gson target holding only the paging figures of an event search: whether more pages follow, plus
 * the per-page count, total and index the server reports.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScEventsSearchResponseModel {


    @SerializedName("next")
    public boolean next;
    @SerializedName("recordsPerPage")
    public int recordsPerPage;
    @SerializedName("totalRecords")
    public int totalRecords;
    @SerializedName("index")
    public int index;



}
