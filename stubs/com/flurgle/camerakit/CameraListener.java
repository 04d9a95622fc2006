package com.flurgle.camerakit;

import java.io.File;

/**
 * Plain stand-in for com.flurgle.camerakit.CameraListener of the app's modified CameraKit fork (not served),
 * with only the callbacks the app overrides. {@link CameraView} calls them on the thread
 * that drives the camera (the main thread).
 */
public abstract class CameraListener {

    /** The preview runs. */
    public void onCameraOpened() {
    }

    /** The preview was touched at (x, y), in view pixels (fork-only). */
    public void onPreviewTouched(float x, float y) {
    }

    /** The camera failed (fork-only), e.g. it could not be opened. */
    public void onCameraError(Exception exception) {
    }

    /** Recording stopped abnormally: the camera was closed or failed while recording (fork-only). */
    public void onRecordingAborted() {
    }

    /** A recording ended normally; the file holds it. */
    public void onVideoTaken(File video) {
    }
}
