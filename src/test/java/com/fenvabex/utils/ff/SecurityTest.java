/*
 * Checks Security.verifyPurchase against signatures made in the test itself. Each test instance
 * gets a fresh 2048-bit RSA pair, and its public key is passed as Base64 of the standard encoded
 * form. The data is signed with SHA1withRSA over its UTF-8 bytes, and the signature is Base64 as
 * well. A signature counts only when it was made over exactly the data given. An empty key, empty
 * data or a null signature gives false, while Base64 text that is not a key throws IOException.
 */
package com.fenvabex.utils.ff;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private static final String DATA = "{\"productId\":\"gems_100\",\"purchaseToken\":\"token-1\"}";

    private final KeyPair keys = newKeys();
    private final String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());

    /**
     * Wraps the checked exceptions of key generation in AssertionError, so the field initialiser
     * can call it.
     */
    private static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void onlyTheMatchingSignatureIsAccepted() throws Exception {
        assertTrue(Security.verifyPurchase(publicKey, DATA, sign(DATA)));
        // A signature made over the data plus one trailing space must not verify the data itself.
        assertFalse(Security.verifyPurchase(publicKey, DATA, sign(DATA + " ")));
    }

    @Test
    public void emptyInputIsRefusedAndMalformedKeyThrows() throws Exception {
        String signature = sign(DATA);
        assertFalse(Security.verifyPurchase("", DATA, signature));
        assertFalse(Security.verifyPurchase(publicKey, "", signature));
        assertFalse(Security.verifyPurchase(publicKey, DATA, null));
        String notAKey = Base64.getEncoder().encodeToString("not a key".getBytes(StandardCharsets.UTF_8));
        assertThrows(IOException.class, () -> Security.verifyPurchase(notAKey, DATA, signature));
    }
}
