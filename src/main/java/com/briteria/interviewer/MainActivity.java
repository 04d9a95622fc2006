/*
 * Drives the applicant's path from serial entry to the interview: a serial comes from a deep link
 * or from SerialInputFragment, is checked with InterviewApi, and then leads to the agreement
 * screen or the job description, then to MaskCheckFragment and, through ResultCallback, to the
 * question screen. Failures and rejections lead back to a fresh serial screen. The serial field,
 * the AppSettings singleton, the view cache and the dialog helper are shared by the callbacks.
 * onCreate must run first, because it creates the dialog helper and reads the intent that the
 * later steps use.
 */
package com.briteria.interviewer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import app.dialog.DialogHelper;
import app.net.InterviewApi;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.SerialEvent;

import fragments.BaseFragment;
import fragments.ExtraAgreementFragment;
import fragments.JobDescriptionFragment;
import fragments.MaskCheckFragment;
import fragments.PermissionFragment;
import fragments.SerialInputFragment;

import models.SerialData;
import models.SerialInfo;

import responses.SerialResponse;

import settings.AppSettings;

import ui.ViewIds;

public final class MainActivity extends BaseActivity {

    /**
     * Null until onCreate runs, which is why every use below checks it first.
     */
    private DialogHelper dialogHelper;
    /**
     * Maps view ids to views found through getViewById.
     */
    public Map<Integer, View> viewCache;
    /**
     * Serial handed to each new SerialInputFragment. It starts empty, may be set from the deep
     * link, is cleared to empty after a failed check and is set to null by a SerialEvent.
     */
    private String serial;

    public MainActivity() {
        this.viewCache = new LinkedHashMap<>();
        this.serial = "";
    }

    // Static accessors used by listeners and callbacks
    public static final SerialInputFragment serialFragmentOf(MainActivity activity) {
        return activity.createSerialFragment();
    }

    public static final DialogHelper getDialogHelper(MainActivity activity) {
        return activity.dialogHelper;
    }

    public static final void showSerialRegistrationFromConsent(MainActivity activity) {
        activity.showJobDescription();
    }

    public static final void runSerialCheck(MainActivity activity) {
        activity.requestSerialCheck();
    }

    public static final void dismissQuestion(MainActivity activity) {
        activity.dismissQuestionAndRefresh();
    }

    public static final void setSerial(MainActivity activity, String serial) {
        activity.serial = serial;
    }

    /**
     * Create serial fragment and configure listener for code submitted
     */
    private SerialInputFragment createSerialFragment() {
        // The fragment gets whatever serial the field holds now, which can be empty or null.
        SerialInputFragment serialInput = SerialInputFragment.Companion.newInstance(serial);
        serialInput.setSerialListener(new SerialInputFragment.SerialListener() {
            public void onSerialSubmitted(String newSerial) {
                // The field takes the new serial only while AppSettings reports no serial yet. The
                // save runs either way and must precede the check, because requestSerialCheck
                // reads the code back from AppSettings.
                if (!AppSettings.getInstance().hasSerial()) {
                    setSerial(MainActivity.this, newSerial);
                }
                AppSettings.getInstance().saveSerial(newSerial);
                runSerialCheck(MainActivity.this);
            }
        });
        return serialInput;
    }

    /**
     * Read serial from deep link parameters
     */
    private void parseDeepLink() {
        Uri data = getIntent().getData();
        // Only a URI whose path is exactly /hrda is read. The field becomes null if that URI has
        // no serial parameter.
        if (data != null && TextUtils.equals(data.getPath(), "/hrda")) {
            this.serial = data.getQueryParameter("serial");
        }
    }

    /**
     * Start agreement flow for applicant
     */
    private void showConsentFlow() {
        // Agreeing moves on to the job description. Declining returns to a new serial screen.
        final class ConsentListener implements ExtraAgreementFragment.AgreementListener {
            public void onAgreementChanged(boolean agreed) {
                if (agreed) {
                    showSerialRegistrationFromConsent(MainActivity.this);
                } else {
                    showFragment(serialFragmentOf(MainActivity.this));
                }
            }
        }
        BaseFragment agreement = ExtraAgreementFragment.factory.create(new ConsentListener());
        showFragment(agreement);
    }

    /**
     * Show job description before starting interview
     */
    private void showJobDescription() {
        // Previous goes back to serial entry. Next opens MaskCheckFragment with a ResultCallback,
        // which shows the question screen on confirm and returns to serial entry on failure.
        final class JobListener implements JobDescriptionFragment.JobListener {
            public void onPrevious() {
                showFragment(serialFragmentOf(MainActivity.this));
            }

            public void onNext() {
                ResultCallback callback = new ResultCallback(MainActivity.this);
                MaskCheckFragment sceneCheck = MaskCheckFragment.Companion.newInstance(callback);
                showFragment(sceneCheck);
            }
        }
        JobDescriptionFragment jobFragment = JobDescriptionFragment.factory.create();
        jobFragment.setJobListener(new JobListener());
        showFragment(jobFragment);
    }

