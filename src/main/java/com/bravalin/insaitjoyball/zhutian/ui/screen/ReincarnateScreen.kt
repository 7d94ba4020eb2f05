/*
 * Draws the reincarnation screen and connects it to ReincarnateViewModel. The screen observes
 * three LiveData values: the context, the loading flag and the result. It asks the view model to
 * load the context once, then shows either the context cards or a loading card. The main button
 * only opens a local confirm dialog, and only the dialog's confirm calls reincarnate. Whatever
 * result the view model then posts is shown in a card at the bottom.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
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
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.livedata.observeAsState
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.ReincarnateViewModel

/**
 * 玩家轮回转世页面
 * 包含轮回信息展示、转世按钮、结果展示
 */
@Composable
fun ReincarnateScreen(
    navController: NavController,
    viewModel: ReincarnateViewModel = viewModel()
) {
    // The context stays null until loadContext posts a value, and while it is null the screen
    // shows the loading card instead of the action area.
    val context by viewModel.reincarnateContext.observeAsState()
    // The initial value false means the button's enabled state depends only on canReincarnate
    // until the view model emits a loading value.
    val isLoading by viewModel.isLoading.observeAsState(false)
    // While this is null, no result card is drawn.
    val reincarnateResult by viewModel.reincarnateResult.observeAsState()

    // This flag is only remembered across recompositions, not saved, so it resets to false when
    // the screen leaves composition and is recreated.
    var showConfirmDialog by remember { mutableStateOf(false) }

    // The Unit key makes this effect run once each time the screen enters composition, so
    // recompositions caused by the observed LiveData do not reload the context.
    LaunchedEffect(Unit) {
        viewModel.loadContext()
    }

    // The Scaffold padding is applied before verticalScroll, so its insets stay outside the
    // scrolling area, while the inner 16dp padding scrolls with the content.
    Scaffold(
        containerColor = InkColors.paper
    ) { padding ->
        val contentModifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp)

        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 顶部栏
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Going back just pops the back stack, with no confirmation, even while a
                // reincarnation is loading.
                InkButton(
                    text = "返回",
                    onClick = { navController.popBackStack() },
                    variant = InkButtonVariant.GHOST
                )
                // The two equal weights split the free space on either side of the title. The
                // fixed 48dp at the end reserves room on the right, so the title is centered
                // between the back button and that space.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "轮回转世",
                    color = InkColors.ink,
                    style = InkTextStyles.titleMedium
                )
                Spacer(Modifier.weight(1f))
                Spacer(Modifier.width(48.dp))
            }

            // 轮回信息卡片
            InkCard {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The glyph's 8dp end padding adds to the row's 8dp spacing, so the title
                    // starts 16dp after it.
                    Text(
                        text = "\uD83D\uDD04",
                        style = InkTextStyles.bodyMedium,
                        modifier = Modifier.padding(end = 8.dp)
                    )
                    Text(
                        text = "轮回信息",
                        color = InkColors.ink,
                        style = InkTextStyles.titleSmall
                    )
                }
            }

            // 轮回上下文
            context?.let { ctx ->
                InkCard(
                    content = {
                        ReincarnateContextCard(context = ctx)
                    }
                )

                // 往世注记
                InkCard {
                    Text(
                        text = "\uD83D\uDCDD 往世注记",
                        color = InkColors.ink,
                        style = InkTextStyles.titleSmall
                    )
                }

                // 操作提示
                if (!ctx.canReincarnate) {
                    // This hint appears in the same case that disables the button below, which is
                    // also disabled while isLoading is true.
                    InkCard {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(text = "\u26A0\uFE0F", style = InkTextStyles.bodyMedium)
                            Text(text = "提示", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                        }
                    }
                }

                // 转世按钮
                InkButton(
                    text = "踏入轮回",
                    onClick = { showConfirmDialog = true },
                    modifier = Modifier.fillMaxWidth(),
                    variant = InkButtonVariant.PRIMARY,
                    enabled = ctx.canReincarnate && !isLoading
                )
            } ?: run {
                // The let block ends in a call that returns Unit, so this branch runs only when
                // the context is null. If loadContext never posts a value, this card stays on
                // screen.
                InkCard(
                    content = {
                        Text(
                            text = "正在加载轮回信息...",
                            color = InkColors.ink,
                            style = InkTextStyles.bodySmall,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center
                        )
                    }
                )
            }

            // 转世结果
            reincarnateResult?.let { result ->
                InkCard(
                    content = { ReincarnateResultContent(result = result, navController = navController) }
                )
            }
        }
    }

    // 确认对话框
    if (showConfirmDialog) {
        // The dialog is drawn outside the Scaffold. Confirming calls reincarnate and then closes
        // the dialog, while dismissing only closes it.
        InkDialog(
            title = "确认转世",
            onDismiss = { showConfirmDialog = false },
            confirmText = "踏入轮回",
            onConfirm = {
                viewModel.reincarnate()
                showConfirmDialog = false
            },
            content = {
                Text(
                    text = "轮回转世后，您的角色将重新开始。\n" +
                            "转世代数将增加，可获得额外属性加成。\n" +
                            "\n" +
                            "确定要踏入轮回吗？",
                    color = InkColors.ink,
                    style = InkTextStyles.bodyMedium
                )
            }
        )
    }
}

/** 轮回上下文：寿元、是否可转世、前世遗泽与物品保留。 */
@Composable
fun ReincarnateContextCard(context: ReincarnateViewModel.ReincarnateContext) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Both values are shown as raw numbers, for example "寿元：80 / 100".
        Text("寿元：${context.currentAge} / ${context.maxLifespan}", color = InkColors.ink, style = InkTextStyles.bodyMedium)
        // Both the wording and the color (jade or cinnabar) come from the same canReincarnate
        // flag.
        Text(
            if (context.canReincarnate) "已满足转世条件" else "当前还未满足转世条件",
            color = if (context.canReincarnate) InkColors.jade else InkColors.cinnabar,
            style = InkTextStyles.bodySmall
        )
        // Each bonusFates entry gets its own bullet line, and an empty list adds no lines.
        context.bonusFates.forEach { Text("· $it", color = InkColors.purple, style = InkTextStyles.bodySmall) }
        // This line appears only when retainItems is true, and nothing takes its place otherwise.
        if (context.retainItems) {
            Text("可保留部分高品质物品", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }
}
