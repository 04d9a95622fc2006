/*
 * Runs InterviewApi against a PortalServer started for each test on BASE's port, serving a
 * temporary copy of two serial files and a version file. Every API call returns a Task, and done()
 * polls it while idling the main looper. The tests cover the version check together with
 * Utils.isOlderThan, saving a serial payload into AppSettings and reading it after a simulated
 * restart, rejected and non-JSON answers, uploads with EventBus progress events, and failures when
 * the server is down or cuts a body short.
 */
package app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.event.UploadProgressEvent;
import app.response.SerialDetailResponse;

import com.briteria.interviewer.response.item.QuestionItem;
import com.google.android.gms.tasks.Task;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.JobInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;
import settings.AppSettings;
import utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class InterviewApiTest {
    /**
     * The same port is passed to PortalServer.start and bound by the raw socket in the
     * truncated-body test; payload URLs are asserted as BASE plus a path.
     */
    private static final String BASE = "http://127.0.0.1:28731";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private PortalServer server;
    private final List<UploadProgressEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The stand-in serves a private copy of its data, so uploads and version edits stay here.
        data = tmp.newFolder("data");
        // Only AB1234 and CD5678 are copied, which is why ZZ9999 is rejected later.
        File interviews = new File(data, "interviews");
        interviews.mkdir();
        for (String serial : new String[] {"AB1234", "CD5678"}) {
            Files.copy(new File("stubs/portal/data/interviews/" + serial + ".json").toPath(),
                    new File(interviews, serial + ".json").toPath());
        }
        // Written before the server starts; a later supportVersion call rewrites the file, and the
        // next fetchVersion returns the new value.
        supportVersion("1.8.30");
        server = PortalServer.start(28731, data);
        ApiConfig.setHost(BASE);
        // Drops any AppSettings singleton left over from a previous test, so each test starts with
        // empty cached payload and interview flags.
        restartSettings();
        // Subscribes onProgress to the default bus; tearDown unregisters it so an old test
        // instance stops collecting events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        // Resets the host so one that a test changed does not carry into the next test.
        ApiConfig.setHost(BASE);
    }

    @Subscribe
    public void onProgress(UploadProgressEvent event) {
        events.add(event);
    }

    @Test
    public void versionCheckYieldsTheSupportedVersion() throws Exception {
        assertEquals("1.8.30", done(InterviewApi.getInstance().fetchVersion()).getResult());
        assertFalse(Utils.INSTANCE.isOlderThan("1.8.30", "1.8.30"));
        // Compared as numbers, 9 < 30, so the running 1.8.30 is not older than 1.8.9; compared as
        // text, "9" would sort after "30".
        assertFalse(Utils.INSTANCE.isOlderThan("1.8.9", "1.8.30"));

        supportVersion("1.10.0");
        String supported = done(InterviewApi.getInstance().fetchVersion()).getResult();
        assertEquals("1.10.0", supported);
        // With a supported version of 1.10.0, the second parts compare as 8 < 10, so 1.8.30 is
        // older and an upgrade is due; 1.10.0 checked against 1.8.30 is not.
        assertTrue(Utils.INSTANCE.isOlderThan(supported, "1.8.30"));
        assertFalse(Utils.INSTANCE.isOlderThan("1.8.30", "1.10.0"));
    }

    @Test
    public void knownSerialPayloadIsSavedAndReadBack() throws Exception {
        SerialDetailResponse r = done(InterviewApi.getInstance().fetchSerialDetail("AB1234")).getResult();
        assertTrue(r.getMessage(), r.isSuccess());
        // saveInfo stores the payload's JSON text; after restartSettings, data() finds that the
        // stored text differs from its empty cache and parses it again.
        AppSettings.getInstance().saveInfo(r.getData());
        restartSettings(); // a new process reads the payload back from the preferences

        AppSettings s = AppSettings.getInstance();
        JobInfo job = s.getJobInfo();
        assertEquals("Example Retail", job.getHeader().getTitle());
        assertEquals(BASE + "/files/logo.png", job.getHeader().getImageUrl());
        assertEquals(BASE + "/files/banner.png", job.getBanner().getImageUrl());
        assertTrue(job.getContent().getExtraAgreement().startsWith("Your answers are recorded"));
        assertTrue(job.getContent().getDescription().startsWith("You help customers"));
        assertEquals(BASE + "/files/thanks.html", s.getDataItem().getAfterInterview().getUrl());
        assertEquals(BASE + "/files/avatar.png", s.getDataItem().getAvatar().getUrl());
        assertNull(s.getInterview().getDetails().getIntroText()); // JSON null is no intro text
        assertTrue(s.isEmailRequired());
        List<QuestionItem> questions = s.getQuestions();
        assertEquals(3, questions.size());
        assertEquals("video", questions.get(0).getType());
        assertEquals(BASE + "/rest/interview/upload/AB1234/ab1234-q2", questions.get(1).getUploadUrl());

        // back is blocked only while this payload's interview runs
        assertTrue(s.isBackAllowed());
        // While fewer than 3 questions have been shown, isInterviewing holds and isBackAllowed
        // falls back to AB1234's payload, which forbids back. After three markQuestionShown calls,
        // 3 >= 3 makes isFinished true, and back is allowed again.
        s.startInterview();
        assertFalse(s.isBackAllowed());
        for (int i = 0; i < 3; i++) {
            s.markQuestionShown();
        }
        assertTrue(s.isFinished());
        assertTrue(s.isBackAllowed());

        // another serial replaces the payload and starts afresh
        r = done(InterviewApi.getInstance().fetchSerialDetail("CD5678")).getResult();
        // saveInfo clears started and the shown count, so CD5678's interview is not running; its
        // payload needs no email and has no agreement, no after-interview URL and an intro text.
        s.saveInfo(r.getData());
        assertFalse(s.isStarted());
        assertFalse(s.isEmailRequired());
        assertNull(s.getJobInfo().getContent().getExtraAgreement());
        assertNull(s.getDataItem().getAfterInterview().getUrl());
        assertTrue(s.getInterview().getDetails().getIntroText().startsWith("Three questions"));
    }

    @Test
    public void rejectedSerialAndNonJsonAnswer() throws Exception {
        // A rejection still completes the Task successfully: it shows as isSuccess false, with the
        // server's message and no data.
        SerialDetailResponse r = done(InterviewApi.getInstance().fetchSerialDetail("ZZ9999")).getResult();
        assertFalse(r.isSuccess());
        assertEquals("Unknown serial: ZZ9999", r.getMessage());
        assertNull(r.getData());

        // Port 0 lets the OS choose a free port. The 503 reply has a plain-text body, and the Task
        // fails with JSONException, so the body is parsed whatever the status code.
        HttpServer text = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        text.createContext("/", x -> {
            byte[] b = "Down for maintenance".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(503, b.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(b);
            }
        });
        text.start();
        try {
            ApiConfig.setHost("http://127.0.0.1:" + text.getAddress().getPort());
            Task<SerialDetailResponse> t = done(InterviewApi.getInstance().fetchSerialDetail("AB1234"));
            assertFalse(t.isSuccessful());
            assertTrue(t.getException() instanceof JSONException);
        } finally {
            text.stop(0);
        }
    }

    @Test
    public void uploadDeliversFileAndEmailWithProgress() throws Exception {
        // A fixed seed makes the 200,000 bytes repeatable, and the upload produces more than one
        // progress event.
        byte[] bytes = new byte[200_000];
        new Random(3).nextBytes(bytes);
        AppSettings.getInstance().setEmail("cand@example.com");
        QuestionItem q = answer("T3/q1", bytes);

        assertTrue(done(InterviewApi.getInstance().uploadRecording(q)).isSuccessful());
        // The server files each upload under uploads/ plus the path after /rest/interview/upload/,
        // keeping the recording's file name and writing the email to email.txt.
        File folder = new File(data, "uploads/T3/q1");
        assertArrayEquals(bytes, Files.readAllBytes(new File(folder, q.getRecordFile().getName()).toPath()));
        assertEquals("cand@example.com",
                new String(Files.readAllBytes(new File(folder, "email.txt").toPath()), StandardCharsets.UTF_8));
        // The first event reports the total with current -1. The total is larger than the file, so
        // it counts more than the recording's bytes, and the last event's current reaches that
        // total.
        long total = events.get(0).getTotal();
        assertEquals(-1, events.get(0).getCurrent());
        assertTrue(total > bytes.length);
        assertTrue(events.size() > 1);
        assertEquals(total, events.get(events.size() - 1).getCurrent());

        // With an empty email, the upload still succeeds but no email.txt is written.
        AppSettings.getInstance().setEmail("");
        assertTrue(done(InterviewApi.getInstance().uploadRecording(answer("T3/q2", bytes))).isSuccessful());
        assertFalse(new File(data, "uploads/T3/q2/email.txt").exists());
    }

    @Test
    public void serverDownPassesVersionAndFailsTheRest() throws Exception {
        QuestionItem q = answer("T3/q1", new byte[10]);
        server.stop();
        // With nothing listening, fetchVersion yields 1.0.0 instead of failing, while the serial
        // check and the upload both fail with IOException.
        assertEquals("1.0.0", done(InterviewApi.getInstance().fetchVersion()).getResult());
        Task<SerialDetailResponse> serial = done(InterviewApi.getInstance().fetchSerialDetail("AB1234"));
        assertTrue(serial.getException() instanceof IOException);
        Task<Void> upload = done(InterviewApi.getInstance().uploadRecording(q));
        assertTrue(upload.getException() instanceof IOException);
    }

    @Test
    public void aBodyCutShortFailsTheSerialCheckAndPassesTheVersion() throws Exception {
        server.stop();
        // A raw socket on the same port answers every request with a 200 that promises 100 bytes
        // but sends one; closing it at the end of the try makes accept throw, which ends the
        // thread.
        try (ServerSocket cut = new ServerSocket(28731, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = cut.accept()) {
                        s.getInputStream().read(new byte[8192]);
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes(StandardCharsets.UTF_8));
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            Task<SerialDetailResponse> serial = done(InterviewApi.getInstance().fetchSerialDetail("AB1234"));
            assertTrue(serial.getException() instanceof IOException);
            // The cut-short reply also leaves the version check at 1.0.0, as with no server at
            // all.
            assertEquals("1.0.0", done(InterviewApi.getInstance().fetchVersion()).getResult());
        }
    }

    /**
     * Builds a text question whose upload_url is a path on the server; setFile attaches the
     * temporary file that getRecordFile returns later.
     */
    private QuestionItem answer(String path, byte[] bytes) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), bytes);
        QuestionItem q = new QuestionItem(new JSONObject().put("type", "text")
                .put("upload_url", "/rest/interview/upload/" + path));
        q.setFile(file);
        return q;
    }

    /**
     * Writes the supported version as an android= property, which fetchVersion returns.
     */
    private void supportVersion(String version) throws IOException {
        Files.write(new File(data, "version.properties").toPath(),
                ("android=" + version).getBytes(StandardCharsets.UTF_8));
    }

    /** Drops the settings singleton, as a new process would; the preferences stay. */
    private static void restartSettings() throws Exception {
        // Clearing the static field makes the next getInstance build a new AppSettings with no
        // cached payload and cleared flags, while the SharedPreferences keep what was saved.
        Field f = AppSettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Waits (at most 5 s) for a task completed on OkHttp's threads, running main-looper work meanwhile. */
    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        // Each round idles the main looper so any work posted there can run while the task
        // completes; the idle after the loop runs work posted just as the task completed.
        for (int i = 0; i < 500 && !task.isComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("task not complete", task.isComplete());
        return task;
    }
}
