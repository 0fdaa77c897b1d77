/*
 * Full-screen viewer for the collection item that AppPreferences holds as current. Its description
 * is loaded into a WebView with JavaScript enabled: as a page when it is an http or https URL, and
 * as inline HTML otherwise. An OverlayController starts with the navigation bar hidden, and each
 * finger lift on the decor view flips it between hidden and shown. onDestroy destroys the WebView
 * and drops it before calling the superclass.
 */
package com.lanrovex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.lanrovex.db.model.CollectionItem;
import com.lanrovex.ui.OverlayController;
import com.lanrovex.utils.AppPreferences;
import com.usefulappsbd.war71.R;

/**
 * Shows the current collection's description: loaded as a page when it is a URL, else as HTML.
 */
public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    OverlayController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubewebview);

        controller = new OverlayController(this, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, View.SYSTEM_UI_FLAG_VISIBLE);
        controller.hide();

        // A finger lift anywhere toggles the overlay.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (controller.isVisible()) controller.hide();
                    else controller.show();
                }
                // Returning false leaves the event unconsumed, so the decor view's own touch
                // handling still runs.
                return false;
            }
        });

        CollectionItem collection = AppPreferences.getInstance(this).getCurrentCollection();
        webView = (WebView) findViewById(R.id.mWebView);
        // With no current collection, or one without a description, the WebView stays blank.
        if (collection != null && collection.description != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            if (URLUtil.isNetworkUrl(collection.description)) {
                webView.loadUrl(collection.description);
            } else {
                webView.loadData(collection.description, "text/html", "UTF-8");
            }
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
