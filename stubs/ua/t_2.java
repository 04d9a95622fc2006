package ua;

import java.nio.charset.Charset;

import okhttp3.FormBody;

/** Bridge for okhttp3.FormBody (minified as ua.t_2) and its Builder (a_2: a = add, b = build). */
public final class t_2 extends d0_2 {

    t_2(FormBody real) {
        super(real);
    }

    public static final class a_2 {
        private final FormBody.Builder real;

        /** Kotlin's default-argument constructor, i.e. Builder() with the default charset. */
        public a_2(Charset charset, int mask, ja.g_2 marker) {
            real = new FormBody.Builder(charset);
        }

        public a_2 a(String name, String value) {
            real.add(name, value);
            return this;
        }

        public t_2 b() {
            return new t_2(real.build());
        }
    }
}
