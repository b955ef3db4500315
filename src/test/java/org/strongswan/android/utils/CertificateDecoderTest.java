/*
 * Tests CertificateDecoder with a real RSA key pair that keytool writes to a temporary keystore.
 * The certificate as Base64 DER, the key as Base64 encoded bytes, and the CA as PEM text must
 * decode to objects equal to the originals. Unparsable input must give null from each getter.
 */
package org.strongswan.android.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateDecoderTest {
    @Test
    public void decodesCertificatesAndKey() throws Exception {
        File file = File.createTempFile("keys", ".p12");
        // keytool rejects an existing empty file, so only the unique path is kept.
        file.delete();
        // waitFor makes sure the keystore is written before it is read; keytool must be on the
        // PATH.
        new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "a", "-dname", "CN=t",
                "-keystore", file.getPath(), "-storepass", "secret").start().waitFor();
        KeyStore store = KeyStore.getInstance(file, "secret".toCharArray());
        var cert = store.getCertificate("a");
        var key = store.getKey("a", "secret".toCharArray());
        file.delete();
        String der = Base64.getEncoder().encodeToString(cert.getEncoded());
        var decoder = new CertificateDecoder(der, Base64.getEncoder().encodeToString(key.getEncoded()),
                "-----BEGIN CERTIFICATE-----\n" + der + "\n-----END CERTIFICATE-----");
        assertEquals(cert, decoder.getX509Certificate());
        assertEquals(cert, decoder.getCertificateCA());
        assertEquals(key, decoder.getPrivateKey());
        // A one-character Base64 string and text without PEM markers cannot be decoded.
        var garbled = new CertificateDecoder("A", "A", "x");
        assertNull(garbled.getX509Certificate());
        assertNull(garbled.getCertificateCA());
        assertNull(garbled.getPrivateKey());
    }
}
