package com.ixtafen.qrcodescannerwithbarcodereaderocr.Interfaces;

/**
 * Implemented by the host activity; puts its screen state back to the scan screen's after it was
 * recreated for a theme change.
 */
public interface ActivityRecreatedVariablesReset {
    /**
     * MainActivity also calls this on every fresh start, before it shows the scan screen.
     */
    void resetVariables();
}
