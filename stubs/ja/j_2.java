package ja;

/** Stand-in name for kotlin.jvm.internal.Lambda (minified as ja.j_2). */
public abstract class j_2<R> extends kotlin.jvm.internal.Lambda<R> {
    protected j_2(int arity) {
        super(arity);
    }
}
