package a1;

import com.afollestad.materialdialogs.callbacks.DialogCallbackExtKt;

import kotlin.jvm.functions.Function1;

/**
 * Bridge for com.afollestad.materialdialogs.callbacks.DialogCallbackExtKt (minified as a1.a_2):
 * c(dialog, callback) is onShow (runs at once when the dialog is already showing).
 */
public final class a_2 {
    private a_2() {
    }

    public static y0.c_2 c(y0.c_2 dialog, Function1<? super y0.c_2, ?> callback) {
        DialogCallbackExtKt.onShow(dialog.getMaterialDialog(), dialog.callback(callback));
        return dialog;
    }
}
