package x0;

import android.content.Context;

import java.io.File;

/**
 * Replacement for an unidentified cache-cleaner library (minified as x0.a_2; not served): a() empties
 * the app's cache folders (internal and external cache dir), keeping the folders themselves.
 */
public final class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public void a() {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static void clear(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clear(child);
            }
            child.delete();
        }
    }
}
