/*
 * Rating data filled in one of three ways: by Gson, by the full constructor, or field by field
 * through the no-argument constructor and ratingsAddComment.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

/**
 * User rating local template class.
 */

public class ScUserRatingTemplateModel{

    @SerializedName("key_id")
    public String key_id;

    @SerializedName("rating")
    public int rating;

    /**
     * Boxed, so null when unset, unlike rating, which defaults to 0.
     */
    @SerializedName("show_ratings_extras_at")
    public Integer show_ratings_extras_at;

    /**
     * LinkedHashMap keeps the insertion order of the extra keys along with their true or false
     * values.
     */
    @SerializedName("RATINGS_EXTRAS")
    public LinkedHashMap<String, Boolean> RATINGS_EXTRAS;


    @SerializedName("OTHERS_COMMENT")
    public String OTHERS_COMMENT;

    @SerializedName("share_option")
    public Integer share_option;


    /**
     * Leaves every field at its default, which is null for objects and 0 for rating.
     */
    public ScUserRatingTemplateModel() {
    }

    public ScUserRatingTemplateModel(String key_id, int rating,
                                     Integer show_ratings_extras_at,
                                     LinkedHashMap<String, Boolean> RATINGS_EXTRAS,
                                     String OTHERS_COMMENT,
                                     Integer share_option){
        this.key_id = key_id;
        this.rating = rating;
        this.show_ratings_extras_at = show_ratings_extras_at;
        this.RATINGS_EXTRAS = RATINGS_EXTRAS;
        this.OTHERS_COMMENT = OTHERS_COMMENT;
        this.share_option = share_option;
    }

    /**
     * Sets only the key, the comment and the share option. rating, show_ratings_extras_at and
     * RATINGS_EXTRAS keep their earlier values, and the int share option is boxed into the Integer
     * field.
     */
    public void ratingsAddComment(String key_id, String OTHERS_COMMENT, int share_option) {
        this.key_id = key_id;
        this.OTHERS_COMMENT = OTHERS_COMMENT;
        this.share_option = share_option;
    }
}
