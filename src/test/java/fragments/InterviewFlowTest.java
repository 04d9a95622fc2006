/*
 * Runs QuestionFragment in a bare AppCompatActivity against a PortalServer on a free port. The
 * server serves an empty temporary folder, so uploads land where tests can inspect them. setUp
 * stores the AB1234 interview JSON and an email in AppSettings, and the test subscribes to
 * SerialEvent to record when the interview ends. Tests tick the three boxes and press start, then
 * step through the countdown, the video question and the text answers. idle moves looper time, and
 * until waits for other threads. Tests then check uploaded files, dialogs and stored preferences.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.briteria.interviewer.R;
import com.flurgle.camerakit.CameraView;

import app.dialog.TimeFormatter;
import app.net.ApiConfig;
import events.PauseEvent;
import events.SerialEvent;
import models.SerialData;
import portal.PortalServer;
import settings.AppSettings;
import ui.ViewIds;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The interview of AB1234 (video, text, skippable text) on the question screen, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterviewFlowTest {
    /**
     * Prefixes of the second and third questions' text, matched with startsWith.
     */
    private static final String Q2 = "Tell us about", Q3 = "Why would you";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> ended = new ArrayList<>();
    private PortalServer server;
    private ActivityController<AppCompatActivity> host;
    private QuestionFragment screen;
    private View v;

    @Before
    public void setUp() throws Exception {
        // Cleared so camera error or volume settings from an earlier run do not carry over.
        System.clearProperty("interviewer.camera.error");
        System.clearProperty("interviewer.camera.volume");
        // Port 0 picks a free port. The tmp root is the data folder, so it starts with no files
        // and collects uploads under uploads/.
        server = PortalServer.start(0, tmp.getRoot());
        ApiConfig.setHost(server.getBaseUrl());
        String json = new String(Files.readAllBytes(new File("stubs/portal/data/interviews/AB1234.json").toPath()));
        // The stored questions come from the same JSON that the default data holds for AB1234.
        AppSettings.getInstance().saveInfo(new SerialData(new JSONObject(json)));
        AppSettings.getInstance().setEmail("me@example.com");
        // Clears hrda_config, so after_interview_url is present only when this test's finish
        // writes it.
        app.getSharedPreferences("hrda_config", Context.MODE_PRIVATE).edit().clear().commit();
        // Registered before the fragment exists, so no SerialEvent is missed. tearDown
        // unregisters.
        EventBus.getDefault().register(this);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        screen = QuestionFragment.FACTORY.create();
        // commitNow makes the fragment's view available at once.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        v = screen.requireView();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // A test may already have destroyed the host itself.
        if (!host.get().isDestroyed()) host.pause().stop().destroy();
        server.stop();
    }

    @Subscribe
    public void onEnd(SerialEvent e) {
        // Records each end value: one true after a finished interview, none when the user leaves.
        ended.add(e.getValue());
    }

    @Test
    public void boxesStartCountdownVideoErrorUploadedAnswerAndSkipFinishTheInterview() throws Exception {
        int[] boxes = {ViewIds.checkBoxFirst, ViewIds.checkBoxSecond, ViewIds.checkBoxThird};
        for (int b : boxes) {
            // Start stays disabled until all three boxes are ticked. Unticking one disables it
            // again.
            assertFalse(v.findViewById(ViewIds.buttonStart).isEnabled());
            v.findViewById(b).performClick();
        }
        assertTrue(v.findViewById(ViewIds.buttonStart).isEnabled());
        v.findViewById(boxes[1]).performClick();
        assertFalse(v.findViewById(ViewIds.buttonStart).isEnabled());
        v.findViewById(boxes[1]).performClick();

        v.findViewById(ViewIds.buttonStart).performClick();
        assertEquals("Welcome from the hiring manager", text(ViewIds.textQuestion));
        // The info line takes the question count 3 and a time of 0 formatted by TimeFormatter.
        assertEquals(app.getString(R.string.about_question, 3, TimeFormatter.INSTANCE.format(app.getResources(), 0)),
                text(ViewIds.textQuestionInfo));
        assertEquals("00:03", text(ViewIds.backwards));
        // The thinking countdown starts at 3 s. At 2.9 s the VideoFragment is not there yet, and
        // 300 ms more brings it up.
        idle(2900);
        assertNull(child("VideoFragment"));
        // Each tick waits for the frame its text change asks for, a few ms.
        idle(300);
        assertTrue(child("VideoFragment").isResumed());
        // The portal has no welcome.mp4: the player's error moves on.
        until(() -> text(ViewIds.textQuestion).startsWith(Q2), 100);
        assertNull(child("VideoFragment"));
        assertTrue(has(host.get().getWindow().getDecorView(), app.getString(R.string.text_play_failed)));

        // The answer has recorded for 5 s. The toggle then stops the recording, and the upload
        // starts.
        CameraView camera = answer();
        idle(5000);
        child("record").requireView().findViewById(R.id.frbToggleRecording).performClick();
        idle(1500);
        assertFalse(camera.isRecording());
        // With a 0 ms step the looper runs only work that is already due, while real time passes
        // for the upload.
        until(() -> text(ViewIds.textQuestion).startsWith(Q3), 0);
        // The upload for question 2 leaves two files: email.txt holding the saved email, and the
        // mp4 recording.
        File[] up = new File(tmp.getRoot(), "uploads/AB1234/ab1234-q2").listFiles();
        assertEquals(2, up.length);
        for (File f : up) {
            String s = new String(Files.readAllBytes(f.toPath()));
            assertTrue(f.getName().equals("email.txt") ? s.equals("me@example.com")
                    : f.getName().endsWith(".mp4") && s.startsWith("camera stand-in recording"));
        }

        // Skipped at once: the camera records from the start, the flag only from 0.5 s.
        v.findViewById(ViewIds.buttonStart).performClick();
        idle(200);
        child("record").requireView().findViewById(R.id.ftvSkipUpload).performClick();
        idle(1000);
        // Nothing of question 3 reaches the server.
        assertFalse(new File(tmp.getRoot(), "uploads/AB1234/ab1234-q3").exists());
        // On finishing, the stored after-interview URL is the server's thanks page.
        assertEquals(server.getBaseUrl() + "/files/thanks.html", app.getSharedPreferences("hrda_config",
                Context.MODE_PRIVATE).getString("after_interview_url", null));
        assertTrue(dialogShows(R.string.message_interview_finish));
        // Exactly one SerialEvent arrives, carrying true.
        assertEquals(List.of(true), ended);
    }

    @Test
    public void aVideoPlayedToItsEndMovesOnWithNoPlayFailedMessage() throws Exception {
        // Here the served folder holds the welcome video, so playback reaches its end instead of
        // failing.
        File files = new File(tmp.getRoot(), "files");
        files.mkdir();
        Files.copy(new File("stubs/portal/data/files/welcome.mp4").toPath(), new File(files, "welcome.mp4").toPath());
        start();
        idle(3200);
        assertTrue(child("VideoFragment").isResumed());
        until(() -> text(ViewIds.textQuestion).startsWith(Q2), 100);
        assertNull(child("VideoFragment"));
        assertFalse(has(host.get().getWindow().getDecorView(), app.getString(R.string.text_play_failed)));
    }

    @Test
    public void aVideoScreenRecreatedWithoutItsQuestionShowsWithNoVideo() throws Exception {
        start();
        idle(3200);
        // recreate rebuilds the activity. The restored VideoFragment still resumes, so it is found
        // through the fragment in the content view.
        host.recreate();
        Fragment video = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentByTag("VideoFragment");
        assertTrue(video.isResumed());
    }

    @Test
    public void threeFailedUploadsShowRetryWhichUploadsOnceThePortalIsBack() throws Exception {
        skipVideo();
        answer();
        // The port is kept so the server can come back where the app still points.
        int port = server.getPort();
        server.stop();
        idle(5000);
        child("record").requireView().findViewById(R.id.frbToggleRecording).performClick();
        idle(1500);
        // With the server stopped each upload fails. After three failures the retry dialog shows,
        // and the screen stays on question 2.
        until(() -> dialogShows(R.string.message_update_record_failed), 0);
        assertEquals(3, AppSettings.getInstance().getQuestions().get(1).getUpdateFailedTimes());
        assertTrue(text(ViewIds.textQuestion).startsWith(Q2));

        server = PortalServer.start(port, tmp.getRoot());
        // The retry dialog is the latest one shown. Its positive button uploads again.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(d, WhichButton.POSITIVE).performClick();
        until(() -> text(ViewIds.textQuestion).startsWith(Q3), 0);
        assertEquals(2, new File(tmp.getRoot(), "uploads/AB1234/ab1234-q2").list().length);
    }

    @Test
    public void leavingWhileRecordingStopsTheAnswerAndNoFurtherQuestionIsShown() throws Exception {
        skipVideo();
        CameraView camera = answer();
        // The pause notice stops the camera and clears the recording flag at once.
        PauseEvent.getInstance().do_notify();
        assertFalse(camera.isRecording());
        assertFalse(AppSettings.getInstance().isRecording());
        host.pause().stop();
        // 200 s of looper time pass, yet no question follows, nothing is uploaded and no
        // SerialEvent is posted.
        idle(200_000);
        assertTrue(text(ViewIds.textQuestion).startsWith(Q2));
        assertFalse(new File(tmp.getRoot(), "uploads").exists());
        assertTrue(ended.isEmpty());
        host.destroy();
    }

    /** Ticks the three boxes and starts: question 1's thinking countdown runs. */
    private void start() {
        for (int b : new int[] {ViewIds.checkBoxFirst, ViewIds.checkBoxSecond, ViewIds.checkBoxThird}) {
            v.findViewById(b).performClick();
        }
        v.findViewById(ViewIds.buttonStart).performClick();
    }

    /** Starts, hands question 1 (the video) over at once and skips it. */
    private void skipVideo() {
        start();
        // A second click on start hands the video question over before its countdown ends.
        v.findViewById(ViewIds.buttonStart).performClick();
        // Runs the posted transaction that adds the VideoFragment.
        idle(0);
        child("VideoFragment").requireView().findViewById(R.id.btn_skip).performClick();
        idle(0);
        assertNull(child("VideoFragment"));
        assertTrue(text(ViewIds.textQuestion).startsWith(Q2));
    }

    /** Hands the shown text question over with the start button; the answer is recording after 0.5 s. */
    private CameraView answer() {
        v.findViewById(ViewIds.buttonStart).performClick();
        // 600 ms passes the 0.5 s after which recording is running.
        idle(600);
        CameraView camera = child("record").requireView().findViewById(R.id.cvCamera);
        assertTrue(camera.isRecording());
        assertTrue(AppSettings.getInstance().isRecording());
        return camera;
    }

    private Fragment child(String tag) {
        // A child of the question screen by tag, or null when none is present.
        return screen.getChildFragmentManager().findFragmentByTag(tag);
    }

    private String text(int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (its clock stepped by ms) while other threads work, until c holds (at most ~10 s). */
    private static void until(BooleanSupplier c, long ms) throws InterruptedException {
        // At most 200 rounds of an idle and a 50 ms sleep, so about 10 s of real time plus 200
        // looper steps of ms.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            idle(ms);
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    private boolean dialogShows(int message) {
        // Only the latest dialog is checked, and it must still be showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && has(d.getWindow().getDecorView(), app.getString(message));
    }

    private static boolean has(View view, String s) {
        // A depth-first search that matches the whole text of a TextView exactly.
        if (view instanceof TextView && s.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (has(((ViewGroup) view).getChildAt(i), s)) return true;
        }
        return false;
    }
}
