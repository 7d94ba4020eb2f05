/*
 * Holds the game's fixed balance tables for realms, bosses, dungeons and areas as read-only lists
 * inside nested objects, each with lookups by id or by realm that scan its list linearly. Areas
 * tie the other tables together by string ids: each area names the dungeons and bosses of its own
 * realm, and callers resolve those ids through Dungeons.getConfig and Bosses.getConfig. The order
 * of Realms.configs is the progression order that getTotalExpToRealm walks. Nothing here changes
 * after initialisation, so the tables can be read in any order.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * GameBalanceConfig - 游戏平衡数值配置
 * 集中管理所有游戏数值
 */
object GameBalanceConfig {

    // ─────────────────────────────────────────────
    // 境界数值配置
    // ─────────────────────────────────────────────

    object Realms {
        /**
         * Entries are positional, in RealmConfig field order, so the LIAN_QI row reads: 4 stages,
         * base power 1,000, 1,000 exp to the next realm, lifespan 100, and power and exp growth
         * rates of 1.0. List order is the progression order getTotalExpToRealm depends on, so a
         * new realm must be inserted at its place in the sequence rather than appended.
         */
        val configs: List<RealmConfig> = listOf(
            RealmConfig(RealmType.LIAN_QI, 4, 1_000, 1_000, 100, 1.0f, 1.0f),
            RealmConfig(RealmType.ZHU_JI, 4, 15_000, 15_000, 200, 1.5f, 1.5f),
            RealmConfig(RealmType.JIN_DAN, 4, 200_000, 200_000, 500, 2.0f, 2.0f),
            RealmConfig(RealmType.YUAN_YING, 4, 3_000_000, 3_000_000, 1000, 3.0f, 2.5f),
            RealmConfig(RealmType.HUA_SHEN, 4, 50_000_000, 50_000_000, 2000, 4.0f, 3.0f),
            RealmConfig(RealmType.LIAN_XU, 4, 1_000_000_000L, 1_000_000_000L, 5000, 5.0f, 4.0f),
            RealmConfig(RealmType.HE_TI, 4, 20_000_000_000L, 20_000_000_000L, 10000, 6.0f, 5.0f),
            RealmConfig(RealmType.DA_CHENG, 4, 500_000_000_000L, 500_000_000_000L, 30000, 8.0f, 6.0f),
            RealmConfig(RealmType.DU_JIE, 4, 2_000_000_000_000L, 2_000_000_000_000L, 100000, 10.0f, 8.0f)
        )

        /**
         * 查找境界配置，未找到时返回第一个境界的配置
         */
        fun getConfig(realm: RealmType): RealmConfig {
            // A realm missing from the table silently yields the LIAN_QI row instead of failing,
            // so a lookup mistake shows up as beginner values rather than as an error.
            return configs.find { it.realm == realm } ?: configs[0]
        }

        /**
         * 计算从起始境界到目标境界所需总修为
         */
        fun getTotalExpToRealm(targetRealm: RealmType, startRealm: RealmType = RealmType.LIAN_QI): Long {
            // Sums expToNext from startRealm inclusive up to targetRealm exclusive, in list order;
            // for example, target JIN_DAN from LIAN_QI gives 1,000 + 15,000 = 16,000.
            var total = 0L
            // Stays false until startRealm is reached, so realms listed before the start
            // contribute nothing.
            var counting = false

            for (config in configs) {
                if (config.realm == startRealm) counting = true
                // The target's own expToNext is skipped because it is the cost of leaving the
                // target, not of reaching it.
                if (counting && config.realm != targetRealm) {
                    total += config.expToNext
                }
                // Stopping here gives 0 when start equals target, and also 0 when the target comes
                // before the start, because counting has not begun yet; a start not in the list
                // gives 0 as well. If the start is found but the target is not, the sum runs to
                // the end of the list, DU_JIE included. The full chain sums to about 2.5 trillion,
                // well within Long.
                if (config.realm == targetRealm) break
            }
            return total
        }
    }

