/*
 * Groups the widgets of an NGO page as Gson maps them. Vision and a generic text block are single
 * widgets, while services, stories, recruitments, quotes and attachments are lists. NGO models
 * hold the basic info and the related organizations.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScWidgetsModel {
    @SerializedName("vision_n_mission")
    public ScWidgetModel vision_n_mission;

    @SerializedName("text_generic_1")
    public ScWidgetModel text_generic_1;

    @SerializedName("services")
    public ArrayList<ScWidgetModel> services;

    @SerializedName("volunteer_stories")
    public ArrayList<ScWidgetModel> volunteer_stories;

    @SerializedName("recruitments")
    public ArrayList<ScWidgetModel> recruitments;

    @SerializedName("ngo_quotes")
    public ArrayList<ScWidgetModel> ngo_quotes;

    @SerializedName("attachments")
    public ArrayList<ScWidgetModel> attachments;

    /**
     * Unlike the other lists, this one holds NGO models rather than widgets.
     */
    @SerializedName("related_organizations")
    public ArrayList<ScNgoModel> related_organizations;

    @SerializedName("basic_info")
    public ScNgoModel basic_info;
}
