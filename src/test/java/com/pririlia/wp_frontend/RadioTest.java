/*
 * Tests the radio control on the main screen: a status icon and a status text that move through
 * stopped, preparing, playing and error states, plus the current song line. launchRadio must run
 * first because it assigns the status field that shows reads. The After hook stops the streaming
 * service so playback doesn't carry into the next test, and skips this when main is null.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import radio.MediaStreamerService;

public class RadioTest extends AppTest {

    private ImageView status;

    private void launchRadio() {
        launch();
        status = main.findViewById(R.id.ivStatus);
    }

    /**
     * True only when the icon's source resource and the status text both match, so each state is
     * checked as a pair.
     */
    private boolean shows(int icon, int text) {
        return shadowOf(status.getDrawable()).getCreatedFromResId() == icon && main.tvStatus.getText().toString().equals(main.getString(text));
    }

    private void waitForText(int text) {
        // The expected text also serves as the wait's label.
        device.waitFor(main.getString(text), () -> main.tvStatus.getText().toString().equals(main.getString(text)));
    }

    private String song() {
        return main.tvSongInfo.getText().toString();
    }

    @After
    public void stopRadio() {
        if (main != null) {
            main.stopService(new Intent(main, MediaStreamerService.class));
            device.idle();
        }
    }

    @Test
    public void aTapPlaysTheStreamAndShowsItsSongsAsTheyChange() {
        launchRadio();
        assertTrue(shows(R.drawable.ic_play, R.string.radio_status_stopped));
        status.performClick();
        device.waitFor("preparing", () -> shows(R.drawable.ic_loading, R.string.radio_status_preparing));
        device.waitFor("playing", () -> shows(R.drawable.ic_stop, R.string.radio_status_playing));
        // While playing, the song line updates: first one title, then the next.
        device.waitFor("the first song", () -> song().equals("The Newsroom Band - Morning Edition"));
        device.waitFor("the next song", () -> song().equals("Ana Ruiz - City Lights"));
    }

    @Test
    public void aSecondTapStopsItAndClearsTheSong() {
        launchRadio();
        status.performClick();
        device.waitFor("the song", () -> !song().isEmpty());
        status.performClick();
        device.waitFor("stopped", () -> shows(R.drawable.ic_play, R.string.radio_status_stopped));
        assertEquals("", song());
        // After stopping, the song line is empty and the icon's tag returns to "play".
        assertEquals("play", status.getTag());
    }

    @Test
    public void deniedAudioFocusAndAPlayerErrorShowTheirTexts() {
        launchRadio();
        ShadowAudioManager audio = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE));
        // The next audio focus request fails, so the tap shows the focus-denied text instead of
        // playing.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        status.performClick();
        waitForText(R.string.radio_status_focus_denied_error);
        // A tap in the focus-denied state returns the control to stopped.
        status.performClick();
        device.idle();
        waitForText(R.string.radio_status_stopped);
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);

        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player created on the next tap so an error can be injected
        // into it; the one-element array lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        status.performClick();
        waitForText(R.string.radio_status_playing);
        // A player error shows the media player error text and clears the song.
        player[0].invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitForText(R.string.radio_status_media_player_error);
        assertEquals("", song());
    }

    @Test
    public void theDrawersRadioItemOpensTheSplash() {
        launchRadio();
        // The splash is closed first, so a splash on top afterwards must come from the drawer's
        // radio item.
        closeSplash();
        drawer(R.id.nav_radio);
        assertTrue(device.top() instanceof SplashActivity);
    }
}
