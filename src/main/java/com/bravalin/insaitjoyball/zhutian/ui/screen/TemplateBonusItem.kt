package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Row showing the building's own bonus fraction as a whole percentage.
 */
internal class TemplateBonusItem(
    private val fengShuiDetail: androidx.compose.runtime.State<com.bravalin.insaitjoyball.zhutian.engine.cave.FengShuiDetail>
) : Function3<LazyItemScope, androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        `$receiver`: LazyItemScope,
        `$composer`: androidx.compose.runtime.Composer,
        `$changed`: Int
    ) {
        // Nothing changed since the last composition: reuse the previous output
        if (`$changed` and 17 == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            // toInt truncates toward zero, so 0.157 shows "+15%". The "+" and jade color are fixed
            // whatever the value's sign.
            Text(
                text = "建筑自带：+" + (fengShuiDetail.value.templateBonus * 100).toInt() + "%",
                style = InkTextStyles.bodySmall,
                color = InkColors.jade
            )
        }
    }
}
