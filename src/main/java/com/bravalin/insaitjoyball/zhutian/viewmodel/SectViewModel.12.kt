package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SectViewModel(application: Application) : AndroidViewModel(application) {

    data class DiscipleBattleStatus(
        val name: String,
        val type: String,
        val hp: Int,
        val maxHp: Int,
        val isAlive: Boolean,
    )

    data class DispatchResult(
        val missionId: String,
        val missionName: String,
        val rewards: Map<String, Int>,
        val discipleName: String,
    )

    data class RaidTarget(
        val id: String,
        val name: String,
        val realm: String,
        val power: Int,
        val rewards: String,
    )

    /**
     * This file shares its store with the game engine, so the keys "level", "contribution",
     * "stock_*" and "bld_*" must match what is written there.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences(
        com.bravalin.insaitjoyball.zhutian.engine.GameEngine.PREFS_NAME,
        android.content.Context.MODE_PRIVATE
    )

    private val buildings: LiveData<List<SectBuilding>> = MutableLiveData<List<SectBuilding>>()

    private fun generateShop(): List<ShopItem> {
        val sectLevel = prefs.getInt("level", 1)
        // Prices drop 3% per sect level, never below 72% of the base price.
        val shopDiscount = (100 - sectLevel * 3).coerceAtLeast(72)
        val items = mutableListOf<ShopItem>()

        /**
         * Integer division truncates. At sect level 3 the discount is 91, so a base of 120 costs
         * 109.
         */
        fun price(base: Int): Int = base * shopDiscount / 100

        /**
         * Remaining stock is read from a per-item key "stock_<id>". The base figure applies only
         * until that key has been written.
         */
        fun stock(id: String, base: Int): Int = prefs.getInt("stock_$id", base)

        /**
         * The tiers are cumulative, so each level keeps every earlier item. A stored level below 1
         * yields an empty shop.
         */
        if (sectLevel >= 1) {
            items.add(ShopItem("s1", "凝气丹", "低阶修为丹药，适合炼气期日常修炼。", price(120), "凡品", stock("s1", 10)))
            items.add(ShopItem("s2", "护脉丹", "稳固经脉，减少修炼走火风险。", price(160), "灵品", stock("s2", 8)))
        }
        if (sectLevel >= 2) {
            items.add(ShopItem("s3", "聚灵丹", "转化为修为，适合每日闭关前使用。", price(260), "灵品", stock("s3", 8)))
        }
        if (sectLevel >= 3) {
            items.add(ShopItem("s4", "破障丹", "辅助突破瓶颈，提升破境成功率。", price(480), "玄品", stock("s4", 5)))
            items.add(ShopItem("s5", "灵草包", "内含多种灵草，炼丹必备材料。", price(200), "灵品", stock("s5", 6)))
        }
        if (sectLevel >= 4) {
            items.add(ShopItem("s6", "矿石包", "内含多种矿石，炼器必备材料。", price(220), "灵品", stock("s6", 6)))
        }
        if (sectLevel >= 5) {
            items.add(ShopItem("s7", "斩妖符", "提升对妖兽伤害，讨伐妖王利器。", price(560), "真品", stock("s7", 4)))
            items.add(ShopItem("s8", "清心符", "清除心魔困扰，稳固道心。", price(520), "真品", stock("s8", 4)))
        }
        if (sectLevel >= 6) {
            items.add(ShopItem("s9", "命格碎片x3", "三枚命格碎片，可用于命格重塑。", price(800), "地品", stock("s9", 3)))
        }
        if (sectLevel >= 7) {
            items.add(ShopItem("s10", "筑基丹", "筑基期突破核心丹药，极为珍贵。", price(980), "地品", stock("s10", 2)))
            items.add(ShopItem("s11", "地府丹", "延寿增元，突破生死玄关。", price(1100), "地品", stock("s11", 2)))
        }
        if (sectLevel >= 8) {
            items.add(ShopItem("s12", "命格碎片x5", "五枚命格碎片，命格重塑之资。", price(1400), "地品", stock("s12", 2)))
        }
        if (sectLevel >= 9) {
            items.add(ShopItem("s13", "紫府丹", "金丹期突破至高丹药，千金难求。", price(2400), "天品", stock("s13", 1)))
            items.add(ShopItem("s14", "天品材料包", "内含天品级珍稀材料，炼制顶级法器之选。", price(2000), "天品", stock("s14", 1)))
        }
        return items
    }

    private fun generateBuildings(): List<SectBuilding> {
        val sectLevel = prefs.getInt("level", 1)
        val contributionPoints = prefs.getLong("contribution", 0L)
        val listBuildings = mutableListOf<SectBuilding>()

        // A building with no stored key counts as level 0, i.e. not yet built.
        fun bldLevel(id: String): Int = prefs.getInt("bld_$id", 0)
        // Cost grows linearly with the current level. A garden at level 2 costs 200 × 3 = 600 to
        // upgrade.
        fun upgradeCost(base: Int, level: Int): Int = base * (level + 1)

        // Each building is capped at the sect level, and never above 5. Upgrading needs both room
        // under that cap and enough contribution to cover the cost.
        listBuildings.add(SectBuilding("garden", "药园",
            "每日产出灵草和灵石，等级越高产出越多。",
            bldLevel("garden"), minOf(sectLevel, 5), upgradeCost(200, bldLevel("garden")),
            "每日产出：百岁芝 ×1，灵石+${bldLevel("garden") * 60}",
            bldLevel("garden") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(200, bldLevel("garden"))))
        listBuildings.add(SectBuilding("forge", "炼器坊",
            "每日产出矿石和灵石，为炼器提供材料。",
            bldLevel("forge"), minOf(sectLevel, 5), upgradeCost(300, bldLevel("forge")),
            "每日产出：玄铁精 ×1，灵石+${bldLevel("forge") * 50}",
            bldLevel("forge") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(300, bldLevel("forge"))))
        listBuildings.add(SectBuilding("drill", "演武场",
            "提升演武修为奖励，增加每日练功收益。",
            bldLevel("drill"), minOf(sectLevel, 5), upgradeCost(250, bldLevel("drill")),
            "演武额外修为 +${bldLevel("drill") * 40}，每日练功修为+${bldLevel("drill") * 60}",
            bldLevel("drill") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(250, bldLevel("drill"))))
        listBuildings.add(SectBuilding("library", "藏经阁",
            "每日悟道产出修为，适合长期养成。",
            bldLevel("library"), minOf(sectLevel, 5), upgradeCost(350, bldLevel("library")),
            "每日悟道修为 +${bldLevel("library") * 80}",
            bldLevel("library") < minOf(sectLevel, 5) && contributionPoints >= upgradeCost(350, bldLevel("library"))))

        return listBuildings
    }

    /**
     * Both figures grow with sect level, by 240 and 180 per level. Level 1 gives 1040 and 940.
     */
    private fun generatedSectWar(): SectWarInfo {
        val sectLevel = prefs.getInt("level", 1)
        return SectWarInfo(
            true,
            "黑水宗",
            800 + sectLevel * 240,
            760 + sectLevel * 180,
            "本地演武，每日刷。",
        )
    }
}
