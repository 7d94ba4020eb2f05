/*
 * Wraps caller content in a Material3 card drawn in the InkColors paper and ink palette, with 4dp
 * corners, 2dp elevation and a 1dp faint-ink border, and lays that content out in a column padded
 * by 12dp and anchored top-start. When onClick is given, the card becomes clickable and plays the
 * SoundManager click sound before calling the handler. Without onClick, the styling stays the same
 * but no click handling is attached.
 */
package com.bravalin.insaitjoyball.zhutian.ui.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.util.SoundManager

/**
 * 朱天纪  -  内容卡片
 * 浅色卡片
 */
@Composable
fun InkCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    // 当前未使用
    reserved: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    val shape = RoundedCornerShape(4.dp) // 微圆角

    // The two branches differ only in their modifier, so the null case adds no clickable modifier
    // and the card shows no press feedback.
    if (onClick != null) {
        Card(
            modifier = modifier.clickable {
                // The sound plays first, on every tap, before onClick runs.
                SoundManager.playClick()
                onClick()
            },
            shape = shape,
            colors = CardDefaults.cardColors(
                containerColor = InkColors.paper,
                contentColor = InkColors.ink
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, InkColors.inkFaint)
        ) {
            // This padding sits inside the card, so the caller's modifier only shapes the card's
            // outside.
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content
            )
        }
    } else {
        Card(
            modifier = modifier,
            shape = shape,
            colors = CardDefaults.cardColors(
                containerColor = InkColors.paper,
                contentColor = InkColors.ink
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            border = BorderStroke(1.dp, InkColors.inkFaint)
        ) {
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = content
            )
        }
    }
}
