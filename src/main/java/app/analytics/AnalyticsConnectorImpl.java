/*
 * Keeps one process-wide connector, built under a class lock around the object returned by
 * zzee.zzg(...).zzd(), and forwards calls to that object. registerListener keeps at most one
 * wrapper per origin in a concurrent map and creates one only for "fiam", "crash" or "clx".
 * logEvent reaches the analytics object only after three b_2 checks return true.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzee;
import com.google.firebase.analytics.connector.internal.f_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import m8.d_2;

import p7.c_2;

public class AnalyticsConnectorImpl implements AnalyticsConnector {

    /**
     * Volatile so the unlocked null check in getInstance sees an instance published by another
     * thread.
     */
    private static volatile AnalyticsConnector instance;

    final Map<String, Object> listeners;

    final l6.a_2 analytics;

    AnalyticsConnectorImpl(l6.a_2 analytics) {
        com.google.android.gms.common.internal.a_2.j(analytics);
        this.analytics = analytics;
        this.listeners = new ConcurrentHashMap();
    }


    /**
     * Every call after the first returns the stored instance; only the call that builds it reads
     * app.r() and app.q() and subscribes on publisher.
     */
    public static AnalyticsConnector getInstance(c_2 app,
                                                 Context context,
                                                 d_2 publisher) {
        com.google.android.gms.common.internal.a_2.j(app);
        com.google.android.gms.common.internal.a_2.j(context);
        com.google.android.gms.common.internal.a_2.j(publisher);
        com.google.android.gms.common.internal.a_2.j(context.getApplicationContext());
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                // The second null test under the lock stops two threads that both saw null from
                // building two instances.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only when app.r() is true is the p7.a_2 subscription made and
                    // dataCollectionDefaultEnabled, taken from app.q(), put into the one-entry
                    // bundle given to zzg.
                    if (app.r()) {
                        publisher.a(p7.a_2.class, Runnable::run, (event) -> {
                            boolean enabled = ((p7.a_2) event.a()).a;
                            // The handler takes the same class lock that is held here while
                            // instance is assigned, then passes field a of the event payload to
                            // analytics.c.
                            synchronized (AnalyticsConnectorImpl.class) {
                                ((AnalyticsConnectorImpl) com.google.android.gms.common.internal.a_2.j(instance)).analytics.c(enabled);
                            }
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.q());
                    }
                    instance = new AnalyticsConnectorImpl(zzee.zzg(context, null, null, null, bundle).zzd());
                }
            }
        }
        return (AnalyticsConnector) instance;
    }


    private final boolean isListenerRegistered(String origin) {
        return !origin.isEmpty() && this.listeners.containsKey(origin) && this.listeners.get(origin) != null;
    }

    /**
     * Returns null if b_2.f(origin) is false, if the origin already has a wrapper, or if the
     * origin is not fiam, crash or clx; otherwise it stores the wrapper and returns an empty
     * Registration that has no methods.
     */
    @Override
    public AnalyticsConnector.Registration registerListener(String origin, EventListener eventListener) {
        com.google.android.gms.common.internal.a_2.j(eventListener);
        if (!com.google.firebase.analytics.connector.internal.b_2.f(origin)) {
            return null;
        } else if (isListenerRegistered(origin)) {
            return null;
        } else {
            Object obj;
            l6.a_2 analyticsApi = analytics;
            if ("fiam".equals(origin)) {

                obj = new com.google.firebase.analytics.connector.internal.d_2(analyticsApi, eventListener);
            } else if ("crash".equals(origin) || "clx".equals(origin)) {

                obj = new f_2(analyticsApi, eventListener);
            } else {
                obj = null;
            }
            if (obj != null) {
                this.listeners.put(origin, obj);
                return new AnalyticsConnector.Registration() {};
            }
            return null;
        }
    }

    /**
     * A null params becomes an empty Bundle before the checks run. The event is dropped silently
     * if b_2.f, b_2.d or b_2.c returns false; b_2.b then runs on params before analytics.a.
     */
    @Override
    public void logEvent(String origin, String name, Bundle params) {
        if (params == null)
            params = new Bundle();
        if (!com.google.firebase.analytics.connector.internal.b_2.f(origin))
            return;
        if (!com.google.firebase.analytics.connector.internal.b_2.d(name, params))
            return;
        if (!com.google.firebase.analytics.connector.internal.b_2.c(origin, name, params))
            return;
        com.google.firebase.analytics.connector.internal.b_2.b(origin, name, params);
        analytics.a(origin, name, params);
    }
}
