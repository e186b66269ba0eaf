package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * One checklist item of a job: its name and its type (CHECKBOX, TEXT, or MTEXT for the remarks
 * row). isNew marks the empty placeholder row of the editor and is not sent to the server.
 */
public class ScNameTypeModel {
    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    public transient boolean isNew;

    public ScNameTypeModel() {
    }

    public ScNameTypeModel(String name, String type, boolean isNew) {
        this.name = name;
        this.type = type;
        this.isNew = isNew;
    }
}
