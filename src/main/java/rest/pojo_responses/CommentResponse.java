package rest.pojo_responses;

/**
 * A comment of wp/v2/comments. The list only counts them, so no field is read.
 */
public class CommentResponse {
}
