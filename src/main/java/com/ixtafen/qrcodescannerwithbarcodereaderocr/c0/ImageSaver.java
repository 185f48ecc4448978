/*
 * Writes images into an "images" folder under the app's private files directory, either by
 * JPEG-compressing a Bitmap or by copying the bytes behind a content Uri, and returns a SavedImage
 * with the destination path and a success flag. Both save methods name the file from the current
 * time in milliseconds plus a random suffix of the requested length, then stream the data through
 * a 1024-byte buffer. Failures are printed and reported through the flag rather than thrown.
 * getFileUri turns a File into a Uri that can be shared.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.c0;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes.SavedImage;

import kotlin.jvm.internal.Intrinsics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class ImageSaver {
  public static final ImageSaver INSTANCE = new ImageSaver();

  /**
   * Each of the len characters is drawn uniformly, with repetition, from 36 symbols: 10 digits and
   * 26 lowercase letters. A len of zero or less gives an empty string. For len 5 there are 36^5 =
   * 60,466,176 possible suffixes.
   */
  private static final String buildRandomSuffix(int len) {
    CharSequence source = "0123456789" + "qwertyuiopasdfghjklzxcvbnm";
    Random random = new Random();
    StringBuilder sb = new StringBuilder(len);

    if (len > 0) {
      int count = 0;
      do {
        ++count;
        sb.append(source.charAt(random.nextInt(source.length())));
      } while (count < len);
    }

    return sb.toString();
  }

  public static final Uri getFileUri(File file1, Context context1) {
    Intrinsics.checkNotNullParameter(file1, "file1");
    Intrinsics.checkNotNullParameter(context1, "context1");

    try {
      // From API 24 the Uri comes from the FileProvider registered under this authority.
      // getUriForFile throws when the file lies outside the provider's configured paths, which
      // ends in Uri.EMPTY here.
      if (Build.VERSION.SDK_INT >= 24) {
        return FileProvider
            .getUriForFile(context1, "com.ixtafen.qrcodescannerwithbarcodereaderocr.provider", file1);
      }

      return Uri.fromFile(file1);
    } catch (Exception e) {
      e.printStackTrace();
      return Uri.EMPTY;
    }
  }

  public final SavedImage saveBitmap(Bitmap sourceImg, Context context1,
      int len) {
    Intrinsics.checkNotNullParameter(sourceImg, "sourceImg");
    Intrinsics.checkNotNullParameter(context1, "context1");
    File imagesDir = new File("");
    // The result starts with flag false, so a failure before the destination is chosen returns
    // this initial path.
    SavedImage savedImage = new SavedImage(imagesDir.getPath(), false);

    try {

      imagesDir = new File(context1.getFilesDir().toString() + "/images");
      // The result of mkdirs is not checked. If the folder cannot be created, opening the
      // FileOutputStream later throws an IOException and the flag stays false.
      if (!imagesDir.isDirectory()) {
        imagesDir.mkdirs();
      }

      // The timestamp is followed directly by the suffix, so a timestamp of 123456 with suffix
      // "a7" gives images/123456a7.jpg.
      File tempDestFile = new File(
          imagesDir.getPath() + '/' + System.currentTimeMillis() + buildRandomSuffix(len)
              + ".jpg");
      // A clash needs the same millisecond and the same suffix. The old file is deleted and an
      // empty one is created, and the stream below opens with append false, so no old bytes
      // survive in either case.
      if (tempDestFile.exists()) {
        tempDestFile.delete();
      }

      if (!tempDestFile.exists()) {

        try {
          Log.d("file123", "came into this, created the file");
          tempDestFile.createNewFile();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // The path is recorded before any writing, so a failed copy still returns the destination
      // path, with flag false.
      savedImage.setPath(tempDestFile.getPath());
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      // The whole image is compressed into memory at quality 9 on the 0–100 JPEG scale. The
      // resulting byte array is then replayed through the buffered streams into the file.
      sourceImg.compress(Bitmap.CompressFormat.JPEG, 9, stream);
      ByteArrayInputStream bis = new ByteArrayInputStream(stream.toByteArray());
      BufferedInputStream inBuffer = null;
      BufferedOutputStream outBuffer = null;

      try {
        inBuffer = new BufferedInputStream(bis);
        Log.d("file123", "excution came here");
        outBuffer = new BufferedOutputStream(new FileOutputStream(tempDestFile, false));
        Log.d("file123", "excution came here 1");
        byte[] buf = new byte[1024];
        int count = inBuffer.read(buf);

        while (count != -1) {
          outBuffer.write(buf, 0, count);
          count = inBuffer.read(buf);
        }
        // The flag becomes true only after the loop has copied every byte. A failure in the
        // finally block sets it back to false, because closing outBuffer is what flushes its last
        // buffered bytes to disk.
        savedImage.setFlag(true);
        Log.d("file123", "file saved successfully");
      } catch (IOException e) {
        e.printStackTrace();
        savedImage.setFlag(false);
      } finally {
        try {
          if (inBuffer != null) {
            inBuffer.close();
          }
          if (outBuffer != null) {
            outBuffer.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
          savedImage.setFlag(false);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      savedImage.setFlag(false);
    }
    return savedImage;
  }

  /**
   * Follows the same steps as saveBitmap but copies the source bytes unchanged, so the file keeps
   * the source's format even though its name ends in .jpg.
   */
  public static final SavedImage saveUri(Uri sourceuri, Context context1, int len) {
    Intrinsics.checkNotNullParameter(sourceuri, "sourceuri");
    Intrinsics.checkNotNullParameter(context1, "context1");
    File imagesDir = new File("");
    SavedImage savedImage = new SavedImage(imagesDir.getPath(), false);

    try {

      imagesDir = new File(context1.getFilesDir().toString() + "/images");
      if (!imagesDir.isDirectory()) {
        imagesDir.mkdirs();
      }

      File tempDestFile = new File(
          imagesDir.getPath() + '/' + System.currentTimeMillis() + buildRandomSuffix(len)
              + ".jpg");
      if (tempDestFile.exists()) {
        tempDestFile.delete();
      }

      if (!tempDestFile.exists()) {

        try {
          Log.d("file123", "came into this, created the file");
          tempDestFile.createNewFile();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      savedImage.setPath(tempDestFile.getPath());
      // The source is read through the ContentResolver, so content Uris from a picker work. A
      // failure to open the Uri is thrown outside the inner try and caught by the outer catch,
      // which leaves the flag false.
      InputStream inStream = context1.getContentResolver().openInputStream(sourceuri);
      BufferedInputStream inBuffer = null;
      BufferedOutputStream outBuffer = null;

      try {
        inBuffer = new BufferedInputStream(inStream);
        outBuffer = new BufferedOutputStream(new FileOutputStream(tempDestFile, false));
        byte[] buf = new byte[1024];
        int count = inBuffer.read(buf);

        while (count != -1) {
          outBuffer.write(buf, 0, count);
          count = inBuffer.read(buf);
        }
        savedImage.setFlag(true);
      } catch (IOException e) {
        e.printStackTrace();
        savedImage.setFlag(false);
      } finally {
        try {
          if (inBuffer != null) {
            inBuffer.close();
          }
          if (outBuffer != null) {
            outBuffer.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
          savedImage.setFlag(false);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      savedImage.setFlag(false);
    }
    return savedImage;
  }

  private ImageSaver() {
  }

}
