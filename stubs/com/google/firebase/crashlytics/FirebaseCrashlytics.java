package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Plain stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics: the served Crashlytics needs a Firebase
 * project (google-services configuration) that the app does not have, so this one logs what the app records.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "recorded exception", throwable);
    }
}
