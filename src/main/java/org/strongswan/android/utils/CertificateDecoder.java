/*
 * Turns text into a client certificate, a CA certificate and an RSA private key, and each getter
 * decodes its own string when it is called. Every getter catches any failure, logs it and returns
 * null, so callers must check for null; a null input string also ends up there.
 */
package org.strongswan.android.utils;

import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

public class CertificateDecoder {
    private String publicKey, privateKey, certificateCA;
    private static final String TAG = CertificateDecoder.class.getSimpleName();

    public CertificateDecoder(String publicKey, String privateKey,String certificateCA) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.certificateCA = certificateCA;
    }

    /**
     * publicKey holds a whole certificate as base64-encoded DER without PEM headers, and it is
     * streamed through a decoder so the factory reads binary.
     */
    public X509Certificate getX509Certificate() {
        try {
            CertificateFactory f = CertificateFactory
                    .getInstance("X.509");
            InputStream in = new ByteArrayInputStream(publicKey.getBytes());

            Base64InputStream certificateBytes = new Base64InputStream(
                    in, Base64.NO_WRAP);
            return (X509Certificate) f.generateCertificate(certificateBytes);
        } catch (Exception e) {
            Log.e(TAG, "getX509Certificate" + e.getMessage());
            return null;
        }

    }
    public X509Certificate getCertificateCA() {
        try {
            CertificateFactory f = CertificateFactory
                    .getInstance("X.509");


            // Unlike the client certificate, the CA text goes to the factory without base64
            // decoding, so it must be PEM with header lines or raw DER bytes.
            return (X509Certificate) f.generateCertificate(new ByteArrayInputStream(certificateCA.getBytes()));
        } catch (Exception e) {
            Log.e(TAG, "getCertificateCA" + e.getMessage());
            return null;
        }

    }

    public PrivateKey getPrivateKey() {
        try {
            // The key must be base64-encoded PKCS#8; Base64.DEFAULT accepts line breaks, but a
            // PKCS#1 or non-RSA key makes this return null.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(
                    Base64.decode(privateKey, Base64.DEFAULT));
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePrivate(spec);
        } catch (Exception e) {
            Log.e(TAG, "getPrivateKey" + e.getMessage());
            return null;
        }
    }
}
