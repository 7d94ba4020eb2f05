/*
 * Defines a closed set of bottom-bar tabs, each a singleton pairing a route constant with a
 * display title and an emoji icon string.
 */
package com.bravalin.insaitjoyball.zhutian.ui.navigation

/**
 * Adventure (游历) opens the map route.
 */
sealed class BottomNavItem(val route: String, val title: String, val icon: String) {
    object Home : BottomNavItem(Routes.HOME, "洞府", "🏠")
    object Cultivation : BottomNavItem(Routes.CULTIVATION, "修炼", "🧘")
    object Adventure : BottomNavItem(Routes.MAP, "游历", "🗺️")
    object Inventory : BottomNavItem(Routes.INVENTORY, "背包", "🎒")
    object Affairs : BottomNavItem(Routes.TASKS, "事务", "📜")
}
