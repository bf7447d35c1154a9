package com.galtenor.lebian.preferences.provider;

import android.content.Context;
import android.net.Uri;

/**
 * The content roots of the preferences provider, under the app's own package.
 */
class ProviderUris {

    static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".lebian.preferences");
    }

    static Uri getBackupUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".lebian.preferences.backup");
    }
}
