package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

// Header row of the demon tower screen: a back button,
// a centred title and a trailing spacer.

@Composable
private fun DemonTowerHeader(controller: NavController) {
    androidx.compose.foundation.layout.Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        InkButton(text = "返回", onClick = { controller.popBackStack() }, variant = InkButtonVariant.GHOST)
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = "镇妖塔",
            style = InkTextStyles.titleMedium,
            color = InkColors.ink,
        )
        // Equal weight with the spacer before the title splits the leftover width evenly, so the
        // title sits centred between the back button and the fixed strip.
        Spacer(modifier = Modifier.weight(1f))
        // This fixed strip offsets the back button; the title is centred on screen only when the
        // button is about 60dp wide.
        Spacer(modifier = Modifier.width(60.dp))
    }
}
