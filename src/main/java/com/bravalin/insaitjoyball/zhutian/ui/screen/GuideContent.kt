/*
 * Shows the settings page's play guide as a fixed list of five bullet lines in small light ink,
 * spaced 4 dp apart.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import androidx.compose.ui.unit.dp

/** 设置页「玩法说明」 */
@Composable
fun GuideContent() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Each string gets a leading · prefix, so adding a guide line only needs a new string in
        // this list.
        listOf(
            "闭关修炼积累修为，修为圆满后突破境界，大境界需渡天劫。",
            "境界提升后逐步开启坊市、炼器、炼丹、宗门、秘境等玩法。",
            "战斗可获得灵石与材料，材料可炼制法宝与丹药。",
            "命格影响资质与机缘，可在重塑命格与命格补抽中改换。",
            "离线期间仍会积累收益，回到游戏时领取。"
        ).forEach { Text("· $it", color = InkColors.inkLight, style = InkTextStyles.bodySmall) }
    }
}
