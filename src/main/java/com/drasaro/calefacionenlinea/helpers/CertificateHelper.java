package com.drasaro.calefacionenlinea.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Gives the SHA-1 fingerprint of the app's signing certificate, in upper-case hex without
 * separators, as the X-Android-Cert header of Google's web services expects it.
 */
public class CertificateHelper {

    private CertificateHelper() {}

    public static String getCleanCertificateSHA1Fingerprint(Context context) {
        StringBuilder fingerprint = new StringBuilder();
        try {
            // GET_SIGNATURES is required, or info.signatures stays unset.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null && info.signatures.length > 0) {
                // Only the first signing certificate is hashed.
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray());
                for (byte b : digest) {
                    // Each byte becomes two upper-case hex digits, so 0x0A gives "0A" and the
                    // 20-byte SHA-1 gives 40 characters.
                    fingerprint.append(String.format("%02X", b));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An unsigned build (or one whose certificate cannot be read) gives an empty fingerprint.
        return fingerprint.toString();
    }
}
