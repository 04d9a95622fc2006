package app.primitives;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.RandomAccess;

/**
 * Static utility methods pertaining to {@code int} primitives.
 */
public final class Ints {
    /**
     * Returns a fixed-size view backed by iArr, so set writes through to the array. Empty input
     * gets the shared empty list, so an IntArrayList never has zero elements.
     */
    public static List<Integer> asList(int... iArr) {
        return iArr.length == 0 ? Collections.emptyList() : new IntArrayList(iArr);
    }

    public static int checkedCast(long j) {
        int i = (int) j;
        // Throws when j does not fit. For example, 2147483648L casts to -2147483648, which differs
        // from j.
        Preconditions.checkArgument(((long) i) == j, "Out of range: %s", j);
        return i;
    }

    /**
     * Same ordering as Integer.compare, returning only -1, 0 or 1.
     */
    public static int compare(int i, int i2) {
        if (i < i2) {
            return -1;
        }
        return i > i2 ? 1 : 0;
    }

    public static int hashCode(int i) {
        return i;
    }

    /**
     * Scans the half-open range [i2, i3) and returns an absolute array index, not one relative to
     * i2. Returns -1 when the value is absent.
     */
    private static int indexOf(int[] iArr, int i, int i2, int i3) {
        while (i2 < i3) {
            int i4 = iArr[i2];
            if (i4 != i) {
                i2++;
            } else {
                return i2;
            }
        }
        return -1;
    }

    /**
     * Scans [i2, i3) from the end and returns an absolute index, or -1.
     */
    private static int lastIndexOf(int[] iArr, int i, int i2, int i3) {
        for (int i4 = i3 - 1; i4 >= i2; i4--) {
            if (iArr[i4] == i) {
                return i4;
            }
        }
        return -1;
    }

    /**
     * Clamps instead of throwing; for example, 3000000000L becomes Integer.MAX_VALUE.
     */
    public static int saturatedCast(long j) {
        if (j > 2147483647L) {
            return Integer.MAX_VALUE;
        }
        return j < -2147483648L ? Integer.MIN_VALUE : (int) j;
    }

    /**
     * Null elements throw NullPointerException. Non-integral values are truncated by intValue, so
     * 2.7 becomes 2.
     */
    public static int[] toArray(Collection<? extends Number> collection) {
        if (collection instanceof IntArrayList) {
            // Returns a copy, so the result never aliases the view's backing array.
            return ((IntArrayList) collection).toIntArray();
        }
        Object[] array = collection.toArray();
        int length = array.length;
        int[] iArr = new int[length];

        for (int i = 0; i < length; i++) {
            iArr[i] = ((Number) Preconditions.checkNotNull(array[i])).intValue();
        }
        return iArr;
    }

    /**
     * View over array[start, end). The shown constructors are only reached with start < end, so
     * the view always has at least one element.
     */
    private static class IntArrayList extends AbstractList<Integer> implements RandomAccess, Serializable {

        final int[] array;

        final int end;

        final int start;

        IntArrayList(int[] iArr) {
            this(iArr, 0, iArr.length);
        }

        IntArrayList(int[] iArr, int i, int i2) {
            this.array = iArr;
            this.start = i;
            this.end = i2;
        }

        @Override
        public Integer get(int i) {
            // The index is relative to start and is checked against size, not against the array
            // length.
            Preconditions.checkElementIndex(i, size());
            return Integer.valueOf(this.array[this.start + i]);
        }

        @Override
        public Integer set(int i, Integer num) {
            Preconditions.checkElementIndex(i, size());
            int i2 = this.array[this.start + i];
            this.array[this.start + i] = Preconditions.checkNotNull(num).intValue();
            return Integer.valueOf(i2);
        }

        @Override
        public boolean contains(Object obj) {
            // Only Integer matches; a Long with the same value is not found.
            return (obj instanceof Integer) && Ints.indexOf(this.array, ((Integer) obj).intValue(), this.start, this.end) != -1;
        }

        int[] toIntArray() {
            return Arrays.copyOfRange(this.array, this.start, this.end);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof IntArrayList)) {
                // Other list types fall back to element-by-element AbstractList comparison, so
                // equality with them still holds.
                return super.equals(obj);
            }
            IntArrayList intArrayList = (IntArrayList) obj;
            int size = size();
            if (intArrayList.size() != size) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (this.array[this.start + i] != intArrayList.array[intArrayList.start + i]) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same formula as List.hashCode, keeping the hash consistent with equals across list
            // types.
            int i = 1;
            for (int i2 = this.start; i2 < this.end; i2++) {
                i = (i * 31) + Ints.hashCode(this.array[i2]);
            }
            return i;
        }

        @Override
        public int indexOf(Object obj) {
            if (obj instanceof Integer) {
                int index = Ints.indexOf(this.array, ((Integer) obj).intValue(), this.start, this.end);
                if (index >= 0) {
                    // Converts the absolute array index back to a list index.
                    return index - this.start;
                }
            }
            return -1;
        }

        @Override
        public boolean isEmpty() {
            // Always false because an empty range is never wrapped; see asList and subList.
            return false;
        }

        @Override
        public int lastIndexOf(Object obj) {
            if (obj instanceof Integer) {
                int lastIndex = Ints.lastIndexOf(this.array, ((Integer) obj).intValue(), this.start, this.end);
                if (lastIndex >= 0) {
                    return lastIndex - this.start;
                }
            }
            return -1;
        }

        @Override
        public int size() {
            return this.end - this.start;
        }

        @Override
        public List<Integer> subList(int i, int i2) {
            Preconditions.checkPositionIndexes(i, i2, size());
            // An empty range gets the shared empty list, which keeps the non-empty rule. Any other
            // range shares the backing array.
            return i == i2 ? Collections.emptyList() : new IntArrayList(this.array, this.start + i, this.start + i2);
        }

        @Override
        public String toString() {
            // Reads array[start] without a check, relying on the non-empty rule. Five chars per
            // element is only a capacity hint.
            StringBuilder sb = new StringBuilder(size() * 5);
            sb.append('[').append(this.array[this.start]);
            for (int i = this.start + 1; i < this.end; i++) {
                sb.append(", ").append(this.array[i]);
            }
            sb.append(']');
            return sb.toString();
        }
    }

}
