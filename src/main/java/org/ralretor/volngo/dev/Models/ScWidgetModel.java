/*
 * One content block of a page, mapped by Gson, with title, content and description text, optional
 * media, and a quote with its author.
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScWidgetModel {
    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("description")
    public String description;

    @SerializedName("media")
    public ScMediaModel media;

    @SerializedName("quote_text")
    public String quote_text;

    @SerializedName("quote_by")
    public String quote_by;
}
