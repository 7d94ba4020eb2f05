/*
 * Lays out an expanded chapter's quests as a column of QuestCard entries in list order, wrapping
 * each card's accept and claim actions so they pass that quest's id to the caller's handlers.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bravalin.insaitjoyball.zhutian.engine.quest.Quest

/**
 * 章节区块展开后的任务列表
 */
@Composable
fun AnimatedVisibilityScope.ChapterSectionColumnContent(
    quests: List<Quest>,
    onAccept: (String) -> Unit,
    onClaim: (String) -> Unit
) {
    // An empty quest list still produces this column with its 8dp top padding, and spacedBy adds
    // gaps only between cards.
    Column(
        modifier = Modifier.padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // 章节任务
        quests.forEach { quest ->
            QuestCard(
                quest = quest,
                onAccept = { onAccept(quest.id) },
                onClaim = { onClaim(quest.id) }
            )
        }
    }
}
