package qa;

/** Stand-in name for kotlin.text.StringsKt (minified as qa.g_2; `m` is isBlank()). */
public final class g_2 {
    private g_2() {
    }

    public static boolean m(CharSequence text) {
        return kotlin.text.StringsKt.isBlank(text);
    }
}
