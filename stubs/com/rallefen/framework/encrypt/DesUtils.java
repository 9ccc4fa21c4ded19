// Stand-in for com.rallefen.framework.encrypt.DesUtils, the DES helper handed to the JNI library Nadd
// (the library can't be had here): DES/ECB/PKCS5 with the first 8 key bytes, result in Base64.
package com.rallefen.framework.encrypt;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

    public String encrypt(byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