    /**
     * Parse serial from intent uri query string and save it
     */
    private void saveSerialFromIntent() {
        Intent intent = getIntent();
        String code = null;
        Uri uri = intent.getData();
        if (uri != null) {
            String query = uri.getQuery();
            if (query != null) {
                String value = uri.getQueryParameter("serial");
                // A missing parameter becomes the string "null", which fails the pattern, so code
                // stays null. A present but malformed value is dropped the same way.
                code = isValidSerial(String.valueOf(value)) ? value : null;
            }
        }
        // Runs even when the intent has no URI, so such a launch saves null as the serial.
        AppSettings.getInstance().saveSerial(code);
    }

    /**
     * Validate serial looks like two letter prefix, optional dash and 4 digits
     */
    private static boolean isValidSerial(String value) {
        // matches() needs the whole string to fit. For example, "AB-1234" and "AB1234" pass, while
        // "ab1234" and "AB-12345" fail.
        return Pattern.compile("[A-Z]{2}-?\\d{4}").matcher(value).matches();
    }

    /**
     * Called when the startup task completes – hide progress and, if the
     * task failed, show a dialog linking to the website
     */
    private static void onInitialCheckDone(MainActivity activity, Task task) {
        // Dialog action that opens the website in a new task, clearing the existing task so the
        // app's screens are not left underneath.
        final class OpenWebsiteAction extends Lambda implements Function1 {
            public final void openWebsite(MaterialDialog it) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.interviewer.example/app"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            }

            @Override
            public Object invoke(Object p1) {
                openWebsite((MaterialDialog) p1);
                return Unit.INSTANCE;
            }

            OpenWebsiteAction() {
                super(1);
            }
        }
        // getViewById returns null when the layout has no such view, so the hide is skipped rather
        // than failing.
        ProgressBar progressBar = (ContentLoadingProgressBar) activity.getViewById(ViewIds.progressBar);
        if (progressBar != null) {
            // The progress bar was shown in onCreate.
            progressBar.setVisibility(View.GONE);
        }
        // Only a failed start-up task shows the dialog. On success the progress bar is simply
        // hidden.
        if (!task.isSuccessful()) {
            DialogHelper dialogHelper = activity.dialogHelper;
            if (dialogHelper != null) {
                dialogHelper.showNewVersion(new OpenWebsiteAction());
            }
        }
    }

