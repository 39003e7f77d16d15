package com.valvivio.gsdk.netwok;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

/**
 * DES/CBC/PKCS5Padding with an 8-character key and iv, the cipher of the request and answer
 * envelopes.
 */
public class Crypto {
    /**
     * Returns the JSON text {"code":"<Base64 cipher>"}.
     */
    public static String encryptObject(String text, String key, String iv) throws Exception {
        byte[] cipher = des(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        JSONObject json = new JSONObject();
        json.put("code", Base64.encodeToString(cipher, Base64.NO_WRAP));
        return json.toString();
    }

    /**
     * The inverse of encryptObject's cipher: the Base64 cipher back to its text.
     */
    public static String decryptObject(String code, String key, String iv) throws Exception {
        byte[] text = des(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(code, Base64.NO_WRAP));
        return new String(text, StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
