package ua;

import java.io.File;

/**
 * Bridge for okhttp3.RequestBody (minified as ua.d0_2): static `a` is its Companion and
 * `a.c(type, file)` is create(type, file); holds the real body it hands on.
 */
public class d0_2 {
    public static final Companion a = new Companion();

    public final okhttp3.RequestBody real;

    public d0_2(okhttp3.RequestBody real) {
        this.real = real;
    }

    public static final class Companion {
        private Companion() {
        }

        public d0_2 c(y_2 type, File file) {
            return new d0_2(okhttp3.RequestBody.create(file, type == null ? null : type.real));
        }
    }
}
