/*
 * Tests the settings screen: the theme dialog, the two switches, the preset seek bar and the
 * reopening of open dialogs after recreation. openSettings returns the ActivityController rather
 * than the activity, because choosing a theme and controller.recreate both replace the activity
 * and the new instance must be fetched from the controller again. Each test starts from the seeded
 * defaults, so the current theme is HORIZON_BLUE, night themes are locked and saving history is
 * on.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.shownFragment;
import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.tap;
import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.QrBarScanFragment;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static ActivityController<MainActivity> openSettings() {
        ActivityController<MainActivity> controller = TestSupport.startMain();
        shadowOf(controller.get()).clickMenuItem(R.id.action_settings);
        TestSupport.idle();
        return controller;
    }

    private static Dialog openThemeDialog(MainActivity activity) {
        activity.findViewById(R.id.theme_Settings_TextView).performClick();
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void chosenThemeIsStoredAppliedOnRecreationAndBackShowsScan() {
        ActivityController<MainActivity> controller = openSettings();
        // With the seeded defaults, night mode reads Inactive.
        assertEquals("Inactive", text(controller.get(), R.id.text_NightMode));
        Dialog dialog = openThemeDialog(controller.get());
        RadioButton nightBlue = dialog.findViewById(R.id.radiotheme_Night_Blue);
        // Without a purchase the night theme is disabled and carries a right-hand drawable (index
        // 2 of the left, top, right, bottom array).
        assertFalse(nightBlue.isEnabled());
        assertNotNull(nightBlue.getCompoundDrawables()[2]);
        // The blue radio is checked because Current_Theme is seeded as HORIZON_BLUE.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radiotheme_Blue)).isChecked());

        dialog.findViewById(R.id.radiotheme_Red).performClick();
        // OK stores the chosen theme and recreates the activity; after idle the test reads the
        // activity from the controller again.
        dialog.findViewById(R.id.dialog_ok_themes).performClick();
        TestSupport.idle();
        MainActivity recreated = controller.get();
        assertEquals("FIRE_RED", PrefsHelper.getString(recreated, "Current_Theme"));
        // Both the current and the previous theme hold the new choice, and
        // ACTIVITY_RECREATED_THEME_CHANGED marks that the recreation came from a theme change.
        assertEquals("FIRE_RED", PrefsHelper.getString(recreated, "Previous_Theme"));
        assertEquals("Yes", PrefsHelper.getString(recreated, "ACTIVITY_RECREATED_THEME_CHANGED"));
        TypedValue primary = new TypedValue();
        recreated.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, primary, true);
        // Resolving colorPrimary on the recreated activity's theme proves the red theme was
        // applied, not just stored.
        assertEquals(0xFFC62828, primary.data);
        // The recreated activity reopens settings rather than the scan screen.
        assertTrue(shownFragment(recreated) instanceof SettingsFragment);

        recreated.findViewById(R.id.settings_Back_Button).performClick();
        TestSupport.idle();
        assertTrue(shownFragment(recreated) instanceof QrBarScanFragment);
    }

    @Test
    public void switchesStoreOnlyUserTapsAndPresetBarStoresItsCount() {
        MainActivity activity = openSettings().get();
        CompoundButton saveHistory = activity.findViewById(R.id.switch_save_viewed_history);
        CompoundButton matchSystem = activity.findViewById(R.id.switch_match_system_theme);
        assertTrue(saveHistory.isChecked());
        assertFalse(matchSystem.isChecked());

        // A checked change made in code is not stored: the preference keeps "True" although the
        // switch is off.
        saveHistory.setChecked(false);
        assertEquals("True", PrefsHelper.getString(activity, "SAVE_BENCHMARK_HISTORY"));
        saveHistory.setChecked(true);
        // The switch was set back on, so this pressed tap turns it off, and the user's change
        // stores "FALSE".
        tap(saveHistory);
        assertEquals("FALSE", PrefsHelper.getString(activity, "SAVE_BENCHMARK_HISTORY"));
        // The system-theme switch starts off, so one tap turns it on and stores "True".
        tap(matchSystem);
        assertEquals("True", PrefsHelper.getString(activity, "MATCH_SYSTEM_THEME"));

        SeekBar presets = activity.findViewById(R.id.benchmark_Settings_Grid_Count_SeekBar);
        // One step to the right moves the bar to the high preset, storing 15000 and announcing it
        // in a snackbar.
        presets.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        TestSupport.idle();
        assertEquals(15000, PrefsHelper.getInt(activity, "BENCHMARK_SETTINGS_FILE_COUNT"));
        assertEquals("High preset (15K .txt files)", TestSupport.snackbarText(activity));
        presets.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // Two steps to the left from the high preset store 5000.
        presets.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(5000, PrefsHelper.getInt(activity, "BENCHMARK_SETTINGS_FILE_COUNT"));
    }

    @Test
    public void openThemeAndProDialogsComeBackAfterRecreation() {
        ActivityController<MainActivity> controller = openSettings();
        Dialog themeDialog = openThemeDialog(controller.get());
        // controller.recreate rebuilds the activity as a configuration change does; the test then
        // expects a new theme dialog object that is showing and holds the theme radios.
        controller.recreate();
        TestSupport.idle();
        Dialog restored = ShadowDialog.getLatestDialog();
        assertNotSame(themeDialog, restored);
        assertTrue(restored.isShowing());
        assertNotNull(restored.findViewById(R.id.radiotheme_Blue));

        // The theme dialog is cancelled first, so that the next getLatestDialog is the pro dialog.
        restored.findViewById(R.id.dialog_cancel_themes).performClick();
        controller.get().findViewById(R.id.remove_Ads_Settings).performClick();
        TestSupport.idle();
        Dialog proDialog = ShadowDialog.getLatestDialog();
        assertNotNull(proDialog.findViewById(R.id.dialog_upgradetopro_probenefits));
        controller.recreate();
        TestSupport.idle();
        // The pro dialog is likewise reopened as a new, showing dialog after recreation.
        assertNotSame(proDialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upgradetopro_probenefits));
    }
}
