/*
 * Exercises the screen that shows a single page picked from the navigation drawer. Each test
 * launches the app, opens a page through openPage and then checks the screen's title, the HTML
 * handed to its WebView, its image slider, its banner and button, and its handling of a missing or
 * unknown id. openPage blocks until the WebView has been given data, so content assertions made
 * after it do not race the load.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;

import java.util.Collections;

import launcher.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PagesTest extends AppTest {

    /**
     * Opens drawer entry id and returns the page screen that ends up on top, once its WebView has
     * data. The id is narrowed to int for drawer, so only ids within int range select the intended
     * entry.
     */
    private PageRenderActivity openPage(long id) {
        drawer((int) id);
        PageRenderActivity page = (PageRenderActivity) device.top();
        WebView content = page.findViewById(R.id.wvContent);
        // The HTML arrives asynchronously, and getLastLoadData stays null until the screen hands
        // it over.
        device.waitFor("the page", () -> shadowOf(content).getLastLoadData() != null);
        return page;
    }

    @Test
    public void aDrawerPageOpensWithItsTitleAndItsHtmlInThePageLayout() {
        launch();
        PageRenderActivity page = openPage(31);
        assertEquals(31L, page.getIntent().getLongExtra("id", 0));
        assertEquals("About us", page.getSupportActionBar().getTitle().toString());
        // The expected document is the page_layout template filled, in order, with the title, the
        // shared styles, the title again, the summary paragraph, the unformatted timestamp and the
        // body. A change to the template's placeholders must be matched here.
        String expected = String.format(page.getString(R.string.page_layout), "About us", page.getString(R.string.post_render_styles),
                "About us", "<p>Who we are.</p>\n", "2025-01-10T10:00:00", "<p>We are the newsroom of the city since 1998.</p>");
        assertEquals(expected, page((WebView) page.findViewById(R.id.wvContent)));

        // A second page shows that the title follows the id rather than staying from the first
        // page.
        assertEquals("Contact", openPage(32).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void thePagesAttachmentsFillTheSlider() {
        launch();
        PageRenderActivity about = openPage(31);
        device.waitFor("the slider", () -> slides(about) != null);
        assertEquals(Collections.singleton("Our newsroom"), slides(about));

        PageRenderActivity contact = openPage(32);
        // settle lets pending work finish, so a null slider means the page has no attachments
        // rather than that they have not arrived yet.
        settle();
        assertNull(slides(contact));
    }

    @Test
    public void theFabShowsItsSnackbarAndTheBannerLoads() {
        launch();
        PageRenderActivity page = openPage(31);
        assertTrue(((AdView) page.findViewById(R.id.adView)).isLoading());
        page.findViewById(R.id.fab).performClick();
        device.waitFor("the snackbar", () -> Device.texts(page.getWindow().getDecorView()).contains("Replace with your own action"));
    }

    @Test
    public void withoutAnIdTheScreenClosesAndAnUnknownPageShowsTheMessage() {
        launch();
        Intent intent = new Intent(main, PageRenderActivity.class);
        // Both a missing id and an id of 0 finish the screen at once; the second intent shows that
        // 0 counts as no id even when a title is present.
        assertTrue(device.start(intent).isFinishing());
        assertTrue(device.start(new Intent(intent).putExtra("id", 0L).putExtra("title", "None")).isFinishing());

        // An id the site doesn't know surfaces the "Not Found" toast once its request answers.
        device.start(new Intent(intent).putExtra("id", 99L).putExtra("title", "Gone"));
        device.waitFor("the message", () -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
