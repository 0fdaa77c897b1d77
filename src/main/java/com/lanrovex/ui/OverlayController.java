/*
 * Tracks whether a full-screen viewer's overlay should be visible and applies that by setting the
 * decor view's system-UI flags. After each change it calls the optional VisibilityListener. hide
 * and show both go through setVisible, which first cancels any pending delayed hide, so an
 * explicit call overrides an earlier hideAfter. The Handler is bound to the main looper, so a
 * delayed hide touches the window on the UI thread.
 */
package com.lanrovex.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Hides and shows the system bars over a full-screen viewer by setting the decor view's system-UI
 * flags: hiddenFlags when hidden, shownFlags when shown.
 */
public class OverlayController {
    public interface VisibilityListener {
        void onVisibilityChanged(boolean visibility);
    }

    private final Activity activity;
    private final int hiddenFlags, shownFlags;
    private final VisibilityListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = new Runnable() {
        public void run() {
            hide();
        }
    };
    /**
     * Starts true, so isVisible reports shown until the first hide or show, whatever flags the
     * window really has.
     */
    private boolean visible = true;

    public OverlayController(Activity activity, int hiddenFlags, int shownFlags) {
        this(activity, hiddenFlags, shownFlags, null);
    }

    public OverlayController(Activity activity, int hiddenFlags, int shownFlags, VisibilityListener listener) {
        this.activity = activity;
        this.hiddenFlags = hiddenFlags;
        this.shownFlags = shownFlags;
        this.listener = listener;
    }

    public void hide() {
        setVisible(false, hiddenFlags);
    }

    public void show() {
        setVisible(true, shownFlags);
    }

    private void setVisible(boolean visible, int flags) {
        handler.removeCallbacks(hideTask);
        this.visible = visible;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        if (listener != null) listener.onVisibilityChanged(visible);
    }

    public boolean isVisible() {
        return visible;
    }

    public void hideAfter(long delayMillis) {
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, delayMillis);
    }
}
