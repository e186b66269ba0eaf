/*
 * Builds a form that collects star ratings, extra chip answers and comments for one or more users,
 * and stores every answer in the rating template models. setData supplies the templates and users
 * and must run before onCreateView, which adds one row per template key, in the map's insertion
 * order, under a title. While each star row is built, its star images, extras question, chip
 * layout, chip cards and text box are stored in maps keyed by template key. The click listeners
 * read the key and index back from view tags and use those maps to redraw the row and update the
 * model's rating and RATINGS_EXTRAS. isValid reports whether any star was tapped, and
 * getRatingsData returns the models in key order with any typed comment copied in.
 */
package org.ralretor.volngo.dev.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Models.ScCheckinModel;
import org.ralretor.volngo.dev.Models.ScUserRatingTemplateModel;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScRatingsAddFragment extends Fragment {
    /**
     * Models in this map are changed in place by the listeners and put back under the same key, so
     * the caller's map and its models carry the answers; insertion order sets the row order.
     */
    private LinkedHashMap<String, ScUserRatingTemplateModel> ratingTemplates = new LinkedHashMap<>();
    /**
     * Filled only by setData; the names feed the multi-user title.
     */
    private ArrayList<Integer> selectedUserIds = new ArrayList<>();
    private ArrayList<String> selectedUserNames = new ArrayList<>();
    private Context parentActivity;
    private LinearLayout ratingsLinearLayout;
    private TextView ratingsTitleTextView;
    /**
     * Snapshot of the template keys taken in setData; it fixes row numbering and the order of
     * getRatingsData.
     */
    private ArrayList<String> ratingTemplatesKeys;
    private ArrayList<ScCheckinModel> selectedUsers;
    /**
     * Per-key view maps filled while rows are built. A COMMENTS row adds only to extraEditTexts,
     * so the star and chip maps hold entries for star rows only.
     */
    private HashMap<String, ArrayList<ImageView>> starImageViews = new HashMap<>();
    private HashMap<String, TextView> extraQuesTextViews = new HashMap<>();
    private HashMap<String, FlexboxLayout> extraFlexBoxLayouts = new HashMap<>();
    private HashMap<String, ArrayList<CardView>> extraCardViews = new HashMap<>();
    private HashMap<String, EditText> extraEditTexts = new HashMap<>();

    /**
     * Set by a tap on any star of any row and never cleared here; ratings already present in the
     * templates do not set it.
     */
    private boolean isStarsClicked;

    /**
     * Ids and names are appended to the existing lists, so each call adds to whatever earlier
     * calls left; a null user list adds nothing but keeps the keys.
     */
    public void setData(LinkedHashMap<String, ScUserRatingTemplateModel> ratingTemplates, ArrayList<ScCheckinModel> selectedUsers) {
        this.ratingTemplates = ratingTemplates;
        ratingTemplatesKeys = new ArrayList<String>(ratingTemplates.keySet());
        this.selectedUsers = selectedUsers;
        if (selectedUsers != null) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                selectedUserIds.add(Integer.valueOf(selectedUsers.get(i).user_id));
                selectedUserNames.add(selectedUsers.get(i).first_name);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the context for inflating rows and creating star images; onCreate runs before
        // onCreateView, so it is set when the rows are built.
        this.parentActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_ratings_add, container, false);

        // The inflated root itself is the container, so rows are added after the title view
        // already in the layout.
        ratingsLinearLayout = (LinearLayout) view;
        ratingsTitleTextView = view.findViewById(R.id.fragment_sc_ratings_add_tv_ratings_title);
        setUpRatingsForm();
        return view;
    }

    private void setUpRatingsForm() {
        String ratingsTitle = "";
        // Exactly one user puts that user's first name into {{name}}; two or more give the
        // multi-user text followed by a newline and the comma-separated names; no users give the
        // generic message.
        if (selectedUsers != null && !selectedUsers.isEmpty()) {
            if (selectedUsers.size() <= 1)
                ratingsTitle = getString(R.string.PLEASE_RATE_XX_PERFORMANCE).replace("{{name}}", selectedUsers.get(0).first_name);
            else {
                ratingsTitle = getString(R.string.PLEASE_RATE_XX_PERFORMANCE_MULTI) + ":\n";
                ratingsTitle += ScStringManager.getCommaSeparatedString(selectedUserNames);
            }
        } else {
            ratingsTitle = getString(R.string.RATINGS_USERS_MESSAGE);
        }
        ratingsTitleTextView.setText(ratingsTitle);
        for (int i = 0; i < ratingTemplatesKeys.size(); i++) {
            ratingsLinearLayout.addView(getFeedBackItemWithData(ratingTemplatesKeys.get(i)));
        }
    }

    /**
     * Inflates one row for a template key. A COMMENTS key becomes a free-text row with a share
     * choice; any other key becomes a five-star row with an optional extras question and chips,
     * and its views are stored in the per-key maps for the listeners.
     */
    private LinearLayout getFeedBackItemWithData(String ratingKey) {
        ScUserRatingTemplateModel templateModel = ratingTemplates.get(ratingKey);
        LinearLayout feedbackItemLinearLayout = (LinearLayout) View.inflate(parentActivity, R.layout.widget_feedback_item, null);
        TextView indexTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_item_index);
        TextView titleTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_item_title);
        LinearLayout starsLinearLayout = feedbackItemLinearLayout.findViewById(R.id.feedback_item_stars);
        TextView extraQuesTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_extra_ques);
        TextView extraAnsTextView = feedbackItemLinearLayout.findViewById(R.id.feedback_extra_ans);
        extraAnsTextView.setVisibility(View.GONE);
        FlexboxLayout extraFLChips = feedbackItemLinearLayout.findViewById(R.id.feedback_fl_chips);
        EditText extraEditText = feedbackItemLinearLayout.findViewById(R.id.feedback_et_others);
        RadioGroup feedbackShareRadioGroup = feedbackItemLinearLayout.findViewById(R.id.feedback_rg_extras);

        // With several templates each row shows its 1-based position in the key list, e.g. the
        // third key shows "3."; a single template shows no number.
        if (ratingTemplatesKeys.size() > 1) {
            indexTextView.setText(String.valueOf(ratingTemplatesKeys.indexOf(ratingKey) + 1) + ".");
            indexTextView.setVisibility(View.VISIBLE);
        }
        // Stored for every key, so getRatingsData finds a text box for each row that was built.
        extraEditTexts.put(ratingKey, extraEditText);
        if (ratingKey.equalsIgnoreCase("COMMENTS")) {
            String titleText;
            if (selectedUsers != null && !selectedUsers.isEmpty()) {
                if (selectedUsers.size() <= 1)
                    titleText = getString(R.string.RATINGS_COMMENTS).replace("{{name}}", selectedUsers.get(0).first_name);
                else
                    titleText = getString(R.string.RATINGS_COMMENTS_MULTI);
            } else {
                titleText = getString(R.string.RATINGS_COMMENTS_MULTI);
            }
            titleTextView.setText(titleText);
            extraEditText.setVisibility(View.VISIBLE);
            starsLinearLayout.setVisibility(View.GONE);
            feedbackShareRadioGroup.setVisibility(View.VISIBLE);
            feedbackShareRadioGroup.setVisibility(View.VISIBLE);
            // The listener is attached before the check() calls below, so the initial check also
            // runs it; share_option becomes 0 for the internal button and 1 for the share button.
            feedbackShareRadioGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
                switch (radioButtonId) {
                    case R.id.feedback_rb_internal:
                        templateModel.share_option = 0; // don't share
                        ratingTemplates.put(ratingKey, templateModel);
                        break;
                    case R.id.feedback_rb_share:
                        templateModel.share_option = 1; // do share
                        ratingTemplates.put(ratingKey, templateModel);
                        break;
                }
            });

            // Only a stored value of exactly 1 selects sharing; null or any other value selects
            // internal and stores 0.
            if (templateModel.share_option != null && templateModel.share_option == 1) {
                feedbackShareRadioGroup.check(R.id.feedback_rb_share);
                templateModel.share_option = 1;
                ratingTemplates.put(ratingKey, templateModel);
            } else {
                feedbackShareRadioGroup.check(R.id.feedback_rb_internal);
                templateModel.share_option = 0;
                ratingTemplates.put(ratingKey, templateModel);
            }
        } else {
            // The stored rating fills that many of five stars, and zero or a negative rating shows
            // all five empty. For example, rating 3 gives filled stars tagged 0 to 2 and empty
            // stars tagged 3 and 4.
            titleTextView.setText(ScStringManager.getStringResourceByKey(parentActivity, ratingKey));
            int numberOfFilledStars = 0;
            if (templateModel.rating > 0) {
                numberOfFilledStars = templateModel.rating;
            }
            int numberOfEmptyStars = 5 - numberOfFilledStars;
            ArrayList<ImageView> starImageViewArrayList = new ArrayList<>();
            int counter = 0;
            for (int i = 0; i < numberOfFilledStars; i++) {
                ImageView filledStarImage = new ImageView(parentActivity);
                filledStarImage.setImageResource(R.drawable.ic_star_yellow_36dp);
                filledStarImage.setPadding(0, 0, (int) getResources().getDimension(R.dimen.padding_8), 0);
                // The key and 0-based index tags let the one shared starsOnClick listener tell
                // which row and star was tapped.
                filledStarImage.setTag(R.id.tag_rating_key, ratingKey);
                filledStarImage.setTag(R.id.tag_rating_index, counter);
                filledStarImage.setOnClickListener(starsOnClick);
                starsLinearLayout.addView(filledStarImage);

                starImageViewArrayList.add(counter, filledStarImage);

                counter += 1;
            }
            for (int i = 0; i < numberOfEmptyStars; i++) {
                ImageView emptyStarImage = new ImageView(parentActivity);
                emptyStarImage.setImageResource(R.drawable.ic_star_border_yellow_36dp);
                emptyStarImage.setPadding(0, 0, (int) getResources().getDimension(R.dimen.padding_8), 0);
                emptyStarImage.setTag(R.id.tag_rating_key, ratingKey);
                emptyStarImage.setTag(R.id.tag_rating_index, counter);
                emptyStarImage.setOnClickListener(starsOnClick);
                starsLinearLayout.addView(emptyStarImage);

                starImageViewArrayList.add(counter, emptyStarImage);
                counter += 1;
            }
            starImageViews.put(ratingKey, starImageViewArrayList);
            // A missing show_ratings_extras_at is stored as -10, which fails the greater-than -5
            // test in updateExtraQuestion, so that row's question is always hidden; otherwise the
            // value is stored as a 0-based star index.
            if (templateModel.show_ratings_extras_at == null) {
                extraQuesTextView.setTag(R.id.tag_ques_show_at, -10);
            } else {
                extraQuesTextView.setTag(R.id.tag_ques_show_at, templateModel.show_ratings_extras_at - 1);
            }
            extraQuesTextViews.put(ratingKey, extraQuesTextView);
            // Passing rating - 1 leaves the stored rating unchanged. The chip layout is not yet
            // registered at this point, so updateExtraQuestion skips resetting chips and the text
            // box on this first call.
            updateExtraQuestion(ratingKey, templateModel.rating - 1);
            extraFlexBoxLayouts.put(ratingKey, extraFLChips);

            ArrayList<CardView> extraCardArrayList = new ArrayList<>();
            // One chip is added per extras key, in the map's key order; each chip's tags hold the
            // row key, its position in extraCardArrayList and its extras key for
            // extraQuestionsOnClick.
            if (templateModel.RATINGS_EXTRAS != null) {
                ArrayList<String> extraKeys = new ArrayList<String>(templateModel.RATINGS_EXTRAS.keySet());
                for (int i = 0; i < extraKeys.size(); i++) {
                    FrameLayout extraChip = (FrameLayout) View.inflate(parentActivity, R.layout.widget_chips_item, null);
                    CardView extraCardView = extraChip.findViewById(R.id.chips_item_chip);
                    extraCardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, R.color.sc_background_color));
                    TextView extraTextView = extraChip.findViewById(R.id.chips_item_title);
                    extraTextView.setText(ScStringManager.getStringResourceByKey(parentActivity, extraKeys.get(i)));

                    extraFLChips.addView(extraChip);
                    extraChip.setTag(R.id.tag_rating_key, ratingKey);
                    extraChip.setTag(R.id.tag_rating_index, Integer.valueOf(i));
                    extraChip.setTag(R.id.tag_rating_extra, extraKeys.get(i));
                    extraChip.setOnClickListener(extraQuestionsOnClick);
                    extraCardArrayList.add(extraCardView);
                }
            }
            extraCardViews.put(ratingKey, extraCardArrayList);
        }
        return feedbackItemLinearLayout;
    }

    /**
     * Shared by every star image; the tags set when the row was built carry the row key and the
     * 0-based star index.
     */
    private View.OnClickListener starsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            isStarsClicked = true;

            String ratingKey = (String) view.getTag(R.id.tag_rating_key);
            int ratingIndex = (int) view.getTag(R.id.tag_rating_index);

            updateStars(ratingKey, ratingIndex);
        }
    };

    /**
     * Shared by every chip; the index tag matches the card's position in extraCardViews for the
     * same key.
     */
    private View.OnClickListener extraQuestionsOnClick = view -> {
        String ratingKey = (String) view.getTag(R.id.tag_rating_key);
        int cardIndex = (Integer) view.getTag(R.id.tag_rating_index);
        String ratingKeyExtras = (String) view.getTag(R.id.tag_rating_extra);

        updateExtraQuestionItems(ratingKey, cardIndex, ratingKeyExtras);
    };

    /**
     * Fills stars up to and including the tapped index and empties the rest; for example, tapping
     * index 3 fills stars 0 to 3, and updateExtraQuestion then stores rating 4.
     */
    private void updateStars(String ratingKey, int ratingIndex) {
        ArrayList<ImageView> currentStarImageViewArrayList = starImageViews.get(ratingKey);

        for (int i = 0; i < currentStarImageViewArrayList.size(); i++) {
            ImageView starImageView = currentStarImageViewArrayList.get(i);
            if (i <= ratingIndex) {
                starImageView.setImageResource(R.drawable.ic_star_yellow_36dp);
            } else {
                starImageView.setImageResource(R.drawable.ic_star_border_yellow_36dp);
            }
        }

        updateExtraQuestion(ratingKey, ratingIndex);
    }

    /**
     * Stores ratingIndex + 1 as the rating, then shows or hides the row's extras question and
     * chips by comparing the index with the tagged show-at index.
     */
    private void updateExtraQuestion(String ratingKey, int ratingIndex) {
        ScUserRatingTemplateModel templateModel = ratingTemplates.get(ratingKey);
        templateModel.rating = ratingIndex + 1;

        TextView quesTextView = extraQuesTextViews.get(ratingKey);
        FlexboxLayout chipsFlexBoxLayout = extraFlexBoxLayouts.get(ratingKey);
        int quesShowAt = (int) quesTextView.getTag(R.id.tag_ques_show_at);
        // The question and chips show when a show-at value exists and the chosen star differs from
        // it. With show_ratings_extras_at 5 (tag 4), choosing star index 2 shows the text for
        // RATINGS_EXTRAS_QUESTIONS_<key>_3, while choosing index 4 takes the else branch.
        if ((quesShowAt > -5) && (ratingIndex != quesShowAt)) {
            quesTextView.setVisibility(View.VISIBLE);
            String extraQuesKey = "RATINGS_EXTRAS_QUESTIONS_" + ratingKey + "_" + Integer.toString(templateModel.rating);
            quesTextView.setText(ScStringManager.getStringResourceByKey(parentActivity, extraQuesKey));
            if (chipsFlexBoxLayout != null)
                chipsFlexBoxLayout.setVisibility(View.VISIBLE);
        } else {
            quesTextView.setVisibility(View.GONE);

            // Hiding the question also clears every chip answer in the model, so answers chosen
            // for an earlier rating are not kept.
            if (templateModel.RATINGS_EXTRAS != null) {
                ArrayList<String> extraKeys = new ArrayList<String>(templateModel.RATINGS_EXTRAS.keySet());
                for (int i = 0; i < extraKeys.size(); i++) {
                    templateModel.RATINGS_EXTRAS.put(extraKeys.get(i), false);
                }
            }

            // Chips are redrawn unselected and the text box is emptied and hidden, to match the
            // cleared model; this runs only once the row's chip layout has been registered.
            if (chipsFlexBoxLayout != null) {
                chipsFlexBoxLayout.setVisibility(View.GONE);

                for (int i = 0; i < extraCardViews.get(ratingKey).size(); i++) {
                    extraCardViews.get(ratingKey).get(i).setCardBackgroundColor(ContextCompat.getColor(parentActivity, R.color.sc_background_color));
                    TextView chipTitleTextView = extraCardViews.get(ratingKey).get(i).findViewById(R.id.chips_item_title);
                    chipTitleTextView.setTextColor(ContextCompat.getColor(parentActivity, R.color.sc_txt_color));
                }
                EditText othersEditText = extraEditTexts.get(ratingKey);
                othersEditText.setVisibility(View.GONE);
                othersEditText.setText("");
            }
        }

        ratingTemplates.put(ratingKey, templateModel);
    }

    /**
     * Toggles one chip: a chip stored as true becomes false and is redrawn in the background and
     * text colours, while a false or absent chip becomes true and is drawn with the accent colour
     * and white text. The RATINGS_EXTRAS_OTHERS chip also shows the text box, and turning it off
     * hides and empties the box.
     */
    private void updateExtraQuestionItems(String ratingKey, int cardIndex, String ratingKeyExtras) {
        ScUserRatingTemplateModel templateModel = ratingTemplates.get(ratingKey);
        LinkedHashMap<String, Boolean> extraMap = templateModel.RATINGS_EXTRAS;
        CardView cardView = extraCardViews.get(ratingKey).get(cardIndex);
        EditText currentEditText = extraEditTexts.get(ratingKey);
        TextView titleTextView = cardView.findViewById(R.id.chips_item_title);

        // If the template has no extras map, a new one is created here and written back to the
        // model below.
        if (extraMap == null) {
            extraMap = new LinkedHashMap<String, Boolean>();
        }
        if ((extraMap.get(ratingKeyExtras) != null) && extraMap.get(ratingKeyExtras)) {
            cardView.setCardBackgroundColor(ContextCompat.getColor(parentActivity, R.color.sc_background_color));
            titleTextView.setTextColor(ContextCompat.getColor(parentActivity, R.color.sc_txt_color));
            extraMap.put(ratingKeyExtras, false);
            if (ratingKeyExtras.equalsIgnoreCase("RATINGS_EXTRAS_OTHERS")) {
                currentEditText.setVisibility(View.GONE);
                currentEditText.setText("");
            }
        } else {
            extraMap.put(ratingKeyExtras, true);
            cardView.setCardBackgroundColor(ScConstants.getAccentColor(parentActivity));
            titleTextView.setTextColor(Color.WHITE);
            if (ratingKeyExtras.equalsIgnoreCase("RATINGS_EXTRAS_OTHERS")) {
                currentEditText.setVisibility(View.VISIBLE);
            }
        }

        templateModel.RATINGS_EXTRAS = extraMap;
        ratingTemplates.put(ratingKey, templateModel);
    }

    /**
     * Returns the models in key order. Typed text from a row's box is copied into OTHERS_COMMENT
     * only when non-empty, so an empty box leaves the model's existing value as it is.
     */
    public ArrayList<ScUserRatingTemplateModel> getRatingsData() {
        ArrayList<ScUserRatingTemplateModel> ratingTemplateModels = new ArrayList<>();
        if (ratingTemplatesKeys != null) {
            for (int i = 0; i < ratingTemplatesKeys.size(); i++) {
                String ratingKey = ratingTemplatesKeys.get(i);
                ScUserRatingTemplateModel templateModel = ratingTemplates.get(ratingKey);
                EditText currentEditText = extraEditTexts.get(ratingKey);
                if ((currentEditText != null) && !currentEditText.getText().toString().isEmpty()) {
                    templateModel.OTHERS_COMMENT = currentEditText.getText().toString();
                }
                ratingTemplateModels.add(templateModel);
            }
        }
        return ratingTemplateModels;
    }

    /**
     * Shows a dialog and returns false until at least one star has been tapped.
     */
    public boolean isValid() {
        if (!isStarsClicked) {
            String ratingAlertMessage = getString(R.string.EMPTY_RATE_POPUP_TIP);
            ScPromptUtils.showSimpleOkDialog(parentActivity, null, ratingAlertMessage, null);
        }
        return isStarsClicked;
    }
}
