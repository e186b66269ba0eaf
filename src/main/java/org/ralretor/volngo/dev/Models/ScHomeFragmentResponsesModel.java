/*
 * In-memory holder that groups a home reply, a jobs reply and an optional planners-list reply so
 * they can be passed around as one object.
 */
package org.ralretor.volngo.dev.Models;

public class ScHomeFragmentResponsesModel {
    public ScHomeResponseModel scHomeResponseModel;
    public ScJobsResponseModel scJobsResponseModel;
    public ScPlannersListResponseModel scPlannersListResponseModel;

    public ScHomeFragmentResponsesModel(ScHomeResponseModel scHomeResponseModel, ScJobsResponseModel scJobsResponseModel, ScPlannersListResponseModel scPlannersListResponseModel) {
        this.scHomeResponseModel=scHomeResponseModel;
        this.scJobsResponseModel=scJobsResponseModel;
        this.scPlannersListResponseModel=scPlannersListResponseModel;
    }

    /**
     * Leaves scPlannersListResponseModel null, so readers must check it before use.
     */
    public ScHomeFragmentResponsesModel(ScHomeResponseModel scHomeResponseModel, ScJobsResponseModel scJobsResponseModel) {
        this.scHomeResponseModel=scHomeResponseModel;
        this.scJobsResponseModel=scJobsResponseModel;
    }



}
