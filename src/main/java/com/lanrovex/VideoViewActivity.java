/*
 * Plays the current collection's video in a VideoView. onCreate reads the collection from
 * AppPreferences and shows ads when its description contains the "&show-ad&" marker. It cuts a
 * leading "video-" and drops the ad markers to build the URI. A non-cancelable buffering dialog
 * stays up until the player is prepared or reports an error. A tap anywhere toggles the overlay
 * controller, and the lifecycle methods pass pause, resume and destroy on to the AdManager.
 */
package com.lanrovex;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lanrovex.ui.OverlayController;
import com.lanrovex.db.model.CollectionItem;
import com.lanrovex.utils.AdManager;
import com.lanrovex.utils.AppPreferences;
import com.lanrovex.utils.AppUtils;
import com.usefulappsbd.war71.R;

public class VideoViewActivity extends AppCompatActivity
{
    private VideoView         videoView;
    private CollectionItem    collection;
    private ProgressDialog    progressDialog;
    OverlayController         controller;
    
    private AdManager        adManager;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoview);
        
        adManager = new AdManager();
        
        controller = new OverlayController(this, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, View.SYSTEM_UI_FLAG_VISIBLE);
        
        controller.hide();
        
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener()
        {
        
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_UP toggles, so one tap flips the overlay once. Returning false
                // leaves the event unconsumed, so the view's own touch handling still receives it.
                switch (event.getAction())
                {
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
        
        videoView = (VideoView) findViewById(R.id.mVideoView);
        
        // The marker is checked on the raw description, before the prefix is cut below.
        if (collection != null && collection.description != null && collection.description.contains("&show-ad&"))
        {
            AppUtils.showInterstitial(this);
            
            adManager.showBanner(findViewById(R.id.activity_video), this);
        }
        
        if (collection != null && collection.description != null)
        {
            if (collection.description.startsWith("video-"))
            {
                // Only the prefix is removed from the stored description. The ad markers stay in
                // it, which is what lets the onBackPressed check still find "&show-ad&".
                collection.description = collection.description.substring("video-".length());
            }
            
            
            // Because it is non-cancelable, the dialog stays until onPrepared or the error
            // listener dismisses it, or onDestroy closes it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please wait while loading");
            progressDialog.setMessage("Buffering...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            
            progressDialog.show();
            
            try
            {
                MediaController mediaController = new MediaController(this);
                mediaController.setAnchorView(videoView);
                
                // The markers are removed only from the parsed string, not from the stored
                // description. Example: "video-clip.mp4&no-ad&" becomes "clip.mp4&no-ad&" after
                // the prefix cut, then "clip.mp4" here.
                Uri video = Uri.parse(collection.description.replace("&show-ad&", "").replace("&no-ad&", ""));
                
                videoView.setMediaController(mediaController);
                
                videoView.setVideoURI(video);
                
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {
                    
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        if (progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        
                        // Returning false marks the error as unhandled, so VideoView's own error
                        // handling still runs after the dialog closes.
                        return false;
                    }
                });
            } catch (Exception e)
            {
                Log.e("Error adsad", e.getMessage());
                e.printStackTrace();
            }
            
            videoView.requestFocus();
            
            // Playback starts only once the media is prepared, and the buffering dialog closes at
            // that same moment.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer)
                {
                    progressDialog.dismiss();
                    videoView.start();
                }
            });
        }
        
    }
    
    
    @Override
    public void onDestroy()
    {
        if (videoView != null)
        {
            // The field is nulled after stopping, so the check above skips it if onDestroy runs
            // again.
            videoView.stopPlayback();
            videoView = null;
        }
        
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
        
        // adManager is created at the start of onCreate, so it is always non-null by the time the
        // activity is destroyed.
        adManager.destroy();
        
        super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
        adManager.pause();
        super.onPause();
    }
    
    
    @Override
    public void onResume()
    {
        adManager.resume();
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
        // The stored description still holds the ad marker after onCreate's prefix cut, so this
        // matches the same collections that showed ads on entry.
        if (collection != null && collection.description != null && collection.description.contains("&show-ad&"))
        {
            AppUtils.showInterstitial(this);
        }
        
        super.onBackPressed();
    }
    
    
}
