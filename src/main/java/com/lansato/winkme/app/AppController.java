/*
 * The Application subclass, created before any activity or fragment. onCreate publishes the
 * instance through the static getInstance, which adapters and fragments use to reach the request
 * queue and image loader. Each of those is created on first use and reused after that. onCreate
 * also chains a default uncaught-exception handler that writes the stack trace to a file through
 * FileUtil.
 */
package com.lansato.winkme.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lansato.winkme.util.FileUtil;

/**
 * Holds the app's one Volley request queue and image loader, and writes a crash file for every
 * uncaught exception before the previous handler runs.
 */
public class AppController extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application has been created.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // The old handler is captured before it is replaced, so the usual crash handling still
        // runs after the file is written.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                FileUtil.writeExceptionsFile(Log.getStackTraceString(throwable), AppController.this);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * Built from the application context, so the queue holds no activity.
     */
    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // android.util.LruCache counts entries by default, so this keeps at most 20 bitmaps
            // whatever their size and evicts the least recently used one.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    /**
     * The tag is set so that queued requests can be found by it later; login in BaseFragment uses
     * "string_req".
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