    /**
     * expToNext is the only field this file computes with, through getTotalExpToRealm; the growth
     * rates are per-stage multipliers across the stageCount stages.
     */
    data class RealmConfig(
        val realm: RealmType,
        val stageCount: Int,           // 小境界数量
        val basePower: Long,          // 第1重基础战力
        val expToNext: Long,          // 升级到下一境界所需修为
        val baseLifespan: Int,        // 基础寿元
        val powerGrowthRate: Float,   // 每重战力增长倍率
        val expGrowthRate: Float      // 每重修为增长倍率
    )

    // ─────────────────────────────────────────────
    // BOSS数值配置
    // ─────────────────────────────────────────────

    object Bosses {
        /**
         * One boss per realm, in realm order, with positional arguments in BossConfig field order:
         * wolf_king has base power 2,000, hp 12,000, attack 350, defense 120, speed 80, and drops
         * 800 exp, 300 spirit stones and 1 to 2 SPIRIT materials, with 3 daily attempts and a
         * 24-hour respawn. Later bosses allow fewer attempts (down to 1) and respawn more slowly
         * (up to 96 hours).
         */
        val configs: List<BossConfig> = listOf(
            BossConfig("wolf_king", "青木妖王", RealmType.LIAN_QI, 2_000, 12_000, 350, 120, 80,
                listOf(ElementType.WOOD), listOf("撕咬", "青木缠绕"), 800, 300, Quality.SPIRIT, 1..2, 3, 24,
                "第一只妖王，检验基础战力。"),

            BossConfig("fire_qilin", "赤焰虎君", RealmType.ZHU_JI, 18_000, 52_000, 1200, 450, 120,
                listOf(ElementType.FIRE), listOf("烈焰爪", "虎啸"), 3000, 1200, Quality.MYSTIC, 1..2, 3, 24,
                "攻击压力较高的中期妖王。"),

            BossConfig("ice_dragon", "寒潭蛟影", RealmType.JIN_DAN, 160_000, 120_000, 4800, 2200, 180,
                listOf(ElementType.WATER, ElementType.ICE), listOf("寒渊吐息", "冰封"), 12000, 5000, Quality.EARTH, 1..2, 3, 24,
                "检验生存与持续输出。"),

            BossConfig("ghost_king", "幽冥鬼王", RealmType.YUAN_YING, 8_000_000, 3_000_000, 50000, 25000, 200,
                listOf(ElementType.YIN), listOf("鬼影缠身", "冥界之门"), 50000, 20000, Quality.EARTH, 1..2, 3, 24,
                "幽冥之力的化身。"),

            BossConfig("phoenix_lord", "天凤之主", RealmType.HUA_SHEN, 80_000_000, 20_000_000, 200000, 100000, 250,
                listOf(ElementType.FIRE), listOf("凤翼天翔", "涅槃之火"), 200000, 80000, Quality.HEAVEN, 1..3, 2, 48,
                "天凤一族的王者。"),

            BossConfig("void_kraken", "虚空海怪", RealmType.LIAN_XU, 600_000_000, 100_000_000, 800000, 300000, 220,
                listOf(ElementType.NONE), listOf("虚空吞噬", "维度裂缝"), 800000, 300000, Quality.HEAVEN, 1..3, 2, 48,
                "虚空深处的恐怖存在。"),

            BossConfig("chaos_behemoth", "混沌巨兽", RealmType.HE_TI, 5_000_000_000, 800_000_000, 3_000_000, 1_200_000, 200,
                listOf(ElementType.NONE), listOf("混沌碾压", "时空扭曲"), 3_000_000, 1_000_000, Quality.IMMORTAL, 1..3, 2, 48,
                "混沌中诞生的远古巨兽。"),

            BossConfig("heavenly_guardian", "天道守卫", RealmType.DA_CHENG, 50_000_000_000, 5_000_000_000, 15_000_000, 6_000_000, 250,
                listOf(ElementType.NONE), listOf("天道审判", "法则压制"), 20_000_000, 5_000_000, Quality.IMMORTAL, 2..3, 1, 72,
                "天道法则的守护者。"),

            BossConfig("tribulation_lord", "天劫之主", RealmType.DU_JIE, 200_000_000_000, 20_000_000_000, 60_000_000, 25_000_000, 300,
                listOf(ElementType.THUNDER, ElementType.NONE), listOf("万雷天劫", "毁灭之光"), 100_000_000, 20_000_000, Quality.DIVINE, 2..4, 1, 96,
                "天劫的最终化身，渡劫者的终极考验。")
        )

