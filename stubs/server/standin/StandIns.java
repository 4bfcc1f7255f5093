/*
 * Starts the stand-ins for the outside servers, the WordPress site and the radio stream, on one
 * server on 127.0.0.1, and points the JVM's HTTP proxy at it: every request the app makes, to any
 * host, reaches it there and nothing leaves this machine.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandIns {

    private static HttpServer server;

    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            WordPress wordPress = new WordPress(new File("stubs/wordpress"));
            server.createContext("/wp-json/", wordPress);
            server.createContext("/wp-content/", wordPress);
            server.createContext("/live", new Radio());
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stand-in");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }
}
