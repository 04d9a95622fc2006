package z0;

import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.afollestad.materialdialogs.internal.button.DialogActionButton;

/**
 * Bridge for com.afollestad.materialdialogs.actions.DialogActionExtKt (minified as z0.a_2):
 * a(dialog, which) is getActionButton.
 */
public final class a_2 {
    private a_2() {
    }

    public static Button a(y0.c_2 dialog, WhichButton which) {
        return new Button(DialogActionExtKt.getActionButton(dialog.getMaterialDialog(), which));
    }

    /** Bridge for com.afollestad.materialdialogs.internal.button.DialogActionButton: b(int) is updateTextColor. */
    public static final class Button {
        private final DialogActionButton button;

        Button(DialogActionButton button) {
            this.button = button;
        }

        public void b(int color) {
            button.updateTextColor(color);
        }
    }
}
