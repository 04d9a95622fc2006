/*
 * Show callback that showDialog attaches to tint a dialog's action buttons with the accent color.
 * It receives the same positive and negative callbacks that showDialog used, and tints a button
 * only when its callback is non-null, matching the buttons showDialog added.
 */
package app.dialog;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.briteria.interviewer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ColorCallback extends Lambda implements Function1 {

  final Function1<?, ?> negativeCallback;
  /**
   * Used only for null checks; the callbacks are never invoked here.
   */
  final Function1<?, ?> positiveCallback;
  final DialogHelper dialogHelper;

  ColorCallback(Function1<? super MaterialDialog, Unit> positiveCallback, Function1<? super MaterialDialog, Unit> negativeCallback, DialogHelper dialogHelper) {
    super(1);
    this.positiveCallback = positiveCallback;
    this.negativeCallback = negativeCallback;
    this.dialogHelper = dialogHelper;
  }

  @Override
  public Object invoke(Object obj) {
    // The library calls this untyped entry; it casts the argument and returns Unit.INSTANCE.
    colorButtons((MaterialDialog) obj);
    return Unit.INSTANCE;
  }

  public final void colorButtons(MaterialDialog it) {
    Intrinsics.checkNotNullParameter(it, "it");
    // An IllegalStateException from a button lookup or color call is swallowed, leaving that
    // button's color unchanged.
    try {
      if (this.positiveCallback != null) {
        DialogActionExtKt.getActionButton(it, WhichButton.POSITIVE).updateTextColor(ContextCompat.getColor(DialogHelper.getContext(this.dialogHelper), R.color.colorAccent));
      }
      if (this.negativeCallback != null) {
        DialogActionExtKt.getActionButton(it, WhichButton.NEGATIVE).updateTextColor(ContextCompat.getColor(DialogHelper.getContext(this.dialogHelper), R.color.colorAccent));
      }
    } catch (IllegalStateException unused) {
    }
  }
}
