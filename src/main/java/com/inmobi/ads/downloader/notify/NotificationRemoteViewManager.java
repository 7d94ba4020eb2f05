/*
 * Builds and updates one progress notification per download record, keyed by the record's id,
 * which also serves as the notification channel id. getNotificationEntity lazily creates a channel
 * and a builder with click and delete broadcasts aimed at NotificationBroadReceiver plus two
 * action buttons, and caches the result in mNotificationEntityMap. Later calls reuse the cached
 * builder and flip the pause/resume action title to match the record's state. showNotification
 * pushes progress text through that cached builder, while the cancel methods remove posted
 * notifications and drop cache entries.
 */
package com.inmobi.ads.downloader.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.inmobi.ads.downloader.DownloadRecord;
import com.inmobi.commons.sdk.SdkContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationRemoteViewManager  implements IDownloadNotification {

    public final String TAG = NotificationRemoteViewManager.class.getSimpleName();
    /**
     * Created on first use by the class-synchronized getInstance.
     */
    public static NotificationRemoteViewManager sInstance;
    public Context mContext;

    public NotificationManager mNotificationManager;
    /**
     * Keyed by DownloadRecord id; an entry lives until cancelNotification or cancelAllNotification
     * removes it, so a repeated id reuses its builder and notification id.
     */
    public Map<String, NotificationEntity> mNotificationEntityMap;

    /**
     * Incremented once per new entity and used both as the notification id and as the
     * PendingIntent request code; since it starts at 0, the first entity gets 1.
     */
    public int id;

    /**
     * The context is read once; nothing in this class sets it again, and while it is null
     * getNotificationEntity returns null and showNotification returns early.
     */
    public NotificationRemoteViewManager() {
        mContext = SdkContext.sApplicationContext;
        mNotificationManager = mContext == null ? null : (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationEntityMap = new HashMap<>();
    }

    public synchronized static NotificationRemoteViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationRemoteViewManager();
        }
        return sInstance;
    }

    /**
     * cancelAll clears every notification this app has posted, not only those built here; emptying
     * the cache makes the next call for any record build a fresh entity.
     */
    public void cancelAllNotification() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }

        if (mNotificationEntityMap.size() > 0) {
            mNotificationEntityMap.clear();
        }
    }

    public void cancelNotification(DownloadRecord downloadRecord) {
        if (downloadRecord == null || TextUtils.isEmpty(downloadRecord.getDownloadUrl())) {
            return;
        }

        if (mNotificationManager == null || mNotificationEntityMap == null) {
            return;
        }

        // If no entity is cached, this call creates and caches one just so it can be cancelled and
        // then removed below.
        NotificationEntity entity = getNotificationEntity(downloadRecord);
        if (entity == null) {
            return;
        }
        mNotificationManager.cancel(entity.id);

        String id = downloadRecord.getId();
        if (id == null) {
            return;
        }
        mNotificationEntityMap.remove(id);
    }

    /**
     * Returns null when the record, context, cache or manager is missing or the id is null. On a
     * cache hit it walks the actions and retitles the first one that shows the pause label while
     * the state is 2, or the resume label while the state is 1, and returns at once. The cancel
     * action never matches.
     */
    @SuppressWarnings("deprecation")
    public final NotificationEntity getNotificationEntity(DownloadRecord downloadRecord) {
        if (downloadRecord == null || mContext == null ||  mNotificationEntityMap == null || mNotificationManager == null) {
            return null;
        }

        String channelId = downloadRecord.getId();
        if (channelId == null) {
            return null;
        }

        NotificationEntity entity = mNotificationEntityMap.get(channelId);
        if (entity != null) {
            int downloadState = downloadRecord.getDownloadState();
            if (entity.builder != null) {
                List<NotificationCompat.Action> actions = entity.builder.mActions;
                for (NotificationCompat.Action action : actions) {
                    if (action == null) {
                        continue;
                    }
                    if ("暂停".equals(action.getTitle()) && downloadState == 2) {
                        action.title = "继续";
                        return entity;
                    }

                    if ("继续".equals(action.getTitle()) && downloadState == 1) {
                        action.title = "暂停";
                        return entity;
                    }
                }
            }
            return entity;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        // The record id is both channel id and channel name; the channel's sound is cleared so
        // progress updates stay silent.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setSound(null, null);

        mNotificationManager.createNotificationChannel(notificationChannel);

        // Bumped before the intents are built, so the new value is the request code for both
        // broadcasts and the entity's id.
        id++;

        // for broadcastReceiver
        Intent clickIntent = new Intent("action_notification_click");
        clickIntent.putExtra("receiver_extra_download_id", downloadRecord.getId());
        clickIntent.putExtra("receiver_extra_url", downloadRecord.getDownloadUrl());
        clickIntent.setClass(mContext, NotificationBroadReceiver.class);
        PendingIntent clickBroadcastPi = PendingIntent.getBroadcast(mContext, id, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent("action_notification_cancel");
        cancelIntent.putExtra("receiver_extra_download_id", downloadRecord.getId());
        cancelIntent.putExtra("receiver_extra_url", downloadRecord.getDownloadUrl());
        cancelIntent.setClass(mContext, NotificationBroadReceiver.class);
        // Both broadcasts share the request code but differ in action string, so they are distinct
        // PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(clickBroadcastPi)
                .setDeleteIntent(pendingIntent);

        // Any state other than 2 gets the pause label; the state-1 branch assigns the same value.
        String pauseTitle = "暂停";
        if (downloadRecord.getDownloadState() == 1) {
            pauseTitle = "暂停";
        } else if (downloadRecord.getDownloadState() == 2) {
            pauseTitle = "继续";
        }
        // The pause/resume button reuses the click broadcast, so the receiver gets the same action
        // whether the body or the button is tapped.
        builder.addAction(android.R.drawable.btn_default, pauseTitle, clickBroadcastPi);
        // The cancel button fires the same broadcast as swiping the notification away.
        builder.addAction(android.R.drawable.btn_default, "取消", pendingIntent);

        builder.setOngoing(false)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT) //设置该通知优先级
                .setOnlyAlertOnce(true)
                .setAutoCancel(false);

        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            builder.setSmallIcon(applicationInfo.icon);
        } catch (Throwable ex) {
            // failing to set the small icon is ignored
        }

        NotificationEntity notificationEntity = new NotificationEntity();
        notificationEntity.id = id;
        notificationEntity.builder = builder;
        // A starting value of -1 differs from any real percent, so the first showNotification call
        // always posts.
        notificationEntity.percent = -1;

        mNotificationEntityMap.put(channelId, notificationEntity);
        return notificationEntity;
    }

    /**
     * 通知栏已有ui则更新ui，否者显示新的ui
     */
    @SuppressWarnings("deprecation")
    public void showNotification(DownloadRecord downloadRecord, int percent, boolean isForceProgressUpdate) {
        // Posts or refreshes this record's notification; on the first call getNotificationEntity
        // creates the cached entity.
        if (downloadRecord == null || TextUtils.isEmpty(downloadRecord.getDownloadUrl())) {
            return;
        }

        if (mContext == null) {
            return;
        }

        try {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            NotificationEntity entity = getNotificationEntity(downloadRecord);
            if (entity == null) {
                return;
            }

            NotificationCompat.Builder builder = entity.builder;
            int lastPercent = entity.percent;

            //提前终止 percent >= 100
            if (percent >= 100) {
                return;
            }

            // Unless forced, a repeated percent is skipped: a 42 after a 42 posts nothing.
            if (!isForceProgressUpdate && lastPercent == percent) {
                return;
            }

            entity.percent = percent;

            String text;
            boolean isOngoing = false;
            // States 1 and 2 show the percent and mark the notification ongoing; states 0 and 6
            // show the waiting text without a percent; any other state shows the unknown text.
            switch (downloadRecord.getDownloadState()) {
                case 2:
                    text = "暂停中  " + percent + "%";
                    isOngoing = true;
                    break;
                case 6:
                case 0:
                    text = "等待";
                    break;
                case 1:
                    text = "正在下载 " + percent + "%";
                    isOngoing = true;
                    break;
                default:
                    text = "未知";
                    break;
            }

            // Determinate bar out of 100, so percent maps directly to the fill.
            builder.setProgress(100, percent, false)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            if (isOngoing) {
                builder.setOngoing(true).setAutoCancel(false);
            } else {
                builder.setOngoing(false).setAutoCancel(false);
            }

            // Reusing entity.id makes each update replace this record's earlier notification
            // instead of adding one.
            mNotificationManager.notify(entity.id, builder.build());
        } catch (Throwable ex) {
            // failures while updating the notification are ignored
        }
    }
}
