package io.github.lizhangqu.coreprogress;

/**
 * Replacement for io.github.lizhangqu.coreprogress.ProgressUIListener (the library is not served):
 * ProgressHelper calls these on the main thread.
 */
public abstract class ProgressUIListener {

    /** Bytes written so far, total bytes, fraction done (0..1), bytes per second. */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    /** The upload begins, with its total bytes. */
    public abstract void onUIProgressStart(long totalBytes);
}
