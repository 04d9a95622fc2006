/*
 * Checks the screens shown before an interview: permission requests, serial entry, the agreement
 * and the job description. Each test starts a local portal server on the stub data directory and
 * points the API at its base URL. It also saves null interview info and denies camera and
 * microphone. Screens are hosted in a fresh activity through show(). Listener calls are recorded
 * in order in seen. Dialog helpers idle the main looper before reading the most recent dialog,
 * since dialogs are posted rather than shown at once.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.briteria.interviewer.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.karumi.dexter.DexterActivity;

import app.net.ApiConfig;
import models.SerialData;
import portal.PortalServer;
import settings.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ui.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PreInterviewScreensTest {
    private static final String CAM = Manifest.permission.CAMERA, MIC = Manifest.permission.RECORD_AUDIO;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests compare this whole list, so both the order and the number of listener calls are
     * checked.
     */
    private final List<String> seen = new ArrayList<>();
    private PortalServer portal;
    /**
     * Replaced on every show(), so started intents and finishing are read from the activity of the
     * current screen.
     */
    private ActivityController<AppCompatActivity> host;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the base URL is read back from the server, not built from a known
        // port.
        portal = PortalServer.start(0, new File("stubs/portal/data"));
        ApiConfig.setHost(portal.getBaseUrl());
        // The settings object is a singleton that outlives each test, so each test starts by
        // saving null interview info.
        AppSettings.getInstance().saveInfo(null);
        // Both permissions start denied; tests grant them explicitly, either before show or
        // through answerDexter.
        shadowOf(app).denyPermissions(CAM, MIC);
    }

    @After
    public void tearDown() {
        portal.stop();
    }

    @Test
    public void alreadyGrantedPermissionsAreMarked() {
        // Granting before the screen is created lets it mark both buttons without any request.
        shadowOf(app).grantPermissions(CAM, MIC);
        View v = show(PermissionFragment.factory.create(() -> seen.add("granted"))).requireView();
        assertTrue(marked(v, ViewIds.cameraButton, ViewIds.cameraCheck));
        assertTrue(marked(v, ViewIds.microphoneButton, ViewIds.microphoneCheck));
    }

    @Test
    public void eachGrantIsMarkedAndTheLastCallsTheListener() {
        View v = show(PermissionFragment.factory.create(() -> seen.add("granted"))).requireView();
        assertFalse(marked(v, ViewIds.cameraButton, ViewIds.cameraCheck));
        answerDexter(v, ViewIds.cameraButton, CAM, true);
        assertTrue(marked(v, ViewIds.cameraButton, ViewIds.cameraCheck));
        assertFalse(marked(v, ViewIds.microphoneButton, ViewIds.microphoneCheck));
        // Granting only the camera must not call the listener; the microphone grant then calls it
        // exactly once.
        assertTrue(seen.isEmpty());
        answerDexter(v, ViewIds.microphoneButton, MIC, true);
        assertTrue(marked(v, ViewIds.microphoneButton, ViewIds.microphoneCheck));
        assertEquals(List.of("granted"), seen);
    }

    @Test
    public void permanentDenialShowsSettingsDialogWhoseYesOpensAppSettings() {
        View v = show(PermissionFragment.factory.create(() -> seen.add("granted"))).requireView();
        // A denied microphone result leaves the button unmarked and brings up the dialog pointing
        // to settings.
        answerDexter(v, ViewIds.microphoneButton, MIC, false);
        assertFalse(marked(v, ViewIds.microphoneButton, ViewIds.microphoneCheck));
        assertTrue(dialogShows(R.string.message_require_permission_setting));
        confirm();
        Intent i = shadowOf(host.get()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        // The positive button opens this app's details page in system settings and finishes the
        // host, while the grant listener is never called.
        assertEquals(Uri.parse("package:" + app.getPackageName()), i.getData());
        assertTrue(host.get().isFinishing());
        assertTrue(seen.isEmpty());
    }

    @Test
    public void serialIsUpperCasedCutToTenAndSubmittedFromSixCharacters() {
        View v = serialScreen().requireView();
        EditText input = v.findViewById(ViewIds.inputSerial);
        // Eleven characters in, ten upper-cased characters out: "ab12cd34ef5" becomes
        // "AB12CD34EF".
        input.setText("ab12cd34ef5");
        assertEquals("AB12CD34EF", input.getText().toString());
        input.setText("ab123");
        v.findViewById(ViewIds.submitButton).performClick();
        // Five characters are too few: submit shows the tip and reports nothing.
        assertEquals(app.getString(R.string.message_tip_inputted_serial), text(v, ViewIds.tipText));
        input.setText("ab1234");
        // Reaching six characters clears the tip through the text change alone, before any submit.
        assertEquals("", text(v, ViewIds.tipText));
        v.findViewById(ViewIds.submitButton).performClick();
        assertEquals(List.of("AB1234"), seen);
        assertTrue(v.findViewById(ViewIds.submitButton).isEnabled());
    }

    @Test
    public void activeSessionBlocksSubmitAndResetOtherwiseResetClearsCacheAndHandsOnAbc() throws Exception {
        save("AB1234");
        // The saved payload is marked as an interview in progress, and a file is put in the cache
        // so the reset's clean-up can be observed.
        AppSettings.getInstance().startInterview();
        File cached = new File(app.getCacheDir(), "old.bin");
        assertTrue(cached.createNewFile());
        View v = serialScreen().requireView();
        ((EditText) v.findViewById(ViewIds.inputSerial)).setText("AB1234");
        v.findViewById(ViewIds.submitButton).performClick();
        v.findViewById(ViewIds.resetText).performClick();
        idle();
        assertTrue(dialogShows(R.string.message_interrupted));
        // The submit and the reset each led to a dialog here, and while the interview is in
        // progress the cache file stays and no serial is reported.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(cached.exists());
        assertTrue(seen.isEmpty());

        // The payload is saved again without startInterview; reset then deletes the cache file and
        // reports "abc" to the serial listener.
        save("AB1234");
        v.findViewById(ViewIds.resetText).performClick();
        idle();
        assertFalse(cached.exists());
        assertEquals(List.of("abc"), seen);
    }

    @Test
    public void tenLogoTapsWithinThreeSecondsOpenHostDialogThatSetsHost() {
        View logo = serialScreen().requireView().findViewById(ViewIds.logoImage);
        for (int i = 0; i < 9; i++) logo.performClick();
        // Nine taps, then 3 s of virtual time, then a tenth tap: the first nine have aged out, so
        // no dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        logo.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // These nine plus the previous tap make ten within 3 s, which opens the host dialog.
        for (int i = 0; i < 9; i++) logo.performClick();
        DialogInputExtKt.getInputField(dialog()).setText("https://test.example");
        confirm();
        assertEquals("https://test.example", ApiConfig.getBaseUrl());
    }

    @Test
    public void storedAfterInterviewUrlOpensOnce() {
        String url = portal.getBaseUrl() + "/files/thanks.html";
        // The URL goes into the "hrda_config" preferences under "after_interview_url", where the
        // serial screen looks for it.
        app.getSharedPreferences("hrda_config", Context.MODE_PRIVATE).edit().putString("after_interview_url", url).apply();
        serialScreen();
        Intent i = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse(url), i.getData());
        // A full stop-and-restart cycle must start no second view intent, so the page opens only
        // once.
        host.pause().stop().restart().start().resume();
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }

    @Test
    public void agreementShowsPayloadTextAndReportsBothAnswers() throws Exception {
        JSONObject json = save("AB1234");
        View v = show(ExtraAgreementFragment.factory.create(a -> seen.add("agreed " + a))).requireView();
        // The expected text comes straight from the payload's info.agreement_text.
        assertEquals(json.getJSONObject("info").getString("agreement_text"), text(v, ViewIds.agreementText));
        v.findViewById(ViewIds.agreeButton).performClick();
        v.findViewById(ViewIds.disagreeButton).performClick();
        // Agree and disagree each reach the listener as true and false, in click order.
        assertEquals(List.of("agreed true", "agreed false"), seen);
        // Rotation: the system recreates the screen through the no-argument constructor.
        host.recreate();
        // Recreation builds a new fragment and view, so both are looked up again by container id.
        v = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).requireView();
        assertEquals(json.getJSONObject("info").getString("agreement_text"), text(v, ViewIds.agreementText));
    }

    @Test
    public void jobShowsPayloadAndPolicyLinksOpenWebPages() throws Exception {
        JSONObject job = save("AB1234").getJSONObject("job");
        View v = jobScreen().requireView();
        assertEquals(job.getJSONObject("header").getString("title"), text(v, ViewIds.headerTitle));
        assertEquals(job.getJSONObject("header").getString("subtitle"), text(v, ViewIds.headerSubtitle));
        assertEquals(job.getString("description"), text(v, ViewIds.descriptionText));
        String files = portal.getBaseUrl() + "/files/";
        assertTrue(requests(v.findViewById(ViewIds.headerImage), files + "logo.png"));
        assertTrue(requests(v.findViewById(ViewIds.bannerImage), files + "banner.png"));
        // A mismatching URL must fail, so requests() cannot pass by always returning true.
        assertFalse(requests(v.findViewById(ViewIds.headerImage), files + "banner.png"));

        int[] links = {ViewIds.termsOfUseLink, ViewIds.acceptableUseLink, ViewIds.privacyPolicyLink};
        String[] pages = {"terms-of-use", "acceptable-use-policy", "privacy-policy"};
        for (int i = 0; i < 3; i++) {
            v.findViewById(links[i]).performClick();
            // Each link opens a dialog whose WebView is found by walking its window's view tree.
            WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null);
            assertEquals("https://policies.example/" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void continueNeedsBoxThenAsksEmailUntilValidAndReminderConfirmsOrCancels() throws Exception {
        // With this payload, continuing reports next as soon as the box is ticked, with no email
        // prompt.
        save("CD5678");
        JobDescriptionFragment f = jobScreen();
        View v = f.requireView();
        v.findViewById(ViewIds.continueButton).performClick();
        assertTrue(dialogShows(R.string.message_need_agree_policy));
        v.findViewById(ViewIds.agreeCheckBox).performClick();
        v.findViewById(ViewIds.continueButton).performClick();
        assertEquals(List.of("next"), seen);

        save("AB1234");
        v.findViewById(ViewIds.continueButton).performClick();
        MaterialDialog first = dialog();
        // An address without a dot after the @ is rejected: a new prompt replaces the first and no
        // email is stored.
        DialogInputExtKt.getInputField(first).setText("me@example");
        confirm();
        assertTrue(dialog() != first && dialog().isShowing());
        assertNull(AppSettings.getInstance().getEmail());
        DialogInputExtKt.getInputField(dialog()).setText("me@example.com");
        confirm();
        assertEquals("me@example.com", AppSettings.getInstance().getEmail());
        // A valid email is stored and the overlay holding the reminder screen becomes visible.
        assertEquals(View.VISIBLE, v.findViewById(ViewIds.overlayContainer).getVisibility());

        View r = f.getChildFragmentManager().findFragmentByTag("RemindSelfTestFragment").requireView();
        r.findViewById(R.id.btn_confirm).performClick();
        // Confirming the reminder before ticking its box shows this message and reports nothing;
        // cancel reports previous, and ticking then confirming reports next.
        assertTrue(dialogShows(R.string.message_need_understand));
        r.findViewById(R.id.btn_cancel).performClick();
        r.findViewById(R.id.cb_agree).performClick();
        r.findViewById(R.id.btn_confirm).performClick();
        assertEquals(List.of("next", "previous", "next"), seen);
    }

    /**
     * The button click makes Dexter start its own activity; that activity is built from the
     * started intent so the permission result can be delivered by hand.
     */
    private void answerDexter(View screen, int button, String permission, boolean grant) {
        screen.findViewById(button).performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, started).setup().get();
        assertEquals(List.of(permission), List.of(shadowOf(dexter).getLastRequestedPermission().requestedPermissions));
        // The shadow grant keeps later permission checks in line with the result passed below.
        if (grant) shadowOf(app).grantPermissions(permission);
        // 0 and -1 are the platform's granted and denied result codes.
        dexter.onRequestPermissionsResult(42, new String[] {permission}, new int[] {grant ? 0 : -1});
        idle();
    }

    /**
     * Each call builds a new host activity and then idles, so work the screen posts while starting
     * has run before the test looks at it.
     */
    private <T extends BaseFragment> T show(T fragment) {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private SerialInputFragment serialScreen() {
        // The serial listener is set after creation and records each submitted serial in seen.
        SerialInputFragment f = SerialInputFragment.Companion.newInstance(null);
        f.setSerialListener(seen::add);
        return show(f);
    }

    private JobDescriptionFragment jobScreen() {
        JobDescriptionFragment f = JobDescriptionFragment.factory.create();
        f.setJobListener(new JobDescriptionFragment.JobListener() {
            public void onPrevious() { seen.add("previous"); }
            public void onNext() { seen.add("next"); }
        });
        return show(f);
    }

    private static JSONObject save(String serial) throws Exception {
        // Payloads are read from the same stub directory the portal serves, so expected values
        // match what the screens load.
        JSONObject json = new JSONObject(Files.readString(Path.of("stubs/portal/data/interviews", serial + ".json")));
        AppSettings.getInstance().saveInfo(new SerialData(json));
        return json;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean marked(View v, int button, int check) {
        // A permission counts as marked only when its button is activated and its check mark is
        // visible.
        return v.findViewById(button).isActivated() && v.findViewById(check).getVisibility() == View.VISIBLE;
    }

    /** The image view's controller asks Fresco for the image at this URL. */
    private static boolean requests(SimpleDraweeView image, String url) {
        // Builds a controller for the URL and asks the view's controller whether it makes the same
        // image request.
        return ((PipelineDraweeController) image.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setUri(url).build());
    }

    private static void idle() {
        // Runs only the tasks due now, without moving the clock, unlike MaskCheckFragmentTest's
        // timed idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog dialog() {
        idle();
        // The cast assumes the latest dialog is a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // Presses the positive button, then idles so the click's follow-up work, such as a next
        // dialog, has run.
        DialogActionExtKt.getActionButton(dialog(), com.afollestad.materialdialogs.WhichButton.POSITIVE).performClick();
        idle();
    }

    private boolean dialogShows(int message) {
        MaterialDialog d = dialog();
        // The dialog must be showing and its window must hold a TextView with exactly the
        // message's text.
        return d.isShowing() && find(d.getWindow().getDecorView(), TextView.class, app.getString(message)) != null;
    }

    /** The first view of the type (with the text, if given) in the tree. */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Checks the view itself before its children, so the search is depth-first and returns the
        // first match in tree order.
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type, text);
            if (t != null) return t;
        }
        return null;
    }
}
