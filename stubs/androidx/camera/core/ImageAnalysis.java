/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve and whose camera is a
 * device: hands each frame to the analyzer on the analyzer's executor.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis() {
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Called by the stand-in camera; a frame with no analyzer is closed at once. */
    public void deliver(ImageProxy image) {
        Analyzer current = analyzer;
        if (current == null) {
            image.close();
        } else {
            executor.execute(() -> current.analyze(image));
        }
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
