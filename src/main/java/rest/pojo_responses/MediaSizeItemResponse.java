/*
 * One entry of sizes: Gson reads just that size's image URL.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

public class MediaSizeItemResponse {

    @SerializedName("source_url")
    private String sourceUrl;

    public String getSourceUrl() {
        return sourceUrl;
    }
}
