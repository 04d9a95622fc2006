package startup;

import android.app.Application;

/**
 * Application-level start after Initializer. Nothing further needs starting here: EventBus
 * (EventBus.getDefault()) and Joda-Time (the plain Java jar) need no start, and App's own context
 * is not set yet, so nothing that reads it may run here.
 */
public final class AppStarter {
    private AppStarter() {
    }

    public static void init(Application application) {
    }
}
