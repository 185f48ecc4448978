/*
 * Checks the pro upgrade path on the settings screen against BillingClient, whose
 * launchBillingFlow answers USER_CANCELED unless a test recorded a purchase of that product, and
 * whose purchase query returns every recorded purchase. Each test optionally records a purchase,
 * opens settings, clicks the buy or restore buttons, then reads the snackbar and the stored
 * preference strings. Recorded purchases sit in a static list, so the @After hook clears them;
 * otherwise one test's purchase would still be owned in the next. BillingClient posts its answers
 * to the main looper, which is why each click is followed by idle.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.snackbarText;
import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {

    @After
    public void forgetPurchases() {
        BillingClient.clearRecordedPurchases();
    }

    private static MainActivity openSettings() {
        MainActivity activity = TestSupport.startMain().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        TestSupport.idle();
        return activity;
    }

    /** Remove-ads button, then the pro dialog's upgrade button. */
    private static void buy(MainActivity activity) {
        activity.findViewById(R.id.remove_Ads_Settings).performClick();
        TestSupport.idle();
        // getLatestDialog is the pro dialog that the remove-ads click just showed; its upgrade
        // button starts the billing flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_upgradetopro_probenefits).performClick();
        TestSupport.idle();
    }

    @Test
    public void unpaidBuyIsCancelledAndRestoreFindsNothing() {
        MainActivity activity = openSettings();
        // With nothing recorded, the posted flow answer is USER_CANCELED, which gives the
        // cancelled snackbar.
        buy(activity);
        assertEquals("The purchase was cancelled.", snackbarText(activity));
        activity.findViewById(R.id.settings_Restore_IAP).performClick();
        TestSupport.idle();
        // The restore query returns an empty list here, so the app reports that nothing was found.
        assertEquals("No purchase of the pro version was found.", snackbarText(activity));
        // Neither the cancelled flow nor the empty restore may change the stored purchase state.
        assertEquals("NOT_PURCHASED", PrefsHelper.getString(activity, "INAPP_PURCHASE"));
        assertEquals("FALSE", PrefsHelper.getString(activity, "PRODUCT_PURCHASED_AND_PENDING"));
    }

    @Test
    public void restoredPurchaseUnlocksProViewsAndNightThemes() {
        // The installer package is set before openSettings so the activity sees it from its first
        // start.
        TestSupport.app().getPackageManager().setInstallerPackageName(TestSupport.app().getPackageName(), "com.android.vending");
        // Restore finds this purchase through queryPurchasesAsync; acknowledgePurchase then marks
        // it by its token, which is what leads to IS_PURCHASE_ACKNOWLEDGED being "True".
        BillingClient.recordPurchase(MainActivity.PRO_PRODUCT_ID, Purchase.PurchaseState.PURCHASED);
        MainActivity activity = openSettings();
        activity.findViewById(R.id.settings_Restore_IAP).performClick();
        TestSupport.idle();
        assertEquals("PURCHASED", PrefsHelper.getString(activity, "INAPP_PURCHASE"));
        assertEquals("True", PrefsHelper.getString(activity, "IS_PURCHASE_ACKNOWLEDGED"));

        // The settings screen shows the pro state when it is next opened.
        activity.onBackPressed();
        // Opening settings again builds a new settings screen, which reads the stored pro state
        // rather than the one that was already shown.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        TestSupport.idle();
        assertEquals("Yes", text(activity, R.id.text_IAP_Purchased));
        assertEquals(View.GONE, activity.findViewById(R.id.remove_Ads_Settings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.proSeekBar).getVisibility());
        activity.findViewById(R.id.theme_Settings_TextView).performClick();
        TestSupport.idle();
        Dialog themes = ShadowDialog.getLatestDialog();
        // Once purchased, the night themes that SettingsTest finds disabled by default can be
        // chosen.
        assertTrue(((RadioButton) themes.findViewById(R.id.radiotheme_Night_Blue)).isEnabled());
        assertTrue(((RadioButton) themes.findViewById(R.id.radiotheme_Night_Gray)).isEnabled());
    }

    @Test
    public void pendingPurchaseIsStoredAndTheNextBuyOnlySaysSo() {
        // A pending purchase makes the flow answer OK with that purchase, so the app stores the
        // pending flag while INAPP_PURCHASE stays NOT_PURCHASED.
        BillingClient.recordPurchase(MainActivity.PRO_PRODUCT_ID, Purchase.PurchaseState.PENDING);
        MainActivity activity = openSettings();
        buy(activity);
        assertEquals("True", PrefsHelper.getString(activity, "PRODUCT_PURCHASED_AND_PENDING"));
        assertEquals("NOT_PURCHASED", PrefsHelper.getString(activity, "INAPP_PURCHASE"));

        Dialog proDialog = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.remove_Ads_Settings).performClick();
        TestSupport.idle();
        // A second remove-ads click opens no new dialog: the latest dialog is still the first one,
        // and a pending notice is shown instead.
        assertSame(proDialog, ShadowDialog.getLatestDialog());
        assertTrue(snackbarText(activity).startsWith("Your purchase is pending."));
    }
}
