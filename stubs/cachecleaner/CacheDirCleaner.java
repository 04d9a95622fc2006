package cachecleaner;

import android.content.Context;

import java.io.File;

/**
 * Replacement for an unidentified cache-cleaner library (not served): clean() empties the app's
 * cache folders (internal and external cache dir), keeping the folders themselves.
 */
public final class CacheDirCleaner {
    private final Context context;

    public CacheDirCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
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
