/*
 * Checks the running app's signing certificates against one accepted hash, returning 0 on success
 * and 1 otherwise. Each certificate is hashed with SHA-1, Base64-encoded and trimmed before
 * comparison. From API 28 the check reads SigningInfo and requires every hash to be accepted;
 * below that, any one matching entry in the legacy signatures array is enough. Any exception along
 * the way yields 1.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.c0;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.ixtafen.qrcodescannerwithbarcodereaderocr.DeviceUtils;

import kotlin.jvm.internal.Intrinsics;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SignatureVerifier {
   public static final SignatureVerifier INSTANCE;

   private SignatureVerifier() {
   }

   /**
    * With a null context, packageInfo stays null and both branches end in 1. An unknown package
    * makes getPackageInfo throw, which is also caught and gives 1.
    */
   public final int isSignatureValid(Context context) {
      try {
         PackageInfo packageInfo = null;
         if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
               String packageName = context.getPackageName();
               int flags;
               // GET_SIGNING_CERTIFICATES from API 28, GET_SIGNATURES below
               if (Build.VERSION.SDK_INT >= 28) {
                  flags = 134217728;
               } else {
                  flags = 64;
               }

               packageInfo = packageManager.getPackageInfo(packageName, flags);
            }
         }

         if (Build.VERSION.SDK_INT >= 28) {
            ArrayList<String> hashes = new ArrayList<>();
            if (packageInfo != null) {
               Signature[] signers;
               try {
                  // With one signer, the full rotation history is used, so every past certificate
                  // is hashed too and each of them must also appear in the accepted list below.
                  if (packageInfo.signingInfo.hasMultipleSigners()) {
                     signers = packageInfo.signingInfo.getApkContentsSigners();
                  } else {
                     signers = packageInfo.signingInfo.getSigningCertificateHistory();
                  }

                  Intrinsics.checkNotNullExpressionValue(signers, "{\n                        if (packageInfo.signingInfo.hasMultipleSigners())\n                            packageInfo.signingInfo.apkContentsSigners\n                        else\n                            packageInfo.signingInfo.signingCertificateHistory\n                    }");
               } catch (Exception ex) {
                  // If signingInfo cannot be read, the list of signers is empty, no hashes are
                  // collected and the method returns 1.
                  signers = new Signature[0];
               }

               int count = signers.length;

               for (int index = 0; index < count; ++index) {
                  Signature signature = signers[index];
                  MessageDigest digest = MessageDigest.getInstance("SHA");
                  digest.update(signature.toByteArray());

                  try {
                     // Base64 flag 0 is DEFAULT, which ends the text with a newline. The trim
                     // removes it so the string can equal the stored value.
                     String encoded = Base64.encodeToString(digest.digest(), 0);
                     Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(messageDigest.digest(), Base64.DEFAULT)");
                     hashes.add(kotlin.text.StringsKt.trim((CharSequence) encoded).toString());
                  } catch (Exception ex) {
                  }
               }
            }

            List<String> goodHashes = new ArrayList<>();
            goodHashes.add("ZSKqoKa02Gd1RKOHqGf1sNmPAqQ=");
            // An app with no readable certificates never counts as valid.
            if (hashes.size() <= 0) {
               return 1;
            }

            Iterator<String> iterator = hashes.iterator();

            // A single hash outside the accepted list fails the whole check. For example, two
            // signers where only one matches return 1.
            while(iterator.hasNext()) {
               String hash = iterator.next();
               if (!goodHashes.contains(hash)) {
                  return 1;
               }
            }

            iterator = hashes.iterator();

            // Reaching this loop means the list is non-empty and every hash is accepted, so the
            // first element matches and 0 is returned.
            while(iterator.hasNext()) {
               String hash = iterator.next();
               if (goodHashes.contains(hash)) {
                  return 0;
               }
            }

            return 1;
         }

         Log.e("Signature1", "Below P Block");
         if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            Intrinsics.checkNotNullExpressionValue(signatures, "packageInfo.signatures");
            int count = signatures.length;
            int index = 0;

            while(index < count) {
               Signature signature = signatures[index];
               ++index;
               signature.toByteArray();
               MessageDigest md = MessageDigest.getInstance("SHA");
               md.update(signature.toByteArray());
               String tempcurrentSignature = Base64.encodeToString(md.digest(), 0);
               Intrinsics.checkNotNullExpressionValue(tempcurrentSignature, "tempcurrentSignature");
               CharSequence sequence = tempcurrentSignature;
               // trim characters up to ' ' from both ends
               int end = sequence.length() - 1;
               int start = 0;
               boolean startFound = false;

               // The loop first moves start past leading characters up to code 32, then moves end
               // back past trailing ones. For "abc=\n" of length 5, start stays at 0 and end drops
               // from 4 to 3, which leaves "abc=".
               while(start <= end) {
                  boolean isBlank = Intrinsics.compare(sequence.charAt(!startFound ? start : end), 32) <= 0;
                  if (!startFound) {
                     if (isBlank) {
                        ++start;
                        continue;
                     }

                     startFound = true;
                     continue;
                  }

                  if (!isBlank) {
                     break;
                  }

                  --end;
               }

               // Unlike the API 28 branch, the first matching signature returns 0 here, even if
               // other entries do not match.
               if (Intrinsics.areEqual(sequence.subSequence(start, end + 1).toString(), "ZSKqoKa02Gd1RKOHqGf1sNmPAqQ=")) {
                  return 0;
               }
            }
         }
      } catch (Exception ex) {
      }

      // Reached after any caught exception, when packageInfo is null below API 28, or when no
      // legacy signature matched.
      return 1;
   }
   /**
    * Returns true when either DeviceUtils.isEmulator or DeviceUtils.isFirebaseTestLab(context)
    * does, independent of the signature check above.
    */
   public final boolean isTrusted(Context context) {
      return DeviceUtils.INSTANCE.isEmulator() || DeviceUtils.INSTANCE.isFirebaseTestLab(context);
   }

   static {
      INSTANCE = new SignatureVerifier();
   }
}