        /**
         * Returns null for an unknown id; with duplicate ids, the first entry in the list wins.
         */
        fun getConfig(id: String): BossConfig? = configs.find { it.id == id }

        /**
         * Keeps declaration order and returns an empty list when the realm has no boss.
         */
        fun getConfigsByRealm(realm: RealmType): List<BossConfig> {
            return configs.filter { it.realm == realm }
        }
    }

    /**
     * dropMaterialCount is an inclusive range, so 2..4 allows two, three or four items; the stat
     * and reward fields are Long because the highest rows exceed Int, for example 200,000,000,000
     * base power.
     */
    data class BossConfig(
        val id: String,
        val name: String,
        val realm: RealmType,
        val basePower: Long,        // 基础战力
        val hp: Long,               // 血量
        val attack: Long,           // 攻击
        val defense: Long,          // 防御
        val speed: Int,             // 速度
        val elements: List<ElementType>,  // 属性
        val skills: List<String>,   // 技能
        val dropExp: Long,          // 经验奖励
        val dropSpiritStones: Long, // 灵石奖励
        val dropMaterialQuality: Quality,
        val dropMaterialCount: IntRange,
        val dailyAttempts: Int,     // 每日挑战次数
        val respawnHours: Int,      // 刷新时间
        val description: String
    )

    // ─────────────────────────────────────────────
    // 秘境数值配置
    // ─────────────────────────────────────────────

