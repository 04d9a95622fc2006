package y0;

import com.afollestad.materialdialogs.WhichButton;

/** Bridge for com.afollestad.materialdialogs.WhichButton (minified as y0.m_2): its constants ARE the real ones. */
public final class m_2 {
    public static final WhichButton POSITIVE = WhichButton.POSITIVE;
    public static final WhichButton NEGATIVE = WhichButton.NEGATIVE;

    private m_2() {
    }
}
