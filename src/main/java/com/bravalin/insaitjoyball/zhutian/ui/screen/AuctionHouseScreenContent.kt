/*
 * Renders AuctionHouseScreen with the stored navController, unless Compose reports no change and
 * the composer can skip, in which case it jumps to the end of the current group.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import androidx.navigation.NavHostController

/** Inner content for `composableLambda(-730472705, ...)` in the "auction_house" route. */
internal class AuctionHouseScreenContent(
    private val navController: NavHostController,
) : Function2<androidx.compose.runtime.Composer, Int, Unit> {
    override fun invoke(
        composer: androidx.compose.runtime.Composer,
        changed: Int,
    ) {
        // Skips only when the low two bits of changed equal 0b10 and composer.skipping is true;
        // for example, changed = 6 gives 6 and 3 = 2, so a skipping composer takes the else
        // branch.
        if ((changed and 0b11) != 0b010 || !composer.skipping) {
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventStart(-730472705, changed, -1, "com.bravalin.insaitjoyball.zhutian.ui.screen.DaoyouNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DaoyouApp.kt:153)")
            }
            AuctionHouseScreen(navController = navController)
            if (androidx.compose.runtime.isTraceInProgress()) {
                androidx.compose.runtime.traceEventEnd()
            }
        } else {
            // Keeps the previously composed screen rather than calling AuctionHouseScreen again.
            composer.skipToGroupEnd()
        }
    }
}
