package ua;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Bridge for okhttp3.Call (minified as ua.e_2; b = enqueue), handing the real callbacks on to f_2. */
public final class e_2 {
    private final Call real;

    e_2(Call real) {
        this.real = real;
    }

    public void b(f_2 callback) {
        e_2 call = this;
        real.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                callback.a(call, new e0_2(response));
            }

            @Override
            public void onFailure(Call c, IOException e) {
                callback.b(call, e);
            }
        });
    }
}
