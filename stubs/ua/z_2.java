package ua;

import okhttp3.MultipartBody;

/**
 * Bridge for okhttp3.MultipartBody (minified as ua.z_2; static `h` is FORM) and its Builder
 * (a_2: e = setType, b/a = addFormDataPart, d = build).
 */
public final class z_2 extends d0_2 {
    public static final y_2 h = new y_2(MultipartBody.FORM);

    z_2(MultipartBody real) {
        super(real);
    }

    public static final class a_2 {
        private final MultipartBody.Builder real;

        /** Kotlin's default-argument constructor, i.e. Builder() with a random boundary. */
        public a_2(String boundary, int mask, ja.g_2 marker) {
            real = boundary == null ? new MultipartBody.Builder() : new MultipartBody.Builder(boundary);
        }

        public a_2 e(y_2 type) {
            real.setType(type.real);
            return this;
        }

        public a_2 b(String name, String filename, d0_2 body) {
            real.addFormDataPart(name, filename, body.real);
            return this;
        }

        public a_2 a(String name, String value) {
            real.addFormDataPart(name, value);
            return this;
        }

        public z_2 d() {
            return new z_2(real.build());
        }
    }
}
