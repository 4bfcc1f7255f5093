/*
 * Checks bookmarks end to end: the post screen's icon and a list row's icon mark and unmark a post
 * in PostMarkedModel, the list redraws to match, and the marked posts screen lists, opens and
 * removes them. Row 3 of the main list is post 1 and row 4 is post 2, since three ad rows come
 * first.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import database.PostMarkedModel;
import database.PostMarkedRecord;

import holders.PostsViewHolder;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import rest.pojo_responses.PostResponse;

public class BookmarksTest extends AppTest {

    private static final String TITLE = "City council approves the 2027 budget";

    /**
     * Reads which drawable resource the icon was created from, to tell ic_bookmark_on from
     * ic_bookmark_off.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Casts the top activity, so it throws if the drawer item opened some other screen.
     */
    private MarkedPostsActivity openMarked() {
        drawer(R.id.nav_marked);
        return (MarkedPostsActivity) device.top();
    }

    /**
     * Unlike row, it does not scroll; it only waits for the position to be bound, and the marked
     * list here holds at most two rows.
     */
    private PostsViewHolder markedRow(MarkedPostsActivity marked, int position) {
        RecyclerView rows = marked.findViewById(R.id.rvNews);
        device.waitFor("the marked row", () -> rows.findViewHolderForAdapterPosition(position) != null);
        return (PostsViewHolder) rows.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theBookmarkIconsOfThePostAndOfARowMarkAndUnmarkThePost() {
        launch();
        PostMarkedModel marks = new PostMarkedModel(main);
        ImageView mark = openPost(3).findViewById(R.id.ivBookMark);
        assertEquals("unmarked", mark.getTag());
        mark.performClick();
        assertEquals("marked", mark.getTag());
        assertEquals(R.drawable.ic_bookmark_on, icon(mark));
        PostMarkedRecord record = marks.getRecord(1L);
        assertEquals(TITLE, record.getTitle());
        // The stored excerpt is plain text with a literal & character, trimmed of surrounding
        // whitespace before comparing.
        assertEquals(TITLE + ": the short version & more.", record.getExcerpt().trim());
        // The list row redraws asynchronously, so the test waits for its tag instead of asserting
        // at once.
        device.waitFor("the list row to be redrawn marked", () -> "marked".equals(row(3).ivBookmark.getTag()));

        mark.performClick();
        assertEquals("unmarked", mark.getTag());
        assertEquals(R.drawable.ic_bookmark_off, icon(mark));
        assertNull(marks.getRecord(1L));
        device.waitFor("the list row to be redrawn unmarked", () -> "unmarked".equals(row(3).ivBookmark.getTag()));

        ImageView rowMark = row(4).ivBookmark;
        rowMark.performClick();
        assertEquals(R.drawable.ic_bookmark_on, icon(rowMark));
        assertEquals(Long.valueOf(2), marks.getRecord(2L).getId());
        rowMark.performClick();
        assertEquals(R.drawable.ic_bookmark_off, icon(rowMark));
        assertNull(marks.getRecord(2L));
    }

    @Test
    public void theMarkedPostsScreenListsThemNewestFirstInTheSavedViewAndOpensThem() {
        launch();
        MarkedPostsActivity empty = openMarked();
        // Child 1 of the switcher shows when nothing is marked; child 0 holds the list.
        assertEquals(1, ((ViewSwitcher) empty.findViewById(R.id.switcher)).getDisplayedChild());
        empty.finish();

        row(7).ivBookmark.performClick();
        // Post 5 (row 7) is marked before post 2 (row 4), so newest-first order puts 2 ahead of 5.
        row(4).ivBookmark.performClick();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_view3, 0);
        MarkedPostsActivity marked = openMarked();
        assertEquals(0, ((ViewSwitcher) marked.findViewById(R.id.switcher)).getDisplayedChild());
        List<PostResponse> posts = field(marked, "postsList");
        assertEquals(Arrays.asList(2L, 5L), Arrays.asList(posts.get(0).getId(), posts.get(1).getId()));
        // Choosing action_view3 on the main toolbar sets the adapter's viewType to 3, and the
        // marked screen opens in that same view.
        assertEquals(3, (int) field(((RecyclerView) marked.findViewById(R.id.rvNews)).getAdapter(), "viewType"));

        // Row 1 is post 5, the older mark.
        markedRow(marked, 1).layoutPost.performClick();
        device.idle();
        assertEquals(Long.valueOf(5), shown((PostRenderActivity) device.top()).post.getId());
    }

    @Test
    public void unmarkingInTheMarkedListRemovesTheRowAndLeavesThePostUnmarked() {
        launch();
        row(4).ivBookmark.performClick();
        MarkedPostsActivity marked = openMarked();
        List<PostResponse> posts = field(marked, "postsList");
        assertEquals(1, posts.size());
        markedRow(marked, 0).ivBookmark.performClick();
        // The row leaves postsList asynchronously, so the test polls until the list is empty.
        device.waitFor("the row to go", posts::isEmpty);
        device.waitFor("the list row to be redrawn unmarked", () -> "unmarked".equals(row(4).ivBookmark.getTag()));
        assertNull(new PostMarkedModel(main).getRecord(2L));
    }
}
