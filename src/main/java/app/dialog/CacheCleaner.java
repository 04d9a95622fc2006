package app.dialog;

import android.content.Context;

import com.briteria.interviewer.App;

import ja.g_2;

public final class CacheCleaner {
  public static final Companion Companion = new Companion(null);

  public static void clearCache() {
    Companion.clearCache();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(g_2 marker) {
      this();
    }

    /**
     * Takes no Context argument; it always uses the one held by App.companion.
     */
    public final void clearCache() {
      Context context = App.companion.getContext();
      ja.i_2.c(context);
      new x0.a_2(context).a();
    }
  }
}
