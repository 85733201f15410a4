/*
 * Encrypts and decrypts text with triple DES. Each call to encode or decode builds its own Cipher,
 * so calls on several threads share no cipher state, and decode undoes encode only when given the
 * same key text.
 */
package com.sydanix.corelib.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol's cipher: triple DES, the 24-byte key taken from the SHA-256 digest of the key text,
 * Base64 text out.
 */
public class DES3 {

    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    private DES3() {
    }

    public static String encode(String plainText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
        // NO_WRAP keeps the Base64 output on one line, with no line breaks inside longer cipher
        // texts.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decode(String encryptText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
        return new String(cipher.doFinal(Base64.decode(encryptText, Base64.DEFAULT)), "UTF-8");
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        // SHA-256 gives 32 bytes; the first 24 become the three 8-byte DES keys, so key text of
        // any length yields a full-length key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 24), "DESede");
    }
}
