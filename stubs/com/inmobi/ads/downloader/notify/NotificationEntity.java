// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.ads.downloader.notify;

import androidx.core.app.NotificationCompat;

public class NotificationEntity {
    public int id;
    public NotificationCompat.Builder builder;
    public int percent;
}
