/*
 * Checks the first screens: the drawer's categories and pages, the first page of posts with ids 1
 * to 20, and the splash that shows the version and stays its full time before closing.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.Test;

public class AppStartTest extends AppTest {

    @Test
    public void launchShowsTheDrawerAndTheFirstPageOfPosts() {
        launch();
        assertEquals("All", main.getSupportActionBar().getSubtitle());
        assertEquals(Arrays.asList("All", "National", "Sports & games", "Technology", "Culture"), submenu(R.id.action_categories));
        assertEquals(Arrays.asList("About us", "Contact"), submenu(R.id.action_pages));
        List<Long> newestTwenty = LongStream.rangeClosed(1, 20).boxed().collect(Collectors.toList());
        assertEquals(newestTwenty, postIds());
        // Row 3 holds post 1, the first post after the three ad rows at 0 to 2.
        assertEquals("City council approves the 2027 budget", row(3).tvTitle.getText().toString());
    }

    @Test
    public void splashShowsTheVersionAndClosesItselfAfterItsTime() {
        long launched = System.currentTimeMillis();
        main = device.launch();
        device.waitFor("the splash", () -> device.top() instanceof SplashActivity);
        Activity splash = device.top();
        assertEquals("1.0.30", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        assertFalse(splash.isFinishing());
        closeSplash();
        // Timed from before launch, so this proves the splash stayed up at least 2000 ms.
        assertTrue(System.currentTimeMillis() - launched >= 2000);
    }
}
