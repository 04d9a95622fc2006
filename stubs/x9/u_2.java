package x9;

/** Stand-in name for kotlin.Unit (minified as x9.u_2); `a` is Unit.INSTANCE itself. */
public final class u_2 {
    public static final kotlin.Unit a = kotlin.Unit.INSTANCE;

    private u_2() {
    }
}
