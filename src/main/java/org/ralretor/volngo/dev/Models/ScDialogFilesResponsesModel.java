/*
 * Bundles four file listing responses, one each for images, videos, documents and audio, so they
 * can be handled as a single object. It has no Gson annotations and is filled through its
 * constructor.
 */
package org.ralretor.volngo.dev.Models;

public class ScDialogFilesResponsesModel {
    public ScChatsFilesOrSearchResponseModel imageResponse;
    public ScChatsFilesOrSearchResponseModel videoResponse;
    public ScChatsFilesOrSearchResponseModel documentResponse;
    public ScChatsFilesOrSearchResponseModel audioResponse;

    /**
     * Arguments are stored in the order image, video, document, audio, so swapping two puts a list
     * under the wrong media type.
     */
    public ScDialogFilesResponsesModel(ScChatsFilesOrSearchResponseModel imageResponse, ScChatsFilesOrSearchResponseModel videoResponse, ScChatsFilesOrSearchResponseModel documentResponse, ScChatsFilesOrSearchResponseModel audioResponse) {
        this.imageResponse = imageResponse;
        this.videoResponse = videoResponse;
        this.documentResponse = documentResponse;
        this.audioResponse = audioResponse;
    }
}
