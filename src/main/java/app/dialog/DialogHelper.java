/*
 * Builds and shows the app's alert, confirmation, text-input, progress and web-page dialogs with
 * the Material Dialogs library. Each show method creates a MaterialDialog on the stored Context,
 * sets its text and buttons and calls show. Every method except showProgress then attaches a show
 * callback that tints the action buttons with the accent color and keeps the dialog returned by
 * onShow. Button clicks and submitted input reach the caller only through the Kotlin function
 * objects it passes in. showNewVersion, showSwitchCameraFailed and showUpdateRecordFailed go
 * through the private showDialog, which adds a button only when its callback is non-null.
 */
package app.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.callbacks.DialogCallbackExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.afollestad.materialdialogs.input.DialogInputExtKt;
import com.briteria.interviewer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds and shows every dialog from one Context. Each show method except showProgress (which
 * uses pendingDialog) stores its dialog in currentDialog and overwrites the earlier reference
 * without closing that dialog. So dismissDialogs reaches only the latest dialog and pendingDialog.
 */
public final class DialogHelper {

  /**
   * Used to build every dialog, the progress bar and the web view, and to resolve the accent color
   * inside each tint callback.
   */
  private final Context context;
  /**
   * Latest dialog from any show method except showProgress; null before the first show and after
   * dismissDialogs.
   */
  private MaterialDialog currentDialog;
  /**
   * Set only by showProgress and cleared by dismissDialogs.
   */
  private MaterialDialog pendingDialog;

  public DialogHelper(Context context) {
    // Kotlin's parameter check throws at construction on a null context, so no later call has to
    // handle one.
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
  }

  // Lets ColorCallback reach the private context.
  public static final Context getContext(DialogHelper dialogHelper) {
    return dialogHelper.context;
  }