    /**
     * Run serial check using saved code
     */
    private void requestSerialCheck() {
        // Shown here and hidden in onSerialCheckComplete.
        ProgressBar progressBar = (ContentLoadingProgressBar) getViewById(ViewIds.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        InterviewApi api = InterviewApi.Companion.getInstance();
        String code = AppSettings.getInstance().getSerialCode();
        // All three listeners are scoped to this activity. The complete listener fires for both
        // outcomes, so the progress bar is hidden whether the call succeeds or fails.
        api.fetchSerialDetail(code)
                .addOnCompleteListener(this, task -> onSerialCheckComplete(this, task))
                .addOnSuccessListener(this, response -> onSerialCheckSuccess(this, response))
                .addOnFailureListener(this, error -> onSerialCheckFailure(this, error));
    }

    private static void onSerialCheckComplete(MainActivity activity, Task task) {
        ProgressBar progressBar = (ContentLoadingProgressBar) activity.getViewById(ViewIds.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Store serial data and continue to agreement or job description,
     * or show the message and ask for a serial again
     */
    private static void onSerialCheckSuccess(MainActivity activity, SerialResponse response) {
        // The server answered but rejected the serial: its message is shown, the serial is cleared
        // in the field and in settings, and any fragment tagged "serial" is removed synchronously
        // with commitNow before a fresh one is shown.
        if (!response.isSuccess()) {
            DialogHelper dialogHelper = activity.dialogHelper;
            if (dialogHelper != null) {
                dialogHelper.showMessage(response.getMessage());
            }
            activity.serial = "";
            AppSettings.getInstance().saveSerial("");
            Fragment shown = activity.findFragmentByTag("serial");
            if (shown != null) activity.getSupportFragmentManager().beginTransaction().remove(shown).commitNow();
            activity.showFragment(activity.createSerialFragment());
            return;
        }
        // On acceptance, the data is stored and the saved serial is cleared. Any non-null
        // agreement text, even an empty one, opens the consent flow; a null at any level of data,
        // info or text goes to the job description.
        AppSettings.getInstance().saveInfo(response.getData());
        AppSettings.getInstance().saveSerial("");
        SerialData data = response.getData();
        String agreement = null;
        if (data != null) {
            SerialInfo info = data.getInfo();
            if (info != null) {
                agreement = info.getAgreementText();
            }
        }
        if (agreement != null) {
            activity.showConsentFlow();
        } else {
            activity.showJobDescription();
        }
    }

    /**
     * Covers errors where no response arrives. A connection dialog is shown and the field is
     * cleared, but the serial saved in AppSettings is kept.
     */
    private static void onSerialCheckFailure(MainActivity activity, Exception error) {
        DialogHelper dialogHelper = activity.dialogHelper;
        if (dialogHelper != null) {
            dialogHelper.showConnectFailed();
        }
        activity.serial = "";
        activity.showFragment(activity.createSerialFragment());
    }

    /**
     * Notify question fragment, set the flag and show serial fragment
     */
    private void dismissQuestionAndRefresh() {
        // The question fragment is notified before the flag is set to true and serial entry
        // replaces it.
        Fragment f = findFragmentByTag("question");
        BaseFragment question = f instanceof BaseFragment ? (BaseFragment) f : null;
        if (question != null) {
            question.onUserVisibilityChanged(true);
        }
        AppSettings.getInstance().setFlag(true);
        showFragment(createSerialFragment());
    }

    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Found views are cached by id. Misses are not cached, so a missing view is searched for again
     * on every call.
     */
    public View getViewById(int id) {
        View view = this.viewCache.get(id);
        if (view == null && (view = findViewById(id)) != null) {
            this.viewCache.put(id, view);
            return view;
        }
        return view;
    }

    public void onActivityResult(int code, int resultCode, Intent data) {
        // Results with request code -1 are dropped and never reach the base class.
        if (code == -1) {
            return;
        }
        super.onActivityResult(code, resultCode, data);
    }

    /**
     * Ask for confirmation before quitting when a serial is set and exit is allowed
     */
    public void onBackPressed() {
        // The setting fragment is notified on every back press, whether or not the app then exits.
        Fragment f = findFragmentByTag("setting");
        BaseFragment setting = f instanceof BaseFragment ? (BaseFragment) f : null;
        if (setting != null) {
            setting.onUserVisibilityChanged(true);
        }
        // With a saved serial and exit allowed, back is consumed: the quit dialog's action ends
        // the question and shows serial entry. Without a dialog helper the press does nothing. In
        // every other case the default back handling runs.
        if (AppSettings.getInstance().hasSerial() && AppSettings.getInstance().canExit()) {
            DialogHelper dialogHelper = this.dialogHelper;
            if (dialogHelper != null) {
                final class ExitAfterSettingsAction extends Lambda implements Function1 {
                    public final void onDialog(MaterialDialog it) {
                        dismissQuestion(MainActivity.this);
                    }

                    @Override
                    public Object invoke(Object p1) {
                        onDialog((MaterialDialog) p1);
                        return Unit.INSTANCE;
                    }

                    ExitAfterSettingsAction() {
                        super(1);
                    }
                }
                dialogHelper.showQuitConfirm(new ExitAfterSettingsAction());
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * The dialog helper is created before anything that may show a dialog. The deep link is read
     * before fragments use the serial. The progress bar stays visible until the version task
     * completes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialogHelper = new DialogHelper(this);
        parseDeepLink();
        ProgressBar progressBar = (ContentLoadingProgressBar) getViewById(ViewIds.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        checkVersionTask().addOnCompleteListener(this, task -> onInitialCheckDone(this, task));
        // Overwrites the saved serial on every creation, with null when the intent carries no
        // valid serial.
        saveSerialFromIntent();
    }

    /**
     * Handle serial event: store its flag and show serial fragment
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEvent(SerialEvent event) {
        // Setting serial to null means the next serial fragment gets null rather than a previous
        // value.
        AppSettings.getInstance().setFlag(event.getValue());
        this.serial = null;
        showFragment(createSerialFragment());
    }

    /**
     * Show permission fragment when needed, otherwise serial fragment
     */
    protected void onResume() {
        super.onResume();
        // The permission screen appears only if no interview is running, a serial is either not
        // required or already saved, and permissions are not yet granted. Otherwise every resume
        // shows a new serial fragment.
        if (!AppSettings.getInstance().isInterviewing()
                && (!AppSettings.getInstance().isSerialRequired() || AppSettings.getInstance().hasSerial())
                && !isPermissionsGranted()) {
            PermissionFragment.PermissionsGrantedListener callback = new PermissionFragment.PermissionsGrantedListener() {
                public void onPermissionsGranted() {
                    // The flag is stored at once, and serial entry is posted 500 ms later on the
                    // main thread.
                    setPermissionsGranted(true);
                    (new Handler()).postDelayed(() -> MainActivity.this.showFragment(serialFragmentOf(MainActivity.this)), 500L);
                }
            };
            showFragment(PermissionFragment.factory.create(callback));
        } else {
            showFragment(createSerialFragment());
        }
    }

    /**
     * Remove setting fragment if open and clear the flag
     * when user is leaving activity
     */
    public void onUserLeaveHint() {
        // The setting fragment is notified and then removed with an asynchronous commit. The flag
        // is cleared after the base call.
        Fragment f = findFragmentByTag("setting");
        BaseFragment setting = f instanceof BaseFragment ? (BaseFragment) f : null;
        if (setting != null) {
            setting.onUserVisibilityChanged(true);
            getSupportFragmentManager().beginTransaction().remove(setting).commit();
        }
        super.onUserLeaveHint();
        AppSettings.getInstance().setFlag(false);
    }
}
