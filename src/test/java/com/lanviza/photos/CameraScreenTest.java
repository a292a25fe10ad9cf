/*
 * Drives MainActivity, the camera screen, under Robolectric, with one or two fake cameras set up
 * by Host. Each burst is made by capture, which taps Capture and feeds one preview frame, and
 * finishBurst, which writes the burst's MP4 with the host's ffmpeg and runs the 1250 ms timer. The
 * tests check preview, stored files, the database row, the ringer, camera switching and when the
 * gallery opens.
 */
package com.lanviza.photos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import DBHelper.DAO;
import model.Photo;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    @Test
    public void startShowsPreviewWatermarkAndNewestPhoto() throws Exception {
        // The newest of the two stored photos, 2.jpg, is 10 + 2 = 12 pixels wide, which the
        // thumbnail check expects.
        Host.storePhotos(2);
        MainActivity activity = Host.startCameraScreen(2);

        File dir = Host.livePhotos();
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
        // The back camera, id 0, is opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The watermark asset is copied byte for byte into LivePhotos.
        assertArrayEquals(activity.getAssets().open("watermark.png").readAllBytes(),
                Files.readAllBytes(new File(dir, "watermark.png").toPath()));
        ImageView ivPhoto = activity.findViewById(R.id.ivPhoto);
        Host.waitUntil(() -> ivPhoto.getDrawable() != null);
        assertEquals(12, ((BitmapDrawable) ivPhoto.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void captureKeepsJpegGifAndRow() throws Exception {
        MainActivity activity = Host.startCameraScreen(2);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // A volume of 3 shows that the burst restores the earlier level rather than a fixed one.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        File[] files = capture(activity);
        File jpg = files[0];
        // The JPEG's name without extension is the burst's name, which the GIF, MP4 and database
        // row share.
        String name = jpg.getName().replace(".jpg", "");
        assertNotNull(((ImageView) activity.findViewById(R.id.ivPhoto)).getDrawable());
        // portrait: the landscape preview frame turned by 90 degrees
        Camera.Size size = activity.mCamera.getParameters().getPreviewSize();
        // The preview is landscape, so the upright JPEG's width equals the preview height, for
        // example 480 for a 640x480 preview.
        assertEquals(size.height, ImageIO.read(jpg).getWidth());

        finishBurst(files[1]);
        // the ringer, silent during the burst, sounds as before
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        File gif = new File(Host.livePhotos(), name + ".gif");
        // ffmpeg has started the GIF, and ended
        Host.waitUntil(() -> gif.exists() && ProcessHandle.current().children().count() == 0);
        // A GIF file starts with the six bytes GIF89a.
        assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6));
        // the 160x120 recording, turned upright too
        assertEquals(120, ImageIO.read(gif).getWidth());
        // The newest row holds this burst's three file names, in the order JPEG, GIF, MP4.
        Photo row = new DAO(activity).getLastPhoto();
        assertEquals(Arrays.asList(name + ".jpg", name + ".gif", name + ".mp4"),
                Arrays.asList(row.getPath(), row.getGif(), row.getVideo()));
    }

    @Test
    public void leavingTheScreenDuringABurstKeepsIt() throws Exception {
        MainActivity activity = Host.startCameraScreen(2);
        File[] files = capture(activity);
        // Home: the preview surface goes while the burst records
        activity.surfaceDestroyed(null);
        finishBurst(files[1]);
        // The burst's row is still written after the surface went.
        assertEquals(files[0].getName(), new DAO(activity).getLastPhoto().getPath());
        // Waits for the conversion process to exit so it does not run into the next test.
        Host.waitUntil(() -> ProcessHandle.current().children().count() == 0);
    }

    @Test
    public void switchCameraOpensTheOtherCamera() {
        MainActivity activity = Host.startCameraScreen(2);
        Camera back = activity.mCamera;
        // The first tap moves from camera 0 to camera 1 and releases the old one.
        activity.findViewById(R.id.switchCamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isReleased());
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
        // A second tap returns to camera 0.
        activity.findViewById(R.id.switchCamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void switchCameraKeepsTheOnlyCamera() {
        // With one camera the tap changes nothing: the same Camera object stays open.
        MainActivity activity = Host.startCameraScreen(1);
        Camera back = activity.mCamera;
        activity.findViewById(R.id.switchCamera).performClick();
        assertEquals(back, activity.mCamera);
        assertFalse(shadowOf(back).isReleased());
    }

    @Test
    public void galleryOpensWhenTheConversionEndsOrAtOnce() throws Exception {
        MainActivity activity = Host.startCameraScreen(2);
        File[] files = capture(activity);
        finishBurst(files[1]);
        ImageView ivPhoto = activity.findViewById(R.id.ivPhoto);
        // While the GIF is still being made, a tap shows a wait dialog instead of starting the
        // gallery.
        ivPhoto.performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // When the conversion ends, the dialog closes and the gallery starts without another tap.
        Host.waitUntil(() -> !wait.isShowing());
        assertEquals(ListOfPhotosGrid.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With no conversion running, the tap starts the gallery at once.
        ivPhoto.performClick();
        assertEquals(ListOfPhotosGrid.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void burstsWaitingForTheConverterKeepTheirOwnGif() throws Exception {
        // the conversions wait in turn, as behind one still running
        List<Runnable> waiting = new ArrayList<>();
        // Each AsyncTask handed to the executor is held in the list instead of run, until the
        // forEach below.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        MainActivity activity = Host.startCameraScreen(2);
        File[] first = capture(activity);
        finishBurst(first[1]);
        // A second burst without finishBurst, so no MP4 is written for it.
        capture(activity);
        // the second recording is lost, so its conversion fails
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        waiting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The first burst's GIF is written even though the later conversion fails.
        assertTrue(new File(first[0].getPath().replace(".jpg", ".gif")).exists());
        // both conversions ended: the gallery opens
        activity.findViewById(R.id.ivPhoto).performClick();
        Host.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ListOfPhotosGrid.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on Capture and one preview frame: returns the burst's JPEG and MP4 files. */
    private static File[] capture(MainActivity activity) {
        // taps within a second of the last one are ignored, and the host's clock starts near 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.fab_capture).performClick();
        Camera.Size size = activity.mCamera.getParameters().getPreviewSize();
        // NV21 holds a full-resolution Y plane plus interleaved VU at quarter resolution, 1.5
        // bytes per pixel: 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 in every byte makes a mid-grey frame.
        Arrays.fill(frame, (byte) 128);
        shadowOf(activity.mCamera).invokePreviewCallback(frame);
        // the newest JPEG: the names are the bursts' times
        File[] jpgs = Host.livePhotos().listFiles((dir, name) -> name.endsWith(".jpg"));
        // The names are burst times, so after sorting the last one is the newest burst.
        Arrays.sort(jpgs);
        File jpg = jpgs[jpgs.length - 1];
        return new File[] { jpg, new File(jpg.getPath().replace(".jpg", ".mp4")) };
    }

    /** The device's recording of the burst, then the 1250 ms timer. */
    private static void finishBurst(File mp4) throws Exception {
        // A 1.25 s, 10 fps, 160x120 YUV 4:2:0 test pattern from ffmpeg's lavfi source; -y
        // overwrites any existing file.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-t", "1.25", "-pix_fmt", "yuv420p", mp4.getPath()).inheritIO().start();
        // Exit code 0 means the MP4 was written; the test fails here if ffmpeg is missing or
        // fails.
        assertEquals(0, ffmpeg.waitFor());
        // Advances the main looper by the same 1250 ms as the recording's length, so the timer
        // ending the burst fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
    }
}