  /**
   * Common builder behind three public wrappers. Each button is added only together with its
   * callback, so a caller that passes -1 as a text resource with a null callback never has that id
   * looked up. For example, showNewVersion gives -1 and null for the negative side and gets a
   * dialog with one upgrade button. cancelable(false) keeps the back key from closing it.
   */
  private final void showDialog(int messageRes, int positiveTextRes, final Function1<? super MaterialDialog, Unit> positiveCallback, int negativeTextRes, final Function1<? super MaterialDialog, Unit> negativeCallback) {
    final MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(messageRes, null, null);
    dialog.cancelable(false);
    if (positiveCallback != null) {
      dialog.positiveButton(positiveTextRes, null, positiveCallback);
    }
    if (negativeCallback != null) {
      dialog.negativeButton(negativeTextRes, null, negativeCallback);
    }
    dialog.show();
    // ColorCallback receives the same two callbacks, so it tints exactly the buttons added above.
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new ColorCallback(positiveCallback, negativeCallback, this));
  }

  // Consumes long clicks on the web view.
  private static final boolean consumeLongClick(View view) {
    return true;
  }

  /**
   * Each tracked dialog is dismissed only if it is still on screen, so a dialog the user already
   * closed is skipped. Both references are cleared either way, so a second call in a row does
   * nothing.
   */
  public final void dismissDialogs() {
    MaterialDialog current = this.currentDialog;
    if (current != null && current.isShowing()) {
      current.dismiss();
    }
    this.currentDialog = null;
    MaterialDialog pending = this.pendingDialog;
    if (pending != null && pending.isShowing()) {
      pending.dismiss();
    }
    this.pendingDialog = null;
  }

  public final void showCameraError() {
    // Simple alert with one OK button that has no callback, so a click only closes it; it stays
    // cancelable.
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_camera_error, null, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    // Local show callback that captures DialogHelper.this for the color lookup. Every show method
    // below that builds its own dialog, except showProgress, defines its own copy, and the copies
    // differ only in which buttons they tint.
    final class CameraErrorTint extends Lambda implements Function1 {

      CameraErrorTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        // The library calls this untyped entry; it casts the argument and returns Unit.INSTANCE as
        // the Kotlin function type expects.
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          // An IllegalStateException from this lookup is swallowed, so the button keeps its
          // default color.
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    // onShow is attached after show(), and the dialog it returns replaces whatever currentDialog
    // held.
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new CameraErrorTint());
  }

  public final void showConnectFailed() {
    // Same as showCameraError, with a title line above the message.
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.title(R.string.title_connect_failed, null);
    dialog.message(R.string.message_connect_failed, null, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class ConnectFailedTint extends Lambda implements Function1 {

      ConnectFailedTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new ConnectFailedTint());
  }

  public final void showDomainInput(String domain, Function2<? super MaterialDialog, ? super CharSequence, Unit> inputCallback) {
    // Title and message are literal strings, not resources; the message is a fixed label followed
    // by the domain passed in.
    Intrinsics.checkNotNullParameter(domain, "domain");
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.title(null, "新的測試網址");
    dialog.message(null, "現在的網址為: " + domain, null);
    // Positional arguments are a literal hint, no hint resource, prefilled text, no prefill
    // resource, plain text type and no length limit. They end with true, so inputCallback waits
    // for the positive button, and false, so empty input is not accepted.
    DialogInputExtKt.input(dialog, "https://", null, "https://test-server.example", null, InputType.TYPE_CLASS_TEXT, null, true, false, inputCallback);
    dialog.show();
    final class DomainInputTint extends Lambda implements Function1 {

      DomainInputTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    // The input dialog becomes currentDialog, so dismissDialogs can close it without inputCallback
    // ever running.
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new DomainInputTint());
  }

  public final void showEmailInput(Function2<? super MaterialDialog, ? super CharSequence, Unit> inputCallback) {
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.title(R.string.title_input_email, null);
    dialog.message(R.string.message_input_email, null, null);
    // Unlike the domain input, the hint comes from a string resource and nothing is prefilled. The
    // input type is the email address variation, and the wait and empty-input flags match
    // showDomainInput.
    DialogInputExtKt.input(dialog, null, R.string.text_email, null, null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null, true, false, inputCallback);
    dialog.show();
    final class EmailInputTint extends Lambda implements Function1 {

      EmailInputTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new EmailInputTint());
  }

  public final void showInterrupted() {
    // Plain OK alert like showCameraError, with its own message resource.
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_interrupted, null, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class InterruptedTint extends Lambda implements Function1 {

      InterruptedTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new InterruptedTint());
  }

  public final void showInterviewFinished() {
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_interview_finish, null, null);
    // cancelable(false) plus cancelOnTouchOutside(false) leave the OK button as the user's only
    // way to close it. That button has no callback, so the caller is not told when it closes.
    dialog.cancelable(false);
    dialog.cancelOnTouchOutside(false);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class InterviewFinishedTint extends Lambda implements Function1 {

      InterviewFinishedTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new InterviewFinishedTint());
  }

  public final void showMessage(String message) {
    // Shows caller-supplied text instead of a string resource; a null message fails this check
    // before any dialog is built.
    Intrinsics.checkNotNullParameter(message, "message");
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(null, message, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class MessageTint extends Lambda implements Function1 {

      MessageTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new MessageTint());
  }

  public final void showNeedAgreePolicy() {
    // Plain OK alert like showCameraError, differing only in its message resource.
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_need_agree_policy, null, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class NeedAgreePolicyTint extends Lambda implements Function1 {

      NeedAgreePolicyTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new NeedAgreePolicyTint());
  }

  public final void showNeedUnderstand() {
    // Same shape as showNeedAgreePolicy with another message resource.
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_need_understand, null, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class NeedUnderstandTint extends Lambda implements Function1 {

      NeedUnderstandTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new NeedUnderstandTint());
  }

  public final void showNewVersion(final Function1<? super MaterialDialog, Unit> upgradeCallback) {
    // Passing -1 with a null negative callback gives a single upgrade button. upgradeCallback is
    // passed on without a null check, and showDialog adds no button for a null one.
    showDialog(R.string.message_new_version, R.string.text_upgrade, upgradeCallback, -1, null);
  }

  public final void showPermissionSettings(Function1<? super MaterialDialog, Unit> singleButtonCallback) {
    Intrinsics.checkNotNullParameter(singleButtonCallback, "singleButtonCallback");
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_require_permission_setting, null, null);
    // Back and outside touches cannot close it. Yes runs singleButtonCallback, and No, which has
    // no callback, only closes the dialog.
    dialog.cancelable(false);
    dialog.cancelOnTouchOutside(false);
    dialog.positiveButton(R.string.text_yes, null, singleButtonCallback);
    dialog.negativeButton(R.string.text_no, null, null);
    dialog.show();
    final class PermissionSettingsTint extends Lambda implements Function1 {

      PermissionSettingsTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          // Both buttons were added, so both are tinted, unlike the single-button alerts.
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
          DialogActionExtKt.getActionButton(it, WhichButton.NEGATIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new PermissionSettingsTint());
  }

  /**
   * Shows a non-cancelable progress dialog and keeps it in pendingDialog, which dismissDialogs
   * closes.
   */
  public final void showProgress() {
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    // The ProgressBar is the whole custom view, with every layout flag of customView passed as
    // false.
    DialogCustomViewExtKt.customView(dialog, null, new ProgressBar(this.context), false, false, false, false);
    dialog.cancelable(false);
    dialog.cancelOnTouchOutside(false);
    dialog.show();
    // No tint callback is attached because the dialog has no buttons. A second showProgress before
    // dismissDialogs replaces this reference, and the earlier spinner stays up with no reference
    // left to close it.
    this.pendingDialog = dialog;
  }

  public final void showQuitConfirm(Function1<? super MaterialDialog, Unit> singleButtonCallback) {
    Intrinsics.checkNotNullParameter(singleButtonCallback, "singleButtonCallback");
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_quit_self_test, null, null);
    // Same cancel rules and button layout as showPermissionSettings; only the message differs, and
    // Yes runs singleButtonCallback.
    dialog.cancelable(false);
    dialog.cancelOnTouchOutside(false);
    dialog.positiveButton(R.string.text_yes, null, singleButtonCallback);
    dialog.negativeButton(R.string.text_no, null, null);
    dialog.show();
    final class QuitConfirmTint extends Lambda implements Function1 {

      QuitConfirmTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
          DialogActionExtKt.getActionButton(it, WhichButton.NEGATIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new QuitConfirmTint());
  }

  public final void showRecordError() {
    // Plain OK alert with its own message resource.
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    dialog.message(R.string.message_record_error, null, null);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class RecordErrorTint extends Lambda implements Function1 {

      RecordErrorTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new RecordErrorTint());
  }

  public final void showSwitchCameraFailed(Function1<? super MaterialDialog, Unit> positiveCallback) {
    Intrinsics.checkNotNullParameter(positiveCallback, "positiveCallback");
    // A single OK button runs positiveCallback, and the -1 negative text is never read because its
    // callback is null. Back cannot close the dialog, so the user can leave it only through OK.
    showDialog(R.string.message_switch_camera_failed, R.string.text_ok, positiveCallback, -1, null);
  }

  /**
   * The retry button runs positiveCallback and the cancel button runs negativeCallback.
   */
  public final void showUpdateRecordFailed(final Function1<? super MaterialDialog, Unit> positiveCallback, Function1<? super MaterialDialog, Unit> negativeCallback) {
    Intrinsics.checkNotNullParameter(positiveCallback, "positiveCallback");
    Intrinsics.checkNotNullParameter(negativeCallback, "negativeCallback");
    // Both callbacks are checked as non-null above, so showDialog always adds both buttons here;
    // the cancel label is the platform's android.R.string.cancel resource.
    showDialog(R.string.message_update_record_failed, R.string.text_retry, positiveCallback, android.R.string.cancel, negativeCallback);
  }

  public final void showWebPage(String url) {
    Intrinsics.checkNotNullParameter(url, "url");
    // A new WebView is created on every call, and it starts loading before the dialog is built.
    WebView webView = new WebView(this.context);
    // With haptics off and a long-click listener that returns true, a long press is consumed
    // before the WebView's own long-press handling can run.
    webView.setHapticFeedbackEnabled(false);
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public final boolean onLongClick(View v) {
        return DialogHelper.consumeLongClick(v);
      }
    });
    webView.loadUrl(url);
    MaterialDialog dialog = new MaterialDialog(this.context, MaterialDialog.getDEFAULT_BEHAVIOR());
    DialogCustomViewExtKt.customView(dialog, null, webView, false, false, false, false);
    // Outside touches do not close it, but cancelable is left unchanged, so the back key still
    // can.
    dialog.cancelOnTouchOutside(false);
    dialog.positiveButton(R.string.text_ok, null, null);
    dialog.show();
    final class WebPageTint extends Lambda implements Function1 {

      WebPageTint() {
        super(1);
      }

      @Override
      public Object invoke(Object obj) {
        colorButtons((MaterialDialog) obj);
        return Unit.INSTANCE;
      }

      public final void colorButtons(MaterialDialog it) {
        Intrinsics.checkNotNullParameter(it, "it");
        try {
          DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    // As in the other alerts, the OK button has no callback, and currentDialog now points at this
    // web dialog.
    this.currentDialog = DialogCallbackExtKt.onShow(dialog, new WebPageTint());
  }
}
