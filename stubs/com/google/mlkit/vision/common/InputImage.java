package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/**
 * Plain stand-in for com.google.mlkit.vision.common.InputImage: ML Kit's vision libraries are
 * not on this build's class path. Holds the frame for the face-detection stand-in (FaceDetector).
 */
public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The stand-in's rule needs no rotation. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
