/*
 * Schedule rule with a flag, max and min bounds, a key_id and an edit flag, read by Gson or built
 * directly.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScScheduleRulesModel {
    @SerializedName("rule")
    public boolean rule;
    @SerializedName("max")
    public int max;
    @SerializedName("min")
    public int min;
    @SerializedName("key_id")
    public String key_id;
    @SerializedName("edit")
    public boolean edit;

    /**
     * Nothing here checks that min is at most max.
     */
    public ScScheduleRulesModel(boolean rule, int max, int min, boolean edit) {
        this.rule = rule;
        this.max = max;
        this.min = min;
        this.key_id = key_id;
        this.edit = edit;
    }
}
