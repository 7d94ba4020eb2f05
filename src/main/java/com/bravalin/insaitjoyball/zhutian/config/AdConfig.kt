/*
 * Holds the game's ad tuning in one singleton: per-day caps for each ad-rewarded feature, reward
 * sizes, the xianyuan shop catalog, and the set of location keys where ads are turned on. Every
 * value is a constant or a read-only collection, so callers read them directly and a change here
 * applies everywhere at once.
 */
package com.bravalin.insaitjoyball.zhutian.config

object AdConfig {
    const val MAX_OFFLINE_AD_PER_DAY = 2
    const val MAX_STONE_AD_PER_DAY = 3
    const val MAX_TASK_DOUBLE_AD_PER_DAY = 2
    const val MAX_CRAFT_FAIL_AD_PER_DAY = 2
    const val CREATE_CHAR_AD_FREE_THRESHOLD = 8

    const val MAX_DAILY_REFILL_AD_PER_DAY = 2
    const val AD_REFILL_BONUS = 2

    const val MAX_SPIRIT_BEAST_AD_PER_DAY = 2
    const val MAX_DEMON_TOWER_AD_PER_DAY = 2
    const val MAX_MARKET_STONE_AD_PER_DAY = 3
    const val MAX_TALISMAN_STONE_AD_PER_DAY = 2
    const val MAX_CAVE_UPGRADE_AD_PER_DAY = 2
    const val MAX_TRIBULATION_REVIVE_AD_PER_DAY = 1
    const val MAX_BATTLE_REVIVE_AD_PER_DAY = 2
    const val MAX_STONE_AD_AMOUNT = 200
    const val MAX_RETREAT_AD_PER_DAY = 3
    const val RETREAT_AD_MINUTES = 30

    const val XIANYUAN_PER_AD = 10
    const val XIANYUAN_FIRST_DAILY_BONUS = 20
    const val XIANYUAN_STREAK_DAYS = 7
    const val XIANYUAN_STREAK_BONUS = 100

    /**
     * dailyLimit defaults to 0, but every entry in XIANYUAN_SHOP passes its own limit, from 1 to
     * 5.
     */
    data class XianyuanShopItem(
        val id: String,
        val name: String,
        val cost: Int,
        val description: String,
        val dailyLimit: Int = 0
    )

    /**
     * Each id is distinct, so an item can be found by id; costs run from 100 to 1000.
     */
    val XIANYUAN_SHOP = listOf(
        XianyuanShopItem("mingge_suipian", "命格碎片x1", 100, "天命抽签/逆天改命材料", 3),
        XianyuanShopItem("zhenpin_cailiao", "真品材料x3", 300, "随机真品品质材料", 2),
        XianyuanShopItem("tupodan", "突破丹x1", 500, "大境界突破必需丹药", 1),
        XianyuanShopItem("tianpin_fabao", "天品法宝x1", 1000, "随机天品品质法宝", 1),
        XianyuanShopItem("yaowang_jinghua", "妖王精华x2", 400, "妖王讨伐稀有产出", 2),
        XianyuanShopItem("lingshi_1000", "灵石x1000", 200, "基础资源补充", 5),
        XianyuanShopItem("xiulian_jiasu", "修炼加速4h", 300, "立即获得4小时修炼收益", 1)
    )

    /**
     * Keys are plain strings matched by exact spelling; setOf keeps declaration order and drops
     * duplicates.
     */
    val AD_ENABLED_LOCATIONS = setOf(
        "retreat_cd",
        "offline_double",
        "craft_fail_recover",
        "refill",
        "battle_revive",
        "tribulation_revive",
        "stone_supplement",
        "task_double",
        "cave_upgrade",
        "manual_draw_refill",
        "create_char"
    )
}
