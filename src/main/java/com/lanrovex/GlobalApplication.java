package com.lanrovex;

import android.app.Application;
import android.content.Context;

import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import java.util.HashMap;
import java.util.Map;

public class GlobalApplication extends Application {
    /**
     * Set in onCreate; getAppContext fails if it is called before the application has been
     * created.
     */
    private static GlobalApplication instance;
    Map<String, Object> settings;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        settings = new HashMap<String, Object>();
        instance = this;
        // The image loader is set up once here so every screen can use it without configuring it
        // again.
        initImageLoader(getApplicationContext());
    }
    public static void initImageLoader(Context context) {
        c_2 defaultOptions = new c_2.a_2()
                .b(true).a(false).c(true).a();

        e_2.a_2 builder = new e_2.a_2(context);
        builder.a(3);
        builder.a();
        builder.a(defaultOptions);
        // Cached files go in the app cache directory, which the system may clear.
        builder.a(new com.b.a.a.a.a.b_2(getAppContext().getCacheDir()));
        builder.a(new com.b.a.a.a.b.c_2());
        // The limit is 50 × 1024 × 1024 = 52,428,800 bytes.
        builder.b(50 * 1024 * 1024); // 50 MiB
        // LIFO order loads the most recently requested images first, which favours rows that have
        // just scrolled into view.
        builder.a(g.LIFO);
        builder.b();
        d_2.a().a(builder.c());

    }
}
