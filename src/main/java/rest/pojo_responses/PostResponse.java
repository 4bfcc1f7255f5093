/*
 * Gson fills the serialized fields from each post's JSON, while the setters let list code build
 * placeholder rows that have no JSON. Tests tell rows apart by getType(), and reaction lives only
 * in memory.
 */
package rest.pojo_responses;

import com.google.gson.annotations.SerializedName;

/**
 * A post of wp/v2/posts. The list also holds placeholder rows built in code, told apart by type:
 * "loading", "ad" and "customer_ad" (whose link is the ad's URL); WordPress posts come as "post".
 */
public class PostResponse {

    @SerializedName("id")
    private Long id;
    @SerializedName("date")
    private String date;
    @SerializedName("slug")
    private String slug;
    @SerializedName("status")
    private String status;
    /**
     * Only rows whose type is "post" count as posts; AppTest.postIds skips every other type.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("link")
    private String link;
    @SerializedName("title")
    private RenderedResponse title;
    @SerializedName("content")
    private RenderedResponse content;
    @SerializedName("excerpt")
    private RenderedResponse excerpt;
    /**
     * author and featuredMedia are numeric ids, not objects; PostEmbedResponse carries the inlined
     * versions under _embedded.
     */
    @SerializedName("author")
    private Long author;
    @SerializedName("featured_media")
    private Long featuredMedia;
    /**
     * This device's reaction, set in the list. No JSON carries it, so it starts empty.
     */
    private transient String reaction = "";

    /**
     * Ids are Long, so a row built in code leaves id null until setId is called.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public RenderedResponse getTitle() {
        return title;
    }

    public void setTitle(RenderedResponse title) {
        this.title = title;
    }

    public RenderedResponse getContent() {
        return content;
    }

    public void setContent(RenderedResponse content) {
        this.content = content;
    }

    public RenderedResponse getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(RenderedResponse excerpt) {
        this.excerpt = excerpt;
    }

    public Long getAuthor() {
        return author;
    }

    public void setAuthor(Long author) {
        this.author = author;
    }

    public Long getFeaturedMedia() {
        return featuredMedia;
    }

    public void setFeaturedMedia(Long featuredMedia) {
        this.featuredMedia = featuredMedia;
    }

    /**
     * Gson skips transient fields, and the class has the default constructor, so a parsed post
     * gets the "" initializer and getReaction returns "" until setReaction runs.
     */
    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }
}
