package org.ralretor.volngo.dev.Models;

/**
 * No Gson keys here. All four arguments share one type, so passing them in the wrong order still
 * compiles, and any of them may be null.
 */
public class ScDialogFilesResponsesModel {
    public ScChatsResponseAltModel imageResponse;
    public ScChatsResponseAltModel videoResponse;
    public ScChatsResponseAltModel documentResponse;
    public ScChatsResponseAltModel audioResponse;

    public ScDialogFilesResponsesModel(ScChatsResponseAltModel imageResponse, ScChatsResponseAltModel videoResponse, ScChatsResponseAltModel documentResponse, ScChatsResponseAltModel audioResponse) {
        this.imageResponse = imageResponse;
        this.videoResponse = videoResponse;
        this.documentResponse = documentResponse;
        this.audioResponse = audioResponse;
    }
}
