/*
 * Callback run after a sync step has completed without throwing.
 */
package com.lanrovex.utils;

public interface SyncListener {
    void onSyncFinished();
}
