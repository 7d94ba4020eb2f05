/*
 * Hosts the game UI: onCreate sets up LocalSessionManager and SoundManager with the application
 * context, starts the main-menu music and shows ZhutianGame, while the lifecycle callbacks stop
 * music on pause, resume it on resume and release SoundManager on destroy.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import com.bravalin.insaitjoyball.zhutian.util.LocalSessionManager
import com.bravalin.insaitjoyball.zhutian.util.SoundManager

/**
 * 当前 `MainActivity` 继承 `ComponentActivity()`。
 */
class MainActivity : ComponentActivity() {
    /**
     * 初始化会话与音效管理器，播放主菜单背景音乐并设置界面内容。
     *
     * @param savedInstanceState 保存的实例状态，可为空。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // super.onCreate runs first, and both managers are initialised before playMainMenuBgm is
        // called.
        LocalSessionManager.init(applicationContext)
        SoundManager.init(applicationContext)
        SoundManager.playMainMenuBgm()

        setContent {
            ZhutianGame()
        }

    }

    override fun onPause() {
        super.onPause()
        // [音效] 暂停时停止所有背景音乐
        SoundManager.stopAllBgm()
    }

    override fun onResume() {
        super.onResume()
        // [音效] 恢复当前背景音乐
          SoundManager.resumeCurrentBgm()
    }

    override fun onDestroy() {
        super.onDestroy()
        SoundManager.release()
    }
}
