package com.ixtafen.qrcodescannerwithbarcodereaderocr.listener;

/**
 * Told by ScanHistoryAdapter when a card's delete button is tapped; the row is named by its time
 * text.
 */
public interface HistoryListener {
    /**
     * The timestamp is the shown time text, the same string that is stored as the row's timestamp.
     */
    void onDeleteClicked(String timestamp);
}
