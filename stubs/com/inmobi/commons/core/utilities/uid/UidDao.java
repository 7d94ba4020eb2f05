// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.commons.core.utilities.uid;

import com.inmobi.commons.core.storage.KeyValueStore;
import com.inmobi.commons.sdk.SdkContext;

public class UidDao {
    public final KeyValueStore mKeyValueStore = new KeyValueStore(SdkContext.sApplicationContext, "uid_store");

    public String getOAID() {
        return mKeyValueStore.mSharedPref.getString("oaid", null);
    }

    public boolean getIsUserControl() {
        return mKeyValueStore.mSharedPref.getBoolean("is_user_control", false);
    }
}
