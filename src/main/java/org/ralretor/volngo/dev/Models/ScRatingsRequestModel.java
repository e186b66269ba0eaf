/*
 * Request body for rating actions, where each method fills one user id or a list of ids, a job id
 * and, for adds, the ratings.
 */
package org.ralretor.volngo.dev.Models;

import java.util.ArrayList;

public class ScRatingsRequestModel {
    private Integer user_id;
    private ArrayList<Integer> user_ids;
    private Integer job_id;
    private ArrayList<ScUserRatingTemplateModel> ratings;

    /**
     * No method clears fields, so calling a second method on the same instance keeps earlier
     * values, such as both user_id and user_ids.
     */
    public void ratingsView(int user_id, int job_id) {
        this.user_id = user_id;
        this.job_id = job_id;
    }

    /**
     * int arguments are boxed into Integer fields, so user_id and job_id are non-null once set
     * here.
     */
    public void ratingsAddComment(int user_id, int job_id, ArrayList<ScUserRatingTemplateModel> ratings) {
        this.user_id = user_id;
        this.job_id = job_id;
        this.ratings = ratings;
    }

    public void ratingsRequest(ArrayList<Integer> user_ids, int job_id) {
        this.user_ids = user_ids;
        this.job_id = job_id;
    }

    public void ratingsAddRating(ArrayList<Integer> user_ids, int job_id, ArrayList<ScUserRatingTemplateModel> ratings) {
        this.user_ids = user_ids;
        this.job_id = job_id;
        this.ratings = ratings;
    }
}
