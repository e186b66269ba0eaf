/*
 * Shows the ratings a user has received, one card per key of the ratings map, each with the poster
 * logo and name, the post date, the job name and date range, and one row per rating. setRatings
 * supplies the ratings, the templates and the per-key info, and it must run before onCreateView
 * unless onCreate has restored them from saved state. Each card finds its info model under the
 * same key as its ratings list, and the templates set the order of rows inside a card.
 * onSaveInstanceState and onCreate carry the three collections across recreation as Gson JSON
 * strings under fixed bundle keys.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;
import org.ralretor.volngo.dev.Models.ScUserRatingsInfosModel;
import org.ralretor.volngo.dev.Models.ScUserRatingsModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScDateTimeManager;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScRatingsFragment extends Fragment {

    ScBaseActivity parentActivity;
    /**
     * Ratings grouped per key; each list must be non-empty, since the first entry supplies the
     * card's post date.
     */
    HashMap<String, ArrayList<ScUserRatingsModel>> ratings;
    ArrayList<ScUserRatingTemplateModel> ratingTemplates;
    /**
     * Must hold an entry for every key in ratings, since setUpFeedback reads nested user and job
     * fields from it.
     */
    HashMap<String, ScUserRatingsInfosModel> ratingInfos;
    String userFirstName;
    TextView numberTextView;
    /**
     * Bundle keys used by both onSaveInstanceState and onCreate.
     */
    private final String RATINGS = "RATINGS";
    private final String RATING_TEMPLATES = "RATING_TEMPLATES";
    private final String RATING_INFOS = "RATING_INFOS";

    public ScRatingsFragment() {
    }

    public void setRatings(HashMap<String, ArrayList<ScUserRatingsModel>> ratings, ArrayList<ScUserRatingTemplateModel> ratingTemplates, HashMap<String, ScUserRatingsInfosModel> ratingInfos) {
        this.ratings = ratings;
        this.ratingTemplates = ratingTemplates;
        this.ratingInfos = ratingInfos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.parentActivity = (ScBaseActivity) getActivity();
        // Restored values replace anything set through setRatings; the TypeTokens give Gson the
        // generic map and list types it cannot read from the raw classes.
        if (savedInstanceState != null) {
            Gson gson = new GsonBuilder().create();
            String ratingsJson = savedInstanceState.getString(RATINGS);
            String ratingTemplatesJson = savedInstanceState.getString(RATING_TEMPLATES);
            String ratingInfosJson = savedInstanceState.getString(RATING_INFOS);

            Type ratingsType = new TypeToken<HashMap<String, ArrayList<ScUserRatingsModel>>>() {
            }.getType();
            Type ratingTemplatesType = new TypeToken<ArrayList<ScUserRatingTemplateModel>>() {
            }.getType();
            Type ratingInfosType = new TypeToken<HashMap<String, ScUserRatingsInfosModel>>() {
            }.getType();

            ratings = gson.fromJson(ratingsJson, ratingsType);
            ratingTemplates = gson.fromJson(ratingTemplatesJson, ratingTemplatesType);
            ratingInfos = gson.fromJson(ratingInfosJson, ratingInfosType);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_sc_ratings, container, false);
        numberTextView = linearLayout.findViewById(R.id.fragment_sc_ratings_tv_number);
        if (ratings != null) {
            String totalRatingsText;
            // The count is the number of keys in ratings, i.e. the number of cards, not the total
            // number of rating rows; 3 keys give "3 " followed by the resource text.
            totalRatingsText = Integer.toString(ratings.size()) + " " + getString(R.string.TOTAL_FEEDBACK_FROM_NGO);
            numberTextView.setText(totalRatingsText);
        }
        setUpFeedback(linearLayout);
        return linearLayout;
    }

    /**
     * Adds one card per ratings key in HashMap iteration order, which the map itself does not
     * guarantee to be stable.
     */
    private void setUpFeedback(LinearLayout linearLayout) {
        ArrayList<String> ratingInfoKeysArrayList = new ArrayList<String>(ratings.keySet());
        for (int i = 0; i < ratingInfoKeysArrayList.size(); i++) {
            ScUserRatingsInfosModel ratingsInfosModel = ratingInfos.get(ratingInfoKeysArrayList.get(i));
            ArrayList<ScUserRatingsModel> ratingsModelArrayList = ratings.get(ratingInfoKeysArrayList.get(i));
            // The first key's user name is taken before any card is built, so it is available to
            // every COMMENTS row.
            if (i == 0)
                userFirstName = ratingsInfosModel.user.first_name;
            View item = getJobContainerWithData(ratingsInfosModel.job.ngo.media.uri,
                    ratingsInfosModel.job.ngo.name,
                    ratingsModelArrayList.get(0).created,
                    ratingsInfosModel.job.name,
                    ratingsInfosModel.job.overall_start_date,
                    ratingsInfosModel.job.overall_end_date,
                    ratingsModelArrayList,
                    ratingTemplates);
            linearLayout.addView(item);
        }
    }

    /**
     * Inflates a card and fills its header. Rows are added by walking the templates in order and,
     * for each one, every rating whose key_id matches ignoring case, so ratings without a matching
     * template are not shown.
     */
    private LinearLayout getJobContainerWithData(String ngoLogoUrl,
                                                 String ngoName,
                                                 String ratingCreated,
                                                 String jobName,
                                                 String jobStartDate,
                                                 String jobEndDate,
                                                 ArrayList<ScUserRatingsModel> ratingsModelArrayList,
                                                 ArrayList<ScUserRatingTemplateModel> ratingTemplatesArrayList) {
        LinearLayout feedbackContainerLayout = (LinearLayout) View.inflate(parentActivity, R.layout.widget_feedback_container, null);

        RoundedImageView ngoLogoRoundedImageView = feedbackContainerLayout.findViewById(R.id.feedback_ngo_logo);
        TextView posterTextView = feedbackContainerLayout.findViewById(R.id.feedback_poster);
        TextView postedOnTextView = feedbackContainerLayout.findViewById(R.id.feedback_posted_on);
        LinearLayout commentsLinearLayout = feedbackContainerLayout.findViewById(R.id.feedback_comments);
        TextView jobNameTextView = feedbackContainerLayout.findViewById(R.id.feedback_job_name);
        TextView jobDateRangeTextView = feedbackContainerLayout.findViewById(R.id.feedback_job_info);

        // With skipMemoryCache(true), Glide does not use its in-memory cache for the logo; a null
        // URL hides the image view instead.
        if (ngoLogoUrl != null) {
            Glide.with(parentActivity)
                    .load(ngoLogoUrl)
                    .skipMemoryCache(true)
                    .into(ngoLogoRoundedImageView);
        } else {
            ngoLogoRoundedImageView.setVisibility(View.GONE);
        }
        posterTextView.setText(ngoName);
        postedOnTextView.setText(ScDateTimeManager.toLocalDateTime(parentActivity, ratingCreated));
        jobNameTextView.setText(jobName);
        jobDateRangeTextView.setText(ScDateTimeManager.toDateRange(parentActivity, jobStartDate, jobEndDate));
        for (int i = 0; i < ratingTemplatesArrayList.size(); i++) {
            ScUserRatingTemplateModel templateModel = ratingTemplatesArrayList.get(i);
            for (int j = 0; j < ratingsModelArrayList.size(); j++) {
                ScUserRatingsModel ratingsModel = ratingsModelArrayList.get(j);
                if (templateModel.key_id.equalsIgnoreCase(ratingsModel.key_id)) {
                    // The number passed is the rating's position in its list, not its position on
                    // screen; templates [A, B] with ratings [B, A] show A labelled "2." above B
                    // labelled "1.".
                    LinearLayout feedBackItem = getFeedbackItemWithData(j, ratingsModel, templateModel.show_ratings_extras_at);
                    commentsLinearLayout.addView(feedBackItem);
                }
            }
        }
        return feedbackContainerLayout;
    }

    /**
     * Builds a read-only row. A star row shows rating filled and 5 - rating empty small stars, and
     * a COMMENTS row shows only the comment.
     */
    private LinearLayout getFeedbackItemWithData(int index, ScUserRatingsModel userRatingsModel, Integer showExtrasAt) {
        LinearLayout feedbackItemLinearLayout = (LinearLayout) View.inflate(parentActivity, R.layout.widget_feedback_item, null);
        TextView indexTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_item_index);
        TextView titleTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_item_title);
        LinearLayout starsLinearLayout = feedbackItemLinearLayout.findViewById(R.id.feedback_item_stars);
        TextView commentsTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_item_comments);
        TextView extraQuesTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_extra_ques);
        TextView extraAnsTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_extra_ans);
        indexTextView.setText(String.valueOf(index + 1) + ".");
        if (!userRatingsModel.key_id.equalsIgnoreCase("COMMENTS")) {
            titleTextView.setText(ScStringManager.getStringResourceByKey(parentActivity, userRatingsModel.key_id));
            int numberOfFilledStars = userRatingsModel.rating;
            int numberOfEmptyStars = 5 - numberOfFilledStars;
            for (int i = 0; i < numberOfFilledStars; i++) {
                ImageView filledStarImage = new ImageView(parentActivity);
                filledStarImage.setImageResource(R.drawable.ic_star_yellow_24dp);
                filledStarImage.setPadding(0, 0, (int) getResources().getDimension(R.dimen.padding_8), 0);
                starsLinearLayout.addView(filledStarImage);
            }
            for (int i = 0; i < numberOfEmptyStars; i++) {
                ImageView emptyStarImage = new ImageView(parentActivity);
                emptyStarImage.setImageResource(R.drawable.ic_star_border_yellow_24dp);
                emptyStarImage.setPadding(0, 0, (int) getResources().getDimension(R.dimen.padding_8), 0);
                starsLinearLayout.addView(emptyStarImage);
            }
            // The extras question and answers are hidden when the template has no show-at value or
            // the rating equals it; with show-at 5 and rating 3, the text for
            // RATINGS_EXTRAS_QUESTIONS_<key>_3 is shown.
            if ((showExtrasAt == null) || userRatingsModel.rating.equals(showExtrasAt)) {
                extraQuesTextView.setVisibility(View.GONE);
                extraAnsTextView.setVisibility(View.GONE);
                commentsTextView.setVisibility(View.GONE);
            } else {
                String extraQuestionKey = "RATINGS_EXTRAS_QUESTIONS_" + userRatingsModel.key_id + "_" + Integer.toString(userRatingsModel.rating);
                extraQuesTextView.setText(ScStringManager.getStringResourceByKey(parentActivity, extraQuestionKey));
                // Chosen extras are shown as one bullet-separated string, and an empty list hides
                // the answer line.
                if (userRatingsModel.extras.size() > 0) {
                    for (int i = 0; i < userRatingsModel.extras.size(); i++) {
                        extraAnsTextView.setText(ScStringManager.getBulletSeparatedStringFromArrayList(parentActivity, userRatingsModel.extras));
                    }
                } else {
                    extraAnsTextView.setVisibility(View.GONE);
                }
                if (userRatingsModel.others_comment != null)
                    commentsTextView.setText(userRatingsModel.others_comment);
                else
                    commentsTextView.setVisibility(View.GONE);
            }
        } else {
            // COMMENTS rows always use the first card's user name for {{name}}, whichever card
            // they are in.
            titleTextView.setText(getString(R.string.RATINGS_COMMENTS).replace("{{name}}", userFirstName));
            starsLinearLayout.setVisibility(View.GONE);
            extraQuesTextView.setVisibility(View.GONE);
            extraAnsTextView.setVisibility(View.GONE);
            if (userRatingsModel.others_comment != null)
                commentsTextView.setText(userRatingsModel.others_comment);
            else
                commentsTextView.setVisibility(View.GONE);
        }
        return feedbackItemLinearLayout;
    }

    /**
     * The three collections are saved as JSON strings; the view fields are not saved and are
     * rebuilt in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new GsonBuilder().create();
        String ratingsJson = gson.toJson(ratings);
        String ratingTemplatesJson = gson.toJson(ratingTemplates);
        String ratingInfosJson = gson.toJson(ratingInfos);

        outState.putString(RATINGS, ratingsJson);
        outState.putString(RATING_TEMPLATES, ratingTemplatesJson);
        outState.putString(RATING_INFOS, ratingInfosJson);
    }
}
