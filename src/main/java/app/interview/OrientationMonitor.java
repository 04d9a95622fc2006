/*
 * Connects an OrientationListener to a callback. The listener is created in the constructor but
 * sends nothing until start enables it, and stop disables it again. Each reading comes back
 * through dispatchOrientation to the callback.
 */
package app.interview;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class OrientationMonitor {

    private OrientationListener listener;
    private OrientationCallback callback;

    public OrientationMonitor(Context context, OrientationCallback orientationCallback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(orientationCallback, "callBack");
        this.listener = new OrientationListener(context, this);
        this.callback = orientationCallback;
    }

    public final void stop() {
        listener.disable();
    }

    public final void dispatchOrientation(Orientation orientation) {
        Intrinsics.checkNotNullParameter(orientation, "orientationType");
        callback.onOrientation(orientation);
    }

    public final void start() {
        listener.enable();
    }
}
