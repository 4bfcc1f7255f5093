package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

/**
 * A media item of wp/v2/media: source_url is the full image, media_details lists its sizes.
 */
public class MediaResponse {

    @SerializedName("title")
    private RenderedResponse title;
    @SerializedName("source_url")
    private String sourceUrl;
    @SerializedName("media_details")
    private MediaDetailsResponse mediaDetails;

    public RenderedResponse getTitle() {
        return title;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public MediaDetailsResponse getMediaDetails() {
        return mediaDetails;
    }
}
