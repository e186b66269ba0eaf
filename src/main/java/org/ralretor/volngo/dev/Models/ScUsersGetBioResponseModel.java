/*
 * Response wrapper whose only content is the job bio under "data".
 */
package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

public class ScUsersGetBioResponseModel {
    @SerializedName("data")
    public ScUserJobBioModel data;

}
