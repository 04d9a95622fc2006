/*
 * Relays the URL carried by each intent that reaches the already-running activity to Dart code,
 * over a method channel on the engine held in EngineCache.flutterEngine.
 */
package com.garvovel.hrda;

import android.content.Intent;
import android.net.Uri;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public final class MainActivity extends FlutterActivity {
    public final String channelName = "com.garvovel.hrda/deeplink";

    // Passes the URL of each new deep link intent to the Dart side.
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls return this newest link rather
        // than the launching intent.
        this.setIntent(intent);
        FlutterEngine engine = EngineCache.flutterEngine;
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        String name = this.channelName;
        MethodChannel methodChannel = new MethodChannel(messenger, name);
        Uri data = intent.getData();
        // Sends null when the intent has no data URI; the null callback means any reply from Dart
        // is ignored.
        methodChannel.invokeMethod("onNewUrl", data != null ? data.toString() : null, null);
    }
}
