/*
 * Stand-in for the radio station's stream (the broadcast can't be had here): an endless MP3 stream
 * of silent frames, four blocks of 4096 bytes a second. A client that sends Icy-MetaData: 1 gets
 * icy-metaint and, after every block, an ICY metadata block; its StreamTitle changes every second.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class Radio implements HttpHandler {

    static final String[] SONGS = {
            "The Newsroom Band - Morning Edition",
            "Ana Ruiz - City Lights",
            "Los Puentes - River Song",
    };
    private static final int METAINT = 4096;
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz: 417 bytes a frame. */
    private static final byte[] FRAME = new byte[417];

    static {
        FRAME[0] = (byte) 0xFF;
        FRAME[1] = (byte) 0xFB;
        FRAME[2] = (byte) 0x90;
        FRAME[3] = (byte) 0x64;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean metadata = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", "News Portal Radio");
        if (metadata) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        }
        exchange.sendResponseHeaders(200, 0);
        byte[] block = new byte[METAINT];
        String sent = null;
        try (OutputStream out = exchange.getResponseBody()) {
            for (long n = 0; ; n++) {
                for (int i = 0; i < METAINT; i++) {
                    block[i] = FRAME[(int) ((n * METAINT + i) % FRAME.length)];
                }
                out.write(block);
                if (metadata) {
                    String song = SONGS[(int) (n / 4 % SONGS.length)];
                    out.write(metadataBlock(song.equals(sent) ? "" : "StreamTitle='" + song + "';"));
                    sent = song;
                }
                out.flush();
                Thread.sleep(250);
            }
        } catch (IOException | InterruptedException e) {
            // The listener went away.
        }
    }

    /** One length byte (times 16), then the text padded with zeros. */
    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] out = new byte[1 + blocks * 16];
        out[0] = (byte) blocks;
        System.arraycopy(bytes, 0, out, 1, bytes.length);
        return out;
    }
}
