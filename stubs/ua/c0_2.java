package ua;

import okhttp3.Request;

/** Bridge for okhttp3.Request (minified as ua.c0_2) and its Builder (a_2: g = url, e = post, a = build). */
public final class c0_2 {
    final Request real;

    c0_2(Request real) {
        this.real = real;
    }

    public static final class a_2 {
        private final Request.Builder real = new Request.Builder();

        public a_2 g(String url) {
            real.url(url);
            return this;
        }

        public a_2 e(d0_2 body) {
            real.post(body.real);
            return this;
        }

        public c0_2 a() {
            return new c0_2(real.build());
        }
    }
}
