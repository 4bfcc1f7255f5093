/*
 * Drives the main list of posts: paging on scroll, pull-to-refresh, search, category filters, the
 * four row layouts, what a row shows, sharing, and what happens when the site fails or can't be
 * reached. Tests act on the inherited main activity and its list, then read back rows and post ids
 * after waitForPosts, which follows each action that starts a load. Two tests send HTTP through
 * the port named by the http.proxyPort system property: one points it at a local server that
 * answers 503, the other at a closed port. The 503 test calls StandIns.start before its final
 * load.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import database.PostViewModel;
import database.PostViewRecord;

import holders.PostsViewHolder;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import launcher.Device;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import preferences.Preferences;

import standin.StandIns;

public class PostListTest extends AppTest {

    /**
     * Inclusive range as boxed longs, so it compares equal to postIds(); ids(1, 3) gives [1, 2,
     * 3].
     */
    private static List<Long> ids(long from, long to) {
        return LongStream.rangeClosed(from, to).boxed().collect(Collectors.toList());
    }

    /**
     * A result of "loading" means a further page is being fetched. Throws if the list has no rows.
     */
    private String lastType() {
        return rows().get(rows().size() - 1).getType();
    }

    private SwipeRefreshLayout.OnRefreshListener refresh() {
        // Reads the private mListener field of the support SwipeRefreshLayout by reflection. This
        // lets a test fire a refresh directly instead of simulating a pull gesture, and it depends
        // on that library's field name.
        return field(main.findViewById(R.id.timeline_swipe_refresh_layout), "mListener");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheSiteHasNoMore() {
        launch();
        // A large scroll reaches the end of the list, which appends a loading row before the next
        // page arrives.
        list.scrollBy(0, 100000);
        assertEquals("loading", lastType());
        waitForPosts();
        assertEquals(ids(1, 25), postIds());
        assertEquals("ad", rows().get(23).getType());
        // 29 rows for 25 posts leaves 4 rows that aren't posts, one of them the ad at index 23.
        assertEquals(29, rows().size());

        // The site has no third page, so the loading row goes away again, the count stays 29 and a
        // post is last.
        list.scrollBy(0, 100000);
        assertEquals("loading", lastType());
        waitForPosts();
        assertEquals(29, rows().size());
        assertEquals("post", lastType());
    }

    @Test
    public void pullToRefreshReloadsPageOneIntoAnEmptiedListUnlessALoadRuns() {
        launch();
        list.scrollBy(0, 100000);
        // Refresh while the second page is still loading. 24 rows are the 23 rows of page one plus
        // the loading row, so the refresh was ignored and the running load still completes to 25
        // posts.
        refresh().onRefresh();
        assertEquals(24, rows().size());
        waitForPosts();
        assertEquals(ids(1, 25), postIds());

        // With no load running, a refresh empties the list at once and reloads only page one,
        // posts 1 to 20.
        refresh().onRefresh();
        assertTrue(rows().isEmpty());
        waitForPosts();
        assertEquals(ids(1, 20), postIds());
    }

    @Test
    public void searchListsTheMatchesWithinTheCategoryUntilTheSearchBoxIsLeft() {
        launch();
        closeSplash();
        // The query arrives as an ACTION_SEARCH intent carrying SearchManager.QUERY, addressed to
        // the main activity.
        device.start(new Intent(Intent.ACTION_SEARCH).setClass(main, MainActivity.class).putExtra(SearchManager.QUERY, "budget"));
        waitForPosts();
        assertEquals(Arrays.asList(1L, 6L, 8L, 15L, 21L), postIds());
        // Choosing a category during a search narrows the matches: of the budget hits, only 1 and
        // 6 are in category 2.
        drawer(2);
        waitForPosts();
        assertEquals(Arrays.asList(1L, 6L), postIds());

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        device.idle();
        ((SearchView) search.getActionView()).clearFocus();
        waitForPosts();
        assertEquals(Arrays.asList(1L, 2L, 6L, 10L, 14L, 19L, 23L), postIds());
    }

    @Test
    public void aCategoryListsItsPostsUntilBackOrTheLogo() {
        launch();
        drawer(3);
        waitForPosts();
        assertEquals("Sports & games", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(Arrays.asList(3L, 7L, 11L, 15L, 20L, 24L), postIds());
        // Back from a category returns to the unfiltered first page with the subtitle "All".
        main.onBackPressed();
        waitForPosts();
        assertEquals("All", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(ids(1, 20), postIds());

        drawer(4);
        waitForPosts();
        assertEquals(Arrays.asList(5L, 8L, 12L, 16L, 21L, 25L), postIds());
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ivLogo).performClick();
        waitForPosts();
        assertEquals("All", main.getSupportActionBar().getSubtitle().toString());
        assertEquals(ids(1, 20), postIds());
    }

    /**
     * Fingerprints a row by its thumbnail's view class and layout width and height, which the test
     * uses to tell the four item layouts apart.
     */
    private static String shape(View row) {
        View thumb = row.findViewById(R.id.ivThumb);
        return thumb.getClass().getSimpleName() + " " + thumb.getLayoutParams().width + "x" + thumb.getLayoutParams().height;
    }

    @Test
    public void eachViewMenuItemShowsItsLayoutKeepsTheCategoryAndIsKeptForTheNextStart() {
        launch();
        drawer(3);
        waitForPosts();
        int[] items = {R.id.action_view1, R.id.action_view2, R.id.action_view3, R.id.action_view4};
        int[] layouts = {R.layout.layout_post_item1, R.layout.layout_post_item2, R.layout.layout_post_item3, R.layout.layout_post_item4};
        for (int i = 0; i < 4; i++) {
            ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(items[i], 0);
            // The expected shape comes from inflating the layout resource itself, so the test
            // follows edits to the layouts.
            String expected = shape(LayoutInflater.from(main).inflate(layouts[i], list, false));
            assertEquals(expected, shape(row(3).itemView));
            assertEquals(i + 1, new Preferences(main).getSelectedViewType());
            assertEquals("Sports & games", main.getSupportActionBar().getSubtitle().toString());
        }
        String tiles = shape(row(3).itemView);
        // After relaunching, row 3 keeps the last chosen layout, which was read back from
        // preferences.
        launch();
        assertEquals(tiles, shape(row(3).itemView));
    }

    @Test
    public void aRowShowsTheTextsDatesAuthorCommentsThumbnailAndViewedTint() {
        // A view record for post 2 is stored before launch, so that post's row must start with the
        // viewed tint.
        PostViewRecord viewed = new PostViewRecord();
        viewed.setId(2L);
        new PostViewModel(RuntimeEnvironment.getApplication()).insertRecord(viewed);
        launch();
        // Row 3 holds post 1; post rows begin at position 3.
        PostsViewHolder first = row(3);
        assertEquals("City council approves the 2027 budget", first.tvTitle.getText().toString());
        assertEquals("City council approves the 2027 budget: the short version & more.", first.tvExcerpt.getText().toString().trim());
        assertEquals("0 minutes ago", first.tvDate.getText().toString());
        assertEquals(android.R.drawable.presence_online, shadowOf(first.ivFresh.getDrawable()).getCreatedFromResId());
        // Author, comment count and thumbnail fill in asynchronously, so one wait covers all
        // three.
        device.waitFor("the row's author, comments and thumbnail", () -> first.tvAuthor.getText().toString().equals("Maria lopez")
                && first.tvCommentsAmount.getText().toString().equals("3 comments")
                && first.ivThumb.getDrawable() instanceof BitmapDrawable);
        int normal = main.getResources().getColor(R.color.normal);
        assertEquals(normal, ((ColorDrawable) first.layoutItem.getBackground()).getColor());

        PostsViewHolder second = row(4);
        assertEquals("7 hours ago", second.tvDate.getText().toString());
        assertEquals(main.getResources().getColor(R.color.viewed), ((ColorDrawable) second.layoutItem.getBackground()).getColor());

        // A post without an image hides its thumbnail with GONE rather than leaving an empty slot.
        PostsViewHolder byJohnWithoutImage = row(17);
        assertEquals(View.GONE, byJohnWithoutImage.ivThumb.getVisibility());
        device.waitFor("the other author", () -> byJohnWithoutImage.tvAuthor.getText().toString().equals("John smith"));
        assertEquals("0 comments", byJohnWithoutImage.tvCommentsAmount.getText().toString());

        // Row 22 shows the other freshness marker, presence_invisible, unlike row 3's
        // presence_online.
        assertEquals(android.R.drawable.presence_invisible, shadowOf(row(22).ivFresh.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareFromARowSendsTheTitleAndLinkThroughAChooser() {
        launch();
        row(3).layoutShare.performClick();
        device.idle();
        // The last started intent is a chooser wrapping an ACTION_SEND that has the title as
        // subject and the link as text.
        Intent chooser = device.started.get(device.started.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("City council approves the 2027 budget", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link has eight digits before the slug; the pattern accepts any such digits rather
        // than fixed ones.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("http://www\\.news-portal\\.example/\\d{8}city-council-approves-budget/"));
    }

    @Test
    public void aFurtherPageThatFailsLeavesNoLoadingRowAndIsAskedForAgain() throws Exception {
        launch();
        // Local server on an ephemeral loopback port that answers every request with 503 and no
        // body (length -1).
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        // Routing HTTP through that port makes the next page request fail.
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
        list.scrollBy(0, 100000);
        waitForPosts();
        failing.stop(0);
        // A failed page removes its loading row and leaves the 23 rows of page one.
        assertEquals(23, rows().size());
        // Scrolling up a little and down again asks for the same page again. With the server
        // stopped that retry fails too, which shows the failure did not mark the list as ended.
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        assertEquals("loading", lastType());
        waitForPosts();
        assertEquals(23, rows().size());

        // After StandIns.start, the same retry succeeds and posts 1 to 25 appear.
        StandIns.start();
        list.scrollBy(0, -500);
        list.scrollBy(0, 100000);
        waitForPosts();
        assertEquals(ids(1, 25), postIds());
    }

    /** Records the texts of every view added to an activity's content, such as a Snackbar. */
    private static List<String> recordAddedViews() {
        // Must be called before the activity is created: onActivityPostCreated then attaches the
        // listener to the content view of each activity created later. The returned list grows as
        // views are added and is read inside wait conditions.
        List<String> added = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        // The waits use List.contains, so an entry must equal an error string
                        // exactly, not merely include it.
                        added.add(Device.texts(child));
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
            }

            public void onActivityCreated(Activity activity, Bundle state) {}
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        return added;
    }

    @Test
    public void anUnreachableSiteShowsTheErrorsAndStopsTheSpinner() throws Exception {
        // Binding port 0 and closing the socket at once gives a port with nothing listening, so
        // connections through it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        List<String> snackbars = recordAddedViews();
        // Launched here, after the recorder is registered, so the main activity's content is
        // watched from its creation.
        main = device.launch();
        list = main.findViewById(R.id.rvNews);
        device.waitFor("the categories error", () -> snackbars.contains(main.getString(R.string.error_getting_categories)));
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.ivLogo).performClick();
        assertEquals("All", main.getSupportActionBar().getSubtitle().toString());
        SwipeRefreshLayout swipe = main.findViewById(R.id.timeline_swipe_refresh_layout);
        refresh().onRefresh();
        // The spinner is on while the refresh runs and is off again once the posts error has been
        // shown; no posts are listed.
        assertTrue(swipe.isRefreshing());
        device.waitFor("the posts error", () -> snackbars.contains(main.getString(R.string.error_getting_posts)));
        assertFalse(swipe.isRefreshing());
        assertTrue(postIds().isEmpty());
    }
}
