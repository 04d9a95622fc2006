package ua;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Bridge for okhttp3.ResponseBody (minified as ua.f0_2; r = string). */
public final class f0_2 {
    private final ResponseBody real;

    f0_2(ResponseBody real) {
        this.real = real;
    }

    /** string(), which throws IOException when the body cannot be read to its end. */
    public String r() throws IOException {
        return real.string();
    }
}
