/*
 * Shows one checkbox row for each terms entry, with the text for the user's language rendered from
 * HTML and its links made clickable, and reports whether the user has ticked every row. A caller
 * passes the entries and the starting checked state through setTermsData before the view is built,
 * and onCreateView then inflates one row per entry. Each row's checkbox is recorded in a map keyed
 * by its terms text, which areExtraTermsValid and getExtraTerms read. The entries and the flag are
 * written to the saved-state bundle as JSON and read back in onCreate.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.ralretor.volngo.dev.Activities.ScBaseActivity;
import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScConstants;
import org.ralretor.volngo.dev.Utils.ScDataManager;
import org.ralretor.volngo.dev.Utils.ScPromptUtils;

public class ScDynamicTermsFragment extends Fragment {
  private final String TERMS_SETTINGS  = "TERMS_SETTINGS";
  private final String IS_EDIT = "IS_EDIT";

  ScBaseActivity                                parentActivity;
  LinearLayout                                  mainLinearLayout;
  ArrayList<HashMap<String, String>>            termsSettings;
  boolean                                       isEdit;
  /**
   * Keeps the order rows were added and is keyed by terms text, so two entries with identical text
   * share one key and only the later checkbox is kept.
   */
  private LinkedHashMap<String, CheckBox>       extraTermsAreValid = new LinkedHashMap<String, CheckBox>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    parentActivity = (ScBaseActivity) getActivity();
    if (savedInstanceState != null) {
      Gson gson = new GsonBuilder().create();
      // Rebuilds the list of language-to-text maps from the JSON string written in
      // onSaveInstanceState, so the rows can be rebuilt after recreation without setTermsData
      // being called again.
      termsSettings = gson.fromJson(savedInstanceState.getString(TERMS_SETTINGS), new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType());
      isEdit = savedInstanceState.getBoolean(IS_EDIT);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View mainView = inflater.inflate(R.layout.fragment_sc_dynamic_terms, container, false);
    mainLinearLayout = (LinearLayout) mainView;

    // termsSettings must already be set by setTermsData or restored in onCreate before this loop
    // runs; an entry with no text for the user's language passes null as its text.
    for (int i = 0; i < termsSettings.size(); i ++) {
      String terms = termsSettings.get(i).get(ScConstants.getUserLanguage());
      mainLinearLayout.addView(getExtraTermsLinearLayoutWithData(terms));
    }
    return mainView;
  }

  public void setTermsData(ArrayList<HashMap<String, String>> termsSettings, boolean isEdit) {
    this.termsSettings = termsSettings;
    this.isEdit = isEdit;
  }

  private LinearLayout getExtraTermsLinearLayoutWithData(String terms) {
    LinearLayout checkBoxLinearLayout = (LinearLayout) View.inflate(parentActivity, R.layout.widget_form_checkbox_item, null);
    checkBoxLinearLayout.setPadding(0, 0, 0, 0);

    LinearLayout  cBElement   = (LinearLayout) checkBoxLinearLayout.findViewById(R.id.form_checkbox_cb_ll);
    TextView      extraTerms  = (TextView) checkBoxLinearLayout.findViewById(R.id.form_checkbox_tv);
    final CheckBox checkBox   = (CheckBox) checkBoxLinearLayout.findViewById(R.id.form_checkbox_cb);
    // In edit mode every row starts ticked; otherwise the user must tick each one.
    checkBox.setChecked(isEdit);
    // Every row's box has the same id, so its view state is not saved and restored.
    checkBox.setSaveEnabled(false);
    extraTerms.setText(ScDataManager.getSpannedFromHtmlString(terms));
    extraTerms.setMovementMethod(LinkMovementMethod.getInstance());
    extraTermsAreValid.put(terms, checkBox);

    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cBElement.getLayoutParams();
    lp.setMargins(0, 0, 0, 0);

    cBElement.setLayoutParams(lp);

    cBElement.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        parentActivity.dismissKeyboard();
        // A tap anywhere on the row toggles the box: unticking shows the agree-with-all-terms
        // error on it, and ticking clears that error.
        if ((checkBox).isChecked()) {
          checkBox.setChecked(false);
          checkBox.setError(getString(R.string.ERROR_AGREE_WITH_ALL_THE_TERMS));
        } else {
          checkBox.setChecked(true);
          checkBox.setError(null);
        }
      }
    });

    return checkBoxLinearLayout;
  }

  public boolean areExtraTermsValid() {
    ArrayList<String> termsKeys = new ArrayList<String>(extraTermsAreValid.keySet());
    // Stops at the first unticked box in row order. For example, with three rows where only the
    // second is unticked, a dialog is shown, the error is set on the second box and false is
    // returned without checking the third.
    for (int i = 0; i < termsKeys.size(); i++) {
      CheckBox termsCheckBox = extraTermsAreValid.get(termsKeys.get(i));
      if (!termsCheckBox.isChecked()) {
        ScPromptUtils.showSimpleOkDialog(parentActivity, null, getString(R.string.ERROR_AGREE_WITH_ALL_THE_TERMS), null);
        termsCheckBox.setError(getString(R.string.ERROR_AGREE_WITH_ALL_THE_TERMS));
        return false;
      }
    }
    return true;
  }

  public ArrayList<String> getExtraTerms() {
    // Returns a new list of the terms texts in row order, so changes to it do not affect the map.
    return new ArrayList<String>(extraTermsAreValid.keySet());
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Gson gson = new GsonBuilder().create();
    outState.putString(TERMS_SETTINGS, gson.toJson(termsSettings));
    outState.putBoolean(IS_EDIT, isEdit);
  }
}
