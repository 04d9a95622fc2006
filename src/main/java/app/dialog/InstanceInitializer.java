package app.dialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument factory behind instanceLazy. Each call to invoke builds a new CameraPrefs.
 */
final class InstanceInitializer extends Lambda<CameraPrefs> implements Function0<CameraPrefs> {
  public static final InstanceInitializer INSTANCE = new InstanceInitializer();

  InstanceInitializer() {
    super(0);
  }

  @Override
  public final CameraPrefs invoke() {
    return new CameraPrefs(null);
  }
}
