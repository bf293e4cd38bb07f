/*
 * Encrypts request bodies and decrypts server answers with AES in CBC mode under one fixed key.
 * encrypt draws a fresh IV for each call and puts it in front of the cipher text. decrypt splits
 * that IV off the front again, so a text is readable only by code that uses the same key and the
 * same layout. One shared instance comes from getInstance; each call builds its own Cipher, so
 * calls on different threads share only the SecureRandom.
 */
package com.yd.config.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request bodies and decrypts the response bodies exchanged with the ad server:
 * AES/CBC/PKCS5Padding under a fixed key, a fresh random IV put in front of the cipher text, the
 * whole written as URL-safe Base64 without padding so it can stand in a URL query or a form value
 * as it is.
 */
public class Crypto {

    /**
     * Both methods use this key, so changing it makes every text encrypted before it unreadable;
     * AES accepts it only at 16, 24 or 32 bytes.
     */
    private static final byte[] KEY = "yd-sdk-body-key!".getBytes(StandardCharsets.UTF_8);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * Created lazily under the class lock in getInstance, so every caller gets the same object.
     */
    private static Crypto instance;

    private final SecureRandom random = new SecureRandom();

    public static synchronized Crypto getInstance() {
        if (instance == null) {
            instance = new Crypto();
        }
        return instance;
    }

    /**
     * 加密明文，返回URL安全的Base64文本
     */
    public String encrypt(String plain) {
        try {
            // A new random IV for each call means the same plain text never gives the same output
            // twice.
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Layout is IV then cipher text; for example, 2 plain bytes pad to a 16-byte block,
            // giving 32 bytes here and 43 Base64 characters.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (GeneralSecurityException e) {
            // This is reached only if the platform lacks the transformation or rejects the key,
            // not because of the input.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密encrypt得到的文本
     *
     * @throws IllegalArgumentException 文本不是本类加密的结果
     */
    public String decrypt(String text) {
        // Text that is not valid URL-safe Base64 throws IllegalArgumentException here, before any
        // decryption starts.
        byte[] in = Base64.getUrlDecoder().decode(text);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first IV_LENGTH bytes are the IV that encrypt wrote in front.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
            // Only the bytes after the IV are decrypted; a wrong key or changed text usually fails
            // on the padding check.
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // Crypto failures surface as IllegalArgumentException, the same type as bad Base64, so
            // callers need to catch only one type.
            throw new IllegalArgumentException(e);
        }
    }
}
