/*
 * Adds date, content and excerpt to the id and title that PageResponse maps; Gson fills all five
 * from one JSON object, and none has a setter.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

/**
 * A page asked for with _embed, with what PageRenderActivity renders.
 */
public class PageEmbedResponse extends PageResponse {

    @SerializedName("date")
    private String date;
    @SerializedName("content")
    private RenderedResponse content;
    @SerializedName("excerpt")
    private RenderedResponse excerpt;

    public String getDate() {
        return date;
    }

    public RenderedResponse getContent() {
        return content;
    }

    public RenderedResponse getExcerpt() {
        return excerpt;
    }
}
