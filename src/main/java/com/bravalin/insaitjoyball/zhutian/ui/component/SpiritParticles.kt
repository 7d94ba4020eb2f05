/*
 * Paints a fixed set of circles over the whole canvas, each placed, sized and faded by its own
 * ParticleState, in one colour.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

@Composable
fun SpiritParticles(
    modifier: Modifier = Modifier,
    color: Color = InkColors.jade,
    count: Int = 20
) {
    // Not keyed on count, so changing count later keeps the first list.
    val particles = remember { List(count) { ParticleState() } }

    Canvas(modifier = modifier.fillMaxSize()) {
        // x and y are fractions of the canvas, so 0.5 and 0.5 land at its centre.
        particles.forEach { p ->
            drawCircle(
                color = color.copy(alpha = p.alpha),
                radius = p.size,
                center = Offset(p.x * size.width, p.y * size.height)
            )
        }
    }
}
