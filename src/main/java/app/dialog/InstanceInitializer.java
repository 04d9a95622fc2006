package app.dialog;

import ia.a_2;

import ja.j_2;

/**
 * Zero-argument factory behind instanceLazy. Each call to d builds a new CameraPrefs.
 */
final class InstanceInitializer extends j_2<CameraPrefs> implements a_2<CameraPrefs> {
  public static final InstanceInitializer INSTANCE = new InstanceInitializer();

  InstanceInitializer() {
    super(0);
  }

  @Override
  public final CameraPrefs d() {
    return new CameraPrefs(null);
  }
}
