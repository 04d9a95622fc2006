package setup;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts, from the Context it is given, the libraries the screens need before the first one shows:
 * Fresco, which every SimpleDraweeView requires.
 */
public final class Initializer {
    private final Context context;

    private Initializer(Context context) {
        this.context = context;
    }

    public static Initializer with(Context context) {
        return new Initializer(context);
    }

    public void start() {
        Fresco.initialize(context);
    }
}
