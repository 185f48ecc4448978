package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashSeedsPreferencesPlaysAnimationsThenRefusesThisBuild() {
        System.out.println("FP=" + Build.FINGERPRINT + " HW=" + Build.HARDWARE + " PRODUCT=" + Build.PRODUCT + " MODEL=" + Build.MODEL);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertEquals("HORIZON_BLUE", PrefsHelper.getString(splash, "Current_Theme"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertTrue(text.getText().toString().contains("isn't downloaded from Google Play"));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
