/*
 * Exercises three small numeric helpers: the list view Ints builds over an int array and its
 * narrowing casts, Longs.max over varargs, and SafeMath.multiply, which clamps to the int range.
 */
package app.primitives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import math.SafeMath;

import org.junit.Test;

public class PrimitivesTest {

    @Test
    public void intsListViewWritesThroughAndCastsCheckOrClamp() {
        int[] values = {3, 1, 3};
        // The list is a view of the array, not a copy, so the later set changes values[1] as well.
        List<Integer> list = Ints.asList(values);
        assertEquals(Arrays.asList(3, 1, 3), list);
        assertEquals(2, list.lastIndexOf(3));
        assertEquals(Arrays.asList(1), list.subList(1, 2));
        list.set(1, 7);
        assertEquals(7, values[1]);
        assertTrue(Ints.asList().isEmpty());
        // A String never equals an Integer element, so contains gives false instead of throwing.
        assertFalse(list.contains("3"));
        // 3000000000 is past Integer.MAX_VALUE (2147483647), so saturatedCast clamps it.
        // 2147483648 is one past the maximum, so checkedCast throws.
        assertEquals(Integer.MAX_VALUE, Ints.saturatedCast(3000000000L));
        assertEquals(Integer.MIN_VALUE, Ints.saturatedCast(-3000000000L));
        assertThrows(IllegalArgumentException.class, () -> Ints.checkedCast(2147483648L));
    }

    @Test
    public void longsMaxAndItsEmptyInputError() {
        assertEquals(9L, Longs.max(-2L, 9L, 4L));
        assertThrows(IllegalArgumentException.class, () -> Longs.max());
    }

    @Test
    public void safeMultiplySaturatesPastTheIntRange() {
        assertEquals(-6, SafeMath.multiply(2, -3));
        // 65536 * 65536 = 2^32 is past the int range, so the result clamps to MAX_VALUE. With one
        // negative factor it clamps to MIN_VALUE.
        assertEquals(Integer.MAX_VALUE, SafeMath.multiply(65536, 65536));
        assertEquals(Integer.MIN_VALUE, SafeMath.multiply(-65536, 65536));
    }
}
