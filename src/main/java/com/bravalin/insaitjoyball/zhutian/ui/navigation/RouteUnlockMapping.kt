/*
 * Gates screens by progression: each route string maps to the unlock stage a player must reach,
 * and a fixed set of routes is named as exempt. The two functions are independent lookups over
 * separate collections, so a route can appear in both, as HOME does (mapped to START and listed as
 * always accessible).
 */
package com.bravalin.insaitjoyball.zhutian.ui.navigation

import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.UnlockStage

object RouteUnlockMapping {
    /**
     * mapOf keeps the last pair for a repeated key, so a route listed twice here would silently
     * take its later stage. Routes with no entry, such as WORLD_CHAT, BATTLE_DETAIL, RANKING and
     * GM, rely on the START fallback in requiredStage.
     */
    private val mapping = mapOf(
        Routes.HOME to UnlockStage.START,
        Routes.SPLASH to UnlockStage.START,
        Routes.CREATE to UnlockStage.START,
        Routes.LOGIN to UnlockStage.START,
        Routes.CULTIVATION to UnlockStage.START,
        Routes.TRAINING_ROOM to UnlockStage.START,
        Routes.MAP to UnlockStage.START,
        Routes.INVENTORY to UnlockStage.START,
        Routes.SETTINGS to UnlockStage.START,
        Routes.CRAFT to UnlockStage.QI_EARLY,
        Routes.CRAFT_REFINE to UnlockStage.QI_EARLY,
        Routes.CRAFT_ALCHEMY to UnlockStage.QI_EARLY,
        Routes.MARKET to UnlockStage.START,
        Routes.MARKET_RECYCLE to UnlockStage.QI_EARLY,
        Routes.DUNGEON to UnlockStage.START,
        Routes.WORLD_BOSS to UnlockStage.START,
        Routes.SECT to UnlockStage.FOUNDATION_EARLY,
        Routes.ENLIGHTENMENT to UnlockStage.QI_EARLY,
        Routes.ENLIGHTENMENT_SKILL to UnlockStage.QI_EARLY,
        Routes.ENLIGHTENMENT_GONGFA to UnlockStage.QI_EARLY,
        Routes.TECHNIQUES to UnlockStage.START,
        Routes.TECHNIQUE to UnlockStage.QI_LATE,
        Routes.FATE_RESHAPE to UnlockStage.QI_LATE,
        Routes.REDEEM to UnlockStage.QI_EARLY,
        Routes.MANUAL_DRAW to UnlockStage.NASCENT_SOUL,
        Routes.TASKS to UnlockStage.START,
        Routes.GOSSIP to UnlockStage.START,
        Routes.BATTLE to UnlockStage.START,
        Routes.BATTLE_HISTORY to UnlockStage.START,
        Routes.CULTIVATOR_DETAIL to UnlockStage.START,
        Routes.REINCARNATE to UnlockStage.GOLDEN_CORE,
        Routes.ARENA to UnlockStage.FOUNDATION_EARLY,
        Routes.WORLD_TREE to UnlockStage.FOUNDATION_EARLY,
        Routes.EVENT to UnlockStage.QI_MIDDLE,
        Routes.SKILLS to UnlockStage.START,
        Routes.TRIBULATION to UnlockStage.GOLDEN_CORE_PREP,
        Routes.SPIRIT_BEAST to UnlockStage.QI_LATE,
        Routes.TALISMAN to UnlockStage.GOLDEN_CORE,
        Routes.CAVE to UnlockStage.FOUNDATION_EARLY,
        Routes.QUEST to UnlockStage.QI_EARLY,
        Routes.SOCIAL to UnlockStage.QI_MIDDLE,
        Routes.FORMATION to UnlockStage.FOUNDATION_EARLY,
        Routes.ARTIFACT_SPIRIT to UnlockStage.FOUNDATION_EARLY,
        Routes.DEMON_TOWER to UnlockStage.FOUNDATION_EARLY,
    )

    /**
     * Any unmapped string resolves to START, so a misspelled or new route is treated as open from
     * the beginning instead of failing; for example requiredStage("ranking") gives START while
     * requiredStage(Routes.SECT) gives FOUNDATION_EARLY.
     */
    fun requiredStage(route: String): UnlockStage =
        mapping[route] ?: UnlockStage.START

    /**
     * Membership is exact string equality against a list rebuilt on each call, so a route string
     * with anything appended, such as arguments, does not match.
     */
    fun isAlwaysAccessible(route: String): Boolean =
        route in listOf(
            Routes.SPLASH,
            Routes.CREATE,
            Routes.LOGIN,
            Routes.HOME,
            Routes.SETTINGS,
            Routes.INVENTORY,
            Routes.CULTIVATOR_DETAIL,
        )
}
