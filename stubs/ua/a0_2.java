package ua;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Bridge for okhttp3.OkHttpClient (minified as ua.a0_2; u = newCall) and its Builder
 * (a_2: b = connectTimeout, a = build).
 */
public final class a0_2 {
    private final OkHttpClient real;

    a0_2(OkHttpClient real) {
        this.real = real;
    }

    public e_2 u(c0_2 request) {
        return new e_2(real.newCall(request.real));
    }

    public static final class a_2 {
        private final OkHttpClient.Builder real = new OkHttpClient.Builder();

        public a_2 b(long timeout, TimeUnit unit) {
            real.connectTimeout(timeout, unit);
            return this;
        }

        public a0_2 a() {
            return new a0_2(real.build());
        }
    }
}
