/*
 * OkHttp callback that parses the version response body into a JSONObject and completes the raw
 * JSON task; fetchVersion later maps either outcome to a version string.
 */
package app.net;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class VersionCallback implements Callback {

    /**
     * Shared with requestVersion, whose returned Task this completes.
     */
    final TaskCompletionSource<JSONObject> completionSource;

    VersionCallback(TaskCompletionSource<JSONObject> completionSource) {
        this.completionSource = completionSource;
    }

    @Override
    public void onResponse(Call call, Response response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");

        // The status code is not checked. Any body that parses as JSON completes the task, and a
        // body that cannot be read or parsed fails it.
        ResponseBody responseBody = response.body();
        Intrinsics.checkNotNull(responseBody);
        try {
            // string() reads the whole body and closes it.
            String body = responseBody.string();
            // Only a top-level object parses: a body such as [1,2] or plain text throws
            // JSONException.
            JSONObject object = new JSONObject(body);
            completionSource.setResult(object);
        } catch (JSONException | IOException e) {
            completionSource.setException(e);
        }
    }

    /**
     * Connection errors, timeouts and cancellation fail the task here.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(e, "e");
        completionSource.setException(e);
    }

}
