/*
 * Checks where ads appear: the footer banner, an ad row heading each page of posts, the customer
 * ads on the first page, and the post screen's banner and interstitial. noFill resets
 * InterstitialAd's static switches after every test, so one test's fill never carries into the
 * next.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import holders.AdViewHolder;
import holders.CustomerAdViewHolder;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

public class AdsTest extends AppTest {

    @After
    public void noFill() {
        InterstitialAd.fillForTests = false;
        InterstitialAd.shown = 0;
    }

    /**
     * Scrolling far past the end triggers the next page; waitForPosts then waits until the list
     * stops refreshing and loading.
     */
    private void nextPage() {
        list.scrollBy(0, 100000);
        waitForPosts();
    }

    @Test
    public void theFooterBannerShowsAndLoads() {
        launch();
        AdView banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoading());
    }

    @Test
    public void eachPageOfPostsStartsWithAnAdRow() {
        launch();
        nextPage();
        // Page one fills rows 0 to 22: customer_ad, ad, customer_ad and 20 posts, so page two's ad
        // row lands at 23, with posts from 24.
        assertEquals("ad", types().get(1));
        assertEquals("ad", types().get(23));
        assertEquals(Collections.nCopies(5, "post"), types().subList(24, 29));
        for (int position : new int[] {1, 23}) {
            assertTrue(row(position) instanceof AdViewHolder);
            assertTrue(((ViewGroup) row(position).itemView).getChildAt(1) instanceof AdView);
        }
    }

    @Test
    public void customerAdsGoAtZeroAndTwoOfTheFirstPageAndLoadTheirUrls() {
        launch();
        String[] urls = main.getResources().getStringArray(R.array.customer_ads);
        for (int i = 0; i < urls.length; i++) {
            // Customer ad i sits at row 2i, so the ads at 0 and 2 leave the ad row at 1 between
            // them.
            assertTrue(row(2 * i) instanceof CustomerAdViewHolder);
            WebView ad = row(2 * i).itemView.findViewById(R.id.webView);
            assertEquals(urls[i], shadowOf(ad).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList("customer_ad", "ad", "customer_ad", "post"), types().subList(0, 4));
        nextPage();
        // After a second page there are still two customer_ad rows, so they go on the first page
        // only.
        assertEquals(2, Collections.frequency(types(), "customer_ad"));
    }

    @Test
    public void thePostScreenLoadsItsBannerAndShowsTheInterstitialOnlyIfItLoaded() {
        launch();
        PostRenderActivity screen = openPost(3);
        assertTrue(((AdView) screen.findViewById(R.id.adView)).isLoading());
        InterstitialAd interstitial = field(screen, "mInterstitialAd");
        assertEquals(main.getString(R.string.post_render_after_ad), interstitial.getAdUnitId());
        screen.finish();
        device.idle();
        assertEquals(0, InterstitialAd.shown);

        // With fill on the interstitial loads, so finishing the screen shows it once.
        InterstitialAd.fillForTests = true;
        screen = openPost(4);
        screen.finish();
        device.idle();
        assertEquals(1, InterstitialAd.shown);
    }
}
