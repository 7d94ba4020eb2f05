// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.commons.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {
    public final SharedPreferences mSharedPref;

    public KeyValueStore(Context context, String name) {
        mSharedPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        mSharedPref.edit().putString(key, value).apply();
    }
}
