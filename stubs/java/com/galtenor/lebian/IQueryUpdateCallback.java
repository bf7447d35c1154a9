package com.galtenor.lebian;

/**
 * Stand-in for the download SDK's update-query answer.
 */
public interface IQueryUpdateCallback {
    void onUpdateResult(int result);
}
