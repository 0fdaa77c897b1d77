/*
 * Sends a refreshed Firebase registration token to a server. It posts the token and the app
 * package name as a form to the URL stored under TOKEN_URL, or to a built-in default. The call
 * blocks, and network failures are only printed.
 */
package com.lanrovex;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lanrovex.utils.AppPreferences;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyFirebaseIIDService", "Refreshed token");
        try {
            sendTokenToServer(refreshedToken);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendTokenToServer(String token) throws IOException {
        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("package_name", getApplicationContext().getPackageName())
                .add("token", token)
                .build();

        Request request = new Request.Builder()
                .url(AppPreferences.from(this).getString("TOKEN_URL", "https://tokens.example/Api/save_token"))
                .post(formBody)
                .build();

        try {
            // The response is closed unread; only an IOException is caught and printed.
            client.newCall(request).execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
