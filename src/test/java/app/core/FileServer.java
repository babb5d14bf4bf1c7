/*
 * Test HTTP server on a free loopback port. It serves a fixed random body and records the last
 * request's Range and Cookie headers so assertions can check them. The handler runs on the
 * server's own thread, so the recorded fields and the ignoreRange switch are volatile and the test
 * thread sees their latest values.
 */
package app.core;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * Serves one body at /file on 127.0.0.1, from the offset of a "Range: bytes=N-" request (416 from its
 * end on, the whole body when ignoreRange is set); any other path answers 404.
 */
public class FileServer implements AutoCloseable {
    public final byte[] body = new byte[100_000];
    public volatile String lastRange;
    public volatile String lastCookie;
    public volatile boolean ignoreRange;
    private final HttpServer server;

    public FileServer() throws IOException {
        // The fixed seed gives the same 100,000 bytes on every run.
        new java.util.Random(7).nextBytes(body);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Recorded before the path check, so a 404 request updates them too.
            lastRange = exchange.getRequestHeaders().getFirst("Range");
            lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (!exchange.getRequestURI().getPath().equals("/file")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // Strips every non-digit, so "bytes=40000-" gives 40000; only an open-ended range is
            // understood.
            int from = lastRange == null || ignoreRange ? 0 : Integer.parseInt(lastRange.replaceAll("\\D", ""));
            if (from >= body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                exchange.sendResponseHeaders(416, -1);
                exchange.close();
                return;
            }
            // Any start other than 0 gets 206; the length sent is what remains, 60,000 bytes for a
            // start of 40,000.
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(Arrays.copyOfRange(body, from, body.length));
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
