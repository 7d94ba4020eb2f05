/*
 * Renders the manual fate-draw screen as a Compose layout driven by ManualDrawViewModel, whose
 * LiveData fields are collected as state and redrawn whenever they change. On first composition
 * the screen asks the view model to load its status, then shows a top bar with the spirit-stone
 * count, any active fate effects, a draw panel, the latest result or a placeholder, the draw
 * buttons and the five newest history entries. Draw buttons call the view model directly, while
 * the ad refill goes through showAdWithUi and only bumps a local counter when refillDrawByAd
 * reports success, which forces the non-observed free-draw and refill values to be read again.
 * Private helpers build the result card, panel, effect list and placeholder, and qualityColor maps
 * quality names to theme colors for both the result card and the effect list.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.*
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.ManualDrawViewModel

/**
 * 手动抽命格界面
 * 功能：抽命格、查看当前命格、抽取记录
 */
@Composable
fun ManualDrawScreen(
    navController: NavController,
    viewModel: ManualDrawViewModel = viewModel()
) {
    // No initial value is given, so this is null until a draw result is posted, and the null case
    // selects the placeholder card below.
    val drawResult by viewModel.drawResult.observeAsState()
    // These defaults only cover the time before each LiveData has a value, so the first frame
    // shows zero stones, zero shards and no history or effects.
    val isLoading by viewModel.isLoading.observeAsState(false)
    val spiritStones by viewModel.spiritStones.observeAsState(0L)
    val drawHistory by viewModel.drawHistory.observeAsState(emptyList())
    val fateShardCount by viewModel.fateShardCount.observeAsState(0L)
    val activeFateEffects by viewModel.activeFateEffects.observeAsState(emptyList())
    // isFreeDrawAvailable() and getDrawAdRemaining() are plain reads, not observed state, so they
    // are read again when a draw lands in the history and when an ad refill lands (adRefills).
    var adRefills by remember { mutableIntStateOf(0) }
    val freeDrawAvailable = remember(drawHistory, adRefills) { viewModel.isFreeDrawAvailable() }
    // Keyed only on adRefills, so a normal draw does not re-read the remaining refill count; it
    // changes only after a successful ad refill.
    val drawAdRemaining = remember(adRefills) { viewModel.getDrawAdRemaining() }

    // The Unit key makes loadStatus run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadStatus()
    }

    // The ad state, toast state, scope and context are gathered here because the ad refill button
    // hands all of them to showAdWithUi.
    val adState = rememberAdHelperState()
    val toastState = rememberInkToastState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // The Box holds the Scaffold and the toast host as siblings; the host is added later, so it
    // draws on top of the scrolling content.
    Box(modifier = Modifier.fillMaxSize()) {
        // Inside, the Column applies the Scaffold insets before verticalScroll and its own 16dp
        // after it, so the insets stay fixed while the 16dp margin scrolls with the content.
        Scaffold(containerColor = InkColors.paper) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(InkColors.paper)
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 顶部栏
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 返回按钮
                InkButton(
                    text = "\u8fd4\u56de",
                    onClick = { navController.popBackStack() },
                    variant = InkButtonVariant.GHOST
                )
                // With equal weights on both spacers, the title sits midway in the width left over
                // between the back button and the stone count.
                Spacer(Modifier.weight(1f))
                Text(
                    text = "天命抽签",
                    color = InkColors.ink,
                    style = InkTextStyles.titleMedium
                )
                Spacer(Modifier.weight(1f))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "灵石",
                        color = InkColors.inkLight,
                        style = InkTextStyles.labelSmall
                    )
                    Spacer(Modifier.width(4.dp))
                    // spiritStones is a Long and is shown as its raw decimal value, with no
                    // grouping.
                    Text(
                        text = spiritStones.toString(),
                        color = InkColors.gold,
                        style = InkTextStyles.labelLarge
                    )
                }
            }

            // 活跃天命（已抽取的命格效果）
            if (activeFateEffects.isNotEmpty()) {
                // The active-effects card is left out entirely when the list is empty, not shown
                // as an empty card.
                InkCard {
                    ActiveFateEffectsContent(fateEffects = activeFateEffects)
                }
            }

            // 抽卡面板
            InkCard {
                // The panel gets the same remembered values as the buttons below, so its free-draw
                // and refill text match the button labels in the same frame.
                DrawPanelContent(viewModel, freeDrawAvailable, drawAdRemaining)
            }

            // 抽取结果展示
            drawResult?.let { result ->
                DrawResultCard(result = result)
            } ?: run {
                // let returns the Unit from DrawResultCard, which is not null, so this run block
                // is reached only when drawResult itself is null.
                InkCard {
                    PlaceholderCardContent()
                }
            }

            // 天命抽取按钮
            InkButton(
                text = when {
                    // The label follows isLoading, but the onClick below still calls draw() while
                    // loading.
                    isLoading -> "抽取中.."
                    // isLoading is tested first, so the loading label wins over both draw labels.
                    freeDrawAvailable -> "\u514D\u8D39\u62BD\u53D6\u5929\u547D"
                    else -> "\u62BD\u53D6\u5929\u547D\uFF08500\u7075\u77F3\uFF09"
                },
                onClick = { viewModel.draw() },
                modifier = Modifier.fillMaxWidth(),
                variant = InkButtonVariant.PRIMARY
            )

            // 命格碎片抽取按钮
            val canDrawWithShards = fateShardCount >= 3L
            // The button is always clickable; below three shards the click does nothing, and the
            // label shows the count, e.g. 2 shards gives the "2/3" text with the GHOST style.
            InkButton(
                text = if (canDrawWithShards) "命格碎片抽取（3枚）" else "命格碎片不足（$fateShardCount/3）",
                onClick = {
                    if (canDrawWithShards) {
                        // Reached only at three or more shards; the shard count shown afterwards
                        // comes from fateShardCount once the view model updates it.
                        viewModel.drawWithFateShards()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                variant = if (canDrawWithShards) InkButtonVariant.SECONDARY else InkButtonVariant.GHOST
            )

            // 广告补抽按钮
            if (!freeDrawAvailable) {
                // Shown only while the free draw is unavailable.
                InkButton(
                    text = "\u89C2\u4ED9\u7F18\u00B7\u8865\u56DE\u547D\u683C\u62BD\u7B7E\u6B21\u6570",
                    onClick = {
                        showAdWithUi(context, toastState, scope, "命格补抽",
                            { if (viewModel.refillDrawByAd()) adRefills++ }, adState)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    variant = InkButtonVariant.SECONDARY
                )
            }

            // 抽取记录
            if (drawHistory.isNotEmpty()) {
                // The history header and spacing exist only when there is at least one entry.
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "\u3010\u62BD\u53D6\u8BB0\u5F55\u3011",
                    color = InkColors.ink,
                    style = InkTextStyles.labelLarge
                )
                Spacer(Modifier.height(8.dp))
                // takeLast then reversed shows the end of the list first: a history of seven
                // entries a to g is shown as g, f, e, d, c.
                drawHistory.takeLast(5).reversed().forEach { drawn ->
                    InkCard(content = fateCardContent(drawn))
                }
            }
        }
        }
        // Shows toasts raised through toastState, including those from the ad refill flow.
        InkToastHost(toastState)
    }
}

