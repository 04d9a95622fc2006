package y0;

import android.content.Context;

import com.afollestad.materialdialogs.DialogBehavior;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.message.DialogMessageSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Bridge for com.afollestad.materialdialogs.MaterialDialog (minified as y0.c_2). The real class is
 * final, so this wraps one and hands every call on to it. Static m/r/o/u are the synthetic
 * message/positiveButton/negativeButton/title $default forms (bit i of mask set = argument i
 * defaulted); a(boolean) is cancelOnTouchOutside, b(boolean) is cancelable. A button callback
 * runs with this wrapper as its dialog.
 */
public final class c_2 {
    private final MaterialDialog dialog;

    /** MaterialDialog(Context, DialogBehavior = default) in its synthetic default form. */
    public c_2(Context context, DialogBehavior behavior, int mask, Object marker) {
        this.dialog = new MaterialDialog(context, (mask & 2) != 0 ? MaterialDialog.getDEFAULT_BEHAVIOR() : behavior);
    }

    /** The real dialog this bridge hands on to. */
    public MaterialDialog getMaterialDialog() {
        return dialog;
    }

    /** Adapts a callback that expects this bridge to the real library's (MaterialDialog) -> Unit. */
    public Function1<MaterialDialog, Unit> callback(final Function1<? super c_2, ?> callback) {
        if (callback == null) {
            return null;
        }
        return new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                callback.invoke(c_2.this);
                return Unit.INSTANCE;
            }
        };
    }

    public static c_2 m(c_2 d, Integer res, CharSequence text, Function1<? super DialogMessageSettings, Unit> applySettings,
            int mask, Object marker) {
        d.dialog.message((mask & 1) != 0 ? null : res, (mask & 2) != 0 ? null : text,
                (mask & 4) != 0 ? null : applySettings);
        return d;
    }

    public static c_2 r(c_2 d, Integer res, CharSequence text, Function1<? super c_2, ?> click, int mask, Object marker) {
        d.dialog.positiveButton((mask & 1) != 0 ? null : res, (mask & 2) != 0 ? null : text,
                (mask & 4) != 0 ? null : d.callback(click));
        return d;
    }

    public static c_2 o(c_2 d, Integer res, CharSequence text, Function1<? super c_2, ?> click, int mask, Object marker) {
        d.dialog.negativeButton((mask & 1) != 0 ? null : res, (mask & 2) != 0 ? null : text,
                (mask & 4) != 0 ? null : d.callback(click));
        return d;
    }

    public static c_2 u(c_2 d, Integer res, String text, int mask, Object marker) {
        d.dialog.title((mask & 1) != 0 ? null : res, (mask & 2) != 0 ? null : text);
        return d;
    }

    public c_2 a(boolean cancelOnTouchOutside) {
        dialog.cancelOnTouchOutside(cancelOnTouchOutside);
        return this;
    }

    public c_2 b(boolean cancelable) {
        dialog.cancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
