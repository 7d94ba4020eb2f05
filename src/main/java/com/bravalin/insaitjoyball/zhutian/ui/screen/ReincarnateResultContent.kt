/*
 * Renders the outcome of a successful reincarnation as a purple-bordered, centered card with a
 * fixed title, the result's message and a button that leads to the "create" route.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles
import com.bravalin.insaitjoyball.zhutian.viewmodel.ReincarnateViewModel

/**
 * Stateless: the only data read from result is its message, and navController is touched only when
 * the button is clicked.
 */
@Composable
fun ReincarnateResultContent(result: ReincarnateViewModel.ReincarnateResult, navController: NavController) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(2.dp, InkColors.purple.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("✨ 转世成功！", color = InkColors.purple, style = InkTextStyles.titleMedium)
        Spacer(Modifier.height(8.dp))
        // The message is centered so multi-line text lines up under the centered title.
        Text(result.message,
            color = InkColors.ink,
            textAlign = TextAlign.Center,
            style = InkTextStyles.bodyMedium)
        Spacer(Modifier.height(12.dp))

        InkButton(
            text = "开始新的人生",
            onClick = { navController.navigate("create") { popUpTo("home") { inclusive = true } } },
            variant = InkButtonVariant.PRIMARY
        )
    }
}
