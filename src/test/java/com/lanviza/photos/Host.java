package com.lanviza.photos;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import DBHelper.DAO;
import model.Photo;

/** The host's part of a run: a device with a back and a front camera, and the app's screens. */
final class Host {

    static File livePhotos() {
        // The same directory the app reads and writes.
        return new File(Environment.getExternalStorageDirectory(), "LivePhotos");
    }

    /** n stored photos, 1 the oldest: JPEG i is (10 + i) x 10 pixels, GIF i (20 + i) x 10. Newest first. */
    static ArrayList<Photo> storePhotos(int n) throws IOException {
        livePhotos().mkdirs();
        DAO dao = new DAO(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= n; i++) {
            // Distinct widths show which photo a view displays.
            ImageIO.write(new BufferedImage(10 + i, 10, BufferedImage.TYPE_INT_RGB), "jpg", new File(livePhotos(), i + ".jpg"));
            ImageIO.write(new BufferedImage(20 + i, 10, BufferedImage.TYPE_INT_RGB), "gif", new File(livePhotos(), i + ".gif"));
            // Only file names are stored, as the app stores them.
            dao.addPhoto(i + ".jpg", i + ".gif", i + ".mp4");
        }
        return dao.getPhotos();
    }

    /** MainActivity as Android starts it, with its preview surface created. */
    static MainActivity startCameraScreen(int cameras) {
        // Id 0 is the back camera and 1 the front. The count sets how many cameras the device has.
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // surfaceCreated is called on every registered callback, which opens the camera and starts
        // the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** Runs the main looper, letting time pass, until the condition holds (at most 30 s). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 600 rounds of 50 ms make 30 s. Looper time and real time both advance, for posted tasks
        // and background threads. On timeout it returns quietly, and the caller's asserts fail.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
