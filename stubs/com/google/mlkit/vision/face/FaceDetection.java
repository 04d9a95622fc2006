package com.google.mlkit.vision.face;

/** Plain stand-in for com.google.mlkit.vision.face.FaceDetection (not served, native-only). */
public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient() {
        return new FaceDetector();
    }
}
