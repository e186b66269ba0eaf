/*
 * One Gson-mapped shape covers several project responses (a list, a single project, a summary and
 * settings), and any key a response lacks leaves its field null.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScProjectsResponseModel {
    @SerializedName("projects")
    public ArrayList<ScProjectModel> projects;
    @SerializedName("project")
    public ScProjectModel project;
    @SerializedName("summary")
    public ScSummaryModel summary;
    @SerializedName("project_settings")
    public ArrayList<ScProjectSettingsModel> project_settings;
}