// ==================== 抽取结果展示 ====================

@Composable
private fun DrawResultCard(result: ManualDrawViewModel.DrawnFate) {
    // One color is computed per card and reused for the border, title, name and quality tag; "灵品"
    // and "地品" both map to azure, and an unknown quality falls back to ink.
    val qualityColor = qualityColor(result.quality)

    InkCard {
        // The border is applied before the 16dp padding, so it runs along the outer edge and the
        // content sits inset within it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, qualityColor.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 标题
            Text(
                text = "天命降临！",
                color = qualityColor,
                style = InkTextStyles.titleMedium
            )

            Spacer(Modifier.height(12.dp))

            // 命格名（品质色）
            Text(
                text = result.name,
                color = qualityColor,
                style = InkTextStyles.titleLarge
            )

            Spacer(Modifier.height(4.dp))

            // 品质标签
            Row(verticalAlignment = Alignment.CenterVertically) {
                // 品质标签：半透明品质色背景
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(qualityColor.copy(alpha = 0.2f))
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    // The quality text uses the full color over a 20% alpha fill of the same
                    // color, so the tag stays readable on the paper background.
                    Text(
                        text = result.quality,
                        color = qualityColor,
                        style = InkTextStyles.labelSmall
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // 分割线
            InkDivider()

            Spacer(Modifier.height(8.dp))

            // 命格描述
            Text(
                text = result.description,
                color = InkColors.ink,
                style = InkTextStyles.bodyMedium,
                textAlign = TextAlign.Center
            )

            // 效果列表
            if (result.effects.isNotEmpty()) {
                // This spacer is added only together with the effect rows, so a result without
                // effects has no extra gap before the divider.
                Spacer(Modifier.height(8.dp))
                // Each entry becomes one row with the key on the left and the value on the right,
                // prefixed with a literal plus sign.
                result.effects.forEach { (key, value) ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = key,
                            color = InkColors.inkLight,
                            style = InkTextStyles.bodySmall
                        )
                        Text(
                            text = "+$value",
                            color = InkColors.jade,
                            style = InkTextStyles.labelSmall
                        )
                    }
                }
            }

            Spacer(Modifier.height(12.dp))

            // 分割线
            InkDivider()

            Spacer(Modifier.height(8.dp))

            // 提示信息
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // 小圆点：玉绿色
                Box(
                    modifier = Modifier
                        .size(6.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(InkColors.jade)
                )
                Spacer(Modifier.width(6.dp))
                // This line does not depend on the result's contents and appears on every result
                // card.
                Text(
                    text = "天命效果已生效",
                    color = InkColors.jade,
                    style = InkTextStyles.labelSmall
                )
            }

            Spacer(Modifier.height(4.dp))

            Text(
                text = "效果将影响修炼、战斗、突破等对应系统",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall,
                textAlign = TextAlign.Center
            )
        }
    }
}

