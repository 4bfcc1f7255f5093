/*
 * Maps a JSON object keyed by image size name, one item per size. Gson leaves a field null when
 * the response lacks that size, so callers must check before use.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

public class MediaSizeResponse {

    /**
     * Only the thumbnail, medium and full keys are read; Gson ignores any other size keys in the
     * JSON.
     */
    @SerializedName("thumbnail")
    private MediaSizeItemResponse thumbnail;
    @SerializedName("medium")
    private MediaSizeItemResponse medium;
    @SerializedName("full")
    private MediaSizeItemResponse full;

    public MediaSizeItemResponse getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(MediaSizeItemResponse thumbnail) {
        this.thumbnail = thumbnail;
    }

    public MediaSizeItemResponse getMedium() {
        return medium;
    }

    public void setMedium(MediaSizeItemResponse medium) {
        this.medium = medium;
    }

    public MediaSizeItemResponse getFull() {
        return full;
    }

    public void setFull(MediaSizeItemResponse full) {
        this.full = full;
    }
}
