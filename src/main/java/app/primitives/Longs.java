package app.primitives;

import com.google.common.base.Preconditions;

public final class Longs {
    public static int hashCode(long j) {
        // Folds the high and low 32 bits together, matching Long.hashCode.
        return (int) (j ^ (j >>> 32));
    }

    public static long max(long... jArr) {
        // Empty input throws IllegalArgumentException.
        Preconditions.checkArgument(jArr.length > 0);
        long j = jArr[0];
        for (int i = 1; i < jArr.length; i++) {
            if (jArr[i] > j) {
                j = jArr[i];
            }
        }
        return j;
    }
}
