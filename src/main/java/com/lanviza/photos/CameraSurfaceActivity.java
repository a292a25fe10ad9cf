/*
 * Runs the camera behind a SurfaceView. When the surface is created it opens camera mCameraId,
 * picks the largest supported preview size by area, hands that size to the subclass through
 * startPreview and starts the preview. When the surface is destroyed the camera is released.
 * switchCamera swaps between cameras 0 and 1 by a full release and reopen. startRecording unlocks
 * the open camera and gives it to a new MediaRecorder writing MP4 with H.264 video and AAC audio;
 * stopRecording ends it and locks the camera again. releaseCamera ends any recording before the
 * camera goes.
 */
package com.lanviza.photos;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Camera screen base: shows the preview of camera mCameraId while the preview surface exists and
 * records MP4 video from the open camera.
 */
public abstract class CameraSurfaceActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Only 0 and 1 are used: switchCamera toggles between them and openCamera opens whichever is
     * set.
     */
    int mCameraId = 0;
    /**
     * Null while no surface exists; package-visible so subclasses and tests reach the open camera.
     */
    Camera mCamera;
    private SurfaceHolder mHolder;
    /**
     * Non-null only between startRecording and stopRecording, which is how stopRecording knows
     * whether a recording runs.
     */
    private MediaRecorder mMediaRecorder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        mHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        // The camera is not opened here but in surfaceCreated, so its lifetime follows the
        // surface's.
        mHolder.addCallback(this);
    }

    /**
     * Called with the chosen preview size once the camera is open, before the preview starts.
     */
    abstract void startPreview(Camera.Size size, Camera camera);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void openCamera() {
        mCamera = Camera.open(mCameraId);
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // the largest preview size the camera offers
        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Compares areas: against a current size of 640x480 (307200), a supported 1280x720
                // (921600) wins; on equal areas the earlier size stays.
                if (s.width * s.height > size.width * size.height) {
                    size = s;
                }
            }
        }
        // The chosen size is applied before startPreview, so the subclass sees the size the camera
        // will deliver.
        parameters.setPreviewSize(size.width, size.height);
        mCamera.setParameters(parameters);
        startPreview(size, mCamera);
        mCamera.startPreview();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // a burst's recording still going (the screen left) ends before its camera goes
            stopRecording();
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void switchCamera() {
        // With a single camera nothing changes: the open camera is kept, not released.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        mCameraId = mCameraId == 0 ? 1 : 0;
        // Released first, so only one camera is open at a time.
        releaseCamera();
        openCamera();
    }

    void startRecording(String path) {
        // Unlocking lets MediaRecorder take the camera; stopRecording locks it back for this
        // activity.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        // MediaRecorder needs sources before the output format, and the format before encoders and
        // output file, then prepare before start.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setOutputFile(path);
        try {
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void stopRecording() {
        // already ended when the camera was released during the burst
        if (mMediaRecorder == null) {
            return;
        }
        mMediaRecorder.stop();
        mMediaRecorder.release();
        // Clearing the field before relocking makes a second call return early.
        mMediaRecorder = null;
        mCamera.lock();
    }
}
