/*
 * Stand-in for the VCamera SDK's bundled FFmpeg (com.yixia.camera.FFMpegUtils), which no registry
 * serves: it runs the machine's ffmpeg program to do the same work.
 */
package com.yixia.camera;

import java.io.File;

public class FFMpegUtils {

    /**
     * Turns the MP4 into a GIF, rotated as the stills are (camera 0: 90 degrees clockwise, any
     * other: 270) with the watermark in the bottom right corner. True when the GIF was written.
     */
    public static boolean convertToGif(String mp4, String gif, String watermarkPng, String workDir, int cameraId) {
        String rotate = cameraId == 0 ? "transpose=clock" : "transpose=cclock";
        // Needs an ffmpeg program on the PATH, unlike the SDK, which bundles its own.
        ProcessBuilder ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", mp4, "-i", watermarkPng,
                "-filter_complex", "[0:v]" + rotate + "[v];[v][1:v]overlay=W-w-8:H-h-8", gif);
        ffmpeg.directory(new File(workDir)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT);
        try {
            return ffmpeg.start().waitFor() == 0 && new File(gif).exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
