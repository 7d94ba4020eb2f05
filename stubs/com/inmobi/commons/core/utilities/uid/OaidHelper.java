// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
// No device here offers an OAID: the listener is told so with null.
package com.inmobi.commons.core.utilities.uid;

import android.content.Context;

public class OaidHelper {
    public static void getOaid(Context context, OaidListener listener) {
        listener.onOaidFetched(null);
    }
}
