/*
 * Runs a one-shot live scan: once the view model delivers a camera provider, the back camera is
 * bound with a preview and a frame analyser, and each frame goes to the ML Kit barcode scanner.
 * The first decoded code unbinds the camera, vibrates, and shows the raw value and the format name
 * in the result text. It then hands the frame to a background thread, which saves it and, when
 * history saving is on, inserts a history row pointing at the saved file. The analyser and the
 * scanner's listeners run on the main thread, so the found flag is only read and set there.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes.SavedImage;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.DeviceUtils;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.PrefsHelper;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.R;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.c0.ImageSaver;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.data.ScanHistoryDatabase;
import com.ixtafen.qrcodescannerwithbarcodereaderocr.viewmodel.ScanViewModel;

import java.io.File;
import java.text.DateFormat;

/**
 * Live scan: shows the back camera's preview, decodes each analysed frame, and on the first code
 * stops the camera, shows the code and saves the frame and a history row.
 */
public final class CameraScanActivity extends AppCompatActivity {

    private ProcessCameraProvider cameraProvider;
    private TextView resultText;
    // Frames already in the decoder when the first code is found are ignored.
    private boolean codeFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_scan);
        resultText = findViewById(R.id.cameraScanResultText);

        ScanViewModel scanViewModel = new ViewModelProvider(this).get(ScanViewModel.class);
        // Each value the LiveData delivers binds the camera again, which is why bindCamera unbinds
        // first.
        scanViewModel.getCameraProvider().observe(this, provider -> {
            cameraProvider = provider;
            bindCamera();
        });
    }

    private void bindCamera() {
        Preview preview = new Preview.Builder().build();
        PreviewView previewView = findViewById(R.id.cameraPreviewView);
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        // Built with default settings and run on the main executor; ImageAnalysis delivers no new
        // frame until the previous ImageProxy is closed.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(this), this::analyzeFrame);

        // Clears any earlier binding so that binding again starts from nothing rather than adding
        // to use cases already bound to this lifecycle.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalysis);
    }

    // The frame is handed back to the camera once the decoder is done with it.
    private void analyzeFrame(ImageProxy imageProxy) {
        // The bitmap is taken before decoding, so the pixels that were decoded are the same ones
        // saved later; rotation 0 means the scanner reads the bitmap as it is.
        Bitmap frame = imageProxy.toBitmap();
        BarcodeScanning.getClient().process(InputImage.fromBitmap(frame, 0))
                .addOnSuccessListener(barcodes -> {
                    // Only the first code in the list is used; an empty list just lets the frame
                    // go.
                    if (!barcodes.isEmpty()) {
                        onCodeFound(barcodes.get(0), frame);
                    }
                })
                .addOnCompleteListener(task -> imageProxy.close());
    }

    @SuppressLint("SetTextI18n")
    private void onCodeFound(Barcode barcode, Bitmap frame) {
        if (codeFound) {
            return;
        }
        codeFound = true;
        // Unbinding stops both preview and analysis, so no new frames reach the scanner after the
        // first hit.
        cameraProvider.unbindAll();
        DeviceUtils.INSTANCE.vibrate(this);

        String rawValue = barcode.getRawValue();
        String qrType = DeviceUtils.INSTANCE.formatName(barcode.getFormat());
        // For a QR code holding "Live camera code" the text reads "Live camera code", a new line,
        // then "QR Code".
        resultText.setText(rawValue + "\n" + qrType);

        long timeOfScan = System.currentTimeMillis();
        String readableDate = DateFormat.getDateTimeInstance().format(timeOfScan);
        // The thread captures the application context rather than the activity. The values it
        // needs are computed here first, so they are fixed at the moment of the scan.
        Context context = getApplicationContext();
        // The frame is written and the row inserted off the main thread.
        new Thread(() -> {
            // The frame is saved whether or not history is kept; the prefs value sets the random
            // file name length.
            SavedImage savedImage = ImageSaver.INSTANCE.saveBitmap(frame, context,
                    PrefsHelper.getInt(context, "RANDOM_FILE_NAME_LENGTH"));
            // A history row is written only when this preference equals "True". The row stores the
            // display date, the raw millis and a URI for the saved frame built by
            // ImageSaver.getFileUri.
            if (PrefsHelper.getString(context, "SAVE_BENCHMARK_HISTORY").equals("True")) {
                String imageUri = ImageSaver.getFileUri(new File(savedImage.getPath()), context).toString();
                ScanHistoryDatabase database = new ScanHistoryDatabase(context);
                database.insertResult(qrType, readableDate, rawValue, timeOfScan, imageUri);
                // Each scan opens and closes its own database connection.
                database.closeDatabase();
            }
        }).start();
    }
}
