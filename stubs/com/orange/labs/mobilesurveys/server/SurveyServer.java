package com.orange.labs.mobilesurveys.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the survey server that the Mobile Surveys library asks for the next survey
 * (SurveysInternalAPI: GET surveyURL?action=getSurveyURL&deviceType=..&nbSolicitations=..&nbAppUsed=..
 * &secondsSinceFirstUsed=..&lastRespondedCampaignId=..). It listens on 127.0.0.1 at the port and path
 * of the URL it is given, keeps its own small list of campaigns and answers with the first one that
 * fits the request (url, notification texts, buttons, campaign, minimum delay) or with an error; it
 * also serves each campaign's page, which calls the library's "Survey" JavaScript bridge.
 */
public class SurveyServer implements HttpHandler {

    /** In the order they are offered: id, device type, uses of the app it waits for, seconds before the next request, title, description. */
    private static final String[][] CAMPAIGNS = {
            {"welcome", "smartphone", "1", "0", "Your first days with the app", "Tell us in two minutes how they went"},
            {"welcome-tablet", "tablet", "1", "0", "Your first days with the app", "Tell us in two minutes how they went on your tablet"},
            {"regular", "smartphone", "5", "0", "How is the app doing?", "A few questions now that you know it well"},
    };
    private static final int MAX_SOLICITATIONS = 3;
    private static final long NO_SURVEY_DELAY = 12 * 60 * 60;
    private static final long TOO_MANY_SOLICITATIONS_DELAY = 7 * 24 * 60 * 60;

    private final HttpServer mServer;
    private final String mUrl;

    private SurveyServer(String url) throws IOException {
        URI uri = URI.create(url);
        mUrl = url;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        mServer.createContext(uri.getPath(), this);
        mServer.start();
    }

    /** Starts the server for the survey URL the caller gives the library. */
    public static SurveyServer start(String url) throws IOException {
        return new SurveyServer(url);
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        boolean isPage = exchange.getRequestURI().getPath().endsWith("/page");
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            if (isPage) {
                String[] campaign = find(query.get("campaign"));
                if (campaign == null) {
                    status = 404;
                    body = "no such campaign";
                } else {
                    body = page(campaign);
                }
            } else {
                body = answer(query).toString();
            }
        } catch (Exception e) {
            status = 400;
            body = e.toString();
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", (isPage ? "text/html" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The next campaign for this device after the one last answered, or an error. */
    private JSONObject answer(Map<String, String> query) throws JSONException {
        JSONObject json = new JSONObject();
        if (!"getSurveyURL".equals(query.get("action"))) {
            return json.put("minSecondsBeforeNextRequest", NO_SURVEY_DELAY).put("error", "unknown action " + query.get("action"));
        }
        if (Integer.parseInt(query.get("nbSolicitations")) >= MAX_SOLICITATIONS) {
            return json.put("minSecondsBeforeNextRequest", TOO_MANY_SOLICITATIONS_DELAY).put("error", "too many solicitations");
        }
        int appUsed = Integer.parseInt(query.get("nbAppUsed"));
        int first = 0;
        for (int i = 0; i < CAMPAIGNS.length; i++) {
            if (CAMPAIGNS[i][0].equals(query.get("lastRespondedCampaignId"))) first = i + 1;
        }
        for (int i = first; i < CAMPAIGNS.length; i++) {
            String[] c = CAMPAIGNS[i];
            if (c[1].equals(query.get("deviceType")) && appUsed >= Integer.parseInt(c[2])) {
                return json.put("minSecondsBeforeNextRequest", Long.parseLong(c[3]))
                        .put("url", mUrl + "/page?campaign=" + c[0])
                        .put("notificationTitle", c[4])
                        .put("notificationDescription", c[5])
                        .put("homeButtonYes", "Take the survey")
                        .put("homeButtonNo", "No, thanks")
                        .put("homeButtonLater", "Later")
                        .put("surveyCampaign", c[0]);
            }
        }
        return json.put("minSecondsBeforeNextRequest", NO_SURVEY_DELAY).put("error", "no survey for this device now");
    }

    private static String[] find(String id) {
        for (String[] c : CAMPAIGNS) {
            if (c[0].equals(id)) return c;
        }
        return null;
    }

    /** The survey page: it answers, postpones or leaves through the library's bridge. */
    private static String page(String[] campaign) {
        return "<html><head><script>"
                + "var modelController = { confirmQuit: function() { if (confirm('Leave the survey?')) Survey.quit(); } };"
                + "Survey.console('survey " + campaign[0] + " on ' + Survey.getJourneyMarker('systemInfo'));"
                + "</script></head><body><h1>" + campaign[4] + "</h1><p>" + campaign[5] + "</p>"
                + "<p><label><input type=\"radio\" name=\"q\"> Good</label> <label><input type=\"radio\" name=\"q\"> Bad</label></p>"
                + "<button onclick=\"Survey.quit()\">Send</button> "
                + "<button onclick=\"Survey.rescheduleNotification(3600)\">Later</button>"
                + "</body></html>";
    }

    private static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
