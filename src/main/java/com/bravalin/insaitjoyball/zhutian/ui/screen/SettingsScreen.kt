/*
 * Renders the settings page as one scrolling Compose column of cards for color preset, sound,
 * fonts and local saves, followed by guide and about content. Each control keeps a remembered copy
 * of its setting, read once from SoundManager, FontScaleConfig or ColorConfig. On change it writes
 * that copy back to the same store and, for colors and fonts, applies it to InkColors or
 * InkTextStyles. Save and delete actions go through GameViewModel and SettingsViewModel, whose
 * LiveData drive two effects: one navigates away after a delete, the other clears the save
 * message. Two confirmation dialogs are shown by boolean flags that buttons lower on the page set.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDialog
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.ColorConfig
import com.bravalin.insaitjoyball.zhutian.ui.theme.FontScaleConfig
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.ui.theme.availableColorPresets
import com.bravalin.insaitjoyball.zhutian.ui.theme.availableFonts
import com.bravalin.insaitjoyball.zhutian.ui.theme.colorPresetByKey
import com.bravalin.insaitjoyball.zhutian.ui.theme.gameFontByKey
import com.bravalin.insaitjoyball.zhutian.util.SoundManager
import com.bravalin.insaitjoyball.zhutian.viewmodel.GameViewModel
import com.bravalin.insaitjoyball.zhutian.viewmodel.SettingsViewModel
import kotlinx.coroutines.delay
import kotlin.math.roundToInt

@Composable
fun SettingsScreen(
    navController: NavController,
    settingsViewModel: SettingsViewModel = viewModel(),
    gameViewModel: GameViewModel = viewModel()
) {
    // observeAsState recomposes the screen whenever these LiveData values change. message and
    // saveMessage start at the LiveData's current value, which may be null. saveDeleted gets false
    // as its initial value, so the effect below always has a Boolean key.
    val message by settingsViewModel.message.observeAsState()
    val saveMessage by gameViewModel.saveMessage.observeAsState()
    val saveDeleted by settingsViewModel.saveDeleted.observeAsState(false)

    // These flags only decide whether the two dialogs below are composed. remember keeps them
    // across recompositions, but they reset if the screen leaves composition.
    var showReincarnateDialog by remember { mutableStateOf(false) }
    var showDeleteDialog by remember { mutableStateOf(false) }

    // 静音状态
    var isMuted by remember { mutableStateOf(SoundManager.isMuted()) }
    // 音量状态
    var bgmVolume by remember { mutableStateOf(SoundManager.getBgmVolume()) }
    // Each remember reads SoundManager only on first composition, so a mute or volume change made
    // elsewhere while this screen stays composed is not reflected in these values.
    var sfxVolume by remember { mutableStateOf(SoundManager.getSfxVolume()) }

    // 字体缩放、字体类型状态
    val context = LocalContext.current
    // Font scale and font key are kept as separate local values. Both the font grid and the scale
    // slider call InkTextStyles.applySettings with the pair, so each path passes the other's
    // current local value along with its own.
    var fontScale by remember { mutableStateOf(FontScaleConfig.getScale(context)) }
    var selectedFontKey by remember { mutableStateOf(FontScaleConfig.getFontKey(context)) }

    // 配色方案状态
    var presetKey by remember { mutableStateOf(ColorConfig.getPresetKey(context)) }

    // 删除存档成功后回到创建角色界面
    LaunchedEffect(saveDeleted) {
        // LaunchedEffect restarts whenever saveDeleted changes, and only a true value navigates.
        // popUpTo with inclusive removes everything up to and including home before create is
        // pushed, so back from create returns to neither home nor this screen.
        if (saveDeleted) {
            navController.navigate("create") {
                popUpTo("home") { inclusive = true }
            }
        }
    }

    // 存档提示自动消失
    LaunchedEffect(saveMessage) {
        // Keyed on saveMessage, so a new message arriving within the 2.5 s wait cancels the
        // running coroutine and starts a fresh wait. clearSaveMessage runs only after 2500 ms pass
        // with the same message. Clearing it to null restarts the effect, which then does nothing.
        if (saveMessage != null) {
            delay(2500)
            gameViewModel.clearSaveMessage()
        }
    }

    // 删除存档确认弹窗
    if (showDeleteDialog) {
        // Confirming starts the deletion and closes the dialog at once. Leaving this screen is
        // handled by the saveDeleted effect above, not here.
        InkDialog(
            title = "删除本地存档",
            onDismiss = { showDeleteDialog = false },
            confirmText = "删除",
            onConfirm = {
                settingsViewModel.deleteActiveSave()
                showDeleteDialog = false
            }
        ) {
            Text("当前存档将被删除，需要重新创建角色开局。", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Spacer(modifier = Modifier.height(6.dp))
            Text("适合清除本地进度重新开始，不会影响应用内的其他设置。", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }

    // 前往转世弹窗
    if (showReincarnateDialog) {
        // Closes the dialog, then pushes the reincarnate route on top of this screen, so going
        // back returns here.
        InkDialog(
            title = "前往转世",
            onDismiss = { showReincarnateDialog = false },
            confirmText = "前往",
            onConfirm = {
                showReincarnateDialog = false
                navController.navigate("reincarnate")
            }
        ) {
            Text("达到转世条件后，可在专用页面洗去本世，回到洪荒开启新的命格。", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Spacer(modifier = Modifier.height(6.dp))
            Text("目前未满足时转世按钮不可用。", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
        }
    }

    // verticalScroll comes before padding in the chain, so the 16 dp padding lies inside the
    // scrolled content and moves with it. spacedBy adds 16 dp between every section child.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(InkColors.paper)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            InkButton(
                text = "返回",
                onClick = { navController.popBackStack() },
                variant = InkButtonVariant.GHOST
            )
            // The two equal weighted spacers split the leftover width, so the title is centered
            // between the back button and the fixed 48 dp spacer at the right end. That spacer
            // sits opposite the button and puts the title near the row's middle.
            Spacer(modifier = Modifier.weight(1f))
            Text("设置", color = InkColors.ink, style = InkTextStyles.titleMedium)
            Spacer(modifier = Modifier.weight(1f))
            Spacer(modifier = Modifier.width(48.dp))
        }

        InkDivider()

        // ── 配色方案设置 ──
        Text("配色方案", color = InkColors.ink, style = InkTextStyles.labelLarge)

        InkCard {
            // 动态双色调预览
            val dp = InkColors.inkLight
            // These read the colors of whichever preset InkColors currently holds, so every
            // preview color derived below follows the active preset.
            val db = InkColors.paper
            val dbb = InkColors.inkFaint
            val dtp = InkColors.ink
            // Weighted sums of raw red, green and blue (0.299, 0.587, 0.114) estimate brightness
            // for inkFaint (lum) and paper (lumB). All four tests must hold: paper above 0.4,
            // inkFaint below 60% of paper, ink's red plus green above 30% of its blue, and
            // blueGreen above 0.08. For example, with lumB at 0.9, lum must stay below 0.54.
            val isLightTheme = run {
                val lum = dbb.red * 0.299f + dbb.green * 0.587f + dbb.blue * 0.114f
                val lumB = db.red * 0.299f + db.green * 0.587f + db.blue * 0.114f
                val blueGreen = dbb.blue - dbb.red + db.blue - db.red
                lumB > 0.4f && lum < lumB * 0.6f && (dtp.red + dtp.green) > dtp.blue * 0.3f && blueGreen > 0.08f
            }
            // Branches are tried in order, and the first true one wins. luminance() is Compose's
            // relative luminance, computed differently from the weighted sums above, so this 0.4
            // test is not the same as lumB > 0.4f. The second branch repeats only the blueGreen
            // test. It catches light presets that pass it but fail another isLightTheme condition.
            // The last two branches split the remaining presets at 0.2.
            val bgColor = when {
                db.luminance() > 0.4f && isLightTheme -> Color(0xFFC8D8C0)
                db.luminance() > 0.4f && run {
                    val blueGreen = dbb.blue - dbb.red + db.blue - db.red
                    blueGreen > 0.08f
                } -> Color(0xFFD8BC9C)
                db.luminance() > 0.4f -> Color(0xFFE0D8CC)
                db.luminance() > 0.2f -> Color(0xFFCEC4B8)
                else -> Color(0xFFC0B4AC)
            }
            // Uses the same four-way split as bgColor, so the two colors stay paired: a preset
            // that takes the second bgColor branch also takes the second branch here.
            val secondaryColor = when {
                db.luminance() > 0.4f && isLightTheme -> Color(0xFFA0B498)
                db.luminance() > 0.4f && run {
                    val blueGreen = dbb.blue - dbb.red + db.blue - db.red
                    blueGreen > 0.08f
                } -> Color(0xFFB89478)
                db.luminance() > 0.4f -> Color(0xFFC0B8B0)
                db.luminance() > 0.2f -> Color(0xFFA8A09C)
                else -> Color(0xFF9A948C)
            }
            // From here on, only paper's luminance decides, in three bands: above 0.4, above 0.2,
            // and the rest. For example, a luminance of 0.3 takes the middle color in each of
            // these five values.
            val borderColor = when {
                db.luminance() > 0.4f -> Color(0xFF585048)
                db.luminance() > 0.2f -> Color(0xFF645568)
                else -> Color(0xFF6C6078)
            }
            val accentColor = when {
                db.luminance() > 0.4f -> Color(0xFFA05050)
                db.luminance() > 0.2f -> Color(0xFFB06070)
                else -> Color(0xFFC07080)
            }
            val bloodBg = when {
                db.luminance() > 0.4f -> Color(0xFFD4C8C0)
                db.luminance() > 0.2f -> Color(0xFFC8BCB4)
                else -> Color(0xFFBCB0A8)
            }
            val bloodBorder = when {
                db.luminance() > 0.4f -> Color(0xFF8A7060)
                db.luminance() > 0.2f -> Color(0xFF985870)
                else -> Color(0xFFA06070)
            }
            val bloodAccent = when {
                db.luminance() > 0.4f -> Color(0xFF8B3030)
                db.luminance() > 0.2f -> Color(0xFF941818)
                else -> Color(0xFFA02830)
            }
            // The preset is saved under its key and applied to InkColors at once.
            ColorPresetDropdown(
                presets = availableColorPresets,
                selectedKey = presetKey,
                onSelected = { key ->
                    presetKey = key
                    val preset = colorPresetByKey(key)
                    ColorConfig.setPresetKey(context, preset.key)
                    InkColors.applyPreset(preset)
                },
                primaryColor = dp,
                backgroundColor = bgColor,
                secondaryColor = secondaryColor,
                borderColor = borderColor,
                textPrimaryColor = dtp,
                accentColor = accentColor,
                bloodBgColor = bloodBg,
                bloodBorderColor = bloodBorder,
                bloodAccentColor = bloodAccent
            )
        }

        // ── 音效设置 ──
        Text("声音", color = InkColors.ink, style = InkTextStyles.labelLarge)

        InkCard {
            // 静音开关
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text("游戏音效", color = InkColors.ink, style = InkTextStyles.bodyMedium)
                    Text("控制点击音效和本地背景音乐播放。", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                }
                // clickable comes before padding, so the whole padded box is the tap target. Each
                // tap flips the local flag first, then passes the new value to SoundManager. The
                // label and background follow on the next recomposition.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (isMuted) InkColors.paperDark else InkColors.jade)
                        .clickable {
                            isMuted = !isMuted
                            SoundManager.setMuted(isMuted)
                        }
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    Text(
                        text = if (isMuted) "已静音" else "已开启",
                        color = if (isMuted) InkColors.inkLight else InkColors.paper,
                        style = InkTextStyles.labelSmall
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 背景音乐音量
            Text("背景音乐", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("音量", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                // No valueRange is given, so the Slider uses its default 0 to 1. It passes each
                // value to SoundManager on every drag change, not only when the drag ends.
                Slider(
                    value = bgmVolume,
                    onValueChange = { newVal ->
                        bgmVolume = newVal
                        SoundManager.setBgmVolume(newVal)
                    },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    colors = SliderDefaults.colors(
                        thumbColor = InkColors.gold,
                        activeTrackColor = InkColors.gold
                    )
                )
                // toInt truncates, so a volume of 0.456 shows as 45%.
                Text("${(bgmVolume * 100).toInt()}%", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            }

            Spacer(modifier = Modifier.height(4.dp))

            // 音效音量
            Text("音效音量", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("音量", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
                // Follows the same pattern as the music slider: the 0 to 1 value goes to the
                // sound-effect volume on every change, and the label beside it truncates the same
                // way.
                Slider(
                    value = sfxVolume,
                    onValueChange = { newVal ->
                        sfxVolume = newVal
                        SoundManager.setSfxVolume(newVal)
                    },
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                    colors = SliderDefaults.colors(
                        thumbColor = InkColors.cinnabar,
                        activeTrackColor = InkColors.cinnabar
                    )
                )
                Text("${(sfxVolume * 100).toInt()}%", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            }
        }

        // ── 字体设置 ──
        Text("字体设置", color = InkColors.ink, style = InkTextStyles.labelLarge)

        InkCard {
            // 字体类型选择
            Text("字体类型", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Spacer(modifier = Modifier.height(4.dp))
            Text("选择你喜欢的修仙字体风格", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            Spacer(modifier = Modifier.height(8.dp))

            // 字体列表：每排3个，按 availableFonts 自动生成
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // chunked(3) splits the font list into rows of three, with a shorter last row if
                // needed. For example, seven fonts give rows of 3, 3 and 1.
                val fontRows = availableFonts.chunked(3)
                fontRows.forEach { row ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEach { font ->
                            val isSelected = selectedFontKey == font.key
                            // weight(1f) gives each cell a third of the row. A selected cell gets
                            // a gold fill and gold border. The others get a paperDark fill with an
                            // inkFaint border, both drawn inside the clipped rounded shape.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(if (isSelected) InkColors.gold else InkColors.paperDark)
                                    .border(1.dp, if (isSelected) InkColors.gold else InkColors.inkFaint, RoundedCornerShape(4.dp))
                                    .clickable {
                                        // Saves and applies the font at once, passing the current
                                        // local fontScale so the scale already chosen stays in
                                        // effect.
                                        selectedFontKey = font.key
                                        FontScaleConfig.setFontKey(context, font.key)
                                        InkTextStyles.applySettings(fontScale, font.key)
                                    }
                                    .padding(horizontal = 8.dp, vertical = 10.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                    Text(
                                        font.label,
                                        color = if (isSelected) InkColors.paper else InkColors.ink,
                                        style = InkTextStyles.labelSmall
                                    )
                                    Spacer(modifier = Modifier.height(2.dp))
                                    Text(
                                        font.description,
                                        color = if (isSelected) InkColors.paper.copy(alpha = 0.7f) else InkColors.inkFaint,
                                        style = InkTextStyles.bodySmall
                                    )
                                }
                            }
                        }
                        // 如果 row 不满 3 个，用空白填充
                        repeat(3 - row.size) {
                            // In the seven-font example, the last row gets two weighted spacers,
                            // so its single cell keeps a third of the width instead of stretching
                            // across the row.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // 字体缩放
            Text(
                "字体大小",
                color = InkColors.ink,
                style = InkTextStyles.bodyMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("小", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
                // While dragging, only the local value changes. Saving to FontScaleConfig and
                // applying to InkTextStyles wait for onValueChangeFinished. The change handler
                // rounds to one decimal: 1.234 times 10 rounds to 12, giving 1.2. coerceIn keeps
                // the result within 0.8 to 1.5. steps = 6 adds six stops between the two ends, for
                // eight positions in all.
                Slider(
                    value = fontScale,
                    onValueChange = { newVal ->
                        // 每次滑动步进0.1
                        fontScale = ((newVal * 10).roundToInt() / 10f).coerceIn(0.8f, 1.5f)
                    },
                    onValueChangeFinished = {
                        FontScaleConfig.setScale(context, fontScale)
                        InkTextStyles.applySettings(fontScale, selectedFontKey)
                    },
                    valueRange = 0.8f..1.5f,
                    steps = 6, // 0.8, 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5 共8档
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    colors = SliderDefaults.colors(
                        thumbColor = InkColors.jade,
                        activeTrackColor = InkColors.jade
                    )
                )
                Text("大", color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The percentage truncates like the volume labels. The font label is looked up
                // from the key through gameFontByKey on each recomposition.
                Text(
                    "当前缩放：${(fontScale * 100).toInt()}% · ${gameFontByKey(selectedFontKey).label}",
                    color = InkColors.ink,
                    style = InkTextStyles.labelSmall
                )
            }

            Spacer(modifier = Modifier.height(8.dp))
            InkDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // 预览效果
            Text("预览效果", color = InkColors.inkLight, style = InkTextStyles.labelSmall)
            Spacer(modifier = Modifier.height(4.dp))
            // These sample lines read their styles from InkTextStyles, the same object
            // applySettings updates for the chosen font and scale.
            Text("修仙之路漫漫其修远兮", color = InkColors.ink, style = InkTextStyles.titleMedium)
            Text("大道三千，殊途同归。今日宜静修悟道，忌急躁冒进。", color = InkColors.inkLight, style = InkTextStyles.bodyMedium)
            Text("灵石 1000 · 修为 2500 · 战力 800", color = InkColors.gold, style = InkTextStyles.bodySmall)
        }

        // ── 本地存档 ──
        Text("本地存档", color = InkColors.ink, style = InkTextStyles.labelLarge)

        InkCard {
            Text(
                "游戏进度保存在本机，卸载应用或清除数据会删除进度。每次操作时自动存档。",
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall
            )

            Spacer(modifier = Modifier.height(12.dp))

            // 手动多槽位存档
            Text("手动存档", color = InkColors.ink, style = InkTextStyles.bodyMedium)
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Five buttons pass the keys slot_1 to slot_5 to saveToSlot. The outcome comes
                // back as saveMessage, which the effect above clears after its delay.
                for (i in 1..5) {
                    InkButton(
                        text = "$i",
                        onClick = { gameViewModel.saveToSlot("slot_$i") },
                        variant = InkButtonVariant.GHOST,
                        modifier = Modifier.weight(1f)
                    )
                }
            }

            // 存档结果提示
            saveMessage?.let { msg ->
                Spacer(modifier = Modifier.height(8.dp))
                // The color depends on the text alone: a message containing 成功 shows in jade, and
                // any other message in cinnabar.
                Text(
                    msg,
                    color = if (msg.contains("成功")) InkColors.jade else InkColors.cinnabar,
                    style = InkTextStyles.bodySmall
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Both buttons only open their confirmation dialogs. The navigation or deletion
                // runs in the dialogs' onConfirm handlers near the top of the function.
                InkButton(
                    text = "转世",
                    onClick = { showReincarnateDialog = true },
                    variant = InkButtonVariant.PRIMARY,
                    modifier = Modifier.weight(1f)
                )
                InkButton(
                    text = "删除存档",
                    onClick = { showDeleteDialog = true },
                    variant = InkButtonVariant.DANGER,
                    modifier = Modifier.weight(1f)
                )
            }

            // message comes from SettingsViewModel. Unlike saveMessage, no effect on this screen
            // clears it, so it stays until the view model changes it.
            message?.let {
                Spacer(modifier = Modifier.height(8.dp))
                Text(it, color = InkColors.inkLight, style = InkTextStyles.bodySmall)
            }
        }

        // ── 玩法说明 ──
        Text("玩法说明", color = InkColors.ink, style = InkTextStyles.labelLarge)

        // GuideContent and AboutContent each fill their own card and take no state from this
        // screen.
        InkCard {
            GuideContent()
        }

        // ── 关于 ──
        Text("关于", color = InkColors.ink, style = InkTextStyles.labelLarge)

        InkCard {
            AboutContent()
        }
    }
}
