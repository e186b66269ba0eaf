/*
 * Covers two response shapes, a "bookmarks" list and a single "bookmark"; Gson leaves whichever
 * key is absent as null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScBookmarksResponseModel {
    @SerializedName("bookmarks")
    public ArrayList<ScBookmarkModel> bookmarks;
    @SerializedName("bookmark")
    public ScBookmarkModel bookmark;
}
