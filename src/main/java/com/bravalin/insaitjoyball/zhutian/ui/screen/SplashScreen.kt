/*
 * Runs the app's entry screen and decides where to go next. Until the privacy agreement is stored,
 * it shows the agreement card with agree and decline buttons. Once agreed, an effect starts the ad
 * SDK, then either sends the user to login or starts loading the save. A second effect waits for
 * that load to finish and routes to home or character creation, depending on whether a cultivator
 * exists.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.DaoyouApplication
import com.bravalin.insaitjoyball.zhutian.config.GameMode
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.util.LocalSessionManager
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel

/**
 * 启动页：先同意隐私协议（同意后才初始化广告 SDK），再按登录状态和是否已有角色
 * 进入登录、创角或主页。
 */
@Composable
fun SplashScreen(
    navController: NavController,
    viewModel: GameViewModel = viewModel()
) {
    val context = LocalContext.current
    // Starts from the stored agreement flag, so a user who agreed earlier skips the card, and the
    // effect keyed on agreed runs on first composition.
    var agreed by remember { mutableStateOf(DaoyouApplication.isPrivacyAgreed(context)) }
    // Set only after loadGame is called, so an isLoading value of false seen before the load
    // starts cannot trigger navigation.
    var loadStarted by remember { mutableStateOf(false) }
    val isLoading by viewModel.isLoading.observeAsState(false)
    val cultivator by viewModel.cultivator.observeAsState()

    // Pops splash inclusively from the back stack, so pressing back on the destination leaves the
    // app instead of returning here.
    fun goTo(route: String) {
        navController.navigate(route) {
            popUpTo("splash") { inclusive = true }
        }
    }

    // Keyed on agreed, so it runs once at start and again when the agree button flips it to true.
    // While it is false the effect returns at once.
    LaunchedEffect(agreed) {
        if (!agreed) return@LaunchedEffect
        // The ad SDK is started only on this path, which runs only after the agreement has been
        // given.
        DaoyouApplication.initAdSdkIfNeeded(context)
        if (GameMode.REQUIRE_LOGIN && !LocalSessionManager.isLoggedIn) {
            goTo("login")
        } else {
            viewModel.loadGame()
            loadStarted = true
        }
    }

    // loadGame sets isLoading before it reads the database, so false after the start means the
    // active cultivator (or none) is known.
    LaunchedEffect(loadStarted, isLoading) {
        if (loadStarted && !isLoading) {
            // The cultivator value read here decides the route. For example, a loaded save with an
            // active cultivator goes to home, and an empty save goes to create.
            goTo(if (cultivator != null) "home" else "create")
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "诸天", color = InkColors.ink, style = InkTextStyles.titleLarge)
        Text(text = "一念入道，诸天万界", color = InkColors.inkLight, style = InkTextStyles.bodyMedium)
        if (!agreed) {
            InkCard {
                Text(text = "用户协议与隐私政策", color = InkColors.ink, style = InkTextStyles.titleSmall)
                Text(
                    text = "本游戏为单机游戏，存档保存在本机。观看激励视频广告时，广告 SDK 会收集必要的设备信息。" +
                        "请阅读并同意用户协议与隐私政策后开始游戏。",
                    color = InkColors.inkLight,
                    style = InkTextStyles.bodySmall
                )
            }
            InkButton(
                text = "同意并继续",
                onClick = {
                    DaoyouApplication.setPrivacyAgreed(context)
                    agreed = true
                }
            )
            InkButton(
                text = "不同意",
                onClick = { (context as? Activity)?.finish() },
                variant = InkButtonVariant.SECONDARY
            )
        } else {
            Text(text = "灵气汇聚中…", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
}
