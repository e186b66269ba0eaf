package org.ralretor.volngo.dev.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.ralretor.volngo.dev.Activities.ScMainActivity;
import org.ralretor.volngo.dev.R;

/**************************************************************
 *         SHOULD NOT BE EXTENDED BY ANY OTHER CLASS          *
 *                                                            *
 *         ONLY HAS PUBLIC ZERO PARAMETER CONSTRUCTOR         *
 *                                                            *
 *         THIS CLASS HAS THE FOLLOWING SPECIAL ELEMENTS,     *
 *             ANY SUBCLASSES THEREOF NEED TO HAVE THE        *
 *             SAME, SO AS TO BE ABLE TO BE RECREATED WITHOUT *
 *             ANY SNAGS                                      *
 *                                                            *
 * #1  MAIN ACTIVITY                                          *
 *                                                            *
 *                                                            *
 *************************************************************/
public class ScSearchEventTabFragment extends Fragment {

    /**
     * Must be hosted by ScMainActivity, because onCreate casts the activity to it.
     */
    private Context applicationContext;

    private static final String PARENT_TAG = ScMainActivity.class.getName();

    private ScMainActivity parentActivity;

    LinearLayout progressLinearLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cast throws ClassCastException under any other activity.
        parentActivity = (ScMainActivity)getActivity();

        // The application context is kept instead of the activity, so holding it does not pin the
        // activity.
        applicationContext = parentActivity.getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_search_event_tab, container,false);

        // The layout must contain sc_progress, or setUpData throws NullPointerException.
        progressLinearLayout = view.findViewById(R.id.sc_progress);


        // set up view data
        setUpData();

        return view;
    }

    /**
     * Hides the progress indicator every time the view is created.
     */
    private void setUpData() {
        progressLinearLayout.setVisibility(View.GONE);
    }
}
