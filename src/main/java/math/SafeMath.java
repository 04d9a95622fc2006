package math;

import app.primitives.Ints;

public final class SafeMath {
  public static int multiply(int a, int b) {
    // Widens to long first, so 65536 * 65536 reaches Ints.saturatedCast as 4294967296, not 0.
    return Ints.saturatedCast((long) a * b);
  }
}
