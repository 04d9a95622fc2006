package ja;

/** Stand-in name for kotlin.jvm.internal.Intrinsics (minified as ja.i_2); hands on to it. */
public final class i_2 {
    private i_2() {
    }

    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void c(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNull(value);
    }

    public static void d(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(Object value, String paramName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, paramName);
    }

    public static String k(String self, Object other) {
        return kotlin.jvm.internal.Intrinsics.stringPlus(self, other);
    }
}
