package ja;

/** Stand-in name for kotlin.jvm.internal.StringCompanionObject (minified as ja.s_2); `a` is its INSTANCE. */
public final class s_2 {
    public static final s_2 a = new s_2();
    public static final kotlin.jvm.internal.StringCompanionObject INSTANCE = kotlin.jvm.internal.StringCompanionObject.INSTANCE;

    private s_2() {
    }
}
