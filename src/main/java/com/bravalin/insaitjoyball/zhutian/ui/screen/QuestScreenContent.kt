/*
 * Composes QuestScreen with the captured navController, as the body of the lambda that QuestRoute
 * gives to its gate. If the changed bits show no change and the composer may skip, the group is
 * skipped and QuestScreen is not called.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController

internal class QuestScreenContent(
    private val navController: NavHostController,
) : Function2<Composer, Int, Unit> {

    /**
     * Only changed and 3 matters here. With changed = 10 the result is 2, so the group skips when
     * composer.skipping is true. With changed = 3 the result is 3, and QuestScreen is composed.
     */
    override fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: reuse the previous content
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -959976357,
                    changed,
                    -1,
                    "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:182)",
                )
            }
            // This passes the held controller, a null Modifier and the trailing ints. Only this
            // call sits inside the trace start and end.
            QuestScreen(
                this@QuestScreenContent.navController,
                null as Modifier?,
                composer,
                0,
                2,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
