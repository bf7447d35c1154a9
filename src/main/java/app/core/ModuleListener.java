/*
 * Per-module hooks for activity results, resume, payment and every event that DataManager logs.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ModuleListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onActivityResume(Activity activity);
    void onActivityPay(Activity activity, ConfigCallback config);
    void onEvent(String event, Bundle params);
}
