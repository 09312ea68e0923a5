/*
 * Turns a short id into a URL-safe Base64 string by AES and back; encrypt and decrypt build the
 * same cipher from one fixed key, so decrypt gives back the input of any string encrypt made, and
 * both log the error and return "" when a step throws.
 */
package com.wa.sdk.google;

import android.util.Base64;

import com.wa.sdk.common.utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible, printable encryption of short ids (the WA user id given to Google Play as the
 * obfuscated account id, at most 64 characters). All callers share one key: the key names they
 * pass are redacted placeholders of it, so the cipher key is this class's own. Never throws: a
 * value that can't be decrypted gives "".
 */
public abstract class CryptoUtil {

    private static final String ACCOUNT_KEY = "wa_sdk_google_account_id";

    /**
     * The key is the 16-byte MD5 digest of ACCOUNT_KEY, so the cipher is AES-128. Building a new
     * Cipher on every call means no cipher state is shared between threads.
     */
    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(ACCOUNT_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static String encrypt(String key, String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            // The output has no padding or line breaks. A 10-character id pads to one 16-byte
            // block and gives 22 characters. A 64-character id gives 80 bytes and 107 characters.
            // An empty id still gives one block of 22 characters.
            return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            LogUtil.e(LogTags.tagPrefix, "CryptoUtil encrypt error: " + e);
            return "";
        }
    }

    public static String decrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            // Decoding must use the same flags as encrypt. Malformed Base64 or a block length that
            // doesn't fit throws, and the catch then returns "".
            byte[] data = Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(LogTags.tagPrefix, "CryptoUtil decrypt error: " + e);
            return "";
        }
    }
}
