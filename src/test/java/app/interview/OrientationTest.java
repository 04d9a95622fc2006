/*
 * Feeds raw degree readings through OrientationListener into an OrientationMonitor and records the
 * bucket each one reaches. Traced: 49 gives TOP_UP and 50 gives RIGHT_UP, so 50 opens the right
 * bucket; 131, 230 and 311 give BOTTOM_UP, LEFT_UP and TOP_UP, and -1 also ends in TOP_UP.
 */
package app.interview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {

    @Test
    public void readingsFallIntoTheirBucketsAndReachTheCallback() {
        List<Orientation> seen = new ArrayList<>();
        OrientationMonitor monitor = new OrientationMonitor(RuntimeEnvironment.getApplication(), seen::add);
        OrientationListener listener = new OrientationListener(RuntimeEnvironment.getApplication(), monitor);
        for (int reading : new int[] {49, 50, 131, 230, 311, -1}) {
            listener.onOrientationChanged(reading);
        }
        assertEquals(Arrays.asList(Orientation.TOP_UP, Orientation.RIGHT_UP, Orientation.BOTTOM_UP,
                Orientation.LEFT_UP, Orientation.TOP_UP, Orientation.TOP_UP), seen);
    }
}
