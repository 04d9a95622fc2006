package ja;

/** Stand-in name for kotlin.jvm.internal.DefaultConstructorMarker (minified as ja.g_2): a marker type only. */
public final class g_2 {
    private g_2() {
    }
}
