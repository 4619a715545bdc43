package com.orange.labs.diagmobile.stubs;

import android.content.Context;

import com.orange.labs.diagmobile.sdk.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ROM server (dgm_sdk_rom_server_url), listening on 127.0.0.1 at that URL's port
 * and path. It takes form-encoded POSTs:
 * - a device report (a form with IMEI and the Build_* fields) is stored, and answered with 200;
 * - a newer-ROM query (Build_MANUFACTURER, Build_MODEL, Build_TIME) is answered from the server's
 *   own catalogue of ROM builds: the latest build of that manufacturer and model whose build time
 *   is later than the phone's, as a JSON object of its Build_* fields and "valid" ("1" for a build
 *   validated for release), or an empty body when there is none.
 */
public class RomServer {

    /** Manufacturer, model, fingerprint, incremental version, build time (ms), SDK, release, valid. */
    private static final String[][] CATALOGUE = {
            {"Orange", "OD-10", "orange/od10/od10:7.0/NRD90M/100:user/release-keys", "100", "1000000000000", "24", "7.0", "1"},
            {"Orange", "OD-10", "orange/od10/od10:9/PPR1/210:user/release-keys", "210", "2000000000000", "28", "9", "1"},
            {"Orange", "OD-20", "orange/od20/od20:9/PPR1/300:user/release-keys", "300", "1900000000000", "28", "9", "1"},
            {"Orange", "OD-20", "orange/od20/od20:10/QP1A/310:user/release-keys", "310", "2100000000000", "29", "10", "0"},
    };
    private static final String[] KEYS = {"Build_MANUFACTURER", "Build_MODEL", "Build_FINGERPRINT",
            "Build_VERSION_INCREMENTAL", "Build_TIME", "Build_VERSION_SDK_INT", "Build_VERSION_RELEASE", "valid"};

    private static RomServer sServer;

    private final List<Map<String, String>> mReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** Starts the server (once; later calls give the running one, with no report kept). */
    public static synchronized RomServer start(Context context) throws IOException {
        if (sServer == null) {
            sServer = new RomServer(new URL(context.getString(R.string.dgm_sdk_rom_server_url)));
        }
        sServer.mReports.clear();
        return sServer;
    }

    private RomServer(URL url) throws IOException {
        WebServer.listen(url.getPort(), url.getPath(), new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** The device reports received, oldest first. */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(mReports);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        int status = 200;
        String body = "";
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (form.containsKey("IMEI")) {
            mReports.add(form);
        } else if (form.containsKey("Build_MANUFACTURER") && form.containsKey("Build_MODEL") && form.containsKey("Build_TIME")) {
            try {
                body = newerBuild(form.get("Build_MANUFACTURER"), form.get("Build_MODEL"), Long.parseLong(form.get("Build_TIME")));
            } catch (NumberFormatException | JSONException e) {
                status = 400;
            }
        } else {
            status = 400;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String newerBuild(String manufacturer, String model, long time) throws JSONException {
        String[] latest = null;
        for (String[] build : CATALOGUE) {
            long buildTime = Long.parseLong(build[4]);
            if (build[0].equals(manufacturer) && build[1].equals(model) && buildTime > time
                    && (latest == null || buildTime > Long.parseLong(latest[4]))) {
                latest = build;
            }
        }
        if (latest == null) {
            return "";
        }
        JSONObject json = new JSONObject();
        for (int i = 0; i < KEYS.length; i++) {
            json.put(KEYS[i], latest[i]);
        }
        json.put("Build_TIME", Long.parseLong(latest[4]));
        return json.toString();
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