/** 品质对应颜色 */
@Composable
internal fun qualityColor(quality: String): Color = when (quality) {
    "灵品" -> InkColors.azure
    "玄品" -> InkColors.fire
    "真品" -> InkColors.jade
    "地品" -> InkColors.azure
    "天品" -> InkColors.gold
    "仙品" -> InkColors.purple
    else -> InkColors.ink
}

// ==================== 抽卡面板与提示 ====================

/** 抽卡面板：今日免费次数、命格碎片与补抽次数 */
@Composable
private fun DrawPanelContent(viewModel: ManualDrawViewModel, freeDrawAvailable: Boolean, drawAdRemaining: Int) {
    // The panel observes fateShardCount itself, while the free-draw flag and refill count come in
    // as parameters because they are plain reads remembered by the caller.
    val shards by viewModel.fateShardCount.observeAsState(0L)
    Text(text = "【天命抽签】", color = InkColors.ink, style = InkTextStyles.labelLarge)
    Text(
        text = if (freeDrawAvailable) "今日免费抽取：可用" else "今日免费抽取：已用",
        color = InkColors.inkLight,
        style = InkTextStyles.bodySmall
    )
    Text(text = "命格碎片：$shards", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
    // drawAdRemaining is shown as given; it only changes after an ad refill raises adRefills in
    // the caller.
    Text(text = "今日补抽剩余：${drawAdRemaining}次", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
}

/** 已生效的天命效果 */
@Composable
private fun ActiveFateEffectsContent(fateEffects: List<ManualDrawViewModel.ActiveFateEffect>) {
    Text(text = "【活跃天命】", color = InkColors.ink, style = InkTextStyles.labelLarge)
    // Each effect gets its own line, colored through qualityColor by its quality, the same mapping
    // the result card uses.
    fateEffects.forEach { effect ->
        Text(
            text = "${effect.fateName}（${effect.quality}）· ${effect.affectedSystem}：${effect.effectDescription}",
            color = qualityColor(effect.quality),
            style = InkTextStyles.bodySmall
        )
    }
}

/** 尚无抽取结果时的占位 */
@Composable
private fun PlaceholderCardContent() {
    // The placeholder text fills the card width so that center alignment puts it in the middle of
    // the card.
    Text(
        text = "尚未抽取天命",
        color = InkColors.inkLight,
        style = InkTextStyles.bodyMedium,
        modifier = Modifier.fillMaxWidth(),
        textAlign = TextAlign.Center
    )
}
