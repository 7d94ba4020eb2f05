// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
// There is no downloader here, so a tap on a download notification has nothing to act on.
package com.inmobi.ads.downloader.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
