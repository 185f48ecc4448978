/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and whose camera is a
 * device: picks the camera to bind; this host has only the stand-in back camera.
 */
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
