/*
 * Stand-in for the VCamera recording SDK (com.yixia.camera), which no registry serves: it keeps
 * the video cache folder that the app sets and creates it on initialize. Nothing else of the SDK
 * is called.
 */
package com.yixia.camera;

import android.content.Context;

import java.io.File;

public class VCamera {

    private static String videoCachePath;

    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    public static void initialize(Context context) {
        if (videoCachePath != null) {
            new File(videoCachePath).mkdirs();
        }
    }
}
