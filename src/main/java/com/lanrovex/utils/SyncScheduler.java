package com.lanrovex.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Tells the screens how a sync pass goes: 0 to 3 as it starts, 4 (foreground) or 5 (alarm) at the
 * end.
 */
public class SyncScheduler {
    private final Context context;

    public SyncScheduler(Context context) {
        this.context = context;
    }

    /**
     * A local broadcast reaches receivers in this process only. Their filters must include
     * CATEGORY_DEFAULT to match.
     */
    public void dispatch(int status) {
        Intent intent = new Intent("com.usefulappsbd.war71.BROADCAST");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.usefulappsbd.war71.STATUS", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
