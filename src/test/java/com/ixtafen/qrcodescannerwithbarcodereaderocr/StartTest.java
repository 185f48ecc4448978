/*
 * Launches SplashActivity on a fresh install and checks the preferences it writes while it is
 * being created. It then advances three simulated seconds so the logo and text animations finish;
 * the text animation's end runs the start checks, which for this build show a toast saying it
 * isn't downloaded from Google Play, finish the splash and start no other activity.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchSeedsPreferencesAnimatesThenRefusesUnsignedBuild() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // These values are already stored right after setup, before any animation has run.
        assertEquals("HORIZON_BLUE", PrefsHelper.getString(splash, "Current_Theme"));
        assertEquals("True", PrefsHelper.getString(splash, "SAVE_BENCHMARK_HISTORY"));
        assertEquals("NOT_PURCHASED", PrefsHelper.getString(splash, "INAPP_PURCHASE"));
        assertEquals("FALSE", PrefsHelper.getString(splash, "APP_INSTALLED_FROM_GOOGLE_PLAY"));
        assertEquals("True", PrefsHelper.getString(splash, "APP_PACKAGE_NAME_VERIFICATION_RESULT"));
        // Not every preference is a string: the file name length is stored as an int.
        assertEquals(4, PrefsHelper.getInt(splash, "RANDOM_FILE_NAME_LENGTH"));

        // The logo animation reveals the text; the text animation's end runs the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_text_linl).getVisibility());
        assertEquals("QR Scanner Plus Barcode Reader", TestSupport.text(splash, R.id.splash_Main_TextviewHeader));
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertTrue(toastText.getText().toString().contains("isn't downloaded from Google Play"));
        assertTrue(splash.isFinishing());
        // Finishing with no started activity means MainActivity is never reached from this launch.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The start check leaves KEY_VALUE_SIGN_CHECK stored as the string "NULL".
        assertEquals("NULL", PrefsHelper.getString(splash, "KEY_VALUE_SIGN_CHECK"));
    }
}
