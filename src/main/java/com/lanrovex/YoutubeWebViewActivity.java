/*
 * Shows the current collection's YouTube video by loading an embed iframe into a WebView. The
 * collection comes from AppPreferences. A leading "tube-" is cut and the rest is URL-encoded into
 * the embed address, with autoplay on and fullscreen off. A tap toggles the overlay controller,
 * and whenever the controller reports it became visible, it schedules itself to hide again. The
 * lifecycle methods pause, resume and destroy the WebView.
 */
package com.lanrovex;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrovex.ui.OverlayController;
import com.lanrovex.db.model.CollectionItem;
import com.lanrovex.utils.AppPreferences;
import com.usefulappsbd.war71.R;

public class YoutubeWebViewActivity extends AppCompatActivity
{
    private WebView        webView;
    private CollectionItem collection;
    OverlayController      controller;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtubewebview);
        
        // The listener reads the controller field, so it relies on that field being assigned by
        // the time a visibility change is reported.
        controller = new OverlayController(this, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, View.SYSTEM_UI_FLAG_VISIBLE, new OverlayController.VisibilityListener()
        {
            @Override
            public void onVisibilityChanged(boolean visibility)
            {
                if (visibility)
                {
                    // Each time the overlay becomes visible, it asks to hide after a delay of 3000
                    // unless a tap hides it sooner.
                    controller.hideAfter(3000L);
                }
            }
        });
        
        
        controller.hide();
        
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener()
        {            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    // Only ACTION_UP toggles the overlay. Returning false leaves the event for the
                    // view's own handling.
                    case MotionEvent.ACTION_UP :
                        
                        if (controller.isVisible())
                        {
                            controller.hide();
                            
                        } else
                        {
                            controller.show();
                            
                        }
                        
                        break;
                    
                }
                
                return false;
            }
        });
        
        collection = AppPreferences.getInstance(this).getCurrentCollection();
        
        webView = (WebView) findViewById(R.id.mWebView);
        
        if (collection != null && collection.description != null)
        {
            if (collection.description.startsWith("tube-"))
            {
                // The leading "tube-" is removed, leaving the id that goes into the embed URL.
                collection.description = collection.description.substring("tube-".length());
            }
            
            
            // Uri.encode percent-escapes characters such as quotes, '&' and '?'. An id holding
            // them therefore stays inside the path segment instead of ending the attribute or
            // adding parameters; for example "ab&c" becomes "ab%26c". The autoplay=1 and fs=0
            // parameters are appended after the id.
            String html = "<iframe class=\"youtube-player\" style=\"border: 0; width: 100%; height: 96%; padding:0px; margin:0px\" id=\"ytplayer\" type=\"text/html\" src=\"http://www.youtube.com/embed/" + Uri.encode(collection.description) + "?autoplay=1&fs=0\" frameborder=\"0\" >\n</iframe>\n";
            
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.setWebChromeClient(new WebChromeClient());
            // JavaScript is turned on because the embedded player runs as script inside the
            // iframe.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setAppCacheEnabled(true);
            // Scale 0 leaves the initial zoom to the WebView default. Together with overview mode
            // and a wide viewport, that fits the page to the screen width.
            webView.setInitialScale(0);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            
            // The HTML is passed in directly with no base URL, so the iframe's absolute src is
            // what fetches the player.
            webView.loadData(html, "text/html", "UTF-8");
            
        }
        
    }
    
    
    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            webView.destroy();
            // Nulling the field after destroy makes the checks in onPause and onResume skip the
            // released view.
            webView = null;
        }
        
        super.onDestroy();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause()
    {
        if (webView != null)
        {
            webView.onPause();
        }
        super.onPause();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume()
    {
        if (webView != null)
        {
            webView.onResume();
        }
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    
}
