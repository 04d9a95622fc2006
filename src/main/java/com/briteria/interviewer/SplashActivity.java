package com.briteria.interviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash screen that opens main activity after a delay
 */
public final class SplashActivity extends Activity {
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The Handler is created in onCreate, so it posts to the main thread; main opens after
        // 2000 ms unless the splash screen is destroyed first.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain(SplashActivity.this);
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * transition to main screen
     */
    private static void goToMain(SplashActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));

        // Passing 0, 0 disables the transition animation, and finish() removes the splash screen
        // so back does not return to it.
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
