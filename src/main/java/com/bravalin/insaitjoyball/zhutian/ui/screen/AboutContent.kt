/*
 * Shows the app's label, its version name and a fixed note. The first two are read from the
 * platform PackageManager for the running package.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/** 设置页「关于」：应用名与版本 */
@Composable
fun AboutContent() {
    val context = LocalContext.current
    val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
    // Any exception from the lookup, or a null versionName, ends up as null and is shown as "版本
    // -", so the screen still renders.
    val version = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    } catch (_: Exception) { null }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(appName, color = InkColors.ink, style = InkTextStyles.bodyMedium)
        Text("版本 ${version ?: "-"}", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        Text("单机水墨修仙，存档仅保存在本机。", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
    }
}
