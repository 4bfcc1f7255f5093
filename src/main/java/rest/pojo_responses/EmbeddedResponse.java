/*
 * Holds the embedded author and featured-media arrays that WordPress adds when _embed is
 * requested. The wp:featuredmedia key contains a colon, so it is mapped through SerializedName.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmbeddedResponse {

    @SerializedName("author")
    private List<UserResponse> author;
    @SerializedName("wp:featuredmedia")
    private List<MediaResponse> featuredMedia;

    public List<UserResponse> getAuthor() {
        return author;
    }

    public void setAuthor(List<UserResponse> author) {
        this.author = author;
    }

    public List<MediaResponse> getFeaturedMedia() {
        return featuredMedia;
    }

    public void setFeaturedMedia(List<MediaResponse> featuredMedia) {
        this.featuredMedia = featuredMedia;
    }
}
