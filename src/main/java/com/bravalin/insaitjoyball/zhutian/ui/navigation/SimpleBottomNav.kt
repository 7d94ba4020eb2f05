/*
 * Fixes the order of the five bottom-bar tabs, from Home through Affairs.
 */
package com.bravalin.insaitjoyball.zhutian.ui.navigation

val simpleBottomNavItems: List<BottomNavItem> = listOf(
    BottomNavItem.Home,
    BottomNavItem.Cultivation,
    BottomNavItem.Adventure,
    BottomNavItem.Inventory,
    BottomNavItem.Affairs,
)
