package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Row showing the penalty fraction as a deduction, with the minus sign added here.
 */
internal class KePenaltyItem(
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
            // The value is expected as a positive size. 0.2 shows "-20%", and toInt drops the
            // fraction, so 0.157 shows "-15%".
            Text(
                text = "五行相克：-" + (fengShuiDetail.value.kePenalty * 100).toInt() + "%",
                style = InkTextStyles.bodySmall,
                color = InkColors.cinnabar
            )
        }
    }
}
