/*
 * Pairs a saved file's path with a flag. The path must not be null, and the flag can be set but
 * has no getter here. ImageSaver returns one of these for each save, and sets the flag to true
 * only when the copy and the closing of the streams both succeed.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.Classes;

import kotlin.jvm.internal.Intrinsics;

public final class SavedImage {
   private String path;
   private boolean flag;
   public final String getPath() {
      return this.path;
   }
   public final void setPath(String value) {
      Intrinsics.checkNotNullParameter(value, "<set-?>");
      this.path = value;
   }
   public final void setFlag(boolean value) {
      this.flag = value;
   }
   public SavedImage(String path, boolean flag) {
      Intrinsics.checkNotNullParameter(path, "path");
      this.path = path;
      this.flag = flag;
   }
}
