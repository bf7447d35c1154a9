/*
 * A single stateless instance sends the body as UTF-8 JSON, with 15-second connect and read
 * timeouts, and returns the reply read through AssetReader.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a JSON body and returns the reply body; any failure, an HTTP error status included, throws.
 */
public class NetworkClient {
    private static final NetworkClient instance = new NetworkClient();

    public static NetworkClient getInstance() {
        return instance;
    }

    public String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream before reading the status finishes the request body.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // Only 2xx passes: 404 / 100 is 4, so it throws with the status and URL.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            return AssetReader.readText(conn.getInputStream());
        } finally {
            // Runs after both a return and a throw, releasing the connection.
            conn.disconnect();
        }
    }
}
