package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Dp

suspend fun PointerInputScope.detectMapGestures(
    mapWidth: Dp,
    mapHeight: Dp,
    scale: MutableState<Float>,
    offsetX: MutableState<Float>,
    offsetY: MutableState<Float>
) {
    // Scale updates first so the pan limits use the new zoom, clamped to 0.5–3. A 300px-wide map
    // at scale 2 pans between -300 and 0.
    detectTransformGestures { _, pan, zoom, _ ->
        scale.value = (scale.value * zoom).coerceIn(0.5f, 3f)
        // Pan is limited to the part of the map that lies outside the view; when zoomed out there is none.
        offsetX.value = (offsetX.value + pan.x).coerceIn(
            minOf(-mapWidth.toPx() * (scale.value - 1), 0f),
            0f
        )
        offsetY.value = (offsetY.value + pan.y).coerceIn(
            minOf(-mapHeight.toPx() * (scale.value - 1), 0f),
            0f
        )
    }
}
