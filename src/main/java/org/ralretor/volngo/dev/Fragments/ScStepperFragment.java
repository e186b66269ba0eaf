/*
 * Base for one page of a multi-step flow hosted by ScStepperActivity: subclasses report their
 * page's values through getData and whether they pass through isValid, while step and totalSteps
 * place the page in the sequence.
 */
package org.ralretor.volngo.dev.Fragments;

import android.os.Bundle;

import java.util.HashMap;

import org.ralretor.volngo.dev.Activities.ScStepperActivity;

public abstract class ScStepperFragment
        extends
        ScBaseFragment {

    public ScStepperActivity activity;

    public int step;
    public int totalSteps;

    abstract public HashMap<String,Object> getData();
    abstract public boolean isValid();


    public void setStep( int step ) {
        this.step = step;
    }

    public void setTotalSteps( int totalSteps ) {
        this.totalSteps = totalSteps;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // The cast throws ClassCastException if the host is any other activity type.
        this.activity = (ScStepperActivity) getActivity();
    }
}
