/*
 * Bookmarks and unbookmarks posts: it turns a post response into a bookmark record, then writes or
 * deletes it through the bookmark model. It can also broadcast an intent so other screens update
 * the item at a given list position. Embedded responses are first copied into a plain post
 * response so both kinds share one path.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import database.PostMarkedModel;
import database.PostMarkedRecord;

import rest.pojo_responses.PostEmbedResponse;
import rest.pojo_responses.PostResponse;

public class PostHelper {

    /**
     * Passes position 0, so any broadcast reports the first list slot.
     */
    public static void mark(Context context, PostEmbedResponse postEmbedResponse, boolean sendIntent){
        mark(context, postEmbedToPost(postEmbedResponse), 0, sendIntent);
    }

    public static void unmark(Context context, PostEmbedResponse postEmbedResponse, boolean sendIntent){
        unmark(context, postEmbedToPost(postEmbedResponse), 0, sendIntent);
    }

    /**
     * Copies field by field into a new response; fields not listed here keep their defaults.
     */
    public static PostResponse postEmbedToPost(PostEmbedResponse postEmbedResponse){
        PostResponse postResponse = new PostResponse();
        postResponse.setTitle(postEmbedResponse.getTitle());
        postResponse.setFeaturedMedia(postEmbedResponse.getFeaturedMedia());
        postResponse.setExcerpt(postEmbedResponse.getExcerpt());
        postResponse.setDate(postEmbedResponse.getDate());
        postResponse.setAuthor(postEmbedResponse.getAuthor());
        postResponse.setType(postEmbedResponse.getType());
        postResponse.setId(postEmbedResponse.getId());
        postResponse.setContent(postEmbedResponse.getContent());
        postResponse.setLink(postEmbedResponse.getLink());
        postResponse.setSlug(postEmbedResponse.getSlug());
        postResponse.setStatus(postEmbedResponse.getStatus());
        return postResponse;
    }

    public static void mark(Context context, PostResponse postResponse, int position, boolean sendIntent) {
        PostMarkedModel postMarkedModel = new PostMarkedModel(context);
        PostMarkedRecord postMarkedRecord = new PostMarkedRecord();
        postMarkedRecord.setId(postResponse.getId());
        postMarkedRecord.setSlug(postResponse.getSlug());
        postMarkedRecord.setDate(postResponse.getDate());
        postMarkedRecord.setAuthor(postResponse.getAuthor());
        postMarkedRecord.setFeaturedMedia(postResponse.getFeaturedMedia());
        // Html.fromHtml strips the rendered markup to plain text before it is stored, e.g.
        // <b>Hi</b> &amp; you becomes Hi & you. The title and excerpt must be non-null.
        postMarkedRecord.setTitle(Html.fromHtml(postResponse.getTitle().getRendered()).toString());
        postMarkedRecord.setExcerpt(Html.fromHtml(postResponse.getExcerpt().getRendered()).toString());
        // The insert result is ignored, so marking an already marked post leaves the stored row as
        // it is and still sends the broadcast.
        postMarkedModel.insertRecord(postMarkedRecord);
        if(sendIntent) {
            Intent intentUpdateMarked = new Intent("com.pririlia.wp_frontend.INTENT_POST_MARK_ADDED");
            intentUpdateMarked.putExtra("post_id", postResponse.getId());
            intentUpdateMarked.putExtra("position", position);
            context.sendBroadcast(intentUpdateMarked);
        }
    }

    public static void unmark(Context context, PostResponse postResponse, int position, boolean sendIntent) {
        PostMarkedModel postMarkedModel = new PostMarkedModel(context);
        // Unmarking a post that is not marked removes nothing and still broadcasts when asked.
        postMarkedModel.deleteRecord(postResponse.getId());
        if(sendIntent) {
            Intent intentUpdateMarked = new Intent("com.pririlia.wp_frontend.INTENT_POST_MARK_REMOVED");
            intentUpdateMarked.putExtra("post_id", postResponse.getId());
            intentUpdateMarked.putExtra("position", position);
            context.sendBroadcast(intentUpdateMarked);
        }
    }

    /**
     * A post counts as marked when a row with its id exists; each call opens and closes the
     * database.
     */
    public static boolean marked(Context context, Long postId) {
        PostMarkedModel postMarkedModel = new PostMarkedModel(context);
        return postMarkedModel.getRecord(postId) != null;
    }

}
