package v9;

/**
 * Replacement for io.github.lizhangqu.coreprogress.ProgressUIListener (minified as v9.f_2; the
 * library is not served): b_2 calls these on the main thread.
 */
public abstract class f_2 {

    /** onUIProgressChanged: bytes written so far, total bytes, fraction done (0..1), bytes per second. */
    public abstract void f(long numBytes, long totalBytes, float percent, float speed);

    /** onUIProgressStart: the upload begins, with its total bytes. */
    public abstract void h(long totalBytes);
}
