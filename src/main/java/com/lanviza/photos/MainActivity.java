/*
 * Records a short "live photo" burst from the camera preview when the capture button is pressed,
 * then turns it into a watermarked GIF in the background. onClick arms the burst, and the first
 * preview frame after that saves a rotated JPEG, mutes the ring stream, starts MP4 recording and
 * starts a 1250 ms timer. The following preview frames, up to 25 in all, are queued. When the
 * timer finishes it stops recording, restores the ring stream, starts ConvertGifAsyncTask and adds
 * the database row. takePhotos counts finished bursts and asyncPhotos counts finished conversions,
 * and the thumbnail opens the gallery only when the two are equal.
 */
package com.lanviza.photos;

import DBHelper.DAO;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.yixia.camera.FFMpegUtils;

import custom.CacheQueue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import model.Photo;
import model.SandPhoto;

import utils.AnimatedGifEncoder;
import utils.Utils;

public class MainActivity extends CameraSurfaceActivity implements View.OnClickListener, Camera.PreviewCallback {

    //records whether camera are bind or not
    private boolean mIsBind = false;
    /**
     * Set by the capture button only when no burst is running, read by onPreviewFrame to capture
     * frames, and cleared by the timer's onFinish.
     */
    private boolean clicked = false;

    /**
     * SystemClock.elapsedRealtime of the last accepted capture click, used to drop clicks that
     * come within 1000 ms of it.
     */
    private long mLastClickTime;
    private DAO dao;
    ImageView ivPhoto;
    private SoundPool soundPool;
    private int shutterSound;
    private String path, pathGif;
    ImageView switchCamera;
    /**
     * Raw NV21 frames of the current burst, created anew on each burst's first frame with room for
     * 75 entries, although at most 25 are added.
     */
    private CacheQueue<SandPhoto> mBitmapCacheQueue;
    private byte[] firstImageByteArray;
    private String pictureName;
    private Camera.Size mPreviewSize;
    private MediaRecorder prMediaRecorder;
    ProgressDialog mProgressDialog;
    /**
     * When takePhotos is greater than asyncPhotos, at least one GIF conversion is still pending.
     */
    private int takePhotos = 0;
    private int asyncPhotos = 0;
    private int ringVolume;
    private boolean ffmpegProcessing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overwritten further down with the external path, so GIFs end up in the same directory as
        // the JPEG and MP4 files.
        pathGif = this.getFilesDir() + File.separator + "LivePhotos" + File.separator;

        path = Environment.getExternalStorageDirectory().toString() + File.separator + "LivePhotos" + File.separator;

        File pathDirectory = new File(path);

        if (!pathDirectory.exists()) {
            pathDirectory.mkdirs();
        }

        AssetManager mngr = getAssets();

        // The watermark is deleted and copied from the assets again on every launch, so the file
        // given to FFmpeg always matches the bundled asset.
        File watermark = new File(path + "watermark.png");
        watermark.delete();
        Utils.copyAsset(mngr, "watermark.png", watermark.getAbsolutePath());

        Log.d("clicked", clicked + "");

        pathGif = path;

        soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        shutterSound = soundPool.load(this, R.raw.shutterclick, 0);
        findViewById(R.id.fab_capture).setOnClickListener(this);

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        switchCamera = (ImageView) findViewById(R.id.switchCamera);

