/*
 * Drives the app under Robolectric from the launcher intent through SplashActivity into
 * MainActivity, against a PortalServer on the port that setUp gives to ApiConfig. A test serves a
 * data folder, or serves none so that nothing listens, then starts MainActivity. It acts on
 * fragment views and MaterialDialogs and checks which fragment fills the container. Portal answers
 * arrive off the main thread, so waitFor polls and idles the main looper until the progress bar
 * hides. Timed steps move the looper clock with idle. setUp resets the saved info and serial and
 * grants both permissions, and tearDown destroys the activity, stops the server and clears the
 * frame property.
 */
package com.briteria.interviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiConfig;
import events.SerialEvent;
import fragments.ExtraAgreementFragment;
import fragments.JobDescriptionFragment;
import fragments.MaskCheckFragment;
import fragments.PermissionFragment;
import fragments.QuestionFragment;
import fragments.SerialInputFragment;
import portal.PortalServer;
import settings.AppSettings;
import ui.ViewIds;

/** The app as it starts (launcher → splash → MainActivity) against the portal stand-in, through the screens it joins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppFlowTest {
    /**
     * setUp grants both permissions. Tests that deny them expect PermissionFragment instead of
     * serial input.
     */
    private static final String CAM = Manifest.permission.CAMERA, MIC = Manifest.permission.RECORD_AUDIO;
    /**
     * showFace points this system property at the PNG it draws. tearDown clears it so a later test
     * sees no face.
     */
    private static final String FRAME = "interviewer.camera.frame";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric's application, used for permission shadows, string lookups and package-manager
     * queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null when a test never calls serve, which is how the portal-down test runs with
     * nothing listening.
     */
    private PortalServer server;
    /**
     * Set by start. Tests that start twice destroy the first activity themselves, and tearDown
     * destroys the last one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        // Every server started by serve binds this same port, 28731, so the app reaches it.
        ApiConfig.setHost("http://127.0.0.1:28731");
        // AppSettings is one shared instance, so the info and serial saved by an earlier test are
        // reset here. The unknown-serial test needs getJobInfo to be null.
        AppSettings.getInstance().saveInfo(null);
        AppSettings.getInstance().saveSerial(null);
        // Granted by default, so start lands on serial input. Tests for the permission screen deny
        // them again.
        shadowOf(app).grantPermissions(CAM, MIC);
    }

    @After
    public void tearDown() {
        System.clearProperty(FRAME);
        // main is null when a test never reached start.
        if (main != null) main.pause().stop().destroy();
        if (server != null) server.stop();
    }

    @Test
    public void launcherGoesThroughSplashToSerialInputOrToPermissionsWhenMissing() throws Exception {
        // The default data, whose version entry causes no update dialog for this app.
        serve(new File("stubs/portal/data"));
        // The manifest's launcher entry must resolve to SplashActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At 1.9 s of looper time nothing has started yet. The next 100 ms crosses the splash's 2
        // s delay, so MainActivity is requested and the splash finishes.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        start(next);
        // Both permissions are granted, so the first screen is serial input.
        assertTrue(screen() instanceof SerialInputFragment);
        // The portal supports exactly the app's own version.
        assertNull(dialogWith(R.string.message_new_version));

        // The first MainActivity is destroyed before the same intent starts again with permissions
        // denied. main now points at the new activity.
        main.pause().stop().destroy();
        shadowOf(app).denyPermissions(CAM, MIC);
        start(next);
        assertTrue(screen() instanceof PermissionFragment);
    }

    @Test
    public void newerSupportedVersionShowsDialogWhoseButtonOpensTheWebsite() throws Exception {
        // A fresh folder holding only version.properties, so the version check sees a different
        // supported version and shows the new-version dialog.
        File data = tmp.newFolder();
        Files.write(new File(data, "version.properties").toPath(), "android=1.9.0\n".getBytes(StandardCharsets.UTF_8));
        serve(data);
        MainActivity a = start(new Intent(app, MainActivity.class));
        // The positive button must fire an ACTION_VIEW intent at the app's website.
        click(dialogWith(R.string.message_new_version), WhichButton.POSITIVE);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.interviewer.example/app"), web.getData());
    }

    @Test
    public void deepLinkToHrdaPrefillsTheSerial() throws Exception {
        serve(new File("stubs/portal/data"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.interviewer.example/hrda?serial=AB1234"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity with MATCH_DEFAULT_ONLY checks the manifest filter: only the hrda path
        // reaches MainActivity.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        // Opening the link fills the serial field and also saves the serial.
        start(link);
        assertEquals("AB1234", input().getText().toString());
        assertEquals("AB1234", AppSettings.getInstance().getSerialCode());

        // Other paths do not reach the app.
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.interviewer.example/other?serial=AB1234"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertNull(app.getPackageManager().resolveActivity(other, PackageManager.MATCH_DEFAULT_ONLY));

        main.pause().stop().destroy();
        // This query has no serial parameter. The saved serial ends up empty instead of keeping
        // the earlier AB1234.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.interviewer.example/hrda?s")));
        assertEquals("", AppSettings.getInstance().getSerialCode());
    }

    @Test
    public void knownSerialWithAgreementLeadsThroughEveryScreenToTheQuestions() throws Exception {
        serve(new File("stubs/portal/data"));
        start(new Intent(app, MainActivity.class));
        // Disagreeing on the agreement screen goes back to serial input, so the serial is
        // submitted again before agreeing.
        submit("AB1234");
        screen().requireView().findViewById(ViewIds.disagreeButton).performClick();
        assertTrue(screen() instanceof SerialInputFragment);
        submit("AB1234");
        assertTrue(screen() instanceof ExtraAgreementFragment);
        screen().requireView().findViewById(ViewIds.agreeButton).performClick();

        JobDescriptionFragment job = (JobDescriptionFragment) screen();
        // Ticks the agree box, then continue opens the email dialog.
        job.requireView().findViewById(ViewIds.agreeCheckBox).performClick();
        job.requireView().findViewById(ViewIds.continueButton).performClick();
        MaterialDialog email = dialogWith(R.string.message_input_email);
        DialogInputExtKt.getInputField(email).setText("me@example.com");
        click(email, WhichButton.POSITIVE);
        // After the email, a RemindSelfTestFragment opens as a child of the job screen, with its
        // own agree box and confirm button.
        View remind = job.getChildFragmentManager().findFragmentByTag("RemindSelfTestFragment").requireView();
        remind.findViewById(R.id.cb_agree).performClick();
        remind.findViewById(R.id.btn_confirm).performClick();

        View mask = ((MaskCheckFragment) screen()).requireView();
        // Gives the mask screen a second of looper time before any frame exists.
        idle(1000);
        showFace(mask);
        // Confirm is enabled only after a frame shows a white area inside the face frame.
        assertTrue(mask.findViewById(ViewIds.confirmButton).isEnabled());
        mask.findViewById(ViewIds.confirmButton).performClick();
        assertTrue(screen() instanceof QuestionFragment);
    }

    @Test
    public void unknownSerialShowsTheServersMessageAndStaysAtSerialInput() throws Exception {
        serve(new File("stubs/portal/data"));
        start(new Intent(app, MainActivity.class));
        // The portal answers this serial with a message, and the app shows that message as it is.
        submit("ZZ9999");
        assertNotNull(dialogWith("Unknown serial: ZZ9999"));
        assertTrue(screen() instanceof SerialInputFragment);
        // idle(0) runs the queued work, after which the input is cleared.
        idle(0);
        assertEquals("", input().getText().toString());
        // Nothing of a payload was stored.
        assertNull(AppSettings.getInstance().getJobInfo());
    }

    @Test
    public void portalDownPassesTheVersionCheckAndShowsConnectFailedOnSubmit() throws Exception {
        // Without serve nothing listens on the port. The version check still ends and hides the
        // bar, and no update dialog appears.
        start(new Intent(app, MainActivity.class));
        assertNull(dialogWith(R.string.message_new_version));
        assertTrue(screen() instanceof SerialInputFragment);
        submit("AB1234");
        // The submit cannot connect. The app shows connect-failed and stays on serial input.
        assertNotNull(dialogWith(R.string.message_connect_failed));
        assertTrue(screen() instanceof SerialInputFragment);
    }

    @Test
    public void endOfInterviewEventShowsSerialInput() throws Exception {
        shadowOf(app).denyPermissions(CAM, MIC);
        start(new Intent(app, MainActivity.class));
        assertTrue(screen() instanceof PermissionFragment);
        // SerialEvent(true) on the default EventBus makes MainActivity show serial input in place
        // of whatever screen is up, even the permission screen.
        EventBus.getDefault().post(new SerialEvent(true));
        assertTrue(screen() instanceof SerialInputFragment);
    }

    @Test
    public void backWithSavedSerialAsksToQuitAndYesShowsSerialInputWithoutOneItLeaves() throws Exception {
        shadowOf(app).denyPermissions(CAM, MIC);
        MainActivity a = start(new Intent(app, MainActivity.class));
        assertTrue(screen() instanceof PermissionFragment);
        // What back does depends on the saved serial. A non-empty serial asks to quit first.
        AppSettings.getInstance().saveSerial("AB1234");
        a.onBackPressed();
        // Yes returns to serial input without finishing the activity.
        click(dialogWith(R.string.message_quit_self_test), WhichButton.POSITIVE);
        assertTrue(screen() instanceof SerialInputFragment);
        assertFalse(a.isFinishing());

        // With an empty serial, back finishes at once and no dialog appears.
        AppSettings.getInstance().saveSerial("");
        a.onBackPressed();
        assertNull(dialogWith(R.string.message_quit_self_test));
        assertTrue(a.isFinishing());
    }

    private void serve(File data) throws Exception {
        // Kept in the field so tearDown can stop it.
        server = PortalServer.start(28731, data);
    }

    /** Creates MainActivity as Android would and lets the version check answer (it hides the progress bar). */
    private MainActivity start(Intent intent) throws InterruptedException {
        // setup runs create, start and resume. The version check answers off the main thread, so
        // the method waits until the progress bar is gone.
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View bar = main.get().findViewById(ViewIds.progressBar);
        waitFor(() -> bar.getVisibility() == View.GONE);
        return main.get();
    }

    /** Types the serial, submits it and waits for the portal's answer. */
    private void submit(String serial) throws InterruptedException {
        input().setText(serial);
        View bar = main.get().findViewById(ViewIds.progressBar);
        screen().requireView().findViewById(ViewIds.submitButton).performClick();
        // The bar must be VISIBLE right after the click, which shows the request started, before
        // waiting for it to hide.
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor(() -> bar.getVisibility() == View.GONE);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep and a main-looper idle, about 5 s. The sleep lets
        // the network thread answer, and idle runs the callback it posts.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more, so a condition met in the last round passes. Otherwise the test fails
        // with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void idle(long ms) {
        // Moves Robolectric's paused main-looper clock forward, running the timers due in that
        // span. idle(0) only runs what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment screen() {
        // Idling first runs pending fragment transactions, so the fragment returned is the current
        // one.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private EditText input() {
        return ((SerialInputFragment) screen()).requireView().findViewById(ViewIds.inputSerial);
    }

    /** The camera stand-in's frame: black, with a white "face" inside the face frame. */
    private void showFace(View mask) throws Exception {
        View camera = mask.findViewById(ViewIds.camera), frame = mask.findViewById(ViewIds.faceFrame);
        // The bitmap matches the camera view's size. The white rectangle is inset 10 px on each
        // side of the face frame, so a frame with left 100 starts the rectangle at 110.
        Bitmap b = Bitmap.createBitmap(camera.getWidth(), camera.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        new Canvas(b).drawRect(frame.getLeft() + 10, frame.getTop() + 10, frame.getRight() - 10, frame.getBottom() - 10, white);
        File png = tmp.newFile("frame.png");
        try (OutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(FRAME, png.getPath());
        // One second of looper time for the mask screen to read the new frame.
        idle(1000);
    }

    private MaterialDialog dialogWith(int message) {
        // Resolves the resource to its text first, then matches that text exactly.
        return dialogWith(app.getString(message));
    }

    /** The showing dialog that holds the text, or null. */
    private static MaterialDialog dialogWith(String text) {
        // Idles so that dialogs posted by pending callbacks are already shown before the search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs count. The first one whose views hold the text is returned as a
            // MaterialDialog.
            if (d.isShowing() && has(d.getWindow().getDecorView(), text)) return (MaterialDialog) d;
        }
        return null;
    }

    private static boolean has(View v, String text) {
        // A depth-first search that matches the whole text of a TextView, not a substring.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void click(MaterialDialog d, WhichButton which) {
        DialogActionExtKt.getActionButton(d, which).performClick();
        // Runs what the button posts, such as a screen change or an intent, before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
