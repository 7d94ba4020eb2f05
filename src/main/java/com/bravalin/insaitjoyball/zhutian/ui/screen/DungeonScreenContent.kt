/*
 * Composes DungeonScreen with navController, or skips the body when the caller flags the input as
 * unchanged and the composer allows skipping.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.navigation.NavHostController

/** Inner content for `composableLambda(1741307328, ...)` in the "dungeon" route. */
internal class DungeonScreenContent(
    private val navController: NavHostController,
) : Function2<androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // With changed = 2, changed and 0b11 is 2, so the body is skipped if composer.skipping is
        // true; with changed = 1 the result is 1 and the body always runs.
        if ((changed and 0b11) != 0b010 || !composer.skipping) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(1741307328, changed, -1, "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:154)")
            }
            DungeonScreen(navController = navController)
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            // Jumps to the group end so the earlier dungeon content stays as it was.
            composer.skipToGroupEnd()
        }
    }
}
