package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

/**
 * A page of wp/v2/pages, as the drawer lists it.
 */
public class PageResponse {

    @SerializedName("id")
    private Long id;
    @SerializedName("title")
    private RenderedResponse title;

    public Long getId() {
        return id;
    }

    public RenderedResponse getTitle() {
        return title;
    }
}
