package com.google.mlkit.vision.face;

import android.graphics.Rect;

/** Plain stand-in for com.google.mlkit.vision.face.Face (not served): one face found. */
public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** In the frame's pixels. */
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
