package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

/**
 * WordPress wraps titles, excerpts and contents as {"rendered": "<html>"}.
 */
public class RenderedResponse {

    @SerializedName("rendered")
    private String rendered;

    public RenderedResponse(String rendered) {
        this.rendered = rendered;
    }

    public String getRendered() {
        return rendered;
    }
}
