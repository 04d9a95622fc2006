/*
 * Static entry point that passes the app-wide context from App to a new CacheDirCleaner and calls
 * its clean method.
 */
package app.dialog;

import android.content.Context;

import com.briteria.interviewer.App;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import cachecleaner.CacheDirCleaner;

public final class CacheCleaner {
  public static final Companion Companion = new Companion(null);

  public static void clearCache() {
    Companion.clearCache();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final void clearCache() {
      Context context = App.companion.getContext();
      // Kotlin's checkNotNull throws a NullPointerException here if App has no context yet.
      Intrinsics.checkNotNull(context);
      new CacheDirCleaner(context).clean();
    }
  }
}
