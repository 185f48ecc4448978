/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and whose camera is a
 * device: one camera frame; closing it lets the camera send the next one.
 */
package androidx.camera.core;

import android.graphics.Bitmap;

public final class ImageProxy {
    private final Bitmap bitmap;
    private final Runnable onClose;
    private boolean closed;

    public ImageProxy(Bitmap bitmap, Runnable onClose) {
        this.bitmap = bitmap;
        this.onClose = onClose;
    }

    public Bitmap toBitmap() {
        return bitmap;
    }

    public void close() {
        if (!closed) {
            closed = true;
            onClose.run();
        }
    }
}
