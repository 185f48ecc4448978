/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and whose camera is a
 * device. The bound back camera's frames are read from the image file named by the system
 * property camera.frame; with none set, or while nothing is bound, no frame comes. A new frame is
 * sent each time the last one is closed, as a camera with a keep-only-latest analysis would.
 */
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final long FRAME_INTERVAL_MS = 100;
    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // A new provider on each call, unlike CameraX, which returns one shared provider.
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    /**
     * Returns nothing here; CameraX returns the bound Camera.
     */
    public void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                bound.removeAll(Arrays.asList(useCases));
            }
        });
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                sendFrame((ImageAnalysis) useCase);
            }
        }
    }

    public void unbindAll() {
        bound.clear();
    }

    private void sendFrame(ImageAnalysis analysis) {
        String path = System.getProperty("camera.frame");
        Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
        if (frame == null || !bound.contains(analysis)) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        analysis.deliver(new ImageProxy(frame, () -> handler.postDelayed(() -> sendFrame(analysis), FRAME_INTERVAL_MS)));
    }
}
