package app.dialog;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briteria.interviewer.App;

import ja.g_2;

import x9.h_2;
import x9.i_2;

/**
 * Single shared instance reached through Companion.getInstance. It reads and writes the default
 * SharedPreferences of the App context.
 */
public final class CameraPrefs {
  public static final Companion Companion = new Companion(null);
  private static final h_2<CameraPrefs> instanceLazy = i_2.a(InstanceInitializer.INSTANCE);
  private final String facingKey;
  private SharedPreferences prefs;

  public static final class Companion {
    private Companion() {
    }

    public Companion(g_2 marker) {
      this();
    }

    public final CameraPrefs getInstance() {
      return (CameraPrefs) CameraPrefs.instanceLazy.getValue();
    }
  }

  public static CameraPrefs getInstance() {
    return Companion.getInstance();
  }

  private CameraPrefs() {
    this.facingKey = "camera_facing";
    this.prefs = PreferenceManager.getDefaultSharedPreferences(App.companion.getContext());
  }

  /**
   * The marker is ignored; this constructor only makes the private one reachable from
   * InstanceInitializer.
   */
  public CameraPrefs(g_2 marker) {
    this();
  }

  public static final h_2 getInstanceLazy() {
    return instanceLazy;
  }

  /**
   * Returns 1 when prefs is null or nothing is stored under "camera_facing".
   */
  public final int getCameraFacing() {
    SharedPreferences sharedPreferences = this.prefs;
    if (sharedPreferences != null) {
      ja.i_2.c(sharedPreferences);
      return sharedPreferences.getInt(this.facingKey, 1);
    }
    return 1;
  }

  /**
   * Stores any int without checking it. apply() writes to disk in the background, but the new
   * value can be read back at once.
   */
  public final void setCameraFacing(int facing) {
    SharedPreferences sharedPreferences = this.prefs;
    ja.i_2.c(sharedPreferences);
    sharedPreferences.edit().putInt(this.facingKey, facing).apply();
  }
}
