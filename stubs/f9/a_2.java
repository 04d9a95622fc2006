package f9;

import android.graphics.Bitmap;

/**
 * Plain stand-in for com.google.mlkit.vision.common.InputImage (minified as f9.a_2): ML Kit's vision libraries are
 * not on this build's class path. Holds the frame for the face-detection stand-in (h9.d_2).
 */
public class a_2 {
    private final Bitmap bitmap;
    private final int rotationDegrees;

    private a_2(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /** fromBitmap(Bitmap, int rotationDegrees). */
    public static a_2 a(Bitmap bitmap, int rotationDegrees) {
        return new a_2(bitmap, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
