package com.galtenor.lebian;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the download SDK that updates the installed game. It keeps its own state: whether
 * downloads are open, and whether the full resources of this small package have been fetched.
 * With no update service here, fetching completes at once.
 */
public class LebianSdk {
    /** Update query results: nothing to fetch, or the full resources are still to fetch. */
    public static final int NO_UPDATE = 0;
    public static final int FULL_RES_PENDING = 1;

    private static boolean downloadOpen;
    private static boolean fullResDownloaded;
    private static int loads;

    public static void openDownload(Context context) {
        downloadOpen = true;
    }

    public static void closeDownload(Context context) {
        downloadOpen = false;
    }

    public static void queryUpdate(Context context, IQueryUpdateCallback callback, Object extra) {
        callback.onUpdateResult(fullResDownloaded ? NO_UPDATE : FULL_RES_PENDING);
    }

    public static void twiceLoad(Context context) {
        loads++;
        Log.d("lebian", "resources loaded again, " + loads + " time(s)");
    }

    public static boolean isSmallPkg(Context context) {
        return !fullResDownloaded;
    }

    public static boolean isDownloadFinished(Context context) {
        return fullResDownloaded;
    }

    public static void downloadFullRes(Context context) {
        if (!downloadOpen) {
            Log.d("lebian", "downloads are closed");
            return;
        }
        fullResDownloaded = true;
    }
}
