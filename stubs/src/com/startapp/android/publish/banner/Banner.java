// Stand-in for the StartApp banner view: the real SDK is not served. A plain grey "Ad" strip that
// follows its screen's life (paused, resumed, destroyed) without any network work.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {
    public boolean paused, destroyed;

    public Banner(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.parseColor("#B0BEC5"));
        setTextColor(Color.BLACK);
        setMinHeight(100);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
