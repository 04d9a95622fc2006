/*
 * Turns the raw angles from Android's OrientationEventListener into one of four Orientation values
 * and forwards one to its monitor on every reading, even when the value has not changed.
 */
package app.interview;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationListener extends OrientationEventListener {
    final OrientationMonitor monitor;

    OrientationListener(Context context, OrientationMonitor orientationMonitor) {
        super(context);
        this.monitor = orientationMonitor;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The ranges are half-open: 50–130 maps to RIGHT_UP, 131–229 to BOTTOM_UP and 230–310 to
        // LEFT_UP. Everything else maps to TOP_UP, including 0–49, 311–359 and ORIENTATION_UNKNOWN
        // (-1).
        if (50 <= orientation && orientation < 131) {
            this.monitor.dispatchOrientation(Orientation.RIGHT_UP);
            return;
        }
        if (131 <= orientation && orientation < 230) {
            this.monitor.dispatchOrientation(Orientation.BOTTOM_UP);
            return;
        }
        if (230 <= orientation && orientation < 311) {
            this.monitor.dispatchOrientation(Orientation.LEFT_UP);
        } else {
            this.monitor.dispatchOrientation(Orientation.TOP_UP);
        }
    }
}
