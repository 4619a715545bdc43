package com.orange.labs.diagmobile.stubs;

import android.content.Context;

import com.orange.labs.diagmobile.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the commercial-name server that utils/HttpUtil posts to (string resource
 * commercial_info_server_url). It listens on 127.0.0.1 at the port of that URL, reads the form
 * Build_MANUFACTURER=...&Build_MODEL=...&ASK_MODEL_NAME=1 and answers
 * {"commercialManufacturer": ..., "commercialModel": ...} from a small table of its own, both null
 * for a device it does not know.
 */
public class CommercialInfoServer implements HttpHandler {

    /** Build.MANUFACTURER, Build.MODEL, commercial manufacturer, commercial model. */
    private static final String[][] TABLE = {
            {"samsung", "SM-G991B", "Samsung", "Galaxy S21 5G"},
            {"samsung", "SM-A525F", "Samsung", "Galaxy A52"},
            {"HUAWEI", "ELE-L29", "Huawei", "P30"},
            {"Sony", "H8324", "Sony", "Xperia XZ2 Compact"},
            {"TCT", "5033D", "Alcatel", "1"},
            {"LGE", "LM-G810", "LG", "G8s ThinQ"},
            {"Xiaomi", "M2101K6G", "Xiaomi", "Redmi Note 10 Pro"},
    };

    private static HttpServer sServer;

    /** Starts the server on the port of the app's URL setting, once per process. */
    public static synchronized void start(Context context) throws IOException {
        if (sServer != null) {
            return;
        }
        int port = URI.create(context.getString(R.string.commercial_info_server_url)).getPort();
        try {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            // Another copy of this class (another Robolectric sandbox of the same JVM) listens there.
            return;
        }
        sServer.createContext("/", new CommercialInfoServer());
        sServer.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status;
        String body = "";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            String manufacturer = form.get("Build_MANUFACTURER");
            String model = form.get("Build_MODEL");
            if (manufacturer == null || model == null) {
                status = 400;
            } else {
                status = 200;
                body = answer(manufacturer, model);
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String manufacturer, String model) {
        Object commercialManufacturer = JSONObject.NULL;
        Object commercialModel = JSONObject.NULL;
        for (String[] row : TABLE) {
            if (row[0].equals(manufacturer) && row[1].equals(model)) {
                commercialManufacturer = row[2];
                commercialModel = row[3];
            }
        }
        try {
            return new JSONObject().put("commercialManufacturer", commercialManufacturer)
                    .put("commercialModel", commercialModel).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
