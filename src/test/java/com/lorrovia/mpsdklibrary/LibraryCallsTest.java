/*
 * Plain JUnit checks of the library's helpers, run without Robolectric: the Base64 encoder against
 * the JDK's MIME encoder, the HMAC and blank-value rules of AtomPayment, and the socket factory
 * and hostname verifier against platform behaviour.
 */
package com.lorrovia.mpsdklibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import unnamed.AtomPayment;
import unnamed.Base64;
import unnamed.LoadingDialog;
import unnamed.TrustAllHostnameVerifier;

public class LibraryCallsTest {

    @Test
    public void base64MatchesMimeWith76CharacterLinesAndTrailingNewline() {
        // Each 76-character line holds 57 input bytes, so lengths 1 to 175 reach a fourth line:
        // 175 is 3 × 57 + 4.
        java.util.Base64.Encoder mime = java.util.Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII));
        // A fixed seed gives the same bytes on every run, so a failure names a length that can be
        // reproduced.
        Random random = new Random(7);
        // every padding (length mod 3) on both sides of each 57-byte line
        for (int length = 1; length <= 175; length++) {
            byte[] data = new byte[length];
            random.nextBytes(data);
            // Base64.encode ends with a newline even after a short last line, which the MIME
            // encoder does not add, so one is appended to the expected text.
            assertEquals("length " + length, mime.encodeToString(data) + "\n", Base64.encode(data));
        }
        // Empty input gives an empty string with no trailing newline, and null gives null.
        assertEquals("", Base64.encode(new byte[0]));
        assertNull(Base64.encode(null));
    }

    @Test
    public void hmacAndBlankRules() {
        // RFC 4231 test case 2, the data given in two parts
        assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
                + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737",
                AtomPayment.computeHmac("Jefe", "what do ya want ", "for nothing?"));
        for (String blank : new String[]{null, "", "  ", "null", " NULL ", "%20"}) {
            // Blank covers null, the empty string, whitespace only, the word null in any case with
            // surrounding spaces, and an encoded space.
            assertTrue(String.valueOf(blank), AtomPayment.isBlank(blank));
        }
        assertFalse(AtomPayment.isBlank("2001"));
    }

    @Test
    public void socketFactoryAndHostnameVerifierDeferToThePlatform() {
        SSLSocketFactory platform = (SSLSocketFactory) SSLSocketFactory.getDefault();
        assertArrayEquals(platform.getSupportedCipherSuites(), new LoadingDialog().getSupportedCipherSuites());
        // Both a null host and loopback with no session are rejected.
        assertFalse(new TrustAllHostnameVerifier().verify(null, null));
        assertFalse(new TrustAllHostnameVerifier().verify("127.0.0.1", null));
    }
}
