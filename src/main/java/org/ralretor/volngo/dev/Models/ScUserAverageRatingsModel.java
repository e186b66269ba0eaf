package org.ralretor.volngo.dev.Models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped average ratings in four categories, held as boxed Double so each stays null when its
 * key is absent and must be checked before unboxing.
 */
public class ScUserAverageRatingsModel{

    @SerializedName("RATINGS_OVERALL")
    public Double RATINGS_OVERALL;

    @SerializedName("RATINGS_SERVICE")
    public Double RATINGS_SERVICE;

    @SerializedName("RATINGS_EMPATHY")
    public Double RATINGS_EMPATHY;

    @SerializedName("RATINGS_COMMUNICATION")
    public Double RATINGS_COMMUNICATION;
}
