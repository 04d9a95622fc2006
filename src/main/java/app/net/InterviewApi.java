package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.dialog.LogUtil;
import app.response.SerialDetailResponse;
import app.response.VersionResult;
import settings.AppSettings;

import com.briteria.interviewer.App;
import com.briteria.interviewer.R;
import com.briteria.interviewer.response.item.QuestionItem;

import ja.g_2;
import ja.s_2;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import p6.l_2;
import p6.m_2;

import ua.a0_2;
import ua.c0_2;
import ua.d0_2;
import ua.t_2;
import ua.y_2;
import ua.z_2;

import x9.h_2;
import x9.i_2;

public final class InterviewApi {

    public static final Companion Companion = new Companion(null);

    private static final h_2<InterviewApi> lazyInstance = i_2.a(InstanceInitializer.instance);

    private a0_2 client;

    private InterviewApi() {
        // Each instance creates its own client in createClient, which sets 15 seconds on the
        // builder.
        if (client == null) {
            client = createClient();
        }
    }

    /**
     * The marker argument is ignored; this only delegates to the private constructor.
     */
    public InterviewApi(g_2 marker) {
        this();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final InterviewApi getInstance() {
            return (InterviewApi) InterviewApi.getLazyInstance().getValue();
        }
    }

    // Falls back to "1.0.0" when the response carries no version.
    private static final void completeVersionFromJson(m_2 task, JSONObject object) {
        ja.i_2.e(task, "$task");
        ja.i_2.d(object, "jsonObject");
        VersionResult versionResult = new VersionResult(object);
        if (versionResult.isSuccess()) {
            task.c(versionResult.getVersion());
        } else {
            task.c("1.0.0");
        }
    }

    /**
     * A failed version request still resolves the task, with "1.0.0", so callers of fetchVersion
     * always get a string.
     */
    private static final void completeVersionOnError(m_2 task, Exception it) {
        ja.i_2.e(task, "$task");
        ja.i_2.e(it, "it");
        task.c("1.0.0");
    }

    public static InterviewApi getInstance() {
        return Companion.getInstance();
    }

    public static final h_2 getLazyInstance() {
        return lazyInstance;
    }

    private a0_2 createClient() {
        a0_2.a_2 builder = new a0_2.a_2();
        builder.b(15, TimeUnit.SECONDS);
        return builder.a();
    }

    private l_2<JSONObject> requestVersion() {
        m_2<JSONObject> task = new m_2<JSONObject>();

        // The URL is read at call time, but setHost does not change versionUrl.
        t_2 header = new t_2.a_2(null, 1, null)
                .a("os", "android")
                .a("key", "com.briteria.interviewer")
                .b();
        c0_2 request = new c0_2.a_2()
                .g(ApiConfig.INSTANCE.getVersionUrl())
                .e(header)
                .a();
        a0_2 client = this.client;
        ja.i_2.c(client);
        // VersionCallback completes the task with the parsed JSON, or fails it on a transport
        // error or a parse error.
        client.u(request).b(new VersionCallback(task));
        l_2<JSONObject> taskCompletionSource = task.a();
        ja.i_2.d(taskCompletionSource, "taskCompletionSource.task");
        return taskCompletionSource;
    }

    public final l_2<String> fetchVersion() {
        m_2 completionSource = new m_2();
        l_2<String> task = completionSource.a();
        // Both outcomes complete the task with a version string, because errors map to "1.0.0".
        requestVersion().j(object -> {
            completeVersionFromJson(completionSource, object);
        }).g(error -> {
            completeVersionOnError(completionSource, error);
        });

        ja.i_2.d(task, "task.task");
        return task;
    }

    public final l_2<SerialDetailResponse> fetchSerialDetail(String serialCode) {
        ja.i_2.e(serialCode, "serialCode");

        m_2 task = new m_2();
        Context context = App.Companion.globalContext();
        ja.i_2.c(context);
        // The same locale string goes into the signature and the _locale header, so both must come
        // from this one value.
        String apiLocale = context.getString(R.string.api_locale);
        ja.i_2.d(apiLocale, "App.globalContext()!!.ge\u2026ring(R.string.api_locale)");
        s_2 companion = s_2.a;
        // "1.8.30" is also sent as the _ver header, so change both places together. For serial ABC
        // and locale en, the input is "ABC#1.8.30#en".
        String _a = String.format("%s#%s#%s", Arrays.copyOf(new Object[]{serialCode, "1.8.30", apiLocale}, 3));
        ja.i_2.d(_a, "format(format, *args)");
        // request signature: hex MD5 of "serial#version#locale"
        char[] signature = jb.a_2.a(kb.a_2.c(_a));
        ja.i_2.d(signature, "encodeHex(DigestUtils.md5(a))");
        t_2 header = new t_2.a_2(null, 1, null)
                .a("_locale", apiLocale)
                .a("_ver", "1.8.30")
                .a("platform", "android")
                .a("_a", new String(signature))
                .b();
        // The serial code is appended directly to getInterviewKeyUrl() with no encoding. For ABC,
        // the URL is the interview key URL followed by ABC.
        String formattedUrl = String.format("%s%s", Arrays.copyOf(new Object[]{ApiConfig.INSTANCE.getInterviewKeyUrl(), serialCode}, 2));
        ja.i_2.d(formattedUrl, "format(format, *args)");
        c0_2 request = new c0_2.a_2()
                .e(header)
                .g(formattedUrl)
                .a();
        a0_2 client = this.client;
        ja.i_2.c(client);
        client.u(request).b(new SerialCallback(task));
        l_2<SerialDetailResponse> taskCompletionSource = task.a();
        ja.i_2.d(taskCompletionSource, "taskCompletionSource.task");
        return taskCompletionSource;
    }

    public final l_2<Void> uploadRecording(QuestionItem questionItem) {
        ja.i_2.e(questionItem, "questionItem");

        m_2 task = new m_2();
        z_2.a_2 builder = (new z_2.a_2(null, 1, null))
                .e(z_2.h);
        File recordFile = questionItem.getRecordFile();
        ja.i_2.c(recordFile);
        String filename = recordFile.getName();
        y_2 mimeType = questionItem.recordMineType();
        File recordFile1 = questionItem.getRecordFile();
        ja.i_2.c(recordFile1);
        // The part is named "file" and takes its file name and MIME type from questionItem.
        builder = builder.b("file", filename, d0_2.a.c(mimeType, recordFile1));
        String email = AppSettings.getInstance().getEmail();
        // The email field is added only when the stored email is non-empty.
        if (!TextUtils.isEmpty(email)) {
            LogUtil companion = LogUtil.INSTANCE;
            companion.log(ja.i_2.k("Add Email: ", email));
            ja.i_2.d(email, "email");
            builder.a("email", email);
        }
        // The body is wrapped with UploadProgressLogger, which posts upload progress events.
        d0_2 body = v9.b_2.a(builder.d(), new UploadProgressLogger());
        String uploadUrl = questionItem.getUploadUrl();
        ja.i_2.c(uploadUrl);
        ja.i_2.d(body, "requestBody");
        c0_2 request = (new c0_2.a_2()).g(uploadUrl).e(body).a();
        a0_2 client = this.client;
        ja.i_2.c(client);
        // UploadCallback completes the task on any response, even an HTTP error status.
        client.u(request).b(new UploadCallback(task));
        l_2<Void> taskCompletionSource = task.a();
        ja.i_2.d(taskCompletionSource, "taskCompletionSource.task");
        return taskCompletionSource;
    }

}
