package app.net;

import app.dialog.LogUtil;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class UploadCallback implements Callback {

    final TaskCompletionSource<Void> task;

    UploadCallback(TaskCompletionSource<Void> task) {
        this.task = task;
    }

    /**
     * Every response is logged and closed, then completes the task with null, whatever its status.
     * Only an IOException fails the task.
     */
    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        LogUtil companion = LogUtil.INSTANCE;
        companion.log("-----------------");
        companion.log("" + response);
        response.close();
        task.setResult(null);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        LogUtil companion = LogUtil.INSTANCE;
        companion.log("-----------------");
        companion.log("" + e);
        task.setException(e);
    }
}
