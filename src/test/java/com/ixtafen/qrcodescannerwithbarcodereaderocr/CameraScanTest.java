/*
 * Robolectric tests of the live-scan path from MainActivity's start button. One grants the camera
 * and checks the decoded code, the vibration, the saved frame and the history row. The other walks
 * the permission prompt through a soft denial, a permanent denial and a grant. The live test
 * points the "camera.frame" system property at a generated QR image before the camera activity
 * starts.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr;

import static com.ixtafen.qrcodescannerwithbarcodereaderocr.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.Activities.CameraScanActivity;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanHistoryDatabase;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

    /**
     * Runs after each test, pass or fail, so the property never outlives the test that set it.
     */
    @After
    public void noFrame() {
        System.clearProperty("camera.frame");
    }

    @Test
    public void liveScanShowsCodeSavesFrameAndHistoryRow() throws Exception {
        System.setProperty("camera.frame", TestSupport.qrImage("Live camera code").getPath());
        // Granting first means the tap starts CameraScanActivity directly, with no prompt in
        // between.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = TestSupport.startMain().get();
        main.findViewById(R.id.startScanButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraScanActivity.class.getName(), started.getComponent().getClassName());

        // Robolectric only records the started intent, so the camera activity is built from it by
        // hand and runs with the same extras.
        CameraScanActivity camera = Robolectric.buildActivity(CameraScanActivity.class, started).setup().get();
        // Decoding and the UI update are asynchronous, so the test polls until the text shows the
        // raw value, a new line and the format name.
        waitFor(() -> "Live camera code\nQR Code".equals(TestSupport.text(camera, R.id.cameraScanResultText)));
        assertTrue(shadowOf((Vibrator) camera.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        ScanHistoryDatabase database = new ScanHistoryDatabase(TestSupport.app());
        // The row is written by a background thread, hence the wait before reading rows.
        waitFor(() -> database.getAllResults().size() == 1);
        List<ScanResult> rows = database.getAllResults();
        assertEquals("QR Code", rows.get(0).getType());
        assertEquals("Live camera code", rows.get(0).getResult());
        String[] saved = new File(camera.getFilesDir(), "images").list();
        assertEquals(1, saved.length);
        // The row's URI must end with the one file in images, which ties the history row to the
        // saved frame.
        assertTrue(rows.get(0).getImageUri().endsWith("/images/" + saved[0]));
    }

    /** Answers the system's permission prompt that the last tap opened. */
    private static void answerCameraPrompt(MainActivity main, int grantResult) {
        // Robolectric records a runtime permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, so taking the next started intent takes the prompt.
        Intent prompt = shadowOf(main).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.getAction());
        // Feeds back the answer with the permission names and per-permission results the platform
        // puts in that intent; idling then runs the callbacks this posts.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grantResult}));
        TestSupport.idle();
    }

    @Test
    public void permissionGrantedOpensCameraDeniedForGoodOffersSettings() {
        MainActivity main = TestSupport.startMain().get();
        View startScan = main.findViewById(R.id.startScanButton);

        // Denied while the system would still ask again: the error snackbar and the plain dialog.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        startScan.performClick();
        answerCameraPrompt(main, PackageManager.PERMISSION_DENIED);
        assertEquals("True", PrefsHelper.getString(main, "PERMISSION_REQUESTED_BEFORE"));
        assertTrue(TestSupport.snackbarText(main).startsWith("You have denied permission to access Camera."));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_permdeniedclose).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_permgiveclose).getVisibility());
        dialog.findViewById(R.id.dialog_permdeniedclose).performClick();

        // Denied for good: no prompt can be shown, so the dialog sends the user to the app's settings.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // Unlike the first phase, no prompt is answered here: the tap alone, after idling, must
        // bring up the dialog with the settings button.
        startScan.performClick();
        TestSupport.idle();
        View givePermission = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_permgiveclose);
        assertEquals(View.VISIBLE, givePermission.getVisibility());
        givePermission.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app through a package: URI.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        // Granted: the camera scan opens.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        startScan.performClick();
        // The shadow app is granted the permission too, so the app's own permission state agrees
        // with the GRANTED answer.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA);
        answerCameraPrompt(main, PackageManager.PERMISSION_GRANTED);
        assertEquals(CameraScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
