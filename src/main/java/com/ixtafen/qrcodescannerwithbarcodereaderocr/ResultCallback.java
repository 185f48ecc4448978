/*
 * Lets a caller report one of two outcomes, accept or reject.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

public interface ResultCallback {
    void onAccept();
    void onReject();
}
