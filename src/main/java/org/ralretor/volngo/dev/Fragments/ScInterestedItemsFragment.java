/*
 * Shows four lists of selections (districts, roles, recipients, causes) as text, one text view
 * each. A list is joined with commas, or replaced by its own "none selected" string when it is
 * null or empty. The caller passes the lists through setInterestedItems before the view is built,
 * and onCreateView fills the text views from them. onSaveInstanceState writes the four lists into
 * the Bundle under fixed keys, and onCreate reads them back when the fragment is recreated, so the
 * caller does not have to set them again.
 */
package org.ralretor.volngo.dev.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.ralretor.volngo.dev.R;
import org.ralretor.volngo.dev.Utils.ScStringManager;

public class ScInterestedItemsFragment extends Fragment {
    // Variables
    Activity parentActivity;
    Context applicationContext;
    /**
     * These four lists stay null until setInterestedItems runs or saved state restores them. A
     * null list and an empty list are displayed the same way.
     */
    private ArrayList<String> interestedDistricts;
    private ArrayList<String> interestedRoles;
    private ArrayList<String> interestedRecipients;
    private ArrayList<String> interestedCauses;
    // Saved State Keys
    private final String INTERESTED_DISTRICTS = "INTERESTED_DISTRICTS";
    private final String INTERESTED_ROLES = "INTERESTED_ROLES";
    private final String INTERESTED_RECIPIENTS = "INTERESTED_RECIPIENTS";
    private final String INTERESTED_CAUSES = "INTERESTED_CAUSES";
    // UI Components
    LinearLayout interestedDistrictsLinearLayout;
    LinearLayout interestedRolesLinearLayout;
    LinearLayout interestedRecipientsLinearLayout;
    LinearLayout interestedCausesLinearLayout;
    TextView interestedDistrictsTextView;
    TextView interestedRolesTextView;
    TextView interestedRecipientsTextView;
    TextView interestedCausesTextView;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * data arrives by setter and is kept in the Bundle.
     */
    public ScInterestedItemsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the given list references as they are. Call this before the view is created, because
     * the text views are filled only in onCreateView.
     */
    public void setInterestedItems(ArrayList<String> interestedDistricts, ArrayList<String> interestedRoles,
                                   ArrayList<String> interestedRecipients, ArrayList<String> interestedCauses) {
        this.interestedDistricts = interestedDistricts;
        this.interestedRoles = interestedRoles;
        this.interestedRecipients = interestedRecipients;
        this.interestedCauses = interestedCauses;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This assumes the fragment is attached here, so getActivity is not null.
        parentActivity = getActivity();
        applicationContext = parentActivity.getApplicationContext();
        // On recreation, the Bundle values replace anything set earlier. A missing key returns
        // null, which shows as the none-selected text.
        if (savedInstanceState != null) {
            interestedDistricts = savedInstanceState.getStringArrayList(INTERESTED_DISTRICTS);
            interestedRoles = savedInstanceState.getStringArrayList(INTERESTED_ROLES);
            interestedRecipients = savedInstanceState.getStringArrayList(INTERESTED_RECIPIENTS);
            interestedCauses = savedInstanceState.getStringArrayList(INTERESTED_CAUSES);
        }
    }

    // Life Cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_interested_items, container, false);

        // Each cast assumes the layout has this id with this type. If findViewById returns null,
        // the setUp methods below throw when they call setText.
        interestedDistrictsLinearLayout = (LinearLayout)view.findViewById(R.id.fragment_sc_interested_items_ll_interested_districts);
        interestedRolesLinearLayout = (LinearLayout)view.findViewById(R.id.fragment_sc_interested_items_ll_interested_roles);
        interestedRecipientsLinearLayout = (LinearLayout)view.findViewById(R.id.fragment_sc_interested_items_ll_interested_recipients);
        interestedCausesLinearLayout = (LinearLayout)view.findViewById(R.id.fragment_sc_interested_items_ll_interested_causes);

        interestedDistrictsTextView = (TextView)view.findViewById(R.id.fragment_sc_interested_items_tv_interested_districts);
        interestedRolesTextView = (TextView)view.findViewById(R.id.fragment_sc_interested_items_tv_interested_roles);
        interestedRecipientsTextView = (TextView)view.findViewById(R.id.fragment_sc_interested_items_tv_interested_recipients);
        interestedCausesTextView = (TextView)view.findViewById(R.id.fragment_sc_interested_items_tv_interested_causes);

        // These calls run only after all eight lookups, because each one writes to a text view
        // found above.
        setUpInterestedDistrictsData();
        setUpInterestedRolesData();
        setUpInterestedRecipientsData();
        setUpInterestedCausesData();

        return view;
    }

    private void setUpInterestedDistrictsData() {
        // For example, a list of two districts is joined by ScStringManager into one line, while
        // null or a size of 0 falls through to NO_DISTRICTS_SELECTED.
        if (interestedDistricts != null && interestedDistricts.size() > 0) {
            interestedDistrictsTextView.setText(ScStringManager.getCommaSeparatedString(interestedDistricts));
        } else {
            interestedDistrictsTextView.setText(getString(R.string.NO_DISTRICTS_SELECTED));
        }
    }

    private void setUpInterestedRolesData() {
        if (interestedRoles != null && interestedRoles.size() > 0) {
            interestedRolesTextView.setText(ScStringManager.getCommaSeparatedString(interestedRoles));
        } else {
            interestedRolesTextView.setText(getString(R.string.NO_ROLES_SELECTED));
        }
    }

    private void setUpInterestedRecipientsData() {
        if (interestedRecipients != null && interestedRecipients.size() > 0) {
            interestedRecipientsTextView.setText(ScStringManager.getCommaSeparatedString(interestedRecipients));
        } else {
            interestedRecipientsTextView.setText(getString(R.string.NO_RECIPIENTS_SELECTED));
        }
    }

    private void setUpInterestedCausesData() {
        if (interestedCauses != null && interestedCauses.size() > 0) {
            interestedCausesTextView.setText(ScStringManager.getCommaSeparatedString(interestedCauses));
        } else {
            interestedCausesTextView.setText(getString(R.string.NO_CAUSES_SELECTED));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Null lists can be stored, and they come back null in onCreate.
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(INTERESTED_DISTRICTS, interestedDistricts);
        outState.putStringArrayList(INTERESTED_ROLES, interestedRoles);
        outState.putStringArrayList(INTERESTED_RECIPIENTS, interestedRecipients);
        outState.putStringArrayList(INTERESTED_CAUSES, interestedCauses);
    }
}
