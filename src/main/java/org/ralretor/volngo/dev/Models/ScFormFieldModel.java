/*
 * Gson target describing one dynamic form field: its type, limits, flags, default, choices and
 * their source, the hint, desc and error text maps, and autofill rules.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class ScFormFieldModel {

    @SerializedName("type")
    public String type;
    /**
     * These are Integer rather than int, so a missing min or max stays null and can be told apart
     * from an explicit zero.
     */
    @SerializedName("min")
    public Integer min;
    @SerializedName("max")
    public Integer max;
    @SerializedName("addMore")
    public boolean addMore;
    @SerializedName("allowOther")
    public boolean allowOther;
    @SerializedName("noDelete")
    public boolean noDelete;
    /**
     * Java reserves default as a keyword, so the field needs another name; being declared as
     * Object, Gson fills it with a String, Boolean, Double, list or map to match the JSON, so a
     * JSON 3 arrives as 3.0.
     */
    @SerializedName("default")
    public Object defaultValue;
    @SerializedName("dependencies")
    public ArrayList<String> dependencies;
    @SerializedName("hint")
    public HashMap<String,String> hint;
    @SerializedName("values")
    public Object values;
    @SerializedName("values_source")
    public String values_source;
    @SerializedName("values_source_body")
    public HashMap<String,String> values_source_body;
    @SerializedName("style")
    public String style;
    /**
     * This is Boolean, unlike the primitive flags above, so an absent mandatory key yields null
     * rather than false.
     */
    @SerializedName("mandatory")
    public Boolean mandatory;
    @SerializedName("desc")
    public HashMap<String,String> desc;
    @SerializedName("error")
    public HashMap<String,String> error;
    @SerializedName("prerequisite")
    public Object prerequisite;
    @SerializedName("autofill")
    public HashMap<String,String> autofill;
    @SerializedName("autofill_reset")
    public ArrayList<String> autofill_reset;
    @SerializedName("autofill_display")
    public ArrayList<String> autofill_display;

    @SerializedName("disabled")
    public boolean disabled;











}
