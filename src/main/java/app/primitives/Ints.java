/*
 * Works with int values and int arrays: checked and clamping casts from long, comparison, hashing,
 * copying a number collection into an int array, and a list view that boxes elements only when
 * they are read. The list view holds a backing array and a half-open [start, end) window, so
 * sublists share that storage and index results are shifted back to be relative to start.
 */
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
     * Returns a fixed-size view backed by backingArray, so set writes through to the array. Empty
     * input gets the shared empty list, so an IntArrayList never has zero elements.
     */
    public static List<Integer> asList(int... backingArray) {
        return backingArray.length == 0 ? Collections.emptyList() : new IntArrayList(backingArray);
    }

    public static int checkedCast(long value) {
        int result = (int) value;
        // Throws when value does not fit. For example, 2147483648L casts to -2147483648, which
        // differs from value.
        Preconditions.checkArgument(((long) result) == value, "Out of range: %s", value);
        return result;
    }

    /**
     * Returns only -1, 0 or 1, with no subtraction that could overflow for, e.g.,
     * Integer.MIN_VALUE and 1.
     */
    public static int compare(int a, int b) {
        if (a < b) {
            return -1;
        }
        return a > b ? 1 : 0;
    }

    /**
     * Equals Integer.hashCode, so list hashes agree with boxed lists.
     */
    public static int hashCode(int value) {
        return value;
    }

    /**
     * Scans the half-open range [start, end) and returns an absolute array index, not one relative
     * to start. Returns -1 when the value is absent.
     */
    private static int indexOf(int[] array, int target, int start, int end) {
        while (start < end) {
            if (array[start] != target) {
                start++;
            } else {
                return start;
            }
        }
        return -1;
    }

    /**
     * Scans [start, end) from the end and returns an absolute index, or -1.
     */
    private static int lastIndexOf(int[] array, int target, int start, int end) {
        for (int i = end - 1; i >= start; i--) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Clamps instead of throwing: 3000000000L gives Integer.MAX_VALUE, -3000000000L gives
     * Integer.MIN_VALUE, and in-range values pass through unchanged.
     */
    public static int saturatedCast(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
    }

    /**
     * An IntArrayList copies its window directly. Any other collection is first snapshotted with
     * toArray, and each element is truncated through intValue, so 2.9 becomes 2. A null element
     * throws NullPointerException.
     */
    public static int[] toArray(Collection<? extends Number> collection) {
        if (collection instanceof IntArrayList) {
            return ((IntArrayList) collection).toIntArray();
        }
        Object[] array = collection.toArray();
        int length = array.length;
        int[] result = new int[length];

        for (int i = 0; i < length; i++) {
            result[i] = ((Number) Preconditions.checkNotNull(array[i])).intValue();
        }
        return result;
    }

    /**
     * Fixed-size list over array[start, end). add and remove fall through to AbstractList and
     * throw; only set mutates, and its writes appear in the array and in every view over it.
     */
    private static class IntArrayList extends AbstractList<Integer> implements RandomAccess, Serializable {

        /**
         * Shared by reference with the caller and with sublists.
         */
        final int[] array;

        /**
         * Exclusive end of the window; size is end - start.
         */
        final int end;

        final int start;

        IntArrayList(int[] array) {
            this(array, 0, array.length);
        }

        IntArrayList(int[] array, int start, int end) {
            this.array = array;
            this.start = start;
            this.end = end;
        }

        @Override
        public Integer get(int index) {
            // Indexes are relative to the window: with start 2, get(0) reads array[2].
            Preconditions.checkElementIndex(index, size());
            return Integer.valueOf(this.array[this.start + index]);
        }

        @Override
        public Integer set(int index, Integer element) {
            Preconditions.checkElementIndex(index, size());
            int oldValue = this.array[this.start + index];
            // A null element throws before the store, leaving the array unchanged.
            this.array[this.start + index] = Preconditions.checkNotNull(element).intValue();
            return Integer.valueOf(oldValue);
        }

        @Override
        public boolean contains(Object obj) {
            // Non-Integer arguments such as Long 1L are never found, even when the numeric value
            // matches.
            return (obj instanceof Integer) && Ints.indexOf(this.array, ((Integer) obj).intValue(), this.start, this.end) != -1;
        }

        int[] toIntArray() {
            // Copies only the window, so the result no longer depends on the backing array.
            return Arrays.copyOfRange(this.array, this.start, this.end);
        }

        @Override
        public boolean equals(Object obj) {
            // Two IntArrayLists are compared element by element without boxing. Any other list
            // falls back to AbstractList's boxed comparison, so a list of the same Integers still
            // compares equal.
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof IntArrayList)) {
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
            int result = 1;
            for (int i = this.start; i < this.end; i++) {
                // Uses the same 31-based formula as List.hashCode, e.g. [1, 2] gives (1*31 + 1)*31
                // + 2 = 994.
                result = (result * 31) + Ints.hashCode(this.array[i]);
            }
            return result;
        }

        @Override
        public int indexOf(Object obj) {
            if (obj instanceof Integer) {
                int index = Ints.indexOf(this.array, ((Integer) obj).intValue(), this.start, this.end);
                if (index >= 0) {
                    // Converts the array index back to a list index, e.g. a match at array[5] with
                    // start 3 gives 2.
                    return index - this.start;
                }
            }
            return -1;
        }

        @Override
        public boolean isEmpty() {
            // Always false, because asList and subList hand out the shared empty list instead of a
            // zero-length window.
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
        public List<Integer> subList(int fromIndex, int toIndex) {
            // The indexes are list-relative and shifted by start, so nested sublists still address
            // the same backing array. Equal indexes give the empty list, which keeps every window
            // non-empty.
            Preconditions.checkPositionIndexes(fromIndex, toIndex, size());
            return fromIndex == toIndex ? Collections.emptyList() : new IntArrayList(this.array, this.start + fromIndex, this.start + toIndex);
        }

        @Override
        public String toString() {
            // Reserves about five characters per element. Reading array[start] before the loop
            // relies on the window being non-empty.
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
