/*
 * Shows a short message banner driven by an InkToastState. InkToastHost reads the state's visible,
 * message and type fields. rememberInkToastState ties the state to the composition's coroutine
 * scope so that show() can hide the banner by itself.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun InkToastHost(state: InkToastState) {
    // Enter and exit both slide by minus the content's full height, so the banner drops in from
    // above and leaves the same way while fading.
    AnimatedVisibility(
        visible = state.visible,
        enter = fadeIn() + slideInVertically { -it },
        exit = fadeOut() + slideOutVertically { -it },
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The map has a color for each of the four InkToastType values, and ink is used for
            // any type that has none.
            val bgColor = toastColors[state.type] ?: InkColors.ink
            Text(
                text = state.message,
                modifier = Modifier
                    .background(bgColor.copy(alpha = 0.9f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = InkColors.paper,
                style = InkTypography.bodyMedium,
            )
        }
    }
}

@Composable
fun rememberInkToastState(): InkToastState {
    val scope = rememberCoroutineScope()
    // remember keeps a single state across recompositions, so the scope captured on first
    // composition stays in use.
    return remember { InkToastState(scope) }
}

private val toastColors = mapOf(
    InkToastType.INFO to InkColors.ink,
    InkToastType.SUCCESS to InkColors.jade,
    InkToastType.WARNING to InkColors.gold,
    InkToastType.ERROR to InkColors.cinnabar,
)
