package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briteria.interviewer.R;
import com.briteria.interviewer.response.item.QuestionItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The hint bands of RecordFragment (private checks, reached by reflection) with the question's default
 * thresholds 5 / 30 / 10: pause below half of 10, too quiet 6-9 held 5 s, too fast 11-29 held 10 s; and the
 * avatar-dialogue loop that shows the hints, each with the nod clip.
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

    @Test
    public void avatarDialogueKeepsShowingHintsAfterTheFirstWhileSilent() throws Exception {
        QuestionItem q = new QuestionItem(new JSONObject("{\"answer_sec\":90,\"show_avatar\":\"1\","
                + "\"show_avatar_dialogue\":\"1\"}"));
        DateTimeUtils.setCurrentMillisFixed(1_000_000);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        f = RecordFragment.Factory.create(q);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        TextView hint = f.requireView().findViewById(R.id.ttvHint);
        List<Long> shown = new ArrayList<>();
        boolean wasShown = false;
        // 40 s of silence, the app's clock and the player's stepped together; each hint clip (2 s) must end.
        for (long t = 0; t <= 40_000; t += 100) {
            DateTimeUtils.setCurrentMillisFixed(1_000_000 + t);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            boolean isShown = hint.getVisibility() == View.VISIBLE;
            if (isShown && !wasShown) shown.add(t);
            wasShown = isShown;
        }
        host.pause().stop().destroy();
        assertTrue("hints at " + shown, shown.size() >= 3);
    }
}
