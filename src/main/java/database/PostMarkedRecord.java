/*
 * A plain bean for one bookmarked post: every setter stores its argument as given and every getter
 * returns it, with no checks, so any field may be null.
 */
package database;

/**
 * A row of post_marked: what the marked posts list shows of a post, title and excerpt as plain
 * text.
 */
public class PostMarkedRecord {

    /**
     * The post's WordPress id; records are looked up by it, so marking post 2 gives a record whose
     * getId() is 2.
     */
    private Long id;
    /**
     * createdAt and updatedAt are write-only here: they have setters but no getters in this class.
     */
    private String createdAt;
    private String updatedAt;
    private String date;
    private Long author;
    private Long featuredMedia;
    /**
     * Title and excerpt are kept as text; the tests compare the title with the post's title and
     * the trimmed excerpt with its short version.
     */
    private String title;
    private String excerpt;
    private String slug;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
