/*
 * Checks single rules of the app's helpers, REST client and local database models under
 * Robolectric, each with small fixed inputs and the exact result expected. Most tests call a
 * static helper directly. One test starts the local HTTP server through StandIns.start, so the
 * REST client's request is answered from the files under stubs/wordpress. The last test drives the
 * marked and viewed post tables through insert, update and delete and checks what each call
 * returns.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;

import database.PostMarkedModel;
import database.PostMarkedRecord;
import database.PostViewModel;
import database.PostViewRecord;

import helpers.MediaHelper;
import helpers.ReactionsHelper;
import helpers.SlugTransformer;
import helpers.UtilsHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rest.ApiClient;
import rest.pojo_responses.MediaResponse;
import rest.pojo_responses.PostResponse;

import standin.StandIns;

/**
 * The rules under the jobs, in the cases the stand-in's data doesn't reach.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Robolectric's application context, shared by the date formatting, the share intent, the REST
     * client and both database models.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theSlugIsWhatFollowsTheEightDateDigitsEncoded() {
        // Eight digits with nothing after them leave no slug, so the result is null rather than an
        // empty string.
        assertNull(SlugTransformer.slugFromLastPathSegment("20261214"));
        assertEquals("a", SlugTransformer.slugFromLastPathSegment("20261214a"));
        // What follows the date is percent-encoded as UTF-8: é becomes %C3%A9, while plain letters
        // and the hyphen are kept as they are.
        assertEquals("caf%C3%A9-news", SlugTransformer.slugFromLastPathSegment("20261214café-news"));
    }

    @Test
    public void imagesFallBackToTheSourceWhereASizeIsMissing() {
        Gson gson = new Gson();
        // Only a medium size is listed, so the thumbnail falls back to source_url while the medium
        // image uses its own size.
        MediaResponse mediumOnly = gson.fromJson(
                "{\"source_url\":\"full.png\",\"media_details\":{\"sizes\":{\"medium\":{\"source_url\":\"medium.png\"}}}}", MediaResponse.class);
        assertEquals("full.png", MediaHelper.getThumbnailImage(mediumOnly));
        assertEquals("medium.png", MediaHelper.getMediumImage(mediumOnly));
        // With no media_details at all, the thumbnail still comes from source_url instead of
        // failing.
        MediaResponse noDetails = gson.fromJson("{\"source_url\":\"full.png\"}", MediaResponse.class);
        assertEquals("full.png", MediaHelper.getThumbnailImage(noDetails));
    }

    @Test
    public void anUnknownReactionGetsTheDefaultIconAndLabel() {
        // A reaction name the helper doesn't know gets the thumb-up icon and the generic react
        // label, while a known one such as angry gets its own label.
        assertEquals(R.drawable.ic_thumb_up, ReactionsHelper.getReactionDrawableFromReaction("shrug"));
        assertEquals(R.string.react, ReactionsHelper.getReactionLabelFromReaction("shrug"));
        assertEquals(R.string.r_angry, ReactionsHelper.getReactionLabelFromReaction("angry"));
    }

    @Test
    public void datesAreReadAndWrittenYearMonthDayAndWhatCannotBeReadIsShownAsItCame() {
        // Text that can't be parsed as a date comes back unchanged instead of throwing.
        assertEquals("yesterday", UtilsHelper.backendDateToCustomDateString("yesterday", context));
        // The input is read as year-month-day, a T, then the time, and written as day/month/year
        // with hours and minutes.
        assertEquals("17/12/2026 09:05", UtilsHelper.backendDateToCustomDateString("2026-12-17T09:05:00", context));
        assertEquals("yesterday", UtilsHelper.customFormatDate("yesterday"));
        // stringToDate keeps only the day, so 09:05 is dropped and the result equals midnight of
        // 17 December.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17).getTime(), UtilsHelper.stringToDate("2026-12-17T09:05:00"));
        // dateToString writes only the date part, so the 09:05 in the input doesn't appear.
        assertEquals("2026-12-17", UtilsHelper.dateToString(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 9, 5).getTime()));
    }

    @Test
    public void eachWordIsCapitalizedAndRunsOfSpacesAreKept() {
        // Each word gets an upper-case first letter and lower-case after it, and both spaces
        // between the words survive.
        assertEquals("Hello  World", UtilsHelper.toCamelCase("hELLO  wORLD"));
    }

    @Test
    public void anImageIsSharedAsAnImageWithItsTextAndLink() {
        Uri image = Uri.parse("content://images/1");
        // The helper starts a chooser, so the send intent is read from the EXTRA_INTENT of the
        // next activity the application started.
        UtilsHelper.shareImageUsingIntent(context, "Title", "Look: ", image, "http://www.news-portal.example/");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The text extra is the message with the link appended straight after it, and the title is
        // not part of it.
        assertEquals("Look: http://www.news-portal.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(image, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSlugQueryAnswersTheListOfItsPosts() throws Exception {
        // Starts the local server and points the JVM's HTTP proxy at it, so the client's request
        // is answered from the stubs/wordpress data whatever host it names.
        StandIns.start();
        // The server answers a slug filter with a list, so the body is a list that holds the one
        // matching post.
        List<PostResponse> posts = new ApiClient(context).getApiService().getPost("river-park-reopens").execute().body();
        assertEquals(1, posts.size());
        assertEquals(Long.valueOf(2), posts.get(0).getId());
    }

    @Test
    public void aPostIsMarkedAndViewedOnceAndUnmarkedOnce() {
        PostMarkedModel marks = new PostMarkedModel(context);
        PostMarkedRecord mark = new PostMarkedRecord();
        mark.setId(7L);
        // The same id is inserted twice: the first call adds the row and the second is refused and
        // returns false.
        assertTrue(marks.insertRecord(mark));
        assertFalse(marks.insertRecord(mark));
        // deleteRecord returns the number of rows removed: one on the first call, then zero once
        // the row is gone.
        assertEquals(Integer.valueOf(1), marks.deleteRecord(7L));
        assertEquals(Integer.valueOf(0), marks.deleteRecord(7L));

        PostViewModel views = new PostViewModel(context);
        PostViewRecord view = new PostViewRecord();
        view.setId(7L);
        // Updating a view that has no row yet changes nothing and returns false; after the insert
        // the same update succeeds, and the table still holds one row.
        assertFalse(views.updateRecord(view));
        assertTrue(views.insertRecord(view));
        assertTrue(views.updateRecord(view));
        assertEquals(1, views.numberOfRows());
    }
}
