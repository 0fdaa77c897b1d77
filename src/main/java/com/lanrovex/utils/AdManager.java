/*
 * Holds one banner ad view for a screen. showBanner, which attach simply calls, creates the banner
 * and adds it to the given container at full width and content height; the container must be a
 * ViewGroup. pause, resume and destroy pass through to the banner and do nothing before it exists.
 */
package com.lanrovex.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.banner.Banner;

/**
 * One screen's banner: added to a container and paused, resumed and destroyed with the screen.
 */
public class AdManager {
    private Banner banner;

    public void showBanner(View container, Activity activity) {
        banner = new Banner(activity);
        ((ViewGroup) container).addView(banner, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void attach(View container, Activity activity) {
        showBanner(container, activity);
    }

    public void pause() {
        if (banner != null) banner.pause();
    }

    public void resume() {
        if (banner != null) banner.resume();
    }

    public void destroy() {
        if (banner != null) banner.destroy();
    }
}
