package math;

import app.primitives.c_2;

public final class SafeMath {
  public static int multiply(int a, int b) {
    // Widens to long first, so 65536 * 65536 reaches c_2.i as 4294967296, not 0.
    return c_2.i((long) a * b);
  }
}
