package com.selnomex.jdb.user.util.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5) over UTF-8 text, Base64 without line breaks, so that the cipher text fits
 * unescaped in {"params":"..."}. The backend uses the same key.
 */
public class DesCipher {
    public static final String KEY = "jdb@2017";

    public static String encrypt(String plain) throws Exception {
        byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8"));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text.trim(), Base64.NO_WRAP));
        return new String(bytes, "UTF-8");
    }

    private static Cipher getCipher(int mode) throws Exception {
        byte[] key = KEY.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(key));
        return cipher;
    }
}
