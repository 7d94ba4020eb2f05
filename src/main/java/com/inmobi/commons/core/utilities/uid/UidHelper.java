/*
 * Manages device identifiers. User-supplied IMEIs, OAID and Android ID are persisted through a
 * shared UidDao key-value store, and getters turn them, or values read from the platform, into hex
 * digests. bootstrap records whether the user controls the identifiers, stores them through
 * setUserIds for the ByUser getters to read, logs a publisher test id, and fills the static OAID
 * info from the stored value or through an asynchronous OaidHelper lookup. Each IMEI digest
 * attempt reports a telemetry event. All state is static and reached through the getInstance
 * singleton, whose constructor creates the DAO.
 */
package com.inmobi.commons.core.utilities.uid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.com.mma.mobile.tracking.util.IMCommonUtil;

import com.inmobi.commons.core.telemetry.TelemetryComponent;
import com.inmobi.commons.core.utilities.Logger;
import com.inmobi.commons.sdk.SdkContext;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * A utility class to help with the caching and refreshing of device IDs
 */
public class UidHelper {

    public static final String TAG = UidHelper.class.getSimpleName();
    /**
     * Guards only the creation of sUidHelper in getInstance.
     */
    public static final Object sAcquisitionLock = new Object();
    @SuppressLint("StaticFieldLeak")
    public static UidHelper sUidHelper = null;

    @SuppressLint("StaticFieldLeak")
    public static UidDao sUidDao;
    /**
     * Replaced by each refreshOAID call, and may be replaced again later when the OAID callback
     * delivers a result.
     */
    public static OAIDInfo sOAIDInfo;

    public UidHelper() {
        sUidDao = new UidDao();
    }

    /**
     * Gets the singleton instance of UidHelper.
     *
     * @return the UidHelper instance
     */
    public static UidHelper getInstance() {
        // Reads the field into a local, checks it, then rechecks under the lock so racing threads
        // create only one instance.
        UidHelper localInstance = sUidHelper;
        if (localInstance == null) {
            synchronized (sAcquisitionLock) {
                localInstance = sUidHelper;
                if (localInstance == null) {
                    sUidHelper = localInstance =
                            new UidHelper();
                }
            }
        }

        return localInstance;
    }

