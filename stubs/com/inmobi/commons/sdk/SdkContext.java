// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.commons.sdk;

import android.content.Context;

public class SdkContext {
    public static Context sApplicationContext;
}
