/*
 * Holds one shared composable lambda for the home screen's button label.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors

/**
 * Kotlin creates the lambda once, so every composition reuses the same instance.
 */
object `ComposableSingletons$HomeScreenKt` {
	// Label of the text button that leads to the target screen
	internal val lambda_1: @Composable RowScope.() -> Unit = {
		Text(
			text = "前往",
			color = InkColors.gold
		)
	}
}
