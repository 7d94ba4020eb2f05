// Stand-in for the vendor's InMobi ad SDK, which no registry serves: only the members the
// vendor classes carried in src/main/java call.
package com.inmobi.ads.downloader;

public class DownloadRecord {
    private final String id;
    private final String downloadUrl;
    private final int downloadState;

    public DownloadRecord(String id, String downloadUrl, int downloadState) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.downloadState = downloadState;
    }

    public String getId() { return id; }

    public String getDownloadUrl() { return downloadUrl; }

    public int getDownloadState() { return downloadState; }
}
