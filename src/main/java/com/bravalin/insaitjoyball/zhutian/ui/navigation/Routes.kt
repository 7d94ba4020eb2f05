/*
 * Holds the string identifiers used as navigation routes; the same constants key the unlock table
 * and back the bottom-bar items, so changing a value changes lookups in both. Every value must
 * stay distinct, since two constants sharing a string would collapse into one key in the unlock
 * map.
 */
package com.bravalin.insaitjoyball.zhutian.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val CREATE = "create"
    const val LOGIN = "login"
    const val HOME = "home"
    const val CULTIVATION = "cultivation"
    const val TRAINING_ROOM = "training_room"
    const val MAP = "map"
    const val INVENTORY = "inventory"
    const val SETTINGS = "settings"
    /**
     * WORLD_CHAT, BATTLE_DETAIL, RANKING, AUCTION_HOUSE, XIANYUAN_SHOP and GM have no unlock-table
     * entry, so requiredStage returns START for them.
     */
    const val WORLD_CHAT = "world_chat"
    const val CRAFT = "craft"
    const val CRAFT_REFINE = "craft_refine"
    const val CRAFT_ALCHEMY = "craft_alchemy"
    const val MARKET = "market"
    const val MARKET_RECYCLE = "market_recycle"
    const val DUNGEON = "dungeon"
    const val WORLD_BOSS = "world_boss"
    const val SECT = "sect"
    const val ENLIGHTENMENT = "enlightenment"
    const val ENLIGHTENMENT_SKILL = "enlightenment_skill"
    const val ENLIGHTENMENT_GONGFA = "enlightenment_gongfa"
    /**
     * TECHNIQUES and TECHNIQUE differ by one letter but are separate keys: the unlock table gives
     * START to the first and QI_LATE to the second.
     */
    const val TECHNIQUES = "techniques"
    const val TECHNIQUE = "technique"
    const val FATE_RESHAPE = "fate_reshape"
    const val REDEEM = "redeem"
    const val MANUAL_DRAW = "manual_draw"
    const val TASKS = "tasks"
    const val GOSSIP = "gossip"
    const val BATTLE = "battle"
    const val BATTLE_HISTORY = "battle_history"
    const val BATTLE_DETAIL = "battle_detail"
    const val CULTIVATOR_DETAIL = "cultivator_detail"
    const val REINCARNATE = "reincarnate"
    const val ARENA = "arena"
    const val WORLD_TREE = "world_tree"
    const val RANKING = "ranking"
    const val EVENT = "event"
    const val SKILLS = "skills"
    const val TRIBULATION = "tribulation"
    const val SPIRIT_BEAST = "spirit_beast"
    const val TALISMAN = "talisman"
    const val AUCTION_HOUSE = "auction_house"
    const val XIANYUAN_SHOP = "xianyuan_shop"
    const val CAVE = "cave"
    const val QUEST = "quest"
    const val SOCIAL = "social"
    const val FORMATION = "formation"
    const val ARTIFACT_SPIRIT = "artifact_spirit"
    const val DEMON_TOWER = "demon_tower"
    const val GM = "gm"
}
