/*
 * Prints what each screen shows and asserts nothing. The splash screen is run for three simulated
 * seconds, then its toast, its finishing state and the next activity it started are printed.
 * MainActivity is then built directly in the same test, so it reads the preferences the splash
 * just seeded, and its scan, history and settings screens are printed in turn.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as the README says: the launcher activity as a user
 * launches it, then MainActivity directly, behind the start check, printing what each screen shows.
 * Run by name only (mvn test -Dtest=StartApp); the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Prints a header, then walks the window's whole view tree from the decor view.
     */
    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here also skips the whole subtree, since a hidden parent hides its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text is printed, which includes buttons and edit fields.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the clock three seconds lets the splash animations run and their end callbacks
        // perform the start checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        print("SplashActivity (launcher)", splash);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        System.out.println("  toast: " + toast.getText());
        // getNextStartedActivity is null when the splash refuses to continue, as StartTest checks.
        System.out.println("  finishing: " + splash.isFinishing() + ", next activity: " + shadowOf(splash).getNextStartedActivity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print("MainActivity (started directly): scan screen", main);
        shadowOf(main).clickMenuItem(R.id.action_history);
        // History is awaited with waitFor because its content is filled in by background work;
        // settings needs only an idle main looper.
        TestSupport.waitFor(() -> main.findViewById(R.id.history_layout).getVisibility() == View.VISIBLE);
        print("History (menu)", main);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        print("Settings (menu)", main);
    }
}
