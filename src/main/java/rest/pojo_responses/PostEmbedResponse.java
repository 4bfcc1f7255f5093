package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

/**
 * A post asked for with _embed: the post with its author and featured media inlined.
 */
public class PostEmbedResponse extends PostResponse {

    @SerializedName("_embedded")
    private EmbeddedResponse embedded;

    public EmbeddedResponse getEmbedded() {
        return embedded;
    }
}
