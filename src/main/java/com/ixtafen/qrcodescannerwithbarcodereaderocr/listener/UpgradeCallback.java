package com.ixtafen.qrcodescannerwithbarcodereaderocr.listener;

/**
 * Registered with MainActivity by the scan screen; called once a pro purchase is stored.
 */
public interface UpgradeCallback {
    /**
     * Called once for each purchased item in a buy or restore result.
     */
    void resetScanViews();
}
