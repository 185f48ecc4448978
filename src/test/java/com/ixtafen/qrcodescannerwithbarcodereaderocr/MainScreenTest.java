/*
 * Drives the main activity through its options menu under Robolectric and checks which fragment
 * fills the main container after each step. TestSupport.startMain seeds the default preferences
 * and clears leftover static state, then every menu click and back press is followed by idle so
 * the fragment change is committed before it is checked. History and settings each return to the
 * scan screen on back, and only a back from the scan screen finishes the activity.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.FragmentSavedQRContentHistory;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.QrBarScanFragment;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void scanScreenFirstMenuOpensHistoryAndSettingsBackReturnsToScan() {
        MainActivity activity = TestSupport.startMain().get();
        assertTrue(shownFragment(activity) instanceof QrBarScanFragment);
        // The scan screen starts with both scan buttons shown and hideButton gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startScanButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startScanGalleryButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.hideButton).getVisibility());

        // clickMenuItem reports whether the activity handled the item, so a false here means the
        // menu did not react at all.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_history));
        TestSupport.idle();
        assertTrue(shownFragment(activity) instanceof FragmentSavedQRContentHistory);
        // The static fragmentStack on MainActivity names the history screen while it is shown and
        // reads state -1 once the scan screen is back.
        assertEquals("History", MainActivity.fragmentStack.getName());
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(shownFragment(activity) instanceof QrBarScanFragment);
        assertEquals(-1, MainActivity.fragmentStack.getState());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        TestSupport.idle();
        assertTrue(shownFragment(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(shownFragment(activity) instanceof QrBarScanFragment);
        // Two back presses so far only swapped fragments; the activity must still be running here.
        assertFalse(activity.isFinishing());

        // Back on the scan screen leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
