/*
 * Receives each orientation that OrientationMonitor dispatches, one per sensor reading.
 */
package app.interview;

public interface OrientationCallback {
    void onOrientation(Orientation orientation);
}
