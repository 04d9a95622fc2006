/*
 * Long helpers: a hash that folds the high 32 bits onto the low 32 bits, and the maximum of a
 * non-empty varargs array.
 */
package app.primitives;

import com.google.common.base.Preconditions;

public final class Longs {
    public static int hashCode(long value) {
        return (int) (value ^ (value >>> 32));
    }

    public static long max(long... array) {
        // Empty input throws IllegalArgumentException instead of returning a default.
        Preconditions.checkArgument(array.length > 0);
        long max = array[0];
        for (int i = 1; i < array.length; i++) {
            if (array[i] > max) {
                max = array[i];
            }
        }
        return max;
    }
}
