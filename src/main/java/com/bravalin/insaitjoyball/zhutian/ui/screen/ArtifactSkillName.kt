/*
 * Renders a skill's name as a large label in the main ink colour, for use inside a lazy list item.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSkill
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSkillName(skill: ArtifactSkill) {
            // The name is always shown after a fixed Chinese prefix, so that prefix changes every
            // skill title at once.
            Text(
                text = "器灵技能：${skill.name}",
                color = InkColors.ink,
                style = InkTextStyles.labelLarge,
            )
        }
