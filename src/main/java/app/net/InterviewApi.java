/*
 * Sends the app's network requests through one OkHttp client held by a lazily built shared
 * instance: a version lookup, a serial-detail lookup and a multipart recording upload. Each method
 * builds a form or multipart body, enqueues it asynchronously and returns a Task that
 * VersionCallback, SerialCallback or UploadCallback completes on OkHttp's callback thread. URLs
 * are read from ApiConfig when each request is built, so setHost affects only later requests.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.dialog.LogUtil;
import app.response.SerialDetailResponse;
import app.response.VersionResult;

import com.briteria.interviewer.App;
import com.briteria.interviewer.R;
import com.briteria.interviewer.response.item.QuestionItem;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import io.github.lizhangqu.coreprogress.ProgressHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import settings.AppSettings;

public final class InterviewApi {

    public static final Companion Companion = new Companion(null);

    /**
     * lazy without a mode argument is synchronized, so InstanceInitializer runs at most once even
     * when getInstance is called from several threads.
     */
    private static final Lazy<InterviewApi> lazyInstance = LazyKt.lazy(InstanceInitializer.instance);

    private OkHttpClient client;

    private InterviewApi() {
        if (client == null) {
            client = createClient();
        }
    }

    /**
     * Entry point for InstanceInitializer; the marker is ignored and is passed as null.
     */
    public InterviewApi(DefaultConstructorMarker marker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Every call returns the same instance, building it on first use.
         */
        public final InterviewApi getInstance() {
            return InterviewApi.getLazyInstance().getValue();
        }
    }

    // Falls back to "1.0.0" when the response carries no version.
    private static final void completeVersionFromJson(TaskCompletionSource completionSource, JSONObject object) {
        Intrinsics.checkNotNullExpressionValue(object, "jsonObject");
        VersionResult versionResult = new VersionResult(object);
        if (versionResult.isSuccess()) {
            completionSource.setResult(versionResult.getVersion());
        } else {
            completionSource.setResult("1.0.0");
        }
    }

    /**
     * Transport, timeout and parse failures of the version request still complete the task
     * successfully with "1.0.0".
     */
    private static final void completeVersionOnError(TaskCompletionSource completionSource, Exception error) {
        Intrinsics.checkNotNullParameter(error, "error");
        completionSource.setResult("1.0.0");
    }

    public static InterviewApi getInstance() {
        return Companion.getInstance();
    }

    public static final Lazy<InterviewApi> getLazyInstance() {
        return lazyInstance;
    }

    /**
     * Only the connect timeout is set, to 15 seconds; read and write timeouts keep OkHttp's
     * defaults.
     */
    private OkHttpClient createClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Posts os and package key as form fields to the version URL and returns a task holding the
     * raw response JSON.
     */
    private Task<JSONObject> requestVersion() {
        TaskCompletionSource<JSONObject> completionSource = new TaskCompletionSource<JSONObject>();

        FormBody formBody = new FormBody.Builder()
                .add("os", "android")
                .add("key", "com.briteria.interviewer")
                .build();
        Request request = new Request.Builder()
                .url(ApiConfig.INSTANCE.getVersionUrl())
                .post(formBody)
                .build();
        OkHttpClient client = this.client;
        Intrinsics.checkNotNull(client);
        client.newCall(request).enqueue(new VersionCallback(completionSource));
        return completionSource.getTask();
    }

    public final Task<String> fetchVersion() {
        TaskCompletionSource completionSource = new TaskCompletionSource();
        Task<String> task = completionSource.getTask();
        // Without an executor these listeners run on the main thread, so the returned task
        // completes there.
        requestVersion().addOnSuccessListener(object -> {
            completeVersionFromJson(completionSource, object);
        }).addOnFailureListener(error -> {
            completeVersionOnError(completionSource, error);
        });

        return task;
    }

    /**
     * Posts the signed form to the interview-key URL followed by the serial code; SerialCallback
     * completes the returned task.
     */
    public final Task<SerialDetailResponse> fetchSerialDetail(String serialCode) {
        Intrinsics.checkNotNullParameter(serialCode, "serialCode");

        TaskCompletionSource<SerialDetailResponse> completionSource = new TaskCompletionSource<SerialDetailResponse>();
        // The global context must already be set; otherwise checkNotNull throws
        // NullPointerException before any request is made.
        Context context = App.Companion.globalContext();
        Intrinsics.checkNotNull(context);
        // The same locale string goes into the signature and the _locale form field, so both must
        // come from this one value.
        String apiLocale = context.getString(R.string.api_locale);
        // "1.8.30" is also sent as the _ver form field, so change both places together. For serial
        // ABC and locale en, the input is "ABC#1.8.30#en".
        String signatureInput = String.format("%s#%s#%s", serialCode, "1.8.30", apiLocale);
        // request signature: hex MD5 of "serial#version#locale"
        char[] signature = Hex.encodeHex(DigestUtils.md5(signatureInput));
        FormBody formBody = new FormBody.Builder()
                .add("_locale", apiLocale)
                .add("_ver", "1.8.30")
                .add("platform", "android")
                .add("_a", new String(signature))
                .build();
        // For serial ABC the URL is the interview-key URL with ABC appended, ending in
        // /rest/dashboard/interview/key2/ABC.
        String formattedUrl = String.format("%s%s", ApiConfig.INSTANCE.getInterviewKeyUrl(), serialCode);
        Request request = new Request.Builder()
                .post(formBody)
                .url(formattedUrl)
                .build();
        OkHttpClient client = this.client;
        Intrinsics.checkNotNull(client);
        client.newCall(request).enqueue(new SerialCallback(completionSource));
        return completionSource.getTask();
    }

    /**
     * Uploads the item's record file as the "file" part to the item's upload URL, adding an
     * "email" part only when settings hold a non-empty email.
     */
    public final Task<Void> uploadRecording(QuestionItem questionItem) {
        Intrinsics.checkNotNullParameter(questionItem, "questionItem");

        TaskCompletionSource<Void> completionSource = new TaskCompletionSource<Void>();
        MultipartBody.Builder builder = (new MultipartBody.Builder())
                .setType(MultipartBody.FORM);
        File recordFile = questionItem.getRecordFile();
        // The record file and the upload URL must be non-null; checkNotNull throws before any
        // request is enqueued.
        Intrinsics.checkNotNull(recordFile);
        String filename = recordFile.getName();
        MediaType mimeType = questionItem.recordMimeType();
        // The part's content type comes from recordMimeType(); the file itself is read only when
        // OkHttp writes the body.
        builder = builder.addFormDataPart("file", filename, RequestBody.create(recordFile, mimeType));
        String email = AppSettings.getInstance().getEmail();
        if (!TextUtils.isEmpty(email)) {
            LogUtil.INSTANCE.log("Add Email: " + email);
            builder.addFormDataPart("email", email);
        }
        // Wrapping the whole multipart body makes progress totals count every part and boundary,
        // not only the file, and routes progress to UploadProgressLogger.
        RequestBody body = ProgressHelper.withProgress(builder.build(), new UploadProgressLogger());
        String uploadUrl = questionItem.getUploadUrl();
        Intrinsics.checkNotNull(uploadUrl);
        Intrinsics.checkNotNullExpressionValue(body, "requestBody");
        Request request = (new Request.Builder()).url(uploadUrl).post(body).build();
        OkHttpClient client = this.client;
        Intrinsics.checkNotNull(client);
        client.newCall(request).enqueue(new UploadCallback(completionSource));
        return completionSource.getTask();
    }

}
