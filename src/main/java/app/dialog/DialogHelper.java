package app.dialog;

import a1.a_2;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.briteria.interviewer.R;

import ia.l_2;
import ia.p_2;

import ja.j_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Builds and shows every dialog from one Context. Each show method stores its dialog in
 * currentDialog and overwrites the earlier reference without closing that dialog. So
 * dismissDialogs reaches only the latest dialog and pendingDialog.
 */
public final class DialogHelper {

  private final Context context;
  private y0.c_2 currentDialog;
  private y0.c_2 pendingDialog;

  public DialogHelper(Context context) {
    ja.i_2.e(context, "context");
    this.context = context;
  }

  // Lets ColorCallback reach the private context.
  public static final Context getContext(DialogHelper dialogHelper) {
    return dialogHelper.context;
  }

  /**
   * Shared builder for dialogs with optional buttons. A button is added only when its callback is
   * non-null, and only then is its text resource read. Callers that pass -1 with a null callback
   * never have -1 used as a resource. ColorCallback gets the same callbacks, so the buttons it
   * tints are exactly the buttons that were added.
   */
  private final void showDialog(int messageRes, int positiveTextRes, final Function1<? super y0.c_2, ?> positiveCallback, int negativeTextRes, final Function1<? super y0.c_2, ?> negativeCallback) {
    final y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, messageRes, null, null, 6, null);
    dialog.b(false);
    if (positiveCallback != null) {
      y0.c_2.r(dialog, positiveTextRes, null, positiveCallback, 2, null);
    }
    if (negativeCallback != null) {
      y0.c_2.o(dialog, negativeTextRes, null, negativeCallback, 2, null);
    }
    dialog.show();
    this.currentDialog = a_2.c(dialog, new ColorCallback(positiveCallback, negativeCallback, this));
  }

  // Consumes long clicks on the web view.
  private static final boolean consumeLongClick(View view) {
    return true;
  }

  /**
   * Null fields and dialogs no longer showing are skipped. Both fields end up null either way, so
   * a second call has nothing left to close.
   */
  public final void dismissDialogs() {
    y0.c_2 current = this.currentDialog;
    if (current != null && current.isShowing()) {
      current.dismiss();
    }
    this.currentDialog = null;
    y0.c_2 pending = this.pendingDialog;
    if (pending != null && pending.isShowing()) {
      pending.dismiss();
    }
    this.pendingDialog = null;
  }

  public final void showCameraError() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_camera_error, null, null, 6, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    // Tints the single OK button. An IllegalStateException while finding or coloring the button is
    // swallowed, so the button keeps its default color and the exception never leaves the show
    // method.
    final class CameraErrorTint extends j_2 implements l_2 {

      CameraErrorTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new CameraErrorTint());
  }

  public final void showConnectFailed() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.u(dialog, R.string.title_connect_failed, null, 2, null);
    y0.c_2.m(dialog, R.string.message_connect_failed, null, null, 6, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    // Same one-button tinting as CameraErrorTint.
    final class ConnectFailedTint extends j_2 implements l_2 {

      ConnectFailedTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new ConnectFailedTint());
  }

  /**
   * The message shows the current domain after a fixed prefix. inputCallback receives the dialog
   * and the entered CharSequence.
   */
  public final void showDomainInput(String domain, Function2<? super y0.c_2, ? super CharSequence, ?> inputCallback) {
    // domain must be non-null because it is joined into the message text.
    ja.i_2.e(domain, "domain");
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.u(dialog, null, "新的測試網址", 1, null);
    y0.c_2.m(dialog, null, ja.i_2.k("現在的網址為: ", domain), null, 5, null);
    d1.a_2.d(dialog, "https://", null, "https://test-server.example", null, 1, null, false, false, inputCallback, 234, null);
    dialog.show();
    final class DomainInputTint extends j_2 implements l_2 {

      DomainInputTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new DomainInputTint());
  }

  /**
   * Same input pattern as showDomainInput, but with no current value in the message.
   */
  public final void showEmailInput(p_2<? super y0.c_2, ? super CharSequence, x9.u_2> inputCallback) {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.u(dialog, R.string.title_input_email, null, 2, null);
    y0.c_2.m(dialog, R.string.message_input_email, null, null, 6, null);
    d1.a_2.d(dialog, null, R.string.text_email, null, null, 32, null, false, false, inputCallback, 237, null);
    dialog.show();
    final class EmailInputTint extends j_2 implements l_2 {

      EmailInputTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new EmailInputTint());
  }

  public final void showInterrupted() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_interrupted, null, null, 6, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class InterruptedTint extends j_2 implements l_2 {

      InterruptedTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new InterruptedTint());
  }

  public final void showInterviewFinished() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_interview_finish, null, null, 6, null);
    dialog.b(false);
    dialog.a(false);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class InterviewFinishedTint extends j_2 implements l_2 {

      InterviewFinishedTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new InterviewFinishedTint());
  }

  /**
   * Takes ready text rather than a resource id, so callers pass an already resolved string.
   */
  public final void showMessage(String message) {
    ja.i_2.e(message, "message");
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, null, message, null, 5, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class MessageTint extends j_2 implements l_2 {

      MessageTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new MessageTint());
  }

  public final void showNeedAgreePolicy() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_need_agree_policy, null, null, 6, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class NeedAgreePolicyTint extends j_2 implements l_2 {

      NeedAgreePolicyTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new NeedAgreePolicyTint());
  }

  public final void showNeedUnderstand() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_need_understand, null, null, 6, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class NeedUnderstandTint extends j_2 implements l_2 {

      NeedUnderstandTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new NeedUnderstandTint());
  }

  /**
   * Only an upgrade button can appear, because the negative callback is null and the -1 text is
   * never read. upgradeCallback is not checked here; if it is null, showDialog adds no button at
   * all.
   */
  public final void showNewVersion(final l_2<? super y0.c_2, x9.u_2> upgradeCallback) {
    showDialog(R.string.message_new_version, R.string.text_upgrade, upgradeCallback, -1, null);
  }

  /**
   * Yes runs singleButtonCallback and No gets no callback here. Both buttons are tinted, unlike
   * the one-button notices.
   */
  public final void showPermissionSettings(l_2<? super y0.c_2, x9.u_2> singleButtonCallback) {
    ja.i_2.e(singleButtonCallback, "singleButtonCallback");
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_require_permission_setting, null, null, 6, null);
    dialog.b(false);
    dialog.a(false);
    y0.c_2.r(dialog, R.string.text_yes, null, singleButtonCallback, 2, null);
    y0.c_2.o(dialog, R.string.text_no, null, null, 6, null);
    dialog.show();
    final class PermissionSettingsTint extends j_2 implements l_2 {

      PermissionSettingsTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
          z0.a_2.a(it, y0.m_2.NEGATIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new PermissionSettingsTint());
  }

  /**
   * Shows a non-cancelable progress dialog and keeps it in pendingDialog, which dismissDialogs
   * closes.
   */
  public final void showProgress() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    c1.a_2.b(dialog, null, new ProgressBar(this.context), false, false, false, false, 61, null);
    dialog.b(false);
    dialog.a(false);
    dialog.show();
    this.pendingDialog = dialog;
  }

  /**
   * Same two-button layout and tinting as showPermissionSettings.
   */
  public final void showQuitConfirm(l_2<? super y0.c_2, x9.u_2> singleButtonCallback) {
    ja.i_2.e(singleButtonCallback, "singleButtonCallback");
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_quit_self_test, null, null, 6, null);
    dialog.b(false);
    dialog.a(false);
    y0.c_2.r(dialog, R.string.text_yes, null, singleButtonCallback, 2, null);
    y0.c_2.o(dialog, R.string.text_no, null, null, 6, null);
    dialog.show();
    final class QuitConfirmTint extends j_2 implements l_2 {

      QuitConfirmTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
          z0.a_2.a(it, y0.m_2.NEGATIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new QuitConfirmTint());
  }

  public final void showRecordError() {
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    y0.c_2.m(dialog, R.string.message_record_error, null, null, 6, null);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class RecordErrorTint extends j_2 implements l_2 {

      RecordErrorTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new RecordErrorTint());
  }

  /**
   * positiveCallback is non-null here, so showDialog always adds the OK button.
   */
  public final void showSwitchCameraFailed(Function1<? super y0.c_2, ?> positiveCallback) {
    ja.i_2.e(positiveCallback, "positiveCallback");
    showDialog(R.string.message_switch_camera_failed, R.string.text_ok, positiveCallback, -1, null);
  }

  /**
   * The retry button runs positiveCallback and the cancel button runs negativeCallback.
   */
  public final void showUpdateRecordFailed(final Function1<? super y0.c_2, ?> positiveCallback, Function1<? super y0.c_2, ?> negativeCallback) {
    ja.i_2.e(positiveCallback, "positiveCallback");
    ja.i_2.e(negativeCallback, "negativeCallback");
    showDialog(R.string.message_update_record_failed, R.string.text_retry, positiveCallback, android.R.string.cancel, negativeCallback);
  }

  /**
   * Shows a page inside a dialog. The URL starts loading before the dialog is built and shown.
   */
  public final void showWebPage(String url) {
    ja.i_2.e(url, "url");
    WebView webView = new WebView(this.context);
    // Haptics are off and the listener returns true, so a long press neither vibrates nor reaches
    // the WebView's own long-press handling.
    webView.setHapticFeedbackEnabled(false);
    webView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public final boolean onLongClick(View v) {
        return DialogHelper.consumeLongClick(v);
      }
    });
    webView.loadUrl(url);
    y0.c_2 dialog = new y0.c_2(this.context, null, 2, null);
    // The WebView is the dialog's custom content; the OK button below is the only button.
    c1.a_2.b(dialog, null, webView, false, false, false, false, 61, null);
    dialog.a(false);
    y0.c_2.r(dialog, R.string.text_ok, null, null, 6, null);
    dialog.show();
    final class WebPageTint extends j_2 implements l_2 {

      WebPageTint() {
        super(1);
      }

      @Override
      public Object c(Object obj) {
        colorButtons((y0.c_2) obj);
        return x9.u_2.a;
      }

      public final void colorButtons(y0.c_2 it) {
        ja.i_2.e(it, "it");
        try {
          z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.this.context, R.color.colorAccent));
        } catch (IllegalStateException unused) {
        }
      }
    }
    this.currentDialog = a_2.c(dialog, new WebPageTint());
  }
}
