/*
 * Wraps DaoyouApp in InkTheme so every screen it shows uses the ink theme.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTheme

/**
 * 游戏根界面：水墨主题包住整个导航图（MainActivity.setContent 调用）。
 */
@Composable
fun ZhutianGame() {
    InkTheme {
        DaoyouApp()
    }
}
