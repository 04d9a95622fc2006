package ua;

import java.io.IOException;

/** Bridge for okhttp3.Callback (minified as ua.f_2; a = onResponse, b = onFailure); e_2 hands the real calls on. */
public interface f_2 {
    void a(e_2 call, e0_2 response);

    void b(e_2 call, IOException e);
}