        dao = new DAO(this);
        // Shows the most recent saved photo as the thumbnail, and leaves it hidden when the
        // database has no rows.
        Photo lastPhoto = dao.getLastPhoto();
        if (lastPhoto != null) {
            Picasso.with(this)
                    .load(new File(path + lastPhoto.getPath()))
                    .noPlaceholder()
                    .tag(this)
                    .into(ivPhoto);

            ivPhoto.setVisibility(View.VISIBLE);
        }

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The gallery opens directly only when every finished burst has also finished
                // converting; otherwise the wait dialog is shown, and the handler opens the
                // gallery when the last conversion ends.
                if (takePhotos == asyncPhotos) {
                    Intent myIntent = new Intent(MainActivity.this, ListOfPhotosGrid.class);
                    MainActivity.this.startActivity(myIntent);
                } else {
                    startDialog();
                }
            }
        });
        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                switchCamera();
            }
        });
    }


    @Override
    void startPreview(Camera.Size size, Camera camera) {
        mPreviewSize = size;
        // Registers this activity for every preview frame; the frame size is kept so that raw NV21
        // bytes can be converted later.
        camera.setPreviewCallback(this);
    }

    /**
     * Wall-clock times of the current and previous preview frames, used to add up the intervals
     * between frames in mDeltaTotal.
     */
    private long mBeforeTime = -1;
    private long mAfterTime = -1;

    private boolean mIsInit = false;
    private long mDeltaTotal = 0;
    private int mCurrentFrameNumber = 0;

    /**
     * Fires once, 1250 ms after the burst's first frame, which sets the burst length; the 250 ms
     * ticks do nothing.
     */
    CountDownTimer timer = new CountDownTimer(1250, 250) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Counted before the conversion starts, so the pending task makes takePhotos exceed
            // asyncPhotos until its onPostExecute runs.
            takePhotos++;
            stopRecording();

            // Resetting the frame number and clicked together is what lets the next capture click
            // start a new burst.
            mCurrentFrameNumber = 0;
            clicked = false;
            AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audio.setStreamMute(AudioManager.STREAM_RING, false);
            audio.setStreamVolume(AudioManager.STREAM_RING, ringVolume, 0);
            new ConvertGifAsyncTask().execute(pictureName);
            // The row names all three files at once, before the GIF has been written.
            dao.addPhoto(pictureName + ".jpg", pictureName + ".gif", pictureName + ".mp4");
        }
    };

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (clicked) {
            mAfterTime = System.currentTimeMillis();
            // After a pause of more than 1500 ms, for example the first frame after a click, the
            // previous time is reset so the first interval added is 0 and not the idle gap.
            if ((mAfterTime - mBeforeTime) > 1500) {
                mBeforeTime = mAfterTime;
            }
            // Frames past the 25th are ignored until the timer ends the burst, so a burst holds at
            // most 25 frames even if the preview runs faster.
            if (mCurrentFrameNumber < 25) {
                if (mCurrentFrameNumber == 0) {
                    // The burst's millisecond timestamp names its .jpg, .mp4 and .gif files.
                    pictureName = mAfterTime + "";
                    mBitmapCacheQueue = new CacheQueue<SandPhoto>(75);
                    firstImageByteArray = data;
                    AudioManager mgr = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    // The ring stream is muted for the burst; onFinish unmutes it and restores its volume.
                    ringVolume = mgr.getStreamVolume(AudioManager.STREAM_RING);
                    mgr.setStreamMute(AudioManager.STREAM_RING, true);
                    mgr.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
                    // Recording starts on the first captured frame, and the timer is then started
                    // so that both cover the same 1250 ms.
                    startRecording(path + pictureName + ".mp4");
                    timer.start();
                    Matrix matrix = new Matrix();

                    // Camera id 0 is rotated by 90 degrees and any other id by 270, so the saved
                    // still is upright in portrait.
                    if (mCameraId == 0) {
                        matrix.setRotate(90);
                    } else {
                        matrix.setRotate(270);
                    }
                    // NV21 bytes cannot be decoded by BitmapFactory directly, so the frame is
                    // first compressed to JPEG and then decoded into a Bitmap that can be rotated.
                    byte[] newDataImg = convertYuvToJpeg(firstImageByteArray, mPreviewSize.width, mPreviewSize.height);
                    Bitmap bmp = BitmapFactory.decodeByteArray(newDataImg, 0, newDataImg.length);
                    Bitmap firstBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                    ivPhoto.setVisibility(View.VISIBLE);
                    ivPhoto.setImageBitmap(firstBmp);
                    try {
                        // The rotated first frame is saved at JPEG quality 100 as the still photo;
                        // write errors are only logged and the burst carries on.
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(path + pictureName + ".jpg")));
                        firstBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mDeltaTotal += mAfterTime - mBeforeTime;
                mBitmapCacheQueue.add(new SandPhoto(-1, data, mPreviewSize.width, mPreviewSize.height, mAfterTime, false));
                mCurrentFrameNumber++;
                Log.d("mCurrentFrameNumber", mCurrentFrameNumber + "");
            }

            mBeforeTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_capture:
                // Debounce: a second tap within 1000 ms of the last accepted one is ignored.
                if ((SystemClock.elapsedRealtime() - mLastClickTime) < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                Log.d("mCurrentFrameNumber", mCurrentFrameNumber + "");
                // A tap during a burst, while the frame number is above 0, is ignored rather than
                // restarting the burst.
                if (mCurrentFrameNumber == 0) {
                    clicked = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Compresses the whole NV21 frame at JPEG quality 90 into memory; data must hold a full width
     * by height NV21 frame.
     */
    public byte[] convertYuvToJpeg(byte[] data, int width, int height) {

        YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 90, baos);

        return baos.toByteArray();
    }


    /**
     * Builds a GIF in memory from the queued burst frames; each frame is decoded, rotated and
     * shrunk to a third of its size, and the first frame is also saved full size as a JPEG.
     */
    private class SaveAsyncTask extends AsyncTask<String, Void, String> {

        Camera cmr;
        private Bitmap firstBmp;

        SaveAsyncTask(Camera _cam) {
            this.cmr = _cam;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Names come from the time the task runs, not from pictureName.
            String timeInMillis = System.currentTimeMillis() + "";
            String gifName = timeInMillis + ".gif";
            String firstPhotoName = timeInMillis + ".jpg";

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();

            encoder.start(bos);

            List<SandPhoto> bitmapCache = mBitmapCacheQueue.getCachedList();
            for (int i = 0; i < bitmapCache.size(); i++) {
                try {

                    File file = new File(path + firstPhotoName);
                    SandPhoto sandPh = bitmapCache.get(i);

                    Matrix matrix = new Matrix();

                    if (mCameraId == 0) {
                        matrix.setRotate(90);
                    } else {
                        matrix.setRotate(270);
                    }

                    byte[] newDataImg = convertYuvToJpeg(sandPh.getData(), sandPh.getWidth(), sandPh.getHeight());
                    Bitmap bmp = BitmapFactory.decodeByteArray(newDataImg, 0, newDataImg.length);
                    Bitmap newBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                    // Only the first frame is kept full size for the JPEG and the thumbnail; every
                    // frame in the GIF is one third size, so a 480 by 640 rotated frame becomes
                    // 160 by 213 through integer division.
                    if (i == 0) {
                        firstBmp = newBitmap;
                        newBitmap = Bitmap.createScaledBitmap(firstBmp, firstBmp.getWidth() / 3, firstBmp.getHeight() / 3, true);
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                        firstBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.close();
                    } else {
                        newBitmap = Bitmap.createScaledBitmap(newBitmap, newBitmap.getWidth() / 3, newBitmap.getHeight() / 3, true);
                    }
                    encoder.addFrame(newBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            encoder.finish();
            try {
                byte[] array = bos.toByteArray();
                File output = new File(pathGif + gifName);
                FileOutputStream fos = new FileOutputStream(output.getPath());
                fos.write(array);
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            ivPhoto.setVisibility(View.VISIBLE);
            ivPhoto.setImageBitmap(firstBmp);
            // Uses the same last-pending check as ConvertGifAsyncTask, so that the wait dialog is
            // closed when this task is the last to finish.
            if (takePhotos == asyncPhotos + 1) {
                handler.sendEmptyMessage(0);
            }
            asyncPhotos++;
        }
    }

    /**
     * Turns the burst's MP4 into a GIF with the watermark, using the rotation chosen by the burst's
     * camera.
     */
    private class ConvertGifAsyncTask extends AsyncTask<String, Void, Boolean> {

        // taken when the burst ends, as the camera may be switched while this task waits
        private final int cameraId = mCameraId;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Log.d("ffmpegProcessing", ffmpegProcessing + "");
            ffmpegProcessing = true;
            // params[0] is the burst's name, taken when the burst ended, as a later burst may
            // change pictureName while this task waits for an earlier one.
            return FFMpegUtils.convertToGif(
                    path + params[0] + ".mp4",
                    path + params[0] + ".gif",
                    path + "watermark.png",
                    path,
                    cameraId
            );
        }

        @Override
        protected void onPostExecute(Boolean result) {

            ffmpegProcessing = false;
            // asyncPhotos counts ended conversions, failed ones too, so that a failure cannot
            // keep the gallery behind the wait dialog.
            if (takePhotos == asyncPhotos + 1) {
                handler.sendEmptyMessage(0);
            }
            asyncPhotos++;

        }
    }

    /**
     * Decodes a single NV21 frame into a Bitmap off the main thread and shows it in the thumbnail
     * view.
     */
    private class firstFrameAsyncTask extends AsyncTask<String, Void, String> {

        private byte[] data;
        private int width;
        private int height;
        private Bitmap firstBmp;

        firstFrameAsyncTask(byte[] _data, int _width, int _height) {
            this.data = _data;
            this.width = _width;
            this.height = _height;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                Matrix matrix = new Matrix();
                // The rotation is always 90 degrees here, whatever camera the frame came from.
                matrix.setRotate(90);

                byte[] newDataImg = convertYuvToJpeg(data, width, height);
                Bitmap bmp = BitmapFactory.decodeByteArray(newDataImg, 0, newDataImg.length);
                firstBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            ivPhoto.setVisibility(View.VISIBLE);
            ivPhoto.setImageBitmap(firstBmp);
            Log.d("firstFrameAsyncTask", "firstFrameAsyncTask");
        }
    }

    private void startDialog() {
        mProgressDialog = ProgressDialog.show(this, "", "Image is still processing, Please wait...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    Handler handler = new Handler() {
        // Opens the gallery only if the wait dialog is still showing, so a conversion that ends
        // while no one is waiting does not change the screen.
        public void handleMessage(Message msg) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                Intent myIntent = new Intent(MainActivity.this, ListOfPhotosGrid.class);
                MainActivity.this.startActivity(myIntent);
            }
        }
    };
}
