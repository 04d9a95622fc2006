package app.dialog;

import com.briteria.interviewer.R;

import ia.l_2;

import ja.j_2;

import kotlin.jvm.functions.Function1;

/**
 * Tints only the buttons whose callbacks are non-null, matching the buttons showDialog adds. An
 * IllegalStateException during tinting is ignored and the button keeps its default color.
 */
final class ColorCallback extends j_2 implements l_2 {

  final Function1<?, ?> $negativeCallback;
  final Function1<?, ?> $positiveCallback;
  final DialogHelper dialogHelper;

  ColorCallback(Function1<? super y0.c_2, ?> positiveCallback, Function1<? super y0.c_2, ?> negativeCallback, DialogHelper dialogHelper) {
    super(1);
    this.$positiveCallback = positiveCallback;
    this.$negativeCallback = negativeCallback;
    this.dialogHelper = dialogHelper;
  }

  @Override
  public Object c(Object obj) {
    colorButtons((y0.c_2) obj);
    return x9.u_2.a;
  }

  public final void colorButtons(y0.c_2 it) {
    ja.i_2.e(it, "it");
    try {
      if (this.$positiveCallback != null) {
        z0.a_2.a(it, y0.m_2.POSITIVE).b(androidx.core.content.a_2.c(DialogHelper.getContext(this.dialogHelper), R.color.colorAccent));
      }
      if (this.$negativeCallback != null) {
        z0.a_2.a(it, y0.m_2.NEGATIVE).b(androidx.core.content.a_2.c(DialogHelper.getContext(this.dialogHelper), R.color.colorAccent));
      }
    } catch (IllegalStateException unused) {
    }
  }
}
