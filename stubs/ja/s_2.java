package ja;

/** Stand-in name for kotlin.jvm.internal.StringCompanionObject (minified as ja.s_2); the code only names `a`. */
public final class s_2 {
    public static final s_2 a = new s_2();

    private s_2() {
    }
}
