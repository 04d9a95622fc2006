/*
 * Carries three public final values set once by the constructor: a zzmg, a zziz and an int count,
 * stored as given without null or range checks.
 */
package app.face;

import com.google.android.gms.internal.mlkit_vision_face_bundled.zziz;
import com.google.android.gms.internal.mlkit_vision_face_bundled.zzmg;

public final class FaceModelConfig {

    public final zzmg options;
    public final zziz modelType;
    public final int faceCount;

    public FaceModelConfig(zzmg options,
                           zziz modelType,
                           int faceCount) {
        this.options = options;
        this.modelType = modelType;
        this.faceCount = faceCount;
    }
}
