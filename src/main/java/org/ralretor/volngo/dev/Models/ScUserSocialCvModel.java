/*
 * Gson-mapped social CV with performance totals, preferences, a next flag and job history.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * User social cv part data model.
 */

public class ScUserSocialCvModel{

    @SerializedName("next")
    public boolean next;

    @SerializedName("performances")
    public ScUserPerformancesModel performances;

    @SerializedName("preferences")
    public ScUserPreferencesModel preferences;

    /**
     * Both map levels are TreeMaps sorted by string key, so "10" sorts before "9", and each leaf
     * is a list of job history entries.
     */
    @SerializedName("experiences")
    public TreeMap<String, TreeMap<String, ArrayList<ScUserJobBioModel> > > experiences;
}
