package c1;

import android.view.View;

import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

/**
 * Bridge for com.afollestad.materialdialogs.customview.DialogCustomViewExtKt (minified as c1.a_2):
 * b(...) is customView$default (bit i of mask set = argument i defaulted; every default is
 * null/false).
 */
public final class a_2 {
    private a_2() {
    }

    public static y0.c_2 b(y0.c_2 dialog, Integer viewRes, View view, boolean scrollable, boolean noVerticalPadding,
            boolean horizontalPadding, boolean dialogWrapContent, int mask, Object marker) {
        DialogCustomViewExtKt.customView(dialog.getMaterialDialog(),
                (mask & 1) != 0 ? null : viewRes,
                (mask & 2) != 0 ? null : view,
                (mask & 4) == 0 && scrollable,
                (mask & 8) == 0 && noVerticalPadding,
                (mask & 16) == 0 && horizontalPadding,
                (mask & 32) == 0 && dialogWrapContent);
        return dialog;
    }
}