    object Dungeons {
        /**
         * Two dungeons per realm, in realm order. Each dungeon has a single RewardConfig whose exp
         * and spiritStones repeat its baseExp and baseSpiritStones, for example 150 and 30 for
         * qingmu_forest, so changing one value without the other makes them disagree. The ids here
         * are the strings Areas refers to.
         */
        val configs: List<DungeonConfig> = listOf(
            DungeonConfig("qingmu_forest", "青木林", RealmType.LIAN_QI, 5, 500, 150, 30, Quality.COMMON, 1..2, 5,
                "青木灵气充沛的森林。", listOf(RewardConfig("herb", "lingzhi", 150, 30))),
            DungeonConfig("qingshui_river", "清水河", RealmType.LIAN_QI, 5, 800, 200, 50, Quality.COMMON, 1..2, 6,
                "盛产水属性材料的河谷。", listOf(RewardConfig("tcdb", "linglu", 200, 50))),
            DungeonConfig("xuantie_cave", "玄铁洞府", RealmType.ZHU_JI, 10, 8000, 800, 200, Quality.SPIRIT, 1..2, 10,
                "玄铁矿脉深处。", listOf(RewardConfig("ore", "xuantie", 800, 200))),
            DungeonConfig("hantan_lake", "寒潭水府", RealmType.ZHU_JI, 12, 15000, 1500, 400, Quality.MYSTIC, 1..1, 15,
                "极寒之湖，蕴含珍贵材料。", listOf(RewardConfig("tcdb", "hantan_zhu", 1500, 400))),
            DungeonConfig("jiuyou_abyss", "九幽深渊", RealmType.JIN_DAN, 18, 90000, 5000, 1500, Quality.MYSTIC, 1..2, 20,
                "金丹修士的高压秘境。", listOf(RewardConfig("monster", "ghost_essence", 5000, 1500))),
            DungeonConfig("xingsha_ruin", "星沙遗迹", RealmType.JIN_DAN, 20, 120000, 6000, 2000, Quality.MYSTIC, 1..2, 22,
                "远古星沙文明遗迹。", listOf(RewardConfig("ore", "xingsha", 6000, 2000))),
            DungeonConfig("youming_secret", "幽冥秘境", RealmType.YUAN_YING, 25, 500000, 20000, 5000, Quality.TRUE, 1..2, 30,
                "幽冥之力笼罩的秘境。", listOf(RewardConfig("monster", "youming_essence", 20000, 5000))),
            DungeonConfig("longgu_cave", "龙骨洞窟", RealmType.YUAN_YING, 28, 800000, 30000, 8000, Quality.TRUE, 1..2, 35,
                "龙族遗骸所在洞窟。", listOf(RewardConfig("ore", "longgu", 30000, 8000))),
            DungeonConfig("tianhuo_realm", "天火领域", RealmType.HUA_SHEN, 30, 5000000, 100000, 20000, Quality.EARTH, 1..2, 40,
                "天火焚烧的试炼之地。", listOf(RewardConfig("tcdb", "tianhuo", 100000, 20000))),
            DungeonConfig("xukong_pass", "虚空关隘", RealmType.HUA_SHEN, 32, 8000000, 150000, 30000, Quality.EARTH, 1..2, 45,
                "虚空裂缝中的关隘。", listOf(RewardConfig("tcdb", "xukong", 150000, 30000))),
            DungeonConfig("hundun_sea", "混沌海域", RealmType.LIAN_XU, 35, 50000000, 500000, 100000, Quality.HEAVEN, 1..2, 50,
                "混沌之力弥漫的海域。", listOf(RewardConfig("tcdb", "hundun", 500000, 100000))),
            DungeonConfig("leiyu_island", "雷域之岛", RealmType.LIAN_XU, 38, 80000000, 800000, 150000, Quality.HEAVEN, 1..2, 55,
                "雷劫之力笼罩的岛屿。", listOf(RewardConfig("ore", "leijing", 800000, 150000))),
            DungeonConfig("taixu_temple", "太虚神殿", RealmType.HE_TI, 40, 300000000, 2000000, 400000, Quality.HEAVEN, 1..2, 60,
                "太虚之力构建的神殿。", listOf(RewardConfig("tcdb", "taixu", 2000000, 400000))),
            DungeonConfig("hongmeng_valley", "鸿蒙谷", RealmType.HE_TI, 42, 500000000, 3000000, 600000, Quality.HEAVEN, 1..2, 65,
                "鸿蒙之力孕育的山谷。", listOf(RewardConfig("tcdb", "hongmeng", 3000000, 600000))),
            DungeonConfig("tiandao_realm", "天道之域", RealmType.DA_CHENG, 45, 2000000000, 10000000, 2000000, Quality.IMMORTAL, 1..2, 70,
                "天道法则显化之域。", listOf(RewardConfig("tcdb", "tiandao", 10000000, 2000000))),
            DungeonConfig("chuangshi_gate", "创世之门", RealmType.DA_CHENG, 48, 5000000000, 20000000, 5000000, Quality.IMMORTAL, 1..2, 75,
                "创世之力残留的门户。", listOf(RewardConfig("tcdb", "chuangshi", 20000000, 5000000))),
            DungeonConfig("tianjie_platform", "天劫台", RealmType.DU_JIE, 50, 10000000000, 50000000, 10000000, Quality.DIVINE, 1..3, 80,
                "天劫降临的祭台。", listOf(RewardConfig("tcdb", "tianjie", 50000000, 10000000))),
            DungeonConfig("xianmeng_ruin", "仙盟遗迹", RealmType.DU_JIE, 55, 20000000000, 100000000, 20000000, Quality.DIVINE, 1..3, 85,
                "上古仙盟的遗迹。", listOf(RewardConfig("tcdb", "xianmeng", 100000000, 20000000)))
        )

        /**
         * Returns null for an unknown id, which is how an area's dungeon id that matches no entry
         * would surface.
         */
        fun getConfig(id: String): DungeonConfig? = configs.find { it.id == id }

        /**
         * Keeps declaration order; each realm currently returns two entries.
         */
        fun getConfigsByRealm(realm: RealmType): List<DungeonConfig> {
            return configs.filter { it.realm == realm }
        }
    }

