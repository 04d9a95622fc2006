package ia;

/** Stand-in name for kotlin.jvm.functions.Function1 (minified as ia.l_2; `c(p)` is invoke(p)). */
public interface l_2<P, R> extends kotlin.jvm.functions.Function1<P, R> {
    R c(P p);

    @Override
    default R invoke(P p) {
        return c(p);
    }
}
