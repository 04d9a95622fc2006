package androidx.core.content;

import android.content.Context;

/** Bridge for androidx.core.content.ContextCompat (minified as androidx.core.content.a_2): c is getColor. */
public final class a_2 {
    private a_2() {
    }

    public static int c(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
