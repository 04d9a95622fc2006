/*
 * Keeps one camera facing value in the app's default SharedPreferences behind a lazily created
 * single instance. getInstance, directly or through Companion, reads instanceLazy, which runs
 * InstanceInitializer on first access and returns that same object afterwards. The preferences
 * handle is fetched once from the app context during construction.
 */
package app.dialog;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.briteria.interviewer.App;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CameraPrefs {
  public static final Companion Companion = new Companion(null);
  private static final Lazy<CameraPrefs> instanceLazy = LazyKt.lazy(InstanceInitializer.INSTANCE);
  private final String facingKey;
  private SharedPreferences prefs;

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

    public final CameraPrefs getInstance() {
      return CameraPrefs.instanceLazy.getValue();
    }
  }

  public static CameraPrefs getInstance() {
    return Companion.getInstance();
  }

  private CameraPrefs() {
    this.facingKey = "camera_facing";
    this.prefs = PreferenceManager.getDefaultSharedPreferences(App.companion.getContext());
  }

  public CameraPrefs(DefaultConstructorMarker marker) {
    this();
  }

  public static final Lazy getInstanceLazy() {
    return instanceLazy;
  }

  public final int getCameraFacing() {
    SharedPreferences sharedPreferences = this.prefs;
    if (sharedPreferences != null) {
      // Falls back to 1 when no value has been stored yet.
      return sharedPreferences.getInt(this.facingKey, 1);
    }
    return 1;
  }

  public final void setCameraFacing(int facing) {
    SharedPreferences sharedPreferences = this.prefs;
    // Unlike the getter, which falls back, a null handle throws here.
    Intrinsics.checkNotNull(sharedPreferences);
    // apply writes to disk in the background, but a getCameraFacing call right after already sees
    // the new value.
    sharedPreferences.edit().putInt(this.facingKey, facing).apply();
  }
}
