package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

object SinglePlayerContentCatalog {

    // ==================== 枚举 ====================

    enum class UnlockStage(val label: String, val order: Int) {
        START("初入道途", 0),

        QI_EARLY("炼气初期", 1),
        QI_MIDDLE("炼气中期", 2),
        QI_LATE("炼气后期", 3),
        QI_PERFECTION("炼气圆满", 4),

        FOUNDATION_EARLY("筑基初期", 5),
        FOUNDATION_MIDDLE("筑基中期", 6),
        FOUNDATION_LATE("筑基后期", 7),

        /**
         * A separate step between FOUNDATION_LATE and GOLDEN_CORE, so content can unlock before
         * GOLDEN_CORE itself.
         */
        GOLDEN_CORE_PREP("金丹前置", 8),

        GOLDEN_CORE("金丹", 9),
        NASCENT_SOUL("元婴", 10),
        SPIRIT_TRANSFORM("化神", 11),
        VOID_REFINING("炼虚", 12),
        BODY_INTEGRATION("合体", 13),
        GREAT_SUCCESS("大乘", 14),
        TRIBULATION("渡劫", 15);
    }

    enum class UseType(val label: String) {
        DIRECT_USE("直接使用"),
        ALCHEMY_MAIN("炼丹主料"),
        ALCHEMY_AUX("炼丹辅料"),
        CRAFT_QUENCH("炼器淬火"),
        MARKET_SELL("坊市出售"),
        SECT_DONATE("宗门贡献"),
        BEAST_FEED("灵兽喂养"),
        FORMATION_MAT("阵法材料")
    }

    enum class PillCategory(val label: String) {
        CULTIVATION("修炼"),
        RECOVERY("恢复"),
        BREAKTHROUGH("破境"),
        COMBAT("战斗"),
        EXPLORATION("探索"),
        SECT("宗门")
    }

    /**
     * qualityBoost and spiritStoneValue are 0 unless a route sets them.
     */
    data class MaterialUse(
        val route: String,
        val routeType: UseType,
        val qualityBoost: Int = 0,
        val spiritStoneValue: Int = 0
    )

    /**
     * multiUses is empty by default and sits apart from the plain uses strings.
     */
    data class MaterialSpec(
        val id: String,
        val name: String,
        val quality: Quality,
        val category: MaterialType,
        val stage: UnlockStage,
        val sources: List<String>,
        val uses: List<String>,
        val multiUses: List<MaterialUse> = emptyList()
    )

    data class PillSpec(
        val id: String,
        val name: String,
        val quality: Quality,
        val category: PillCategory,
        val stage: UnlockStage,
        val effect: String,
        val materials: List<String>,
        val discoverySource: String = ""
    )

    data class DungeonSpec(
        val id: String,
        val name: String,
        val stage: UnlockStage,
        val realm: RealmType,
        val mainDrops: List<String>,
        val mechanic: String
    )

}
