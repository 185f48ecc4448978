/*
 * Robolectric tests of scanning a picked gallery image from MainActivity. Each pick taps the
 * gallery button, checks that a chooser was requested for a result, and answers it as the user
 * would. The tests cover what the scan screen shows for plain text, structured QR payloads and a
 * 1D barcode, and the history rows written in the background. They also cover the browser search,
 * scan-again, and the paths for a cancelled pick, a missing result and an image with no code.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.text;
import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanHistoryDatabase;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryScanTest {

    /** Taps the gallery button and answers the picker as the user would. */
    private static void pick(MainActivity activity, int resultCode, Intent data) {
        activity.findViewById(R.id.startScanGalleryButton).performClick();
        // The gallery button must start a chooser for a result; the shadow hands back that exact
        // intent, so the result is matched to its request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // Delivers the result straight to the activity, as if the chooser had returned.
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
    }

    private static void pickImage(MainActivity activity, File image) {
        pick(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    private static List<ScanResult> history() {
        // Opens a fresh database helper on each call, so every read sees the rows the background
        // save has written so far.
        return new ScanHistoryDatabase(TestSupport.app()).getAllResults();
    }

    @Test
    public void pickedTextCodeIsShownSearchableAndSaved() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        pickImage(activity, TestSupport.qrImage("Hello from the gallery"));

        // The decode is asynchronous, so waitFor polls until the result text matches.
        waitFor(() -> "Hello from the gallery".equals(text(activity, R.id.qrCodeResultText)));
        assertEquals("QR Code", text(activity, R.id.qrCodeTypeText));
        // The test cannot know the exact time text, only that one is shown; the history row below
        // must carry the same string.
        assertTrue(text(activity, R.id.qrCodeTimeText).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.startScanButton).getVisibility());

        waitFor(() -> history().size() == 1);
        ScanResult row = history().get(0);
        assertEquals("QR Code", row.getType());
        assertEquals("Hello from the gallery", row.getResult());
        assertEquals(text(activity, R.id.qrCodeTimeText), row.getTimestamp());
        // Gallery scans store a content URI under the app's provider authority and images/, not a
        // file path.
        assertTrue(row.getImageUri().startsWith("content://com.ixtafen.qrcodescannerwithbarcodereaderocr.provider/images/"));

        activity.findViewById(R.id.searchOnBrowser).performClick();
        // Spaces in the result become plus signs in the query: "Hello from the gallery" turns into
        // q=Hello+from+the+gallery.
        assertEquals("https://www.google.com/search?q=Hello+from+the+gallery",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Scan again hides the result details and brings back the start button for another pick.
        activity.findViewById(R.id.scanAgainButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.detailsLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.startScanButton).getVisibility());
    }

    @Test
    public void structuredCodesShowTheirFields() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        // A MEBKM bookmark is shown as its title and URL, each on its own line, and keeps the
        // search button.
        pickImage(activity, TestSupport.qrImage("MEBKM:TITLE:Example;URL:https://example.com/page;;"));
        waitFor(() -> "Title : Example\nURL : https://example.com/page".equals(text(activity, R.id.qrCodeResultText)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchOnBrowser).getVisibility());

        pickImage(activity, TestSupport.qrImage("WIFI:S:HomeNet;T:WPA;P:secret123;;"));
        // Wi-Fi codes show the SSID, the password and ML Kit's numeric encryption type, where WPA
        // is 2; the search button is hidden for them.
        waitFor(() -> "SSID : HomeNet\nPassword : secret123\nType : 2".equals(text(activity, R.id.qrCodeResultText)));
        assertEquals(View.GONE, activity.findViewById(R.id.searchOnBrowser).getVisibility());

        pickImage(activity, TestSupport.qrImage("plain words"));
        waitFor(() -> "plain words".equals(text(activity, R.id.qrCodeResultText)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchOnBrowser).getVisibility());

        // The MECARD name "Doe,John" is shown as "John Doe"; a card with no title field shows the
        // text null on its Title line.
        pickImage(activity, TestSupport.qrImage("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.com;;"));
        waitFor(() -> text(activity, R.id.qrCodeResultText).startsWith("Name : John Doe"));
        assertEquals("Name : John Doe\nTitle : null\nPhone No. : 5551234\nEmail : john@example.com",
                text(activity, R.id.qrCodeResultText));

        // A 1D EAN-13 barcode goes through the same path and is typed "EAN-13".
        pickImage(activity, TestSupport.codeImage("4006381333931", BarcodeFormat.EAN_13));
        waitFor(() -> "4006381333931".equals(text(activity, R.id.qrCodeResultText)));
        assertEquals("EAN-13", text(activity, R.id.qrCodeTypeText));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchOnBrowser).getVisibility());
        // Each of the five picks, structured or not, adds a history row.
        waitFor(() -> history().size() == 5);
    }

    @Test
    public void cancelledPickEmptyResultAndImageWithoutCode() throws Exception {
        MainActivity activity = TestSupport.startMain().get();
        // A cancelled pick with no data shows the cancellation snackbar.
        pick(activity, Activity.RESULT_CANCELED, null);
        // String.valueOf would turn a null text into "null", so the poll cannot throw while no
        // snackbar is showing.
        waitFor(() -> String.valueOf(TestSupport.snackbarText(activity)).startsWith("You have cancelled the image selection"));

        // RESULT_OK without an Intent leads to the error snackbar instead of a scan.
        pick(activity, Activity.RESULT_OK, null);
        waitFor(() -> String.valueOf(TestSupport.snackbarText(activity)).startsWith("Error processing image"));

        File blank = File.createTempFile("blank", ".png");
        // A plain black 200 by 200 PNG with no code in it.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", blank);
        pickImage(activity, blank);
        waitFor(() -> activity.findViewById(R.id.imageLayout).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.startScanButton).getVisibility() == View.GONE);
        // Sleeping and then idling gives any background decode or save time to finish, so the
        // empty text and the zero rows below are checked after that work rather than before it.
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals("", text(activity, R.id.qrCodeResultText));
        assertEquals(0, history().size());
    }
}
