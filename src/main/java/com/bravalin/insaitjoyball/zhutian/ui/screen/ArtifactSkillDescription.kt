/*
 * Renders an artifact skill's description as small body text in the lighter ink colour. The
 * LazyItemScope receiver means it can only be called from inside a lazy list item's content.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.bravalin.insaitjoyball.zhutian.engine.artifact.ArtifactSkill
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkColors
import com.bravalin.insaitjoyball.zhutian.ui.theme.InkTextStyles

@Composable
fun LazyItemScope.ArtifactSkillDescription(skill: ArtifactSkill) {
            Text(
                text = skill.description,
                color = InkColors.inkLight,
                style = InkTextStyles.bodySmall,
            )
        }
