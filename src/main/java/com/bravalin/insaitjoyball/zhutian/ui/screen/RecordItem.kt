package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

/**
 * Row that shows one record string verbatim in azure. The text is fixed when the item is built, so
 * a new string needs a new instance.
 */
internal class RecordItem(
    private val rec: String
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
            Text(
                text = rec,
                style = InkTextStyles.bodySmall,
                color = InkColors.azure
            )
        }
    }
}
