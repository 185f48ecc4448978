/*
 * One container swaps between the scan, history and settings fragments without a back stack. The
 * static FragmentSlot records whether a non-scan screen is up, so Back returns to scanning instead
 * of leaving. Start-up applies the saved theme before inflating, turns the settings screen's
 * theme-change flag into a recreated flag, and shows the scan screen only on a fresh start.
 * Purchases go through one Play Billing client that is built in onCreate and ended in onDestroy.
 * Each billing action waits for a ready connection, and buying and restoring both end in
 * handlePurchases, which writes the pro flags to prefs and tells the registered UpgradeCallback.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.snackbar.Snackbar;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes.FragmentSlot;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.Interfaces.ActivityRecreatedVariablesReset;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.FragmentSavedQRContentHistory;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.QrBarScanFragment;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.fragments.SettingsFragment;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.listener.UpgradeCallback;

import java.util.Collections;
import java.util.List;

/**
 * Hosts the scan, history and settings screens in R.id.mainActivityFragment, and buys or restores
 * the pro version for the settings screen: onAccept buys, onReject restores.
 */
public final class MainActivity extends AppCompatActivity implements ResultCallback, ActivityRecreatedVariablesReset {

    // State 0 with the screen's name while history or settings covers the scan screen, -1 on it.
    public static final FragmentSlot fragmentStack = new FragmentSlot();

    /**
     * Used only when buying; restoring queries every in-app purchase without filtering by this id.
     */
    static final String PRO_PRODUCT_ID = "qr_scanner_pro_version";

    /**
     * Set by the scan screen through setUpgradeCallback; it stays null until then, and
     * handlePurchases checks for that.
     */
    private UpgradeCallback upgradeCallback;
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in place before any view is inflated.
        SplashActivity.applyTheme(this, PrefsHelper.getString(this, "Current_Theme"));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set by the settings screen just before it recreates this activity for a new theme.
        if (PrefsHelper.getString(this, "THEME_CHANGED_ACTION").equals("Yes")) {
            // The one-shot flag is cleared so a later ordinary start isn't taken as a theme
            // change, and ACTIVITY_RECREATED_THEME_CHANGED is set in its place.
            PrefsHelper.putString(this, "THEME_CHANGED_ACTION", "No");
            PrefsHelper.putString(this, "ACTIVITY_RECREATED_THEME_CHANGED", "Yes");
        }
        // After a recreation the fragment manager brings back the screen that was shown.
        if (savedInstanceState == null) {
            // On a fresh start the slot is reset and the scan screen is shown. Skipping this on
            // recreation avoids replacing the screen the fragment manager restored.
            resetVariables();
            showScreen(new QrBarScanFragment(), "Fragment_Replace_QRScanView");
        }

        // One client per activity instance; results from launchBillingFlow come back through
        // onPurchasesUpdated. Pending purchases are enabled, so a PENDING state can reach
        // handlePurchases.
        billingClient = BillingClient.newBuilder(this).setListener(this::onPurchasesUpdated)
                .enablePendingPurchases().build();
    }

    @Override
    protected void onDestroy() {
        // Ends the Play connection together with the activity, so the client is not left bound
        // after destroy.
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_history) {
            // Marks a non-scan screen as showing, so the next Back returns to the scan screen.
            fragmentStack.select("History");
            showScreen(new FragmentSavedQRContentHistory(), "Fragment_Replace_History");
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            fragmentStack.select("Settings");
            showScreen(new SettingsFragment(), "Fragment_Replace_Settings");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // State 0 means history or settings is up: Back clears the slot and puts the scan screen
        // back. On the scan screen (state -1), Back does the default and leaves.
        if (fragmentStack.getState() == 0) {
            fragmentStack.clear();
            showScreen(new QrBarScanFragment(), "Fragment_Replace_QRScanView");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void resetVariables() {
        // Puts the slot in the scan-screen state, so the next Back leaves the activity.
        fragmentStack.set(-1, "-");
    }

    public void setUpgradeCallback(UpgradeCallback callback) {
        upgradeCallback = callback;
    }

    private void showScreen(Fragment fragment, String tag) {
        // Uses replace without addToBackStack, so Back never pops fragments; onBackPressed does
        // that job through the slot.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainActivityFragment, fragment, tag)
                .commit();
    }

    // Buys the pro version.
    @Override
    public void onAccept() {
        // One INAPP product, whose details are queried afresh each time a buy starts.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PRO_PRODUCT_ID).setProductType(BillingClient.ProductType.INAPP).build();
        whenBillingReady(() -> billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, productDetails) -> {
                    // With no details for the id, no billing flow is launched and the user gets a
                    // snackbar instead.
                    if (productDetails.isEmpty()) {
                        showSnackbar("The pro version can't be bought right now, please try again later.");
                        return;
                    }
                    BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams
                            .newBuilder().setProductDetails(productDetails.get(0)).build();
                    // The outcome of the flow does not come back here but through
                    // onPurchasesUpdated.
                    billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(params)).build());
                }));
    }

    // Restores a purchase made before.
    @Override
    public void onReject() {
        // Restoring lists the account's INAPP purchases and feeds them to the same handlePurchases
        // that a new buy uses.
        whenBillingReady(() -> billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    if (purchases.isEmpty()) {
                        showSnackbar("No purchase of the pro version was found.");
                    } else {
                        handlePurchases(purchases);
                    }
                }));
    }

    private void whenBillingReady(Runnable action) {
        // A connected client runs the action at once; otherwise the action runs only after setup
        // finishes with OK.
        if (billingClient.isReady()) {
            action.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    action.run();
                } else {
                    showSnackbar("Google Play billing is not available, please try again later.");
                }
            }

            // A dropped connection is not retried here; isReady is then false, so the next
            // whenBillingReady call connects again.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // OK with a null list falls to the last branch and shows the failure snackbar.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            showSnackbar("The purchase was cancelled.");
        } else {
            showSnackbar("The purchase failed, please try again.");
        }
    }

    private void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Only PURCHASED and PENDING are handled; a purchase in any other state is skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Acknowledged purchases set the flag at once; others are acknowledged first and
                // set it only when Play answers OK.
                if (purchase.isAcknowledged()) {
                    PrefsHelper.putString(this, "IS_PURCHASE_ACKNOWLEDGED", "True");
                } else {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PrefsHelper.putString(this, "IS_PURCHASE_ACKNOWLEDGED", "True");
                        }
                    });
                }
                // Written right away, before the acknowledge call answers, so the pro state does
                // not wait on that call.
                PrefsHelper.putString(this, "INAPP_PURCHASE", "PURCHASED");
                PrefsHelper.putString(this, "PRODUCT_PURCHASED_AND_PENDING", "FALSE");
                // Runs once for every purchased item in the list.
                if (upgradeCallback != null) {
                    upgradeCallback.resetScanViews();
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Stored as "True" while the payment is still open; the PURCHASED branch sets it
                // back to "FALSE".
                PrefsHelper.putString(this, "PRODUCT_PURCHASED_AND_PENDING", "True");
                showSnackbar("Your purchase is pending. You'll be notified once when the purchase is complete.");
            }
        }
    }

    private void showSnackbar(String text) {
        // Every billing message goes through this long snackbar anchored on
        // R.id.linearlayout_fragment_layout.
        Snackbar.make(findViewById(R.id.linearlayout_fragment_layout), text, Snackbar.LENGTH_LONG).show();
    }
}
