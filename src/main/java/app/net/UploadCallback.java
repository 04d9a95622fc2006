/*
 * Completes the recording-upload task from OkHttp's callback thread, first writing a separator
 * line and then the response or exception to LogUtil.
 */
package app.net;

import app.dialog.LogUtil;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class UploadCallback implements Callback {

    /**
     * Shared with uploadRecording; its Void task signals only completion or failure.
     */
    final TaskCompletionSource<Void> completionSource;

    UploadCallback(TaskCompletionSource<Void> completionSource) {
        this.completionSource = completionSource;
    }

    /**
     * Every response is logged and closed, then completes the task with null, whatever its status.
     * Only an IOException fails the task.
     */
    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        LogUtil.INSTANCE.log("-----------------");
        LogUtil.INSTANCE.log("" + response);
        // The body is never read, so closing here releases the connection.
        response.close();
        completionSource.setResult(null);
    }

    /**
     * Transport errors, timeouts and cancellation arrive here and fail the task after logging.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        LogUtil.INSTANCE.log("-----------------");
        LogUtil.INSTANCE.log("" + e);
        completionSource.setException(e);
    }
}
