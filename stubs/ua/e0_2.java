package ua;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Bridge for okhttp3.Response (minified as ua.e0_2; b = body; close keeps its name). */
public final class e0_2 {
    private final Response real;

    e0_2(Response real) {
        this.real = real;
    }

    public f0_2 b() {
        ResponseBody body = real.body();
        return body == null ? null : new f0_2(body);
    }

    public void close() {
        real.close();
    }

    @Override
    public String toString() {
        return real.toString();
    }
}
