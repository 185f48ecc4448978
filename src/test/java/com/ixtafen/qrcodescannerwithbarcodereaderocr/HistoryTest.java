/*
 * Robolectric tests of the history screen, each starting from the same two rows. One is a QR row
 * whose image URI points at a saved copy of a generated QR image; the other is an EAN-13 row with
 * an empty URI. The setup opens the history screen through the options menu and waits until both
 * cards are bound. The tests then cover deleting one card, clearing all after the confirm dialog,
 * copying a result, and an insert that must not leave a transaction open.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes.SavedImage;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.c0.ImageSaver;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanHistoryDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private MainActivity activity;

    @Before
    public void openHistoryWithTwoRows() throws Exception {
        activity = TestSupport.startMain().get();
        // The image is copied into app storage with ImageSaver, and its file is turned into the
        // URI the history row stores.
        SavedImage image = ImageSaver.saveUri(Uri.fromFile(TestSupport.qrImage("first result")), activity, 4);
        ScanHistoryDatabase database = new ScanHistoryDatabase(activity);
        database.insertResult("QR Code", "1 Dec 2026, 10:00:00", "first result", 1000L,
                ImageSaver.getFileUri(new File(image.getPath()), activity).toString());
        // This row has an empty image URI, unlike the first.
        database.insertResult("EAN-13", "2 Dec 2026, 11:00:00", "4006381333931", 2000L, "");
        // Selecting the menu item goes through onOptionsItemSelected, the same path a user tap
        // takes.
        shadowOf(activity).clickMenuItem(R.id.action_history);
        // The RecyclerView lays out its cards after the fragment starts, so the setup waits for
        // both children.
        waitFor(() -> recycler().getChildCount() == 2);
    }

    private RecyclerView recycler() {
        return activity.findViewById(R.id.historyRecyclerView);
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static int storedRows() {
        return new ScanHistoryDatabase(TestSupport.app()).getAllResults().size();
    }

    @Test
    public void listsRowsDeletesOneAndClearsAllAfterConfirming() {
        // Child 0 is the card of the row inserted first, the one with time 1000.
        View first = recycler().getChildAt(0);
        assertEquals("QR Code", cardText(first, R.id.qrBartypeTV_ViewHolder));
        assertEquals("first result", cardText(first, R.id.scanQRResultTV_ViewHolder));
        assertEquals("1 Dec 2026, 10:00:00", cardText(first, R.id.QRScanDateTV_ViewHolder));
        // Glide clears the card's image, then shows the saved scan read through the FileProvider.
        ImageView image = first.findViewById(R.id.qrBarImgIV_ViewHolder);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearHistoryButton).getVisibility());

        // Deleting removes the card and the stored row and shows a snackbar; the remaining card
        // then sits at position 0.
        first.findViewById(R.id.delete_QR_SCanResultDetailViewHolder).performClick();
        waitFor(() -> recycler().getChildCount() == 1);
        assertEquals("4006381333931", cardText(recycler().getChildAt(0), R.id.scanQRResultTV_ViewHolder));
        assertEquals(1, storedRows());
        assertEquals("Deleted QR/Barcode scan record from History", TestSupport.snackbarText(activity));

        // Clear opens a confirm dialog, and nothing is deleted until the dialog's button is
        // pressed.
        activity.findViewById(R.id.clearHistoryButton).performClick();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_dataQRBHistoryBtn).performClick();
        // An empty history shows the empty text and hides the clear button.
        waitFor(() -> activity.findViewById(R.id.emptyHistoryText).getVisibility() == View.VISIBLE);
        assertEquals(0, recycler().getChildCount());
        assertEquals(0, storedRows());
        assertEquals(View.GONE, activity.findViewById(R.id.clearHistoryButton).getVisibility());
    }

    @Test
    public void copyPutsTheResultOnTheClipboard() {
        // Child 1 is the EAN-13 card; its copy button puts the raw result on the system clipboard
        // and shows a toast.
        recycler().getChildAt(1).findViewById(R.id.copyText_QR_SCanResultDetailViewHolder).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4006381333931", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedInsertEndsItsTransaction() {
        ScanHistoryDatabase database = new ScanHistoryDatabase(activity);
        // The null image URI is the failing case this test names; whatever the insert does, the
        // writable database must not still be inside a transaction afterwards.
        database.insertResult("QR Code", "3 Dec 2026, 12:00:00", "no image", 3000L, null);
        assertFalse(database.getWritableDatabase().inTransaction());
    }
}
