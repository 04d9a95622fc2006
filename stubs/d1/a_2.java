package d1;

import android.text.InputType;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.input.DialogInputExtKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Bridge for com.afollestad.materialdialogs.input.DialogInputExtKt (minified as d1.a_2):
 * d(...) is input$default (bit i of mask set = argument i defaulted; defaults: inputType
 * TYPE_CLASS_TEXT, waitForPositiveButton true, the rest null/false). The callback runs with the
 * y0.c_2 and the entered text.
 */
public final class a_2 {
    private a_2() {
    }

    public static y0.c_2 d(final y0.c_2 dialog, String hint, Integer hintRes, CharSequence prefill, Integer prefillRes,
            int inputType, Integer maxLength, boolean waitForPositiveButton, boolean allowEmpty,
            final Function2<? super y0.c_2, ? super CharSequence, ?> callback, int mask, Object marker) {
        Function2<MaterialDialog, CharSequence, Unit> handOn = null;
        if ((mask & 256) == 0 && callback != null) {
            handOn = new Function2<MaterialDialog, CharSequence, Unit>() {
                @Override
                public Unit invoke(MaterialDialog materialDialog, CharSequence text) {
                    callback.invoke(dialog, text);
                    return Unit.INSTANCE;
                }
            };
        }
        DialogInputExtKt.input(dialog.getMaterialDialog(),
                (mask & 1) != 0 ? null : hint,
                (mask & 2) != 0 ? null : hintRes,
                (mask & 4) != 0 ? null : prefill,
                (mask & 8) != 0 ? null : prefillRes,
                (mask & 16) != 0 ? InputType.TYPE_CLASS_TEXT : inputType,
                (mask & 32) != 0 ? null : maxLength,
                (mask & 64) != 0 || waitForPositiveButton,
                (mask & 128) == 0 && allowEmpty,
                handOn);
        return dialog;
    }
}
