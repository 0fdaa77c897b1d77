// Stand-in for Firebase Cloud Messaging's service: the push service is not served. Each intent
// started on it is a delivered data message: its extras go to onMessageReceived on the worker
// thread.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends IntentService {
    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> data = new HashMap<String, String>();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                data.put(key, String.valueOf(intent.getExtras().get(key)));
            }
        }
        onMessageReceived(new RemoteMessage(data));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
