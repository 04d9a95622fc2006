package f9;

import android.graphics.Bitmap;

/**
 * Plain stand-in for com.google.mlkit.vision.common.InputImage (minified as f9.a_2): ML Kit's vision libraries are
 * not on this build's class path. Holds the frame for the face-detection stand-in (h9.d_2).
 */
public class a_2 {
    private final Bitmap bitmap;

    private a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** fromBitmap(Bitmap, int rotationDegrees); the stand-in's rule needs no rotation. */
    public static a_2 a(Bitmap bitmap, int rotationDegrees) {
        return new a_2(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
