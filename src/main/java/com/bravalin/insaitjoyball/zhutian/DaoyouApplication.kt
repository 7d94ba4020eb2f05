/*
 * Keeps a one-way privacy-consent flag in private SharedPreferences and starts the TB ad SDK only
 * after that flag is true. setPrivacyAgreed writes the flag and isPrivacyAgreed reads it.
 * initAdSdkIfNeeded checks both the in-memory adSdkInitialized flag and the stored consent before
 * it calls TbManager.init with the application context. Callers must record consent before asking
 * for init; otherwise init is skipped and can be tried again later.
 */
package com.bravalin.insaitjoyball.zhutian

import android.app.Application
import android.content.Context
import android.util.Log
import com.tb.mob.TbManager
import com.tb.mob.config.TbInitConfig

class DaoyouApplication : Application() {

    companion object {

        private const val TAG = "DaoyouApplication"
        private const val PREFS_NAME = "privacy_prefs"
        private const val KEY_PRIVACY_AGREED = "privacy_agreed"

        const val TB_APP_ID = "YOUR_TB_APP_ID"
        const val TB_REWARD_VIDEO_CODE_ID = "YOUR_TB_REWARD_VIDEO_CODE_ID"

        /** 是否已统一初始化 TB 广告 SDK（协议同意后执行一次） */
        @Volatile
        var adSdkInitialized: Boolean = false
            private set

        fun isPrivacyAgreed(context: Context): Boolean {
            // A missing key reads as false, so a fresh install counts as not agreed.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_PRIVACY_AGREED, false)
        }

        fun setPrivacyAgreed(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_PRIVACY_AGREED, true)
                .apply()
        }

        /** 仅在隐私协议同意后调用，初始化厂商广告 SDK */
        fun initAdSdkIfNeeded(context: Context) {
            if (adSdkInitialized) return
            if (!isPrivacyAgreed(context)) {
                Log.d(TAG, "Skip TB SDK init: privacy not agreed")
                return
            }
            // Set before TbManager.init runs and never cleared, even by onFail, so each later call
            // in this process returns early.
            adSdkInitialized = true
            val config = TbInitConfig.Builder()
                .appId(TB_APP_ID)
                .build()
            Log.d(TAG, "TB SDK init start")
            TbManager.init(context.applicationContext, config, object : TbManager.IsInitListener {
                override fun onSuccess() {
                    Log.d(TAG, "TB SDK init success")
                }

                override fun onDpSuccess() {
                    Log.d(TAG, "TB SDK dp success")
                }

                override fun onFail(msg: String) {
                    Log.e(TAG, "TB SDK init fail: $msg")
                }
            })
        }
    }

    override fun onCreate() {
        super.onCreate()
    }
}
