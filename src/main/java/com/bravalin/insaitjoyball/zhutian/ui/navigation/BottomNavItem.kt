package com.bravalin.insaitjoyball.zhutian.ui.navigation

/**
 * Adventure's route is a literal not listed in RouteUnlockMapping, so it resolves to
 * UnlockStage.START.
 */
sealed class BottomNavItem(val route: String, val title: String, val icon: String) {
    object Home : BottomNavItem(Routes.HOME, "洞府", "🏠")
    object Cultivation : BottomNavItem(Routes.CULTIVATION, "修炼", "🧘")
    object Adventure : BottomNavItem("adventure", "游历", "🗺️")
    object Inventory : BottomNavItem(Routes.INVENTORY, "背包", "🎒")
    object Affairs : BottomNavItem(Routes.TASKS, "事务", "📜")
}
