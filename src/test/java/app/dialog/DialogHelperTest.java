/*
 * Robolectric tests of DialogHelper. Each test calls one show method on a helper built around a
 * freshly started AppCompatActivity, then takes the newest dialog and checks its texts, buttons,
 * tint and cancel settings. It then clicks a button and checks that the dialog closed and that the
 * right callback ran with the right argument. The last test checks that the camera facing set on
 * one CameraPrefs instance is read back by a new one through the default SharedPreferences.
 */
package app.dialog;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.button.DialogActionButton;
import com.briteria.interviewer.R;
import static com.afollestad.materialdialogs.WhichButton.NEGATIVE;
import static com.afollestad.materialdialogs.WhichButton.POSITIVE;
import static com.afollestad.materialdialogs.actions.DialogActionExtKt.getActionButton;
import static com.afollestad.materialdialogs.actions.DialogActionExtKt.hasActionButton;
import static com.afollestad.materialdialogs.customview.DialogCustomViewExtKt.getCustomView;
import static com.afollestad.materialdialogs.input.DialogInputExtKt.getInputField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private AppCompatActivity activity;
    private DialogHelper helper;

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume so dialogs have a window to
        // attach to; a new helper per test means no dialog carries over between tests.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        helper = new DialogHelper(activity);
    }

    /**
     * Idling the main looper runs any work queued by the show call before the newest dialog is
     * read; the cast fails if that dialog is not a MaterialDialog, and isShowing rules out a
     * dialog that has already closed.
     */
    private static MaterialDialog shown() {
        ShadowLooper.idleMainLooper();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** All the texts the dialog shows (title, message, buttons). */
    private static String texts(View v) {
        // Walks the view tree depth first: a TextView adds its text and a newline, a ViewGroup
        // recurses into its children, and any other view adds nothing. A group holding a title and
        // an OK button yields "Title\nOK\n".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private void assertTinted(DialogActionButton b) {
        // The button's current text color must equal colorAccent as resolved by
        // ContextCompat.getColor against the activity.
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), b.getCurrentTextColor());
    }

    @Test
    public void noticeShowsTitleMessageAndOneTintedOkThatCloses() {
        // A notice has no negative button and a single positive one labelled text_ok, and clicking
        // that button closes it.
        helper.showConnectFailed();
        MaterialDialog d = shown();
        String t = texts(d.getView());
        assertTrue(t, t.contains(activity.getString(R.string.title_connect_failed)));
        assertTrue(t, t.contains(activity.getString(R.string.message_connect_failed)));
        assertFalse(hasActionButton(d, NEGATIVE));
        DialogActionButton ok = getActionButton(d, POSITIVE);
        assertEquals(activity.getString(R.string.text_ok), ok.getText().toString());
        assertTinted(ok);
        ok.performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void quitConfirmRunsItsCallbackOnYesOnly() {
        // The callback takes the dialog; returning null satisfies the Kotlin function type from
        // Java. The first dialog is answered No, so nothing is recorded; only the second dialog's
        // Yes hands back exactly that dialog.
        List<MaterialDialog> got = new ArrayList<>();
        helper.showQuitConfirm(c -> { got.add(c); return null; });
        MaterialDialog d = shown();
        // Neither back nor a touch outside cancels it, so only No or Yes can close it.
        assertFalse(d.getCancelable());
        assertFalse(d.getCancelOnTouchOutside());
        DialogActionButton no = getActionButton(d, NEGATIVE);
        assertEquals(activity.getString(R.string.text_no), no.getText().toString());
        assertTinted(no);
        assertTinted(getActionButton(d, POSITIVE));
        no.performClick();
        assertFalse(d.isShowing());
        assertTrue(got.isEmpty());

        helper.showQuitConfirm(c -> { got.add(c); return null; });
        d = shown();
        getActionButton(d, POSITIVE).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, got.size());
        assertSame(d, got.get(0));
    }

    @Test
    public void newVersionHasOnlyTheUpgradeButtonWhichRunsItsCallback() {
        // A one-element array lets the lambda count calls, because a Java lambda can only capture
        // effectively final locals.
        int[] runs = {0};
        helper.showNewVersion(c -> { runs[0]++; return null; });
        MaterialDialog d = shown();
        assertTrue(texts(d.getView()).contains(activity.getString(R.string.message_new_version)));
        // Not cancelable and with no negative button, so upgrade is the only action the dialog
        // offers.
        assertFalse(d.getCancelable());
        assertFalse(hasActionButton(d, NEGATIVE));
        DialogActionButton up = getActionButton(d, POSITIVE);
        assertEquals(activity.getString(R.string.text_upgrade), up.getText().toString());
        assertTinted(up);
        up.performClick();
        assertEquals(1, runs[0]);
    }

    @Test
    public void updateRecordFailedRunsRetryOrCancelCallback() {
        List<String> got = new ArrayList<>();
        // Two separate dialogs, cancelled first and retried second; the ordered list ["cancel",
        // "retry"] shows each button runs only its own callback, once.
        helper.showUpdateRecordFailed(c -> { got.add("retry"); return null; }, c -> { got.add("cancel"); return null; });
        DialogActionButton cancel = getActionButton(shown(), NEGATIVE);
        // The cancel label is the platform's android.R.string.cancel, not an app string.
        assertEquals(activity.getString(android.R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        helper.showUpdateRecordFailed(c -> { got.add("retry"); return null; }, c -> { got.add("cancel"); return null; });
        getActionButton(shown(), POSITIVE).performClick();
        assertEquals(Arrays.asList("cancel", "retry"), got);
    }

    @Test
    public void hostAndEmailInputsHandTheTypedTextToTheirCallbacks() {
        List<String> got = new ArrayList<>();
        // The host given to showDomainInput appears in the dialog text, while the input field
        // starts with a different prefilled host; the typed value, not the prefill, reaches the
        // callback.
        helper.showDomainInput("http://127.0.0.1:8080/", (c, s) -> { got.add(s.toString()); return kotlin.Unit.INSTANCE; });
        MaterialDialog d = shown();
        assertTrue(texts(d.getView()).contains("http://127.0.0.1:8080/"));
        assertEquals("https://test-server.example", getInputField(d).getText().toString());
        getInputField(d).setText("http://127.0.0.1:9000");
        getActionButton(d, POSITIVE).performClick();
        assertFalse(d.isShowing());

        helper.showEmailInput((c, s) -> { got.add(s.toString()); return null; });
        d = shown();
        assertTrue(texts(d.getView()).contains(activity.getString(R.string.message_input_email)));
        DialogActionButton ok = getActionButton(d, POSITIVE);
        assertFalse(ok.isEnabled()); // an empty email can't be sent
        getInputField(d).setText("ann@mail.example");
        // The OK button's enabled state follows the field content and turns on as soon as text is
        // set.
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Host first, email second, matching the order in which the two dialogs were confirmed.
        assertEquals(Arrays.asList("http://127.0.0.1:9000", "ann@mail.example"), got);
    }

    @Test
    public void webPageLoadsTheUrlInItsDialog() {
        // Robolectric's WebView records the URL instead of fetching it, so nothing needs to answer
        // at this address.
        String url = "http://127.0.0.1:1/privacy.html";
        helper.showWebPage(url);
        MaterialDialog d = shown();
        WebView w = (WebView) getCustomView(d);
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        // The long-press listener returns true and haptic feedback is off, so a long press has no
        // default effect.
        assertTrue(shadowOf(w).getOnLongClickListener().onLongClick(w)); // long press consumed
        assertFalse(w.isHapticFeedbackEnabled());
        assertFalse(d.getCancelOnTouchOutside());
        assertFalse(hasActionButton(d, NEGATIVE));
        getActionButton(d, POSITIVE).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void dismissDialogsClosesTheCurrentAndTheProgressDialog() {
        // The progress dialog stays showing under a second dialog; dismissDialogs must close both,
        // and a second call with none open must not throw.
        helper.showProgress();
        MaterialDialog progress = shown();
        assertTrue(getCustomView(progress) instanceof ProgressBar);
        assertFalse(progress.getCancelable());
        helper.showRecordError();
        MaterialDialog current = shown();
        assertTrue(progress.isShowing());
        helper.dismissDialogs();
        assertFalse(current.isShowing());
        assertFalse(progress.isShowing());
        helper.dismissDialogs(); // nothing left to close
    }

    @Test
    public void cameraFacingIsKeptForANewInstance() {
        // Cleared preferences make the first instance read the default facing of 1; after it
        // stores 0, a new instance reads 0, so the value is persisted rather than held in one
        // object.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        // The app reaches CameraPrefs through a lazy singleton; InstanceInitializer builds each instance.
        CameraPrefs first = InstanceInitializer.INSTANCE.invoke();
        assertEquals(1, first.getCameraFacing());
        first.setCameraFacing(0);
        assertEquals(0, InstanceInitializer.INSTANCE.invoke().getCameraFacing());
    }
}
