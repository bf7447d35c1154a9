package app.core;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {

    /**
     * The asset as UTF-8 text, or "" when it can't be read.
     */
    public static String readAssetText(Context context, String name) {
        try {
            return readText(context.getAssets().open(name));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    static String readText(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
