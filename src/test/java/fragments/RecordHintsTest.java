package fragments;

import static org.junit.Assert.assertEquals;

import com.briteria.interviewer.response.item.QuestionItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hint bands of RecordFragment (private checks, reached by reflection) with the question's default
 * thresholds 5 / 30 / 10: pause below half of 10, too quiet 6-9 held 5 s, too fast 11-29 held 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordHintsTest {
    private static final String[] CHECKS = {"shouldShowPause", "shouldShowTooQuiet", "shouldShowTooFast"};
    private static final long[] AT = {0, 4999, 5000, 9999, 10000};
    private RecordFragment f = fragment();

    private static RecordFragment fragment() {
        return RecordFragment.Factory.create(new QuestionItem(new JSONObject()));
    }

    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Which check fires at each time of AT while the volume stays put: P, Q, F, or - for none. */
    private String run(int volume) throws Exception {
        f = fragment();
        StringBuilder s = new StringBuilder();
        for (long t : AT) {
            s.append(at(t, volume));
        }
        return s.toString();
    }

    private String at(long t, int volume) throws Exception {
        DateTimeUtils.setCurrentMillisFixed(1_000_000 + t);
        Field v = RecordFragment.class.getDeclaredField("volume");
        v.setAccessible(true);
        v.setInt(f, volume);
        String fired = "";
        for (int i = 0; i < CHECKS.length; i++) {
            Method m = RecordFragment.class.getDeclaredMethod(CHECKS[i]);
            m.setAccessible(true);
            if ((Boolean) m.invoke(f)) fired += "PQF".charAt(i);
        }
        return fired.isEmpty() ? "-" : fired;
    }

    @Test
    public void bandsFireAtTheirEdgesAfterTheirHoldTime() throws Exception {
        assertEquals("--P--", run(4));
        assertEquals("-----", run(5));
        assertEquals("--Q--", run(6));
        assertEquals("--Q--", run(9));
        assertEquals("-----", run(10));
        assertEquals("----F", run(11));
        assertEquals("----F", run(29));
        assertEquals("-----", run(30));
    }

    @Test
    public void leavingTheBandRestartsItsTime() throws Exception {
        // In the band at 0 s, out at 2 s, back at 3 s: the 5 s are counted from 3 s.
        assertEquals("-", at(0, 7));
        assertEquals("-", at(2000, 10));
        assertEquals("-", at(3000, 7));
        assertEquals("-", at(7999, 7));
        assertEquals("Q", at(8000, 7));
    }
}
