/*
 * upload only stores the URL, event and callback. execute runs post on a background thread. post
 * writes one multipart body, made of a params part holding the signed fields for the event and
 * then one images part per file path, and returns the reply text. The path under the reply's data
 * object decides success. Otherwise the reply's message, or the exception's message, goes to
 * onFailure.
 */
package app.core;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

/**
 * Posts image files, as one multipart form with the signed request fields, to the upload URL; the
 * server answers with the path it stored them under.
 */
public class ImageUploader {

    public interface UploadCallback {
        void onSuccess(String path);

        void onFailure(String error);
    }

    private final String url;
    private final String event;
    private final UploadCallback callback;

    private ImageUploader(String url, String event, UploadCallback callback) {
        this.url = url;
        this.event = event;
        this.callback = callback;
    }

    /**
     * Only builds the uploader; nothing is sent until execute is called.
     */
    public static ImageUploader upload(String url, String event, UploadCallback callback) {
        return new ImageUploader(url, event, callback);
    }

    /**
     * Uploads on a background thread; the callback runs on the main thread.
     */
    public void execute(final String... paths) {
        ThreadUtil.runBackground(new Runnable() {
            @Override
            public void run() {
                String path = null;
                String error;
                try {
                    // Any failure in post or in parsing the reply lands in the catch and leaves
                    // path null.
                    JSONObject reply = new JSONObject(post(paths));
                    JSONObject data = reply.optJSONObject("data");
                    // A reply without a data object, or without a path inside it, counts as
                    // failure whatever else it holds.
                    path = data == null ? null : data.optString("path", null);
                    // Read on every reply but used only when path is null; a reply without a
                    // message gives an empty string.
                    error = reply.optString("message");
                } catch (Exception e) {
                    error = e.getLocalizedMessage();
                }
                // Copied into finals so that the main-thread runnable can read them.
                final String result = path;
                final String failure = error;
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(failure);
                        }
                    }
                });
            }
        });
    }

    private String post(String... paths) throws Exception {
        // A fresh random boundary for each request; it must match the header and every part
        // delimiter written below.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                // Each part opens with "--" plus the boundary and its own headers, then a blank
                // line before the content.
                out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"params\"\r\n\r\n");
                // An empty field map is signed for the event, and the result becomes the params
                // part as UTF-8.
                out.write(HttpRequest.signParams(new HashMap<String, String>(), event).getBytes("UTF-8"));
                out.writeBytes("\r\n");
                for (String path : paths) {
                    // Only the file's base name goes into filename, so /sdcard/DCIM/a.jpg is sent
                    // as a.jpg. Every file is typed application/octet-stream.
                    out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"images\"; filename=\""
                            + new File(path).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    try (InputStream in = new FileInputStream(path)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                    out.writeBytes("\r\n");
                }
                // The closing delimiter ends with two extra dashes. Closing the stream here,
                // before the response code is read, finishes the request body.
                out.writeBytes("--" + boundary + "--\r\n");
            }
            // Integer division lets only 2xx through: 204 / 100 is 2 and passes, while 302 / 100
            // is 3 and throws.
            if (conn.getResponseCode() / 100 != 2) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            // readText closes the input stream, and the finally block still disconnects when a
            // status check or read fails.
            return AssetReader.readText(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }
}
