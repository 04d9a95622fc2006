package h9;

/** Plain stand-in for com.google.mlkit.vision.face.FaceDetection (minified as h9.c_2; not served, native-only). */
public class c_2 {
    private c_2() {
    }

    /** getClient(). */
    public static d_2 a() {
        return new d_2();
    }
}
