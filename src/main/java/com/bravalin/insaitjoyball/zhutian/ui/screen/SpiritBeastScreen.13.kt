package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// ═══════════════════════════════════════════════════
// 小组件
// ═══════════════════════════════════════════════════

@Composable
private fun StatItem(label: String, value: String) {
    // The label sits above the value, centered horizontally, with the fainter color for the label.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            label,
            color = InkColors.inkLight,
            style = InkTextStyles.labelSmall
        )
        Text(
            value,
            color = InkColors.ink,
            style = InkTextStyles.labelLarge
        )
    }
}

@Composable
private fun ElementBadge(type: com.bravalin.insaitjoyball.zhutian.data.model.ElementType) {
    val color = elementColor(type)
    // Clip comes before background so the tinted fill follows the 2dp corners. The border reuses
    // the same shape so its outline lines up with the clipped edge.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(2.dp))
            .background(color.copy(alpha = 0.15f))
            .border(0.5.dp, color, RoundedCornerShape(2.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        Text(type.label, color = color, style = InkTextStyles.labelSmall)
    }
}

private fun elementColor(element: com.bravalin.insaitjoyball.zhutian.data.model.ElementType): Color {
    // This is an exhaustive when with no else, so a new ElementType value fails to compile until
    // it is given a color.
    return when (element) {
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.METAL -> InkColors.metal
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WOOD -> InkColors.wood
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WATER -> InkColors.water
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.FIRE -> InkColors.fire
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.EARTH -> InkColors.earth
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.WIND -> InkColors.wind
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.THUNDER -> InkColors.thunder
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.ICE -> InkColors.ice
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.YIN -> InkColors.purple
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.DEMON -> InkColors.cinnabar
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.LIGHT -> InkColors.gold
        com.bravalin.insaitjoyball.zhutian.data.model.ElementType.NONE -> InkColors.inkFaint
    }
}

// ═══════════════════════════════════════════════════
// 进化系统
// ═══════════════════════════════════════════════════

private fun getEvolvedNameLocal(species: SpiritBeastSpecies, stage: Int): String {
    // Stage is a 0-based index into this list, and each species lists exactly three names. The
    // when has no else, so adding a species breaks the build until it gets a row here.
    val names = when (species) {
        SpiritBeastSpecies.FOX -> listOf("灵狐", "天狐", "九尾天狐")
        SpiritBeastSpecies.TURTLE -> listOf("玄龟", "灵龟", "玄武")
        SpiritBeastSpecies.CROW -> listOf("火鸦", "炎鸦", "朱雀")
        SpiritBeastSpecies.PHOENIX -> listOf("冰凰", "寒凰", "冰鸾")
        SpiritBeastSpecies.ROC -> listOf("雷鹏", "天鹏", "大鹏金翅鸟")
        SpiritBeastSpecies.WHALE -> listOf("虚空鲸", "虚空巨鲸", "吞天鲸")
        SpiritBeastSpecies.DRAGON -> listOf("幼龙", "蛟龙", "真龙")
        SpiritBeastSpecies.TIGER -> listOf("白虎", "灵虎", "庚金白虎")
        SpiritBeastSpecies.SNAKE -> listOf("青蛇", "灵蛇", "青蛟")
        SpiritBeastSpecies.DEER -> listOf("仙鹿", "灵鹿", "九色鹿")
        SpiritBeastSpecies.CRANE -> listOf("仙鹤", "灵鹤", "九天玄鹤")
        SpiritBeastSpecies.CARP -> listOf("锦鲤", "灵鲤", "龙鲤")
        SpiritBeastSpecies.BUTTERFLY -> listOf("灵蝶", "凤蝶", "七彩蝶")
        SpiritBeastSpecies.RABBIT -> listOf("玉兔", "月兔", "银月兔")
        SpiritBeastSpecies.OWL -> listOf("夜枭", "幽枭", "暗影枭")
        SpiritBeastSpecies.LION -> listOf("小狮", "雄狮", "金毛狮")
        SpiritBeastSpecies.PEACOCK -> listOf("孔雀", "灵孔雀", "九彩孔雀")
        SpiritBeastSpecies.WOLF -> listOf("银狼", "魔狼", "啸月狼")
        SpiritBeastSpecies.QILIN -> listOf("玉麒麟", "祥瑞麒麟", "五行麒麟")
        SpiritBeastSpecies.SWAN -> listOf("天鹅", "银天鹅", "凌波天鹅")
        SpiritBeastSpecies.GRIFFIN -> listOf("金翅大鹏", "大鹏王", "鲲鹏")
        SpiritBeastSpecies.SERPENT -> listOf("蛟龙", "螭龙", "应龙")
        SpiritBeastSpecies.CHEETAH -> listOf("玄豹", "暗豹", "风豹")
        SpiritBeastSpecies.UNICORN -> listOf("独角兽", "圣兽", "天马")
        SpiritBeastSpecies.BASILISK -> listOf("九头蛇", "海德拉", "上古蛇神")
        SpiritBeastSpecies.ANCIENT_DRAGON -> listOf("古龙", "祖龙", "洪荒祖龙")
        SpiritBeastSpecies.THUNDER_BEAST -> listOf("雷兽", "雷麒麟", "天雷兽")
        SpiritBeastSpecies.CELESTIAL -> listOf("天马", "神圣天马", "天使兽")
        SpiritBeastSpecies.DIVINE_BEAST -> listOf("神兽·白泽", "瑞兽", "祥瑞神兽")
        SpiritBeastSpecies.PRIMORDIAL_DRAGON -> listOf("原始祖龙", "太初祖龙", "混沌祖龙")
    }
    // Any stage outside 0 until names.size falls back to the last name instead of throwing, so a
    // negative or overly high stage shows the final form. For example, FOX at stage 5 or at stage
    // -1 both give "九尾天狐".
    return if (stage >= 0 && stage < names.size) names[stage] else names.last()
}
