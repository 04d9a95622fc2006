package x9;

/** Stand-in name for kotlin.LazyKt (minified as x9.i_2; `a` is lazy()); hands on to the real lazy. */
public final class i_2 {
    private i_2() {
    }

    public static <T> h_2<T> a(ia.a_2<? extends T> initializer) {
        kotlin.Lazy<? extends T> lazy = kotlin.LazyKt.lazy(initializer);
        return lazy::getValue;
    }
}
