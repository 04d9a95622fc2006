package ua;

/**
 * Bridge for okhttp3.MediaType (minified as ua.y_2): static `f` is its Companion and `f.b(s)` is
 * parse(s); hands on to the real class.
 */
public final class y_2 {
    public static final Companion f = new Companion();

    final okhttp3.MediaType real;

    y_2(okhttp3.MediaType real) {
        this.real = real;
    }

    public static final class Companion {
        private Companion() {
        }

        public y_2 b(String value) {
            okhttp3.MediaType type = okhttp3.MediaType.parse(value);
            return type == null ? null : new y_2(type);
        }
    }
}
