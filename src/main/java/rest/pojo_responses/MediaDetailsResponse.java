/*
 * Gson maps a media item's media_details object, reading only its sizes entry.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

public class MediaDetailsResponse {

    @SerializedName("sizes")
    private MediaSizeResponse sizes;

    public MediaSizeResponse getSizes() {
        return sizes;
    }
}
