// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package cn.com.mma.mobile.tracking.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class IMCommonUtil {
    public static boolean hasPermission(Context context, String tag, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
