/*
 * Callback that receives a Context once one becomes available.
 */
package app.core;

import android.content.Context;

public interface ContextListener {
    void onContextReady(Context context);
}
