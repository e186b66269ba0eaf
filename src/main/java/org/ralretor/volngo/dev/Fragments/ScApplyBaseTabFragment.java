/*
 * Abstract contract for an apply tab: it reports tab and data validity and returns its entries as
 * ordered nested string maps.
 */
package org.ralretor.volngo.dev.Fragments;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;

public abstract class ScApplyBaseTabFragment extends Fragment {
    public abstract boolean isTabValid();
    public abstract boolean isDataValid();
    public abstract LinkedHashMap<String,LinkedHashMap<String,String>> getData();
}
