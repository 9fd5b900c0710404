/*
 * Encrypts strings with AES-GCM, using the password's bytes directly as the key, and adds Base64
 * wrappers, an MD5 hex digest and random bytes. encrypt writes the provider-chosen 12-byte IV
 * ahead of the ciphertext and tag, and decrypt splits that same layout at IV_LENGTH. Failures
 * inside the cipher calls are logged and returned as null rather than thrown.
 */
package com.velsadex.slib.utils;

import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SEncryption {
    private static final String TAG = SEncryption.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg!=null?msg:"null");
        }
    }

    public static final String CIPHER_METHOD = "AES/GCM/NoPadding";
    /**
     * Nonce size in bytes; decrypt takes the first 12 bytes of its input as the nonce.
     */
    public static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag, and decryption throws when the tag does not match the key and
     * data.
     */
    public static final int GCM_TAG_BITS = 128;

    /**
     * Input must be IV followed by ciphertext and tag; input shorter than IV_LENGTH throws before
     * the try. A key other than 16, 24 or 32 bytes, a wrong password or altered data makes init or
     * doFinal throw, and the method returns null.
     */
    public static byte[] decrypt(byte[] encrypted, String password) {
        byte[] iv = new byte[IV_LENGTH];
        byte[] ciphertext = new byte[encrypted.length - IV_LENGTH];

        System.arraycopy(encrypted, 0, iv, 0, IV_LENGTH);
        System.arraycopy(encrypted, IV_LENGTH, ciphertext, 0, ciphertext.length);

        GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_BITS, iv);
        // Key bytes come from the default charset, so both sides must share it for non-ASCII
        // passwords.
        SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), CIPHER_METHOD);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_METHOD);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, spec);
            return cipher.doFinal(ciphertext);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Invalid Base64, short input and failed decryption all return null; the plaintext is decoded
     * as UTF-8, matching encrypt.
     */
    public static String decryptBase64(String base64Encrypted, String password) {
        log("decryptBase64 IN: " + base64Encrypted);
        byte[] encrypted = null;
        try {
            encrypted = Base64.decode(base64Encrypted, Base64.NO_WRAP);
            log("base64 ok " + encrypted.length);
            encrypted = decrypt(encrypted, password);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            return null;
        }
        if (encrypted == null) {
            return null;
        }

        String out = new String(encrypted, StandardCharsets.UTF_8);
        log("decryptBase64 OUT: " + out);

        return out;
    }

    /**
     * init without parameters lets the provider pick a random nonce, which getIV returns, so each
     * call gets a fresh nonce. The output is 12 + UTF-8 length + 16 bytes, so "abc" gives 31.
     */
    public static byte[] encrypt(String plainText, String password) {
        SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), CIPHER_METHOD);
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_METHOD);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] iv = cipher.getIV();
            byte[] ciphertext = cipher.doFinal(
                    plainText.getBytes(StandardCharsets.UTF_8));

            byte[] data = new byte[iv.length + ciphertext.length];

            // This is the layout decrypt splits at IV_LENGTH.
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(ciphertext, 0, data, IV_LENGTH, ciphertext.length);
            return data;
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null if encryption failed; NO_WRAP gives a single line, matching the flag
     * decryptBase64 decodes with.
     */
    public static String encryptBase64(String plainText, String password) {
        log("encryptBase64 IN: " + plainText);
        byte[] encrypted = encrypt(plainText, password);
        if (encrypted == null) {
            return null;
        }
        String out = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        log("encryptBase64 OUT: " + out);

        return out;
    }

    /**
     * Returns 32 lowercase hex characters of the MD5 of the default-charset bytes; null or empty
     * input returns an empty string instead of a digest.
     */
    @NonNull
    public static String md5(String string) {
        String result = "";
        if (string == null || string.isEmpty()) {
            return result;
        }
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(string.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : bs) {
                String hex = Integer.toHexString(0xFF & b);
                // toHexString drops leading zeros, so 0x0a would be "a"; padding keeps two digits
                // per byte.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            log("NoSuchAlgorithmException: " + e.getMessage());
        }
        return result;
    }

    /**
     * Fills a new array from SecureRandom; length 0 gives an empty array, and a negative length
     * throws NegativeArraySizeException.
     */
    @NonNull
    public static byte[] generateSecurityBytes(int length) {
        final Random r = new SecureRandom();
        byte[] out = new byte[length];
        r.nextBytes(out);
        return out;
    }
}
