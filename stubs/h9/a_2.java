package h9;

import android.graphics.Rect;

/** Plain stand-in for com.google.mlkit.vision.face.Face (minified as h9.a_2; not served): one face found. */
public class a_2 {
    private final Rect boundingBox;

    a_2(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    /** getBoundingBox(), in the frame's pixels. */
    public Rect a() {
        return boundingBox;
    }
}
