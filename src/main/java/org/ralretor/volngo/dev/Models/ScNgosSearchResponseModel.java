/*
 * Gson-mapped page of an NGO search, holding paging counters, a next flag, and two result lists,
 * ngos and data.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScNgosSearchResponseModel {
    /**
     * These ints read 0 and next reads false when their keys are absent.
     */
    @SerializedName("index")
    public int index;
    @SerializedName("totalRecords")
    public int totalRecords;
    @SerializedName("recordsPerPage")
    public int recordsPerPage;
    @SerializedName("next")
    public boolean next;
    @SerializedName("ngos")
    public ArrayList<ScNgoModel> ngos;
    @SerializedName("data")
    public ArrayList<ScSearchLinkedModel> data;
}
