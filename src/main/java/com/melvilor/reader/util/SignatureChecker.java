/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate as lowercase hex and
 * compares it with an expected string. Both constructors compute the fingerprint at once. The
 * expected value comes from the second constructor or from setExpectedSignature, and it must be
 * set before isMatch can return true.
 */
package com.melvilor.reader.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureChecker {

    /**
     * Set by computeSignature at construction; isMatch trims it in place.
     */
    private String signature = null;
    private String expectedSignature = null;
    private Context context = null;
    private static final String TAG = "SignCheck";


    public SignatureChecker(Context context) {
        this.context = context;
        this.signature = computeSignature();
    }

    public SignatureChecker(Context context, String expected) {
        this.context = context;
        this.expectedSignature = expected;
        this.signature = computeSignature();
    }

    public String getExpectedSignature() {
        return expectedSignature;
    }

    public void setExpectedSignature(String signature) {
        this.expectedSignature = signature;
    }

    /**
     * Takes the first entry of the package signatures, parses it as an X.509 certificate, and
     * hashes its DER encoding with SHA-1. A missing digest algorithm or an encoding error is
     * printed, and null is returned.
     */
    public String computeSignature() {
        String signatureStr = null;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final byte[] rawCertText = packageInfo.signatures[0].toByteArray();
        final InputStream certStream = new ByteArrayInputStream(rawCertText);

        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        X509Certificate x509Cert = null;
        try {
            x509Cert = (X509Certificate) certFactory
                    .generateCertificate(certStream);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("SHA1");
            byte[] signature = x509Cert.getEncoded();
            byte[] output = md.digest(signature);
            signatureStr = toHex(output);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e1) {
            e1.printStackTrace();
        }
        return signatureStr;
    }

    /**
     * Masks each byte with 0xFF to get 0..255 and writes it as two lowercase hex digits, padding a
     * single digit with a leading 0. So 0x0A gives "0a" and -1 gives "ff", and a 20-byte SHA-1
     * digest becomes 40 characters. Null or empty input gives null.
     */
    private String toHex(byte[] buffer) {
        String s = "";
        String s4 = "";
        if (buffer != null && buffer.length > 0) {
            for (int n = 0; n < buffer.length; n++) {
                s4 = Integer.toHexString(buffer[n] & 0xFF);
                s = s + (s4.length() == 1 ? 0 : "") + s4;
            }
            return s;
        } else {
            return null;
        }
    }

    /**
     * Returns false while no expected value is set. Both values are trimmed and then compared
     * exactly and case-sensitively, so an expected fingerprint in uppercase or with colons never
     * matches.
     */
    public boolean isMatch() {
        boolean result = false;
        if (this.expectedSignature != null) {
            signature = signature.trim();
            expectedSignature = expectedSignature.trim();
            if (signature.equals(expectedSignature)) {
                result = true;
            }
        }
        return result;
    }
}