    /**
     * baseExp and baseSpiritStones are Int, unlike the Long rewards in BossConfig; the largest
     * value, 100,000,000 exp for xianmeng_ruin, still fits Int. recommendedPower needs Long for
     * values such as 20,000,000,000.
     */
    data class DungeonConfig(
        val id: String,
        val name: String,
        val realm: RealmType,
        val floors: Int,
        val recommendedPower: Long,
        val baseExp: Int,
        val baseSpiritStones: Int,
        val dropMaterialQuality: Quality,
        val dropMaterialCount: IntRange,
        val staminaCost: Int,
        val description: String,
        val rewards: List<RewardConfig>
    )

    /**
     * type is a free string; the values used here are "herb", "tcdb", "ore" and "monster". itemId
     * is nullable, though every entry in this file supplies one.
     */
    data class RewardConfig(
        val type: String,        // 奖励类型
        val itemId: String?,
        val exp: Int,
        val spiritStones: Int
    )

    // ─────────────────────────────────────────────
    // 区域解锁配置
    // ─────────────────────────────────────────────

    object Areas {
        /**
         * One area per realm, each listing exactly the two dungeons and the one boss of that same
         * realm by id. Level ranges are contiguous and do not overlap, running from 1..10 up to
         * 251..300, so any level from 1 to 300 belongs to exactly one area. Every area sets
         * marketAvailable to true.
         */
        val configs: List<AreaConfig> = listOf(
            AreaConfig("beginner_valley", "东岭灵谷", RealmType.LIAN_QI, "适合刚踏入仙途的修士。",
                listOf("qingmu_forest", "qingshui_river"), listOf("wolf_king"), true, 1..10),
            AreaConfig("spirit_valley", "灵秀山谷", RealmType.ZHU_JI, "筑基修士的历练之地。",
                listOf("xuantie_cave", "hantan_lake"), listOf("fire_qilin"), true, 11..25),
            AreaConfig("golden_peak", "金丹峰", RealmType.JIN_DAN, "金丹修士的聚集之地。",
                listOf("jiuyou_abyss", "xingsha_ruin"), listOf("ice_dragon"), true, 26..50),
            AreaConfig("yuan_ying_plateau", "元婴高原", RealmType.YUAN_YING, "天地灵气浓郁之地。",
                listOf("youming_secret", "longgu_cave"), listOf("ghost_king"), true, 51..80),
            AreaConfig("huashen_peak", "化神天峰", RealmType.HUA_SHEN, "化神修士的修炼圣地。",
                listOf("tianhuo_realm", "xukong_pass"), listOf("phoenix_lord"), true, 81..120),
            AreaConfig("lianxu_sea", "炼虚海域", RealmType.LIAN_XU, "炼虚修士的深海秘境。",
                listOf("hundun_sea", "leiyu_island"), listOf("void_kraken"), true, 121..160),
            AreaConfig("heti_plain", "合体平原", RealmType.HE_TI, "合体修士的终极试炼。",
                listOf("taixu_temple", "hongmeng_valley"), listOf("chaos_behemoth"), true, 161..200),
            AreaConfig("dacheng_sky", "大乘天域", RealmType.DA_CHENG, "大乘修士的天界战场。",
                listOf("tiandao_realm", "chuangshi_gate"), listOf("heavenly_guardian"), true, 201..250),
            AreaConfig("dujie_abyss", "渡劫深渊", RealmType.DU_JIE, "渡劫修士的最终考验。",
                listOf("tianjie_platform", "xianmeng_ruin"), listOf("tribulation_lord"), true, 251..300)
        )

        /**
         * Returns null for an unknown area id.
         */
        fun getConfig(areaId: String): AreaConfig? = configs.find { it.id == areaId }

        /**
         * Returns the first area with this realm; since each realm has exactly one area, that is
         * the only match, and a realm without an area gives null.
         */
        fun getConfigByRealm(realm: RealmType): AreaConfig? = configs.find { it.realm == realm }
    }

    /**
     * dungeons and bosses hold ids only, not configs, so renaming an id in Dungeons or Bosses must
     * be matched here. levelRange is inclusive at both ends.
     */
    data class AreaConfig(
        val id: String,
        val name: String,
        val realm: RealmType,
        val description: String,
        val dungeons: List<String>,
        val bosses: List<String>,
        val marketAvailable: Boolean,
        val levelRange: IntRange
    )
}
