/*
 * Keeps the running Application in a static field so getAppContext can hand out a context
 * anywhere, and sets up the shared ImageLoader once at startup. onCreate must store the instance
 * before calling initImageLoader, because the disk cache location comes from getAppContext, not
 * from the context argument. By default, images are cached in memory and on disk, and the newest
 * requests are served first.
 */
package com.lanrovex;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;
import java.util.Map;

public class GlobalApplication extends Application {
    private static GlobalApplication instance;
    Map<String, Object> settings;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
    @Override
    public void onCreate() {
        super.onCreate();
        settings = new HashMap<String, Object>();
        // Must come before initImageLoader, whose disk cache setup calls getAppContext; while
        // instance is still null, that call would throw.
        instance = this;
        initImageLoader(getApplicationContext());
    }
    public static void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).resetViewBeforeLoading(false).cacheOnDisk(true).build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        builder.threadPriority(3);
        // Only one decoded size per image is kept in the memory cache.
        builder.denyCacheImageMultipleSizesInMemory();
        builder.defaultDisplayImageOptions(defaultOptions);
        builder.diskCache(new UnlimitedDiskCache(getAppContext().getCacheDir()));
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // With LIFO, the most recently requested images load first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.writeDebugLogs();
        ImageLoader.getInstance().init(builder.build());

    }
}
