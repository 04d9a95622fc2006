package ia;

/** Stand-in name for kotlin.jvm.functions.Function0 (minified as ia.a_2; `d()` is invoke()). */
public interface a_2<R> extends kotlin.jvm.functions.Function0<R> {
    R d();

    @Override
    default R invoke() {
        return d();
    }
}
