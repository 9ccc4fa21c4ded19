// Stand-in for the maker's JNI library com.rallefen.framework.encrypt.Nadd (its native .so can't be had here):
// nadd reads a device id, naddd encrypts a value with the DES helper passed in.
package com.rallefen.framework.encrypt;

import android.content.Context;
import android.provider.Settings;

public class Nadd {

    public String nadd(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String naddd(byte[] data, byte[] key, DesUtils des) throws Exception {
        return des.encrypt(data, key);
    }
}
