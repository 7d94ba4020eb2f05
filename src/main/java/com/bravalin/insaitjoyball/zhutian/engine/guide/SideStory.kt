/*
 * Immutable side-story record bundling display text, realm and chapter thresholds, and its
 * StoryPool scenes.
 */
package com.bravalin.insaitjoyball.zhutian.engine.guide

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.preset.StoryPool

/**
 * Generated equality compares all six fields, including the scene list.
 */
data class SideStory(
    val id: String,
    val title: String,
    val description: String,
    val realmMin: RealmType,
    val requiredChapter: Int,
    val scenes: List<StoryPool.StoryScene>
)
