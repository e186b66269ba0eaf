/*
 * Pairs a settings response with a list response, and the constructor stores both references as
 * given.
 */
package org.ralretor.volngo.dev.Models;

public class ScProjectsResponsesModel {
    public ScProjectsResponseModel settings;
    public ScProjectsResponseModel list;
    public ScProjectsResponsesModel(ScProjectsResponseModel settings, ScProjectsResponseModel list) {
        this.settings = settings;
        this.list = list;
    }
}
