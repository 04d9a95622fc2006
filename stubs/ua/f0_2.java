package ua;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Bridge for okhttp3.ResponseBody (minified as ua.f0_2; r = string). */
public final class f0_2 {
    private final ResponseBody real;

    f0_2(ResponseBody real) {
        this.real = real;
    }

    /**
     * string() throws IOException, which the minified callers do not declare; it is rethrown
     * unchanged, so OkHttp's dispatcher sees the same exception as with the real class.
     */
    public String r() {
        try {
            return real.string();
        } catch (IOException e) {
            return f0_2.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> String rethrow(Throwable e) throws E {
        throw (E) e;
    }
}
