package x9;

/** Stand-in name for kotlin.Lazy (minified as x9.h_2). */
public interface h_2<T> {
    T getValue();
}
