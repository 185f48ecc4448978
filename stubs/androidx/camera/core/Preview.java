/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and whose camera is a
 * device: the preview use case. There is no camera image to show, so the preview stays blank.
 */
package androidx.camera.core;

public final class Preview extends UseCase {
    private Preview() {
    }

    public interface SurfaceProvider {
    }

    /**
     * Ignores the provider, unlike CameraX.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        // No camera image to draw into the view.
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