    public static void sendTelemetryEventForDeviceId(String hashingAlgo, boolean configfFlag,
                                                      boolean permissionFlag,
                                                      boolean isCollected) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("hashing", hashingAlgo);
        eventMap.put("configEnabled", configfFlag);
        // permissionPresent is only added when the config flag is true; every caller in this class
        // passes true.
        if (configfFlag)
            eventMap.put("permissionPresent", permissionFlag);
        eventMap.put("idCollected", isCollected);
        TelemetryComponent.getInstance().submitEvent("root", "DeviceID", eventMap);
    }

    /**
     * Initialize the internal dependent objects
     * within the UID Helper class. This bootstrap should be invoked by methods like
     * Component initialize.
     */
    public void bootstrap(boolean isUserControl, String[] imeis, String oaid, String androidId) {
        try {
            // Log out the SHA1 hashed publisher ID

            printPublisherTestId();
            setUserIds(isUserControl, imeis, oaid, androidId);
            refreshOAID();
        } catch (Exception ex) {
            Logger.log(Logger.InternalLogLevel.ERROR, TAG, "SDK encountered an unexpected error while initializing the UID helper component; " + ex.getMessage());
        }
    }

    public final void setUserIds(boolean isUserControl, String[] imeis, String oaid, String androidId) {
        try {
            final UidDao uidDao = sUidDao;
            // The flag is always stored, but when it is false the early return leaves previously
            // stored imeis, oaid and android_id untouched.
            uidDao.mKeyValueStore.putBoolean("is_user_control", isUserControl);
            if (!isUserControl) return;
            // Joins at most the first two IMEIs, skipping empty ones: {"a","b","c"} stores "a,b",
            // and {"","b"} stores ",b" because the separator is added whenever the second is
            // non-empty.
            StringBuilder imeiStr = new StringBuilder();
            if (imeis != null && imeis.length > 0) {
                String imei0 = imeis[0];
                String imei1 = null;
                if (!TextUtils.isEmpty(imei0)) {
                    imeiStr.append(imei0);
                }
                if (imeis.length > 1) {
                    imei1 = imeis[1];
                }
                if (!TextUtils.isEmpty(imei1)) {
                    imeiStr.append(",").append(imei1);
                }
            }
            uidDao.mKeyValueStore.putString("imeis", imeiStr.toString());
            uidDao.mKeyValueStore.putString("oaid", oaid);
            uidDao.mKeyValueStore.putString("android_id", androidId);

        } catch (Exception ex) {
            Logger.log(Logger.InternalLogLevel.ERROR, TAG, "SDK encountered an unexpected error while initializing the user UID ; " + ex.getMessage());
        }
    }

    /**
     * Refreshes OAID on app install
     */
    public void refreshOAID() {
        try {
            // A stored OAID wins and marks support. Otherwise, only when the user does not control
            // the ids, an asynchronous lookup replaces sOAIDInfo once it yields a non-null result.
            // Until then getOAIDInfo returns the empty object created here.
            sOAIDInfo = new OAIDInfo();
            if (!TextUtils.isEmpty(sUidDao.getOAID())) {
                sOAIDInfo.putOaid(sUidDao.getOAID());
                sOAIDInfo.isSupportOaid = true;
            } else {
                if (sUidDao == null || !sUidDao.getIsUserControl()) {
                    OaidHelper.getOaid(SdkContext.sApplicationContext, new OaidListener() {
                        @Override
                        public void onOaidFetched(@Nullable OAIDInfo oaidInfo) {
                            if (oaidInfo != null)
                                sOAIDInfo = oaidInfo;
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.log(Logger.InternalLogLevel.ERROR, UidHelper.class.getSimpleName(), "SDK encountered unexpected error in setting the OAID; " + e.getMessage());
        }

    }

    /**
     * Gets the SHA or MD5 digests of the user provided, comma separated IMEIs
     *
     * @param Imeis comma separated IMEIs
     * @return comma separated digests
     */
    public final String getAllDeviceIdsByUser(String Imeis, String hashing) {
        String Imei_1 = null;
        // Digests at most the first two comma-separated entries: "a,b,c" gives
        // digest(a),digest(b), and ",b" digests the empty string first. A lone "," splits to an
        // empty array, so the result is "" and telemetry reports not collected. A null first
        // digest is appended as the text null.
        String[] imeis = Imeis.contains(",") ? Imeis.split(",") : new String[]{Imeis};
        StringBuilder imeiStr = new StringBuilder();

        if (imeis.length > 0) {
            imeiStr.append(getDigested(imeis[0], hashing));
            if (imeis.length > 1) {
                Imei_1 = getDigested(imeis[1], hashing);
            }
            if (Imei_1 != null) {
                imeiStr.append(",").append(Imei_1);
            }
        }
        sendTelemetryEventForDeviceId(hashing, true, true, (imeiStr.length() != 0));
        return imeiStr.toString();
    }

    /**
     * Returns the hex digest of an input string
     *
     * @param input string to digest
     * @param digest name of the digest algorithm
     * @return a hex digest of the passed input
     */
    public String getDigested(String input, String digest) {
        try {
            MessageDigest md = MessageDigest.getInstance(digest);
            // getBytes uses the platform default charset. A null input or an unknown algorithm
            // name lands in the catch and returns null.
            md.update(input.getBytes());
            byte[] byteInput = md.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aByteInput : byteInput) {
                // Masking gives 0..255, and adding 0x100 forces three hex digits, so dropping the
                // first leaves a zero-padded pair: 0x0a becomes "10a", then "0a".
                hexString.append(Integer.toString((aByteInput & 0xff) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (Exception ex) {
            Logger.log(Logger.InternalLogLevel.ERROR, TAG, "SDK encountered an unexpected error attempting to get digested UID; " + ex.getMessage());
            return null;
        }
    }

    /**
     * Gets the SHA1 digested IMEI
     *
     * @param context
     * @return SHA1 digested IMEI
     */
    public String getI1(Context context) {
        try {
            String imeiDigest = null;

            // IMEIs are hashed only when READ_PHONE_STATE is granted; otherwise a not-collected
            // event is sent and null is returned.
            if (IMCommonUtil.hasPermission(context, "root", Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imeiDigest = getAllDeviceIds(telephonyManager, "SHA-1");
            } else {
                sendTelemetryEventForDeviceId("SHA-1", true, false, false);
            }

            return imeiDigest;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }


    /**
     * @return SHA1 digested user provided IMEIs
     */
    public String getI1ByUser() {
        try {
            String imeis = sUidDao.mKeyValueStore.mSharedPref.getString("imeis", null);
            // A missing or empty stored value returns null without sending any telemetry.
            if (null == imeis || "".equals(imeis)) {
                return null;
            }
            String imeiDigest = getAllDeviceIdsByUser(imeis, "SHA-1");

            return imeiDigest;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param context
     * @return MD5 digested IMEI
     */
    public String getIM5(Context context) {
        try {

            String imeiDigest = null;

            // Same permission gate as getI1, with MD5 as the algorithm.
            if (IMCommonUtil.hasPermission(context, "root", Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imeiDigest = getAllDeviceIds(telephonyManager, "MD5");
            } else {
                sendTelemetryEventForDeviceId("MD5", true, false, false);
            }

            return imeiDigest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    /**
     * Gets the MD5 digested user provided IMEIs
     *
     * @return MD5 digested IMEI
     */
    public String getIM5ByUser() {
        try {
            String imeis = sUidDao.mKeyValueStore.mSharedPref.getString("imeis", null);
            if (null == imeis || "".equals(imeis)) {
                return null;
            }
            String imeiDigest = getAllDeviceIdsByUser(imeis, "MD5");
            return imeiDigest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the OAID info object
     *
     * @return The oaid info object
     */
    public OAIDInfo getOAIDInfo() {
        return sOAIDInfo;
    }

    /**
     * Gets the SHA1 digested AndroidID
     *
     * @param androidId
     * @return SHA1 digested AndroidID
     */
    public String getOdin1(String androidId) {
        // An empty or null id yields the literal TEST_EMULATOR instead of a digest.
        return TextUtils.isEmpty(androidId) ? "TEST_EMULATOR" : getDigested(androidId, "SHA-1");
    }

    /**
     * Gets the MD5 digested AndroidID
     *
     * @param androidId
     * @return MD5 digested AndroidID
     */
    public String getUm5(String androidId) {
        return TextUtils.isEmpty(androidId) ? "TEST_EMULATOR" : getDigested(androidId, "MD5");
    }

    /**
     * Gets the AndroidID
     *
     * @return AndroidID
     */
    public String getPlatformId() {
        // Returns "" without an application context or when the lookup throws. A null secure value
        // falls back to the System table with the same key, which can itself return null.
        String androidId = "";
        Context appContext = SdkContext.sApplicationContext;
        if (appContext != null) {
            try {
                String secureId = Settings.Secure.getString(appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                androidId = secureId != null ? secureId
                        : Settings.System.getString(appContext.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }

        }

        return androidId;
    }

    /**
     * Gets the user provided AndroidID
     *
     * @return AndroidID
     */
    public String getPlatformIdByUser() {
        String androidId = "";
        Context appContext = SdkContext.sApplicationContext;
        if (appContext != null) {
            try {
                // Unlike getPlatformId, this returns null rather than "" when nothing is stored
                // under android_id.
                androidId = sUidDao.mKeyValueStore.mSharedPref.getString("android_id", null);
            } catch (Exception e) {
            }
        }
        return androidId;
    }

    /**
     * Logs the app's publisher test ID. This can be used to test InMobi ads on emulators.
     * Depending on user's privacy control set, it uses the user provided or the platform
     * Android ID to generate a SHA1 hashed identity for the device.
     */
    public void printPublisherTestId() {
        try {
            String androidIdentity;
            // The user-supplied id is logged only when the control flag is set, otherwise the
            // platform id; either is passed through getOdin1, so an empty one logs TEST_EMULATOR.
            androidIdentity = sUidDao.getIsUserControl() ? getPlatformIdByUser() : getPlatformId();
            Logger.log(Logger.InternalLogLevel.DEBUG, TAG, "Publisher device Id is " + getOdin1(androidIdentity));
        } catch (Exception ex) {
            Logger.log(Logger.InternalLogLevel.ERROR, TAG, "SDK encountered an unexpected error attempting to print the publisher test ID; " + ex.getMessage());
        }
    }

    /**
     * @return whether the user controls the device identifiers
     */
    public Boolean isUserPrivateControl() {
        Context appContext = SdkContext.sApplicationContext;
        if (appContext != null) {
            try {
                // Returns false when there is no application context or when the DAO throws.
                return sUidDao.getIsUserControl();
            } catch (Exception e) {
                // Do nothing
            }
        }
        return false;
    }

    /**
     * Digests the default IMEI, then slots 1 to phoneCount-1, skipping slots whose digest is null;
     * with two slots the result is digest(default),digest(slot 1). A default IMEI that fails to
     * digest leaves the string starting with a comma. A null manager throws to the caller, whose
     * catch returns null.
     */
    public final String getAllDeviceIds(TelephonyManager tm, String hashing) {
        String imei = tm.getImei();
        String imeiDigest = getDigested(imei, hashing);
        StringBuilder imeiStr = new StringBuilder(imeiDigest != null ? imeiDigest : "");

        if (tm.getPhoneCount() > 0) {
            for (int i = 1; i < tm.getPhoneCount(); i++) {
                String imeiAlt = getDigested(tm.getImei(i), hashing);
                if (imeiAlt != null) {
                    imeiStr.append(",").append(imeiAlt);
                }
            }
        }
        sendTelemetryEventForDeviceId(hashing, true, true, (imeiStr.length() != 0));

        return imeiStr.toString();
    }

    public String getRsaKeyVersion() {
        return "1";
    }
}
