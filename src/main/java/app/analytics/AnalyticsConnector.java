/*
 * Contract to register an event listener under an origin string and to log named events with
 * Bundle parameters.
 */
package app.analytics;

import android.os.Bundle;

public interface AnalyticsConnector {


    interface Registration {

    }

    interface EventListener {

        void onEvent(int event, Bundle params);
    }


    Registration registerListener(String origin, EventListener eventListener);


    void logEvent(String origin, String name, Bundle params);
}
