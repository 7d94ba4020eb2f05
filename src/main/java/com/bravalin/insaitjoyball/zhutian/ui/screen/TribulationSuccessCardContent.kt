/*
 * Draws the card shown after a tribulation is passed: a gold title, a breakthrough line naming the
 * target realm when one is set, and a button back to the cultivation screen. The button's handler
 * acts only while hasHandledReturn is false. It then stores a finished flag in shared preferences,
 * passes a success result to the previous back-stack entry and pops back to the cultivation route.
 * The realm is read from a State, so the card recomposes when that value changes.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkDivider
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

@Composable
fun AnimatedVisibilityScope.TribulationSuccessCardContent(
    context: Context,
    navController: NavController,
    targetRealm: State<RealmType?>,
    hasHandledReturn: MutableState<Boolean>
) {
    InkCard {
        Text(
            text = "天劫渡过！",
            color = InkColors.gold,
            fontWeight = FontWeight.Bold,
            style = InkTypography.titleLarge
        )
        Spacer(modifier = Modifier.height(8.dp))
        InkDivider()
        Spacer(modifier = Modifier.height(6.dp))
        // When targetRealm is null the breakthrough line is skipped, but the spacers around it
        // still render.
        targetRealm.value?.let { realm ->
            Text(
                text = "突破至${realm.label}境界！",
                color = InkColors.jade,
                style = InkTypography.bodyMedium
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        InkButton(
            text = "返回洞府",
            onClick = remember(context, navController) {
                {
                    // Only handle the return once
                    if (!hasHandledReturn.value) {
                        // Set before the side effects, so a second tap during navigation finds it
                        // true and does nothing.
                        hasHandledReturn.value = true
                        context.getSharedPreferences("cultivation", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("tribulation_just_finished", true)
                            .apply()
                        // The safe calls skip the result if there is no previous entry. It is
                        // written before popping so that entry can read it once it is shown again.
                        navController.previousBackStackEntry?.savedStateHandle?.set("tribulation_success", true)
                        navController.popBackStack("cultivation", inclusive = false)
                    }
                }
            },
            variant = InkButtonVariant.PRIMARY
        )
    }
}
