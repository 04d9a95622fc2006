/*
 * Holds two process-wide static values, the application context and a last stored point, and runs
 * start-up initialization when the process starts. The nested Companion only forwards to the
 * static getters and setter, so both access paths read and write the same two fields.
 */
package com.briteria.interviewer;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;

import kotlin.jvm.internal.DefaultConstructorMarker;

import setup.Initializer;

import startup.AppStarter;

public final class App extends Application {

    /**
     * Assigned only in onCreate, after both start-up calls, so getAppContext and both Companion
     * forms return null until then.
     */
    private static Context appContext;
    /**
     * Starts null and changes only through setLastPoint, called directly or through
     * Companion.setPoint.
     */
    private static PointF lastPoint;

    public static final Context getAppContext() {
        return appContext;
    }

    public static final PointF getLastPoint() {
        return lastPoint;
    }

    public static final void setLastPoint(PointF point) {
        lastPoint = point;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializer runs before AppStarter.init, and both run before appContext is set.
        Initializer.with(getApplicationContext()).start();
        AppStarter.init(this);

        appContext = getApplicationContext();
    }

    public static final Companion companion = new Companion(null);

    /**
     * Companion object to make point instance storage global
     */
    public static final class Companion {
        private Companion() {
            // no instance
        }

        public Companion(DefaultConstructorMarker defCon) {
            this();
        }

        /**
         * @return stored point
         */
        public final PointF getPoint() {
            return App.getLastPoint();
        }

        /**
         * Store a new point
         */
        public final void setPoint(PointF p) {
            App.setLastPoint(p);
        }

        /**
         * @return application context
         */
        public final Context getContext() {
            return App.getAppContext();
        }

        /**
         * @return application context (the static call form Java callers use)
         */
        public static Context globalContext() {
            return App.getAppContext();
        }
    }
}
