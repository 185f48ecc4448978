package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Starts the app's screens the way its launch path leaves them, and waits for their background work. */
final class TestSupport {

    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The preferences SplashActivity seeds on a first launch, then MainActivity, which it starts. */
    static ActivityController<MainActivity> startMain() {
        // Static state that would outlive a test: FileProvider caches the files folder, which is
        // new in each test, and the snackbar queue would hold the last test's snackbar.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(TestSupport.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        PrefsHelper.INSTANCE.initDefaults(app());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() leaves posted work queued; idling runs it so the first fragment is showing.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; coroutines and the decoder run on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // At most 500 rounds with 10 ms sleeps, about five seconds plus idling, before failing.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    static Fragment shownFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainActivityFragment);
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Null when the view is absent, for example when no snackbar is showing.
        return view == null ? null : view.getText().toString();
    }

    static String snackbarText(Activity activity) {
        return text(activity, R.id.snackbar_text);
    }

    /** A tap as a user makes it: the view is pressed while it handles the click. */
    static void tap(View view) {
        // Switches that store only user taps check the pressed state; performClick alone leaves
        // the view unpressed.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        idle();
    }

    /** A PNG file holding a QR code of the given text, made with ZXing's encoder. */
    static File qrImage(String contents) throws Exception {
        return codeImage(contents, BarcodeFormat.QR_CODE);
    }

    static File codeImage(String contents, BarcodeFormat format) throws Exception {
        // 300 by 300 is the requested size; the matrix can be larger, so the image takes its
        // dimensions.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set bits become black modules on white.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        // Removed when the JVM exits.
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }
}
