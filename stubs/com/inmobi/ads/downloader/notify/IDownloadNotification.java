// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.ads.downloader.notify;

import com.inmobi.ads.downloader.DownloadRecord;

public interface IDownloadNotification {
    void cancelAllNotification();

    void cancelNotification(DownloadRecord downloadRecord);

    void showNotification(DownloadRecord downloadRecord, int percent, boolean isForceProgressUpdate);
}
