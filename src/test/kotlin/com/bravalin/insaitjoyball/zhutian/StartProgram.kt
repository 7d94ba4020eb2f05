package com.bravalin.insaitjoyball.zhutian

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.bravalin.insaitjoyball.zhutian.ui.screen.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the program: launches MainActivity (application DaoyouApplication, from the manifest)
 * under Robolectric and prints the text of the screen it shows. Run it with
 * `mvn -B -o test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class StartProgram {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val hasText = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        rule.waitUntil(20_000) { rule.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        val texts = rule.onAllNodes(hasText, useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("== ${rule.activity.application.javaClass.simpleName} / ${rule.activity.javaClass.simpleName} ==")
        texts.forEach { println(it) }
    }
}
