/*
 * Renders the redemption page from LiveData observed on RedeemViewModel. A non-blank typed code
 * goes to redeem, which fills a transient message card and a reward dialog. The message and the
 * dialog are cleared through clearMessage and dismissResult, while the typed code and the GM
 * button flag live in local Compose state. Holding the title for five seconds reveals a button to
 * the "gm" route, which hides itself again five seconds later.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.ui.component.BackBar
import com.bravalin.insaitjoyball.zhutian.ui.component.InkBadge
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.component.InkInput
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.RedeemViewModel

import kotlinx.coroutines.delay

@Composable
fun RedeemScreen(
    navController: NavController,
    viewModel: RedeemViewModel = viewModel()
) {
    val redeemCode by viewModel.redeemCode.observeAsState("")
    val rewards by viewModel.rewards.observeAsState(emptyList())
    val showResult by viewModel.showResult.observeAsState(false)
    // No initial value is given, so this is null until the view model posts one, and null means no
    // message card is drawn.
    val message by viewModel.message.observeAsState()

    // 输入状态
    var codeText by remember { mutableStateOf("") }
    // Held only in remember, so it resets to false whenever the screen leaves composition.
    var showGmEntry by remember { mutableStateOf(false) }

    // 提示信息2.5秒后自动消失
    LaunchedEffect(message) {
        // The effect is keyed on the message value, so a different message restarts the countdown.
        // Setting it back to null reruns the effect, which then does nothing.
        if (message != null) {
            delay(2500)
            viewModel.clearMessage()
        }
    }

    // GM入口5秒后自动关闭
    LaunchedEffect(showGmEntry) {
        if (showGmEntry) {
            // If the GM button is tapped first, showGmEntry becomes false, the key changes and
            // this pending delay is cancelled.
            delay(5000)
            showGmEntry = false
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // BackBar
        BackBar(title = "兑换", onBack = { navController.popBackStack() })

        // 标题 - 长按5秒触发GM入口
        Text(
            "天机兑换",
            style = InkTypography.titleLarge,
            color = InkColors.ink,
            modifier = Modifier.pointerInput(Unit) {
                awaitEachGesture {
                    // requireUnconsumed = false lets the long-press timer start even when another
                    // handler has already consumed the down event.
                    awaitFirstDown(requireUnconsumed = false)
                    // This returns null only on timeout. Released at 1.2 s it yields true, and a
                    // cancelled gesture yields false, so neither reveals the GM entry.
                    val result = withTimeoutOrNull(5000L) {
                        waitForUpOrCancellation() != null
                    }
                    if (result == null) {
                        // 5秒未松开，显示GM入口
                        showGmEntry = true
                    }
                }
            }
        )

        // GM入口按钮
        if (showGmEntry) {
            InkButton(
                text = "GM测试",
                onClick = {
                    showGmEntry = false
                    navController.navigate("gm")
                },
                variant = InkButtonVariant.DANGER
            )
        }

        // 输入区域
        InkCard {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "输入天机密令，可兑换仙缘宝物",
                    style = InkTypography.bodyMedium,
                    color = InkColors.inkLight
                )
                InkInput(
                    value = codeText,
                    onValueChange = { codeText = it },
                    placeholder = "兑换码"
                )
                InkButton(
                    text = "兑换",
                    onClick = {
                        if (codeText.isNotBlank()) {
                            // The code is passed exactly as typed, including any surrounding
                            // spaces. The field is cleared right after, so the input is empty
                            // again before any result arrives.
                            viewModel.redeem(codeText)
                            codeText = ""
                        }
                    },
                    variant = InkButtonVariant.PRIMARY,
                    enabled = codeText.isNotBlank()
                )
            }
        }

        // 结果提示
        message?.let { msg ->
            InkCard {
                // Text colour is picked by substring. A message containing 成功 is shown in jade,
                // and any other message, such as an error, is shown in cinnabar.
                Text(
                    msg,
                    style = InkTypography.bodyMedium,
                    color = if (msg.contains("成功")) InkColors.jade else InkColors.cinnabar
                )
            }
        }

    }

    // 奖励展示弹窗
    if (showResult && rewards.isNotEmpty()) {
        // The dialog needs both showResult and at least one reward, so a result with an empty list
        // never opens it. Dismissing and confirming both call dismissResult.
        InkDialog(
            title = "兑换成功",
            onDismiss = { viewModel.dismissResult() },
            confirmText = "收下",
            onConfirm = { viewModel.dismissResult() }
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    "获得以下宝物：",
                    style = InkTypography.bodyMedium,
                    color = InkColors.inkLight
                )
                InkDivider()
                rewards.forEach { reward ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Type strings are matched exactly and case-sensitively, so a value like
                        // "Currency" or an unknown type falls through to the generic label.
                        InkBadge(text = when (reward.type) {
                            "currency" -> "灵石"
                            "material" -> "材料"
                            "exp" -> "修为"
                            "lifespan" -> "寿命"
                            "artifact" -> "法器"
                            "pill" -> "丹药"
                            "item" -> "物品"
                            "buff" -> "增益"
                            "skill" -> "技能"
                            "technique" -> "功法"
                            "comprehension" -> "悟性"
                            else -> "其他"
                        })
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(
                            reward.name,
                            style = InkTypography.bodyMedium,
                            color = InkColors.ink
                        )
                        // The weighted spacer takes all leftover row width, which pushes the
                        // quantity to the right edge whatever the name length.
                        Spacer(modifier = Modifier.weight(1f))
                        // The quantity is printed as given with an x prefix, so a quantity of 3
                        // reads "x3".
                        Text(
                            "x${reward.quantity}",
                            style = InkTypography.bodyMedium,
                            color = InkColors.gold
                        )
                    }
                }
            }
        }
    }
}
