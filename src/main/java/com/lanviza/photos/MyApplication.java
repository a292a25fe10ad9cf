/*
 * Keeps the application context and instance in static fields from onCreate onward, so that code
 * without a Context can reach them, and points the VCamera library at the same external LivePhotos
 * directory that MainActivity uses before initializing it.
 */
package com.lanviza.photos;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.yixia.camera.VCamera;

public class MyApplication extends Application {

    public static final String TAG = MyApplication.class.getSimpleName();

    private static MyApplication mInstance;
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mInstance = this;
        // The cache path has to be set before initialize is called.
        VCamera.setVideoCachePath(Environment.getExternalStorageDirectory().toString() + "/" + "LivePhotos" + "/");
        VCamera.initialize(this);
    }

    public static Context getAppContext() {
        return context;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
