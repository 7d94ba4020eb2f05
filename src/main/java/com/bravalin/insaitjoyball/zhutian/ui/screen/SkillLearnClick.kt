/*
 * Click handler that calls onLearn with the book's name only when the skill is not yet learned and
 * free slots remain.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

private class SkillLearnClick(
    val alreadyLearned: Boolean,
    val slotsFull: Boolean,
    val onLearn: (String) -> Unit,
    val book: SkillBook,
) : () -> Unit {
    override fun invoke() {
        if (!alreadyLearned && !slotsFull) {
            onLearn(book.name)
        }
    }
}
