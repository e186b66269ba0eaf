/*
 * Request body for share calls, built through one of three constructors that each fill a different
 * subset of fields and leave the rest null.
 */
package org.ralretor.volngo.dev.Models;

public class ScSharesRequestModel {

    /**
     * No SerializedName annotations are present, so a reflective serializer such as Gson emits the
     * field names as JSON keys, and renaming a field changes the request.
     */
    private String user_id;

    private String share_thru;

    private String share_to;

    private String share_type;

    private String target_uri;

    private Integer id;

    private String chat_id;

    private String type;


    public ScSharesRequestModel(String user_id, String share_thru, String share_type, String target_uri){
        this.user_id = user_id;
        this.share_thru = share_thru;
        this.share_type = share_type;
        this.target_uri = target_uri;
    }

    /**
     * Sets only id, chat_id and type, and user_id can still be added later through setUserId.
     */
    public ScSharesRequestModel(Integer id, String chat_id, String type){
        this.id = id;
        this.chat_id = chat_id;
        this.type = type;
    }

    public ScSharesRequestModel(String share_thru, String share_to){
        this.share_thru = share_thru;
        this.share_to = share_to;
    }

    public void setUserId(String user_id){
        this.user_id = user_id;
    }

}
