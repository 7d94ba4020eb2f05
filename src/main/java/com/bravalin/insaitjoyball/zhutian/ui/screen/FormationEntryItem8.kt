package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.TypeKt
import kotlin.jvm.internal.Lambda

class `FormationScreenKt$LayoutDialog$1$invoke$lambda$3$lambda$2$$inlined$items$default$8`(
    private val items: List<Any?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        sourceInformation(composer, "C148@6730L22:LazyDsl.kt#428nma")
        // Record whether the item scope and index changed, so the item can be skipped when neither did
        if ((dirty and 14) == 0) dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        if ((dirty and 112) == 0) dirty = dirty or (if (composer.changed(index)) 32 else 16)
        if ((dirty and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // Every entry must be a Map.Entry with a String key and a Number value. Otherwise the
            // casts here or on the Text line throw ClassCastException.
            val pair = items[index] as Map.Entry<*, *>
            composer.startReplaceableGroup(1035067511)
            // The value is widened to Double, so Int and Float values are described the same way.
            // Each line starts with a middle dot.
            TextKt.Text__4IGK_g("· ${FormationScreenKt.describeFormationEffect(pair.key as String, (pair.value as Number).toDouble())}", null, InkColors.INSTANCE.getJade_0d7_KjU(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, TypeKt.getInkTypography().bodySmall, composer, 384, 0, 65530)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
