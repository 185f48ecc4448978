/*
 * Stand-in for ML Kit's InputImage: ML Kit's barcode decoder is a native Android library that
 * cannot load on this JVM host, so the scanner in this folder decodes with ZXing instead. This
 * holds the image's pixels for it.
 */
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Codes are found in any orientation, so the rotation is not needed to decode them.
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a readable image: " + imageUri);
            }
            return new InputImage(bitmap);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
