/*
 * Stand-in for ML Kit's BarcodeScanning: ML Kit's decoder is a native Android library that cannot
 * load on this JVM host, so its scanner decodes with ZXing instead.
 */
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
