/*
 * Computes the SHA-1 fingerprint of the certificate the app package is signed with, written as
 * uppercase hex pairs joined by colons. It reads the first signature from the package manager,
 * parses it as an X.509 certificate, digests the certificate's encoded form and formats the bytes.
 * Any of the caught lookup or crypto exceptions, or a null factory, gives an empty string.
 */
package cn.drabevex.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertificateUtils {

    public static String getCertificateSHA1(Context appContext) {
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signature = packageInfo.signatures;
            byte[] cert = signature[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            if (cf != null) {
                X509Certificate c = (X509Certificate) cf.generateCertificate(input);
                // The digest covers the whole encoded certificate, so it has 20 bytes and the
                // result has 20 colon-separated pairs.
                byte[] publicKey = MessageDigest.getInstance("SHA1").digest(c.getEncoded());
                StringBuilder hexString = new StringBuilder(publicKey.length * 2);
                for (int i = 0; i < publicKey.length; i++) {
                    // toHexString sign-extends negative bytes: -128 gives "ffffff80", which is cut
                    // to its last two characters, "80". The byte 10 gives "a", which is padded to
                    // "0a" and then upper-cased to "0A".
                    String appendString = Integer.toHexString(publicKey[i]);
                    int length = appendString.length();
                    if (length == 1) {
                        appendString = "0" + appendString;
                    } else if (length > 2) {
                        appendString = appendString.substring(length - 2, length);
                    }
                    hexString.append(appendString.toUpperCase());
                    if (i < publicKey.length - 1) {
                        hexString.append(':');
                    }
                }
                return hexString.toString();
            }
        } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {

        }
        return "";
    }
}
