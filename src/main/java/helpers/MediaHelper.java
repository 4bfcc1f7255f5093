/*
 * Picks a display URL from a media response, preferring one named size and falling back to the
 * full source URL when the details, the size list or that size is absent.
 */
package helpers;

import rest.pojo_responses.MediaResponse;

public class MediaHelper {
    /**
     * Each level is null-checked before going deeper, so only mediaResponse itself must be
     * non-null.
     */
    public static String getThumbnailImage(MediaResponse mediaResponse){
        return mediaResponse.getMediaDetails() != null ?
                (mediaResponse.getMediaDetails().getSizes() != null ?
                        (mediaResponse.getMediaDetails().getSizes().getThumbnail() != null ?
                                mediaResponse.getMediaDetails().getSizes().getThumbnail().getSourceUrl(): mediaResponse.getSourceUrl()) : mediaResponse.getSourceUrl())
                : mediaResponse.getSourceUrl();
    }

    /**
     * Same fallback chain as the thumbnail lookup, for the medium size.
     */
    public static String getMediumImage(MediaResponse mediaResponse){
        return mediaResponse.getMediaDetails() != null ?
                (mediaResponse.getMediaDetails().getSizes() != null ?
                        (mediaResponse.getMediaDetails().getSizes().getMedium() != null ?
                                mediaResponse.getMediaDetails().getSizes().getMedium().getSourceUrl(): mediaResponse.getSourceUrl()) : mediaResponse.getSourceUrl())
                : mediaResponse.getSourceUrl();
    }
}
