/*
 * Turns a string into one Base64 line of the IV followed by its PKCS5-padded cipher text. Any
 * cipher failure is thrown to the caller.
 */
package com.quanotra.mitube.interfaces;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the app sends its server: AES-128-CBC with a fresh IV before the cipher text,
 * in Base64.
 */
public class MTEncoder {

    /**
     * These 16 ASCII bytes are the 128-bit AES key.
     */
    private static final byte[] KEY = "MTRequestKey2020".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        // Each call gets a new random IV, so the same text encrypts differently each time.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // For example, a 5-byte text pads to 16 bytes, and with the IV that makes 32 bytes, or 44
        // Base64 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
