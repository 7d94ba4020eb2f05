package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.bravalin.insaitjoyball.zhutian.engine.formation.Formation
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButton
import com.bravalin.insaitjoyball.zhutian.ui.component.InkButtonVariant
import com.bravalin.insaitjoyball.zhutian.ui.component.InkCard
import com.bravalin.insaitjoyball.zhutian.ui.component.InkStatusBar
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTypography

// Card showing a formation's fragment progress and its learned / learn state.
@Composable
private fun FragmentCard(formation: Formation, fragment: FormationFragment?, isLearned: Boolean, canLearn: Boolean, onClick: () -> Unit, onLearn: () -> Unit) {
    InkCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The badge shows the name's first character, or "?" for an empty name.
            Box(modifier = Modifier.size(32.dp).clip(RoundedCornerShape(4.dp)).background(formationTypeColor(formation.type).copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
                Text(
                    formation.name.firstOrNull()?.toString() ?: "?",
                    color = formationTypeColor(formation.type),
                    style = InkTypography.labelLarge,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Weight 1 takes the remaining width, keeping the status text or button at the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                Text("${formation.name}残卷", color = InkColors.ink, style = InkTypography.bodyMedium, fontWeight = FontWeight.Medium)
                // With no fragment record this shows 0 of 3, and the bar stays azure until it is
                // full. The same defaults are repeated in the fallback text below, so change both
                // together.
                val frags = fragment?.count ?: 0
                val req = fragment?.required ?: 3
                // The bar turns jade once count reaches required, including counts above it.
                InkStatusBar("残卷", frags, req, if (frags >= req) InkColors.jade else InkColors.azure)
            }
            // Learned is checked first, so a learned formation never shows the learn button even
            // when canLearn is also true.
            if (isLearned) {
                Text("已学", color = InkColors.jade, style = InkTypography.labelSmall)
            } else if (canLearn) {
                InkButton("学习", onClick = onLearn, variant = InkButtonVariant.PRIMARY)
            } else {
                Text("${fragment?.count ?: 0}/${fragment?.required ?: 3}", color = InkColors.inkFaint, style = InkTypography.labelSmall)
            }
        }
    }
}
