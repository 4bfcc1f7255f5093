package radio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.pririlia.wp_frontend.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the radio stream. MainActivity starts it with action_intent_play and the stream URL in
 * action_intent_url_extra, stops it with stopService, and follows it through broadcasts: preparing,
 * started and stopped playback, error (action_intent_error_extra 0: audio focus denied, 1: media
 * player error), clear error (the stream ended by itself) and metadata changed (artist and title
 * from the stream's ICY StreamTitle).
 */
public class MediaStreamerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private static boolean playing = false;
    private static boolean preparing = false;

    private MediaPlayer player;
    private AudioManager audioManager;
    private String url;
    /** The metadata reader's connection while it reads; releasing the player drops it. */
    private volatile HttpURLConnection metadataConnection;

    public static boolean isPlaying() {
        return playing;
    }

    public static boolean isPreparing() {
        return preparing;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && getString(R.string.action_intent_play).equals(intent.getAction()) && player == null) {
            url = intent.getStringExtra(getString(R.string.action_intent_url_extra));
            play();
        }
        return START_NOT_STICKY;
    }

    private void play() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            error(0);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            error(1);
            return;
        }
        preparing = true;
        sendBroadcast(new Intent(getString(R.string.action_intent_preparing_playback)));
        player.prepareAsync();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        preparing = false;
        playing = true;
        sendBroadcast(new Intent(getString(R.string.action_intent_started_playback)));
        readMetadata();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        error(1);
        return true;
    }

    /**
     * The stream ended by itself.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        releasePlayer();
        sendBroadcast(new Intent(getString(R.string.action_intent_clear_error)));
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus changes leave the stream playing; the user stops it from the radio controls.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }
        sendBroadcast(new Intent(getString(R.string.action_intent_stopped_playback)));
    }

    private void error(int reason) {
        releasePlayer();
        Intent intent = new Intent(getString(R.string.action_intent_error));
        intent.putExtra(getString(R.string.action_intent_error_extra), reason);
        sendBroadcast(intent);
    }

    private void releasePlayer() {
        preparing = false;
        playing = false;
        HttpURLConnection connection = metadataConnection;
        metadataConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Reads the stream a second time with Icy-MetaData: 1. The server then puts a metadata block
     * after every icy-metaint bytes of audio: one length byte (times 16), then text such as
     * StreamTitle='Artist - Title';. Each new title is broadcast until the player is released.
     */
    private void readMetadata() {
        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
        } catch (IOException e) {
            return;
        }
        connection.setRequestProperty("Icy-MetaData", "1");
        metadataConnection = connection;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int interval = connection.getHeaderFieldInt("icy-metaint", 0);
                    DataInputStream in = new DataInputStream(connection.getInputStream());
                    byte[] audio = new byte[interval];
                    String last = null;
                    while (interval > 0 && metadataConnection == connection) {
                        in.readFully(audio);
                        byte[] block = new byte[in.readUnsignedByte() * 16];
                        in.readFully(block);
                        Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                        if (matcher.find() && !matcher.group(1).equals(last) && metadataConnection == connection) {
                            last = matcher.group(1);
                            broadcastMetadata(last);
                        }
                    }
                } catch (IOException e) {
                    // The player reports stream errors; the song info just stops changing.
                } finally {
                    connection.disconnect();
                }
            }
        }, "radio-metadata").start();
    }

    private void broadcastMetadata(String streamTitle) {
        int separator = streamTitle.indexOf(" - ");
        Intent intent = new Intent(getString(R.string.action_intent_metadata_changed));
        intent.putExtra("artist", separator < 0 ? "" : streamTitle.substring(0, separator));
        intent.putExtra("title", separator < 0 ? streamTitle : streamTitle.substring(separator + 3));
        sendBroadcast(intent);
    }
}
