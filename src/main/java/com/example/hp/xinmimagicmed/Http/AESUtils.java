/*
 * Encrypts text fields with one fixed key, shared through a lazily created singleton. encrypt
 * turns UTF-8 text into Base64 without line breaks, and decrypt reverses that. Both return an
 * empty string on any exception, including null input or text that cannot be decoded.
 */
package com.example.hp.xinmimagicmed.Http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器约定的 en_ 字段加解密：AES/ECB/PKCS5Padding，结果为 Base64 文本
 */
public class AESUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String KEY = "XinMiMagicMed@16";
    private static AESUtils instance;
    /**
     * Built once per instance from the UTF-8 bytes of KEY.
     */
    private final SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");

    public static synchronized AESUtils getInstance() {
        if (instance == null) {
            instance = new AESUtils();
        }
        return instance;
    }

    public String encrypt(String content) {
        try {
            // A new Cipher is made for each call because Cipher objects are not thread-safe, while
            // the one shared instance may be called from several threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String decrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
