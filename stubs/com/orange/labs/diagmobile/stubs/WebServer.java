package com.orange.labs.diagmobile.stubs;

import android.content.Context;

import com.orange.labs.diagmobile.sdk.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the web server of the SDK's internet test pages (dgm_sdk_internet_web_test_url and
 * dgm_sdk_internet_web_test_secondary_url) and of plain static pages. It listens on 127.0.0.1 at the
 * port of the test page URL and serves the files of the folder stubs/www by path (GET /diag1 gives
 * the file stubs/www/diag1, 404 when there is none). A path can be made to answer otherwise, as a
 * captive portal or a failing server would: another status, a Location header, another body.
 */
public class WebServer {

    private static WebServer sServer;

    private final File mRoot = new File("stubs/www");
    private final Map<String, Answer> mAnswers = new ConcurrentHashMap<>();

    /** Starts the server (once; later calls give the running one, serving its folder again). */
    public static synchronized WebServer start(Context context) throws IOException {
        if (sServer == null) {
            int port = new URL(context.getString(R.string.dgm_sdk_internet_web_test_url)).getPort();
            sServer = new WebServer(port);
        }
        sServer.reset();
        return sServer;
    }

    private WebServer(int port) throws IOException {
        listen(port, "/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /**
     * Has the handler serve the path on 127.0.0.1 at the port. The HTTP server is kept for the whole
     * JVM (in the system properties): each Robolectric sandbox loads these classes again, while the
     * port stays taken by the server the first one started.
     */
    static synchronized void listen(int port, String path, HttpHandler handler) throws IOException {
        String key = HttpServer.class.getName() + ":" + port;
        HttpServer server = (HttpServer) System.getProperties().get(key);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            System.getProperties().put(key, server);
        } else {
            try {
                server.removeContext(path);
            } catch (IllegalArgumentException e) {
                // no handler there yet
            }
        }
        server.createContext(path, handler);
    }

    /** Back to serving the folder alone. */
    public void reset() {
        mAnswers.clear();
    }

    /** From now on the path answers with this status, Location header (or null) and body. */
    public void answer(String path, int status, String location, String body) {
        mAnswers.put(path, new Answer(status, location, body.getBytes(StandardCharsets.UTF_8)));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Answer answer = mAnswers.get(path);
        if (answer == null) {
            File file = new File(mRoot, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(mRoot.getCanonicalPath())) {
                answer = new Answer(200, null, Files.readAllBytes(file.toPath()));
                exchange.getResponseHeaders().set("Content-Type",
                        (path.endsWith(".html") ? "text/html" : "text/plain") + "; charset=utf-8");
            } else {
                answer = new Answer(404, null, new byte[0]);
            }
        }
        if (answer.location != null) {
            exchange.getResponseHeaders().set("Location", answer.location);
        }
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static class Answer {
        final int status;
        final String location;
        final byte[] body;

        Answer(int status, String location, byte[] body) {
            this.status = status;
            this.location = location;
            this.body = body;
        }
    }
}
