package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Replacement for io.github.lizhangqu.coreprogress.ProgressHelper (the library is not served): wraps
 * a request body, counts the bytes as the body is written, and reports start and progress to the
 * listener on the main thread.
 */
public final class ProgressHelper {
    private ProgressHelper() {
    }

    public static RequestBody withProgress(RequestBody body, ProgressUIListener listener) {
        return new ProgressBody(body, listener);
    }

    private static final class ProgressBody extends RequestBody {
        /** Progress is reported at most this often, plus once when the last byte is written. */
        private static final long REFRESH_MS = 100;

        private final RequestBody body;
        private final ProgressUIListener listener;
        private final Handler main = new Handler(Looper.getMainLooper());

        ProgressBody(RequestBody body, ProgressUIListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long startTime = SystemClock.elapsedRealtime();
            main.post(() -> listener.onUIProgressStart(total));
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = SystemClock.elapsedRealtime();
                    if (now - lastReport >= REFRESH_MS || written == total) {
                        lastReport = now;
                        long bytes = written;
                        float percent = total > 0 ? bytes / (float) total : -1f;
                        float speed = bytes * 1000f / Math.max(1, now - startTime);
                        main.post(() -> listener.onUIProgressChanged(bytes, total, percent, speed));
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
