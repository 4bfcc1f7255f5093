/*
 * Checks the single-post screen, reached from a list row or from a link. It covers the intent the
 * screen receives, its rendered HTML, its slider, the viewed record, the share menu and bookmark,
 * and how it handles links inside a post or links to no post. Most tests launch the app and open a
 * post by list position through openPost. The link tests instead start the screen with a bare
 * ACTION_VIEW intent and no main activity. State is read through the screen's public post field,
 * which stays null when no post loads.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import database.PostViewModel;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PostScreenTest extends AppTest {

    private static final String TITLE = "City council approves the 2027 budget";

    /**
     * Starts the screen from a plain ACTION_VIEW intent on a site URL, with no extras.
     */
    private PostRenderActivity openLink(String link) {
        return (PostRenderActivity) device.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    @Test
    public void aTapOnARowOpensThatPost() {
        launch();
        PostRenderActivity screen = openPost(3);
        Intent intent = screen.getIntent();
        // Row position 3 maps to post 1; its slug, its title and the position itself travel in the
        // intent.
        assertEquals(1L, intent.getLongExtra("id", 0));
        assertEquals("city-council-approves-budget", intent.getStringExtra("slug"));
        assertEquals(TITLE, intent.getStringExtra("title"));
        assertEquals(3, intent.getIntExtra("position", 0));
        assertEquals(Long.valueOf(1), screen.post.getId());
    }

    @Test
    public void thePostShowsItsTitleAndItsHtmlInThePostLayout() throws Exception {
        launch();
        PostRenderActivity screen = openPost(3);
        assertEquals(TITLE, ((CollapsingToolbarLayout) screen.findViewById(R.id.toolbar_layout)).getTitle().toString());
        // Reformats the post's stored yyyy-MM-dd'T'HH:mm:ss timestamp to dd/MM/yyyy HH:mm, the
        // form the post layout is expected to show.
        String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(screen.post.getDate()));
        // Fills post_layout in order with the title, the styles, the title, the excerpt followed
        // by a blank line, the formatted date and the rendered body.
        String expected = String.format(screen.getString(R.string.post_layout), TITLE, screen.getString(R.string.post_render_styles),
                TITLE, TITLE + ": the short version & more.\n\n", date, screen.post.getContent().getRendered());
        WebView content = screen.findViewById(R.id.wvContent);
        assertEquals(expected, page(content));
        assertTrue(expected.contains("<div class=content><p>" + TITLE + ". This is the full story"));
    }

    @Test
    public void beforeItsPostHasArrivedTheScreenNeitherSharesNorMarks() {
        launch();
        // Id 99 with slug "gone" makes the site answer "Not Found", so the post never arrives.
        PostRenderActivity screen = (PostRenderActivity) device.start(new Intent(main, PostRenderActivity.class).putExtra("id", 99L).putExtra("slug", "gone"));
        device.waitFor("the message", () -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        // Counting started intents before the taps shows that the share buttons started nothing
        // and the bookmark kept its "unmarked" tag.
        int started = device.started.size();
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fabFacebookLayout).performClick();
        screen.findViewById(R.id.ivBookMark).performClick();
        device.idle();
        assertEquals(started, device.started.size());
        assertEquals("unmarked", screen.findViewById(R.id.ivBookMark).getTag());
    }

    @Test
    public void theSliderHoldsTheAttachmentsOrElseTheFeaturedMedium() {
        launch();
        // The slider shows a post's attachments when it has any, otherwise its featured medium,
        // and for post 6, which has neither, settle leaves no slider.
        PostRenderActivity withAttachments = openPost(3);
        device.waitFor("the slider", () -> slides(withAttachments) != null);
        assertEquals(new HashSet<>(Arrays.asList("City hall", "The market square")), slides(withAttachments));

        PostRenderActivity featuredOnly = openPost(4);
        device.waitFor("the slider", () -> slides(featuredOnly) != null);
        assertEquals(Collections.singleton("River park"), slides(featuredOnly));

        PostRenderActivity neither = openPost(6);
        settle();
        assertEquals(null, slides(neither));
    }

    @Test
    public void openingAPostRecordsItAsViewedAndTintsItsRow() {
        launch();
        PostViewModel views = new PostViewModel(main);
        // Opening the same post twice stores a single record, keyed by the post id (row 5 holds
        // post 3).
        openPost(5).finish();
        openPost(5).finish();
        device.idle();
        assertEquals(1, views.numberOfRows());
        assertEquals(Long.valueOf(3), views.getRecord(3L).getId());
        // After relaunch the record tints row 5 with the viewed color.
        launch();
        int viewed = main.getResources().getColor(R.color.viewed);
        assertEquals(viewed, ((ColorDrawable) row(5).layoutItem.getBackground()).getColor());
    }

    @Test
    public void theShareMenuOpensClosesAndSharesTheLink() {
        launch();
        PostRenderActivity screen = openPost(3);
        View fab = screen.findViewById(R.id.fab);
        View background = screen.findViewById(R.id.fabBGLayout);
        View whatsapp = screen.findViewById(R.id.fabWhatsappLayout);
        // The fab reveals the share rows. Tapping the background hides them after an animation,
        // hence the wait, and hides the background too.
        fab.performClick();
        assertEquals(View.VISIBLE, whatsapp.getVisibility());
        background.performClick();
        device.waitFor("the rows to close", () -> whatsapp.getVisibility() == View.GONE);
        assertEquals(View.GONE, background.getVisibility());

        String link = screen.post.getLink();
        int[] rows = {R.id.fabFacebookLayout, R.id.fabEmailLayout, R.id.fabTelegramLayout, R.id.fabTwitterLayout, R.id.fabWhatsappLayout};
        // A null host marks the email row, which must produce an ACTION_SENDTO with subject and
        // text instead of a web address.
        String[] hosts = {"www.facebook.com", null, "t.me", "twitter.com", "api.whatsapp.com"};
        for (int i = 0; i < rows.length; i++) {
            fab.performClick();
            screen.findViewById(rows[i]).performClick();
            device.idle();
            Intent shared = device.started.get(device.started.size() - 1);
            // Every share intent must carry FLAG_ACTIVITY_NEW_TASK.
            assertTrue((shared.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (hosts[i] == null) {
                assertEquals(Intent.ACTION_SENDTO, shared.getAction());
                assertEquals(TITLE, shared.getStringExtra(Intent.EXTRA_SUBJECT));
                assertEquals(link, shared.getStringExtra(Intent.EXTRA_TEXT));
            } else {
                assertEquals(hosts[i], shared.getData().getHost());
                // Web shares end with the link encoded by Uri.encode, which turns ':' into %3A and
                // '/' into %2F.
                assertTrue(shared.getDataString().endsWith(Uri.encode(link)));
            }
        }
    }

    @Test
    public void aDeepLinkOpensThePostBySlugAndLeavesToTheListWithoutSplash() {
        // The slug after the digit prefix selects post 2, with no list opened first.
        PostRenderActivity screen = shown(openLink("https://news-portal.example/20261214river-park-reopens/"));
        assertEquals(Long.valueOf(2), screen.post.getId());

        WebView content = screen.findViewById(R.id.wvContent);
        // Off-site links return false and stay in the WebView. A site post link returns true and
        // loads that post into the same screen, which remains on top.
        assertFalse(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "https://en.wikipedia.example/wiki/Budget"));
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content,
                "http://www.news-portal.example/20261210local-team-wins-derby/"));
        device.waitFor("the linked post", () -> screen.post.getId() == 3L);
        assertEquals(screen, device.top());

        // Finishing a deep-linked post opens the main activity flagged with from_deep_link. The
        // loop checks that no intent started during the test targets SplashActivity; intents
        // without a component count as not splash.
        screen.finish();
        device.idle();
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(device.top().getIntent().getBooleanExtra("from_deep_link", false));
        for (Intent started : device.started) {
            assertFalse(SplashActivity.class.getName().equals(started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }

    @Test
    public void aLinkToNoPostShowsTheErrorAndClosesTheScreen() {
        // An unknown slug shows error_getting_post and closes the screen once the answer arrives.
        PostRenderActivity unknown = openLink("http://www.news-portal.example/20260101no-such-post/");
        device.waitFor("the screen to close", unknown::isFinishing);
        assertEquals(unknown.getString(R.string.error_getting_post), ShadowToast.getTextOfLatestToast());

        // A path too short to hold a slug finishes the screen at once, so no post loads and no
        // view is recorded.
        PostRenderActivity tooShort = openLink("http://www.news-portal.example/2026/");
        assertTrue(tooShort.isFinishing());
        settle();
        assertEquals(null, tooShort.post);
        assertEquals(0, new PostViewModel(tooShort).numberOfRows());
    }

    @Test
    public void aSiteLinkFromAMarkedPostWithASliderShowsTheUnmarkedPostWithoutOne() {
        launch();
        // Marks post 1 and waits for its slider before following a link to post 4. The screen must
        // then reset to the unmarked state with the off icon and drop the slider.
        PostRenderActivity screen = openPost(3);
        ImageView mark = screen.findViewById(R.id.ivBookMark);
        mark.performClick();
        device.waitFor("the slider", () -> slides(screen) != null);
        WebView content = screen.findViewById(R.id.wvContent);
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.news-portal.example/20261214new-library-opens-downtown/");
        device.waitFor("the linked post", () -> screen.post.getId() == 4L);
        settle();
        assertEquals("unmarked", mark.getTag());
        assertEquals(R.drawable.ic_bookmark_off, shadowOf(mark.getDrawable()).getCreatedFromResId());
        assertEquals(null, slides(screen));
    }
}
