/*
 * OkHttp callback that completes the serial-detail task with a SerialDetailResponse built from the
 * response JSON, or fails it with the exception raised while sending, reading or parsing.
 */
package app.net;

import app.response.SerialDetailResponse;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class SerialCallback implements Callback {

    /**
     * Shared with fetchSerialDetail, whose returned Task this completes; a Task can be set only
     * once, so each instance serves one request.
     */
    final TaskCompletionSource<SerialDetailResponse> completionSource;

    SerialCallback(TaskCompletionSource<SerialDetailResponse> completionSource) {
        this.completionSource = completionSource;
    }


    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
        // The status code is not checked. Unreadable or non-JSON bodies are printed and fail the
        // task, and any JSON object is handed to SerialDetailResponse.
        try {
            ResponseBody responseBody = response.body();
            Intrinsics.checkNotNull(responseBody);
            // string() reads the whole body into memory and closes it, so no separate close is
            // needed.
            String body = responseBody.string();

            JSONObject object = new JSONObject(body);
            SerialDetailResponse serialDetail = new SerialDetailResponse(object);
            completionSource.setResult(serialDetail);
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            completionSource.setException(e);
        }

    }

    /**
     * Connection errors, timeouts and cancellation fail the task with this IOException.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        completionSource.setException(e);
    }
}
