// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.core;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quickblox.auth.session.QBSettings;
import com.quickblox.core.exception.QBResponseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

/**
 * JSON over HTTP to the chat server at QBSettings' API endpoint. The token goes in the "QB-Token"
 * header; an answer other than 2xx becomes a QBResponseException with the body's "errors".
 */
public final class QBHttp {

    public static final Gson GSON = new Gson();

    private QBHttp() {
    }

    public static JsonElement request(String method, String path, Map<String, String> query,
                                      JsonElement body, String token) throws QBResponseException {
        String endpoint = QBSettings.getInstance().getApiEndpoint();
        if (endpoint == null) {
            throw new QBResponseException("No QuickBlox API endpoint is set");
        }

        HttpURLConnection connection = null;
        try {
            URL url = java.net.URI.create(endpoint + path + queryString(query)).toURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("QB-Token", token);
            }
            if (body != null) {
                byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }

            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readAll(in);
            JsonElement answer = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);

            if (status < 200 || status > 299) {
                ArrayList<String> errors = new ArrayList<>();
                if (answer.isJsonObject() && answer.getAsJsonObject().has("errors")) {
                    for (JsonElement error : answer.getAsJsonObject().getAsJsonArray("errors")) {
                        errors.add(error.getAsString());
                    }
                }
                if (errors.isEmpty()) {
                    errors.add("HTTP " + status);
                }
                throw new QBResponseException(status, errors);
            }
            return answer;
        } catch (IOException | RuntimeException e) {
            throw new QBResponseException("Connection failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String queryString(Map<String, String> query) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            text.append(text.length() == 0 ? '?' : '&')
                .append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return text.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
