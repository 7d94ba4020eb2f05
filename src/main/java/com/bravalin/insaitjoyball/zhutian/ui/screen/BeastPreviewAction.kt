/*
 * Binds one beast to the preview callback, so a call with no arguments runs onPreview(beast).
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast

/**
 * 詳細プレビュー呼出
 */
internal class BeastPreviewAction(
    private val onPreview: (SpiritBeast) -> Unit,
    private val beast: SpiritBeast
) : () -> Unit {
    override fun invoke() = onPreview(beast)
}
