package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography
import com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonCellType

@Composable
private fun LogPanel(logs: List<String>) {
    // An empty log hides the whole card, title included.
    if (logs.isEmpty()) return
    InkCard {
        Text("秘境记录", style = InkTypography.titleSmall, color = InkColors.ink)
        Spacer(Modifier.height(6.dp))
        // Only the most recent entries are shown
        for (log in logs.takeLast(8)) {
            Text(log, style = InkTypography.bodySmall, color = InkColors.inkLight)
        }
    }
}

/**
 * This when has no else branch, so adding a DungeonCellType stops compilation until it gets a
 * color here.
 */
private fun cellColor(type: DungeonCellType) = when (type) {
    DungeonCellType.START -> InkColors.jade
    DungeonCellType.EMPTY -> InkColors.paperDark
    DungeonCellType.RESOURCE -> InkColors.jade
    DungeonCellType.EVENT -> InkColors.purple
    DungeonCellType.MONSTER -> InkColors.cinnabar
    DungeonCellType.ELITE -> InkColors.gold
    DungeonCellType.SEAL -> InkColors.azure
    DungeonCellType.MERCHANT -> InkColors.gold
    DungeonCellType.BOSS -> InkColors.cinnabar
    DungeonCellType.EXIT -> InkColors.inkLight
}

/**
 * A null type renders as "?". New enum values must also be mapped here before this compiles.
 */
private fun cellSymbol(type: DungeonCellType?) = when (type) {
    DungeonCellType.START -> "入"
    DungeonCellType.EMPTY -> "路"
    DungeonCellType.RESOURCE -> "材"
    DungeonCellType.EVENT -> "遇"
    DungeonCellType.MONSTER -> "妖"
    DungeonCellType.ELITE -> "精"
    DungeonCellType.SEAL -> "封"
    DungeonCellType.MERCHANT -> "商"
    DungeonCellType.BOSS -> "王"
    DungeonCellType.EXIT -> "出"
    null -> "?"
}

/**
 * Any rating other than S, A or B, including null, falls back to inkLight.
 */
private fun ratingColor(rating: String?) = when (rating) {
    "S" -> InkColors.gold
    "A" -> InkColors.purple
    "B" -> InkColors.azure
    else -> InkColors.inkLight
}

/**
 * Zero and negatives keep their own sign: 5 gives "+5", 0 gives "0", -3 gives "-3".
 */
private fun Int.signed(): String = if (this > 0) "+$this" else "$this"
