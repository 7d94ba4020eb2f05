package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCardKt
import kotlin.jvm.internal.Lambda

class `FormationScreenKt$LayoutDialog$1$invoke$lambda$3$lambda$2$$inlined$items$default$4`(
    private val items: List<Any?>,
    private val formation: Formation,
    private val onClearSlot: (Any?) -> Any?,
    private val placeOptions: List<Any?>,
    private val onPlaceItem: Function3<Any?, Any?, Any?, Any?>,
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
        // The card is skipped only when neither scope nor index changed and the composer allows
        // skipping. Otherwise it is built again.
        if ((dirty and 731) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // Every entry in items must be a FormationSlot, or this cast throws
            // ClassCastException.
            val slot = items[index] as FormationSlot
            composer.startReplaceableGroup(1031590799)
            // The card content gets this slot, the formation, both callbacks and the place
            // options.
            InkCardKt.InkCard(null, null, false, composableLambda(composer, -176888098, true,
                `FormationScreenKt$LayoutDialog$1$1$1$2$1`(slot, formation, onClearSlot, placeOptions, onPlaceItem)),
                composer, 3072, 7)
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
