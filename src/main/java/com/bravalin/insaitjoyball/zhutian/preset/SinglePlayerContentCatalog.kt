/*
 * Defines the fixed content of single-player mode: materials, artifacts, pills, bosses and
 * dungeons, each as a read-only list of data-class records. Every record carries an UnlockStage,
 * and availability is decided by comparing stage order values, as materialsForStage does with a
 * less-than-or-equal filter. Records link to each other by display name, not by id: pills and
 * artifacts list the material names they need, and bosses and dungeons list drop names. Within
 * this object no id is ever used as a reference, and nothing here changes after initialisation, so
 * callers can read the lists in any order.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType

/**
 * Kotlin builds every list here together on first access to any member, in declaration order. No
 * initialiser reads another list, so reordering the declarations changes nothing. The bosses and
 * dungeons tables at the end follow the same stage-keyed pattern. There are fourteen bosses,
 * spanning QI_MIDDLE to TRIBULATION with baseHp rising from 3000 to 13000000. There are ten
 * dungeons, spanning START to FOUNDATION_LATE. Drop names in those tables are plain strings and
 * nothing requires them to match a MaterialSpec.name; 妖尊内丹, for example, has no material entry in
 * this object.
 */
object SinglePlayerContentCatalog {

    // ==================== 枚举 ====================

    enum class UnlockStage(val label: String, val order: Int) {
        /**
         * order is the rank every stage comparison uses. Values run 0 to 15 in declaration order,
         * so order equals ordinal, and a stage inserted mid-list needs every later order
         * renumbered to keep comparisons right. label is the display text only. START is the
         * floor: materialsForStage(START) keeps only materials with order 0, which are 凝气草 and
         * 灵兽圈, and only the 木剑 artifact and the 东岭灵谷 dungeon share this stage.
         */
        START("初入道途", 0),

        /**
         * materialsForStage(QI_EARLY) compares each material's order with 1 and keeps the two
         * START entries plus the five QI_EARLY ones, 7 records in all. They come back in list
         * order, so 灵兽圈 arrives last, after 蛇胆, rather than next to 凝气草. The 晨露灵田 dungeon and five
         * artifacts, including two of the 东岭套 set, also open at this stage.
         */
        QI_EARLY("炼气初期", 1),
        /**
         * This is the first stage with a boss, 瘴林蛛母 with a baseHp of 3000. It adds 赤纹木, 百岁芝, 寒铁石
         * and the 高级灵兽圈 capture ring, which raises materialsForStage's result from 7 to 11 of the
         * 33 materials. The 青石矿窟 dungeon also unlocks here.
         */
        QI_MIDDLE("炼气中期", 2),
        /**
         * Two bosses open here: 青木妖王 at 4500 and 赤焰虎君 at 6000. Six materials join, including 妖王精华,
         * which sits near the end of the materials list yet carries QI_LATE. Availability
         * therefore comes from the stage field, not from list position, and the filter at order 3
         * returns 17 materials.
         */
        QI_LATE("炼气后期", 3),
        /**
         * Adds 星砂, 青木妖丹, 寒潭珠 and 命格碎片, so the filter returns 21 materials. It is the first stage
         * with two dungeons, 寒潭水府 and 星砂遗迹. Its boss 寒潭蛟影 has a baseHp of 78000, a thirteen-fold
         * jump from 赤焰虎君's 6000, and its realm field is ZHU_JI although the stage is still in the
         * QI band.
         */
        QI_PERFECTION("炼气圆满", 4),

        /**
         * Adds 玄铁精, 石魁核 and the 仙兽圈 capture ring, bringing the filter result to 24 materials. The
         * boss 黑山石魁 has a baseHp of 92000, and the 黑山裂隙 dungeon opens alongside it.
         */
        FOUNDATION_EARLY("筑基初期", 5),
        /**
         * Adds 龙鳞碎片, 地脉石, 雷羽 and 雷纹晶, so the filter returns 28 materials. The boss 雷泽鸟王 has a
         * baseHp of 118000 and shares its drops 雷羽 and 雷纹晶 with the 雷泽断崖 dungeon opened here. The
         * 筑基丹 pill at this stage carries Quality.SPIRIT, so quality does not rise in step with
         * stage.
         */
        FOUNDATION_MIDDLE("筑基中期", 6),
        /**
         * Adds 太虚残页, 白骨令 and 幽冥砂, so the filter returns 31 materials. This is the last stage that
         * opens any dungeon, with two: 太虚镜台 and 幽冥洞. Its boss 白骨妖将 has a baseHp of 146000 and is
         * tagged with realm JIN_DAN.
         */
        FOUNDATION_LATE("筑基后期", 7),

        /**
         * Adds the final two materials, 紫府残魂 and 天品材料, so from here the stage filter returns all
         * 33. It is also the last stage whose artifacts set a setPieceId (紫霄雷珠 with 紫霄套). The boss
         * 紫府魔影 has a baseHp of 186000.
         */
        GOLDEN_CORE_PREP("金丹前置", 8),

        /**
         * No material has an order above 8, so materialsForStage returns all 33 materials here and
         * at every later stage. This stage has no boss, and its new content is artifacts and pills
         * only.
         */
        GOLDEN_CORE("金丹", 9),
        /**
         * The boss 元灵妖尊 has a baseHp of 380000. Its drops 妖尊内丹 and 元灵精华 do not match the name of
         * any material in this object, so a lookup by name for them finds nothing here.
         */
        NASCENT_SOUL("元婴", 10),
        /**
         * The boss 天火鸾 has a baseHp of 780000, about double the previous boss. This stage's
         * artifacts are all Quality.EARTH, the same quality as FOUNDATION_MIDDLE entries, while
         * GOLDEN_CORE and NASCENT_SOUL artifacts are Quality.TRUE.
         */
        SPIRIT_TRANSFORM("化神", 11),
        /**
         * The boss 虚空兽 has a baseHp of 1600000. From here boss hit points roughly double per
         * stage: 1600000, 3200000, 6500000, 13000000.
         */
        VOID_REFINING("炼虚", 12),
        /**
         * The boss 混天魔尊 has a baseHp of 3200000, exactly twice 虚空兽's. Artifacts from this stage
         * through GREAT_SUCCESS use Quality.IMMORTAL.
         */
        BODY_INTEGRATION("合体", 13),
        /**
         * The boss 天机兽 has a baseHp of 6500000, slightly more than double the previous stage's.
         */
        GREAT_SUCCESS("大乘", 14),
        /**
         * With order 15 as the highest value, a filter of order <= TRIBULATION.order keeps every
         * entry in any table. The boss 九天龙王 has the largest baseHp at 13000000, and this stage's
         * artifacts are Quality.DIVINE.
         */
        TRIBULATION("渡劫", 15);
    }



    /**
     * Tags each MaterialUse route with its kind, so code can branch on routeType instead of
     * parsing the route string. label is display text matching the prefix written in the route
     * strings, such as 坊市出售.
     */
    enum class UseType(val label: String) {
        /**
         * Consumed outright. Examples are 命格碎片's reroll and 道果 upgrade and 妖王精华 refined for a
         * permanent +2 体魄. These routes leave qualityBoost and spiritStoneValue at 0.
         */
        DIRECT_USE("直接使用"),
        /**
         * The only route of this type in the catalogue is 妖王精华's 炼体丹/破军丹 route, and it is the only
         * route that sets qualityBoost, to 5.
         */
        ALCHEMY_MAIN("炼丹主料"),
        /**
         * Secondary alchemy ingredient. As with every constant here it only tags a route; any
         * numeric effect is read from the MaterialUse fields, not from the type.
         */
        ALCHEMY_AUX("炼丹辅料"),
        CRAFT_QUENCH("炼器淬火"),
        /**
         * Each sell route here sets spiritStoneValue to the same number written in its route text:
         * 命格碎片 and 仙兽圈 500, 妖王精华 300, 高级灵兽圈 200, 灵兽圈 50. Nothing links the text to the field, so
         * changing a price means editing both.
         */
        MARKET_SELL("坊市出售"),
        SECT_DONATE("宗门贡献"),
        /**
         * Covers feeding, such as 妖王精华's +50 beast experience, and also the capture routes of 灵兽圈,
         * 高级灵兽圈 and 仙兽圈, whose success bonuses of +10%, +25% and +45% exist only as route text.
         */
        BEAST_FEED("灵兽喂养"),
        FORMATION_MAT("阵法材料")
    }

    /**
     * Groups pills by purpose. The category matches the kind of effect text each pill carries, but
     * effect strings are free text and nothing checks them against the category.
     */
    enum class PillCategory(val label: String) {
        /**
         * Covers more than 修为 gains. Lifespan pills such as 延寿丹 (延寿50年), attribute pills such as
         * 炼体丹 (体质+5) and 明心丹 (悟性+8), and 五行灵液's 全属性+5% are all filed here.
         */
        CULTIVATION("修炼"),
        /**
         * Effects state 气血 and often 灵力 restored, from 护气丹's 20 up to 渡劫回春丹's 500000. 天道丹 and
         * 渡劫回春丹 use 全满 instead of a number, so a reader of the effect text cannot assume digits.
         */
        RECOVERY("恢复"),
        /**
         * Effects mostly read 突破准备+N, rising from 引路丹's +1 to 渡劫仙丹's +40. 紫府丹 instead reads
         * 金丹前置突破材料 and carries no number.
         */
        BREAKTHROUGH("破境"),
        /**
         * Effects are 当日 (same-day) buffs to attack, defence, crit or boss damage. Not all are
         * positive: 狂暴丹 pairs 攻击+12% with 防御-5%.
         */
        COMBAT("战斗"),
        /**
         * Effects raise 秘境 rating or drops. Some add a guaranteed floor grade: 保底A级 for 合体探索丹,
         * 保底S级 for 天机丹 and 大乘探索丹, 保底SS级 for 渡劫探索丹.
         */
        EXPLORATION("探索"),
        /**
         * Effects grant 宗门贡献, from 贡献丹's +50 to 渡劫宗门丹's +3000, sometimes with 声望 or building
         * output on top. The trailing comma after this last constant is legal Kotlin.
         */
        SECT("宗门"),
    }

    /**
     * One concrete use of a material. route packs a short label and a detail into one string split
     * by an ASCII colon, as in 坊市出售:500灵石, while routeType holds the same kind as an enum. Both
     * numbers default to 0, so each route states only the one that applies. The ALCHEMY_MAIN route
     * sets qualityBoost, MARKET_SELL routes set spiritStoneValue, and DIRECT_USE and BEAST_FEED
     * routes leave both at 0.
     */
    data class MaterialUse(
        val route: String,
        val routeType: UseType,
        val qualityBoost: Int = 0,
        val spiritStoneValue: Int = 0
    )

    /**
     * name is the key the other tables use: pill and artifact material lists and boss and dungeon
     * drop lists hold these names, not id. sources and uses are display strings that mix places,
     * activities and item names, such as 东岭灵谷 and 日课委托, and are not looked up anywhere in this
     * object. multiUses defaults to empty and only five materials fill it: 命格碎片, 妖王精华 and the
     * three capture rings. Code listing routes must therefore handle an empty list for the other
     * 28.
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

    /**
     * materials holds one to three MaterialSpec names with no quantities; 延寿丹, for example, lists
     * 百岁芝, 寒潭水 and 灵玉. effect is display text carrying its numbers, such as 修为+20, and nothing
     * here parses it. discoverySource defaults to an empty string, and pill entries fill it with
     * where the recipe comes from, such as 初始传承 or 妖王掉落.
     */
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

    /**
     * realm is set independently of stage: 寒潭水府 unlocks at QI_PERFECTION but is tagged ZHU_JI, and
     * 太虚镜台 at FOUNDATION_LATE is tagged JIN_DAN. mainDrops lists material names. mechanic is
     * prose, such as 东岭灵谷's three-round condition for an S grade, and nothing in this object
     * enforces it.
     */
    data class DungeonSpec(
        val id: String,
        val name: String,
        val stage: UnlockStage,
        val realm: RealmType,
        val mainDrops: List<String>,
        val mechanic: String
    )

    /**
     * typeLabel is the slot text shown on the badge (攻伐法器, 护身法器, 辅助法器, 遁行法器...).
     * The *Bonus members are the base stats under the names the crafting and market code reads.
     */
    data class ArtifactSpec(
        val id: String,
        val name: String,
        val quality: Quality,
        val typeLabel: String,
        val stage: UnlockStage,
        val effect: String,
        val materials: List<String>,
        val setPieceId: String? = null,
        val baseAtk: Int = 0,
        val baseSpirit: Int = 0,
        val baseHp: Int = 0,
        val baseDef: Int = 0,
        val critRate: Double = 0.0,
        val damageReduction: Double = 0.0,
        val speed: Int = 0,
        val baseComprehension: Int = 0,
        val sourceText: String = "",
        val extraEffects: List<EffectConfig> = emptyList()
    ) {
        // These getters are declared in the class body, so they hold no state of their own.
        // Data-class equals, hashCode, toString, copy and componentN ignore them, and they always
        // reflect the current constructor values, including after copy(baseAtk = 500).
        val slot: String get() = typeLabel
        // Exposes sourceText under the same name PillSpec uses. It is an empty string when an
        // entry omits sourceText.
        val discoverySource: String get() = sourceText
        // Reads baseAtk; for 青木剑 that is 80, matching the 战力+80 in its effect text.
        val powerBonus: Int get() = baseAtk
        // Reads baseHp; for 龙鳞甲 that is 1200.
        val hpBonus: Int get() = baseHp
        // Reads baseSpirit, so entries that never pass it, such as 木剑, report 0.
        val spiritBonus: Int get() = baseSpirit
        // Reads baseDef, not baseHp. Only 铁壁甲 (20) and 玄岩盾 (32) set baseDef, so every other
        // artifact reports 0 here.
        val vitalityBonus: Int get() = baseDef
        // Reads baseComprehension; for 太虚镜 that is 15.
        val wisdomBonus: Int get() = baseComprehension
        // Always 0, because no constructor field feeds it, so no artifact can grant this bonus
        // without changing the getter itself.
        val willpowerBonus: Int get() = 0
        // Reads speed, which the 遁行法器 entries set, for example 40 for 火纹舟 and 1000 for 渡劫靴.
        val speedBonus: Int get() = speed
        // A fraction, not a percentage: 星辰剑 stores 0.03 while its effect text says 暴击+3%.
        val critRateBonus: Double get() = critRate
        // A fraction read straight from damageReduction, such as 0.08 for 玄岩盾. The percentages in
        // effect text are written separately and are not derived from this field.
        val damageReductionBonus: Double get() = damageReduction
    }

    /**
     * element is a display string such as 毒, 木 or 火 rather than an enum, so comparisons must match
     * the exact text. baseHp is a Long; the largest value, 13000000, fits in an Int, but
     * multiplying it by 200 would pass Int's 2147483647 while staying well inside Long. drops are
     * names, and realm is set independently of stage.
     */
    data class BossSpec(
        val id: String,
        val name: String,
        val quality: Quality,
        val stage: UnlockStage,
        val realm: RealmType,
        val element: String,
        val desc: String,
        val baseHp: Long,
        val drops: List<String>
    )

    /**
     * Holds 33 entries that are not sorted by stage. 命格碎片 (QI_PERFECTION), 妖王精华 (QI_LATE) and the
     * capture rings come after the GOLDEN_CORE_PREP entries, so taking a prefix of the list would
     * give wrong results, and materialsForStage filters the whole list instead. Positional order
     * in each constructor call is id, name, quality, category, stage, sources, uses.
     */
    val materials = listOf(
        MaterialSpec("ningqi_cao", "凝气草", Quality.COMMON, MaterialType.HERB, UnlockStage.START, listOf("东岭灵谷", "坊市常货"), listOf("凝气丹", "日课委托")),
        MaterialSpec("linglu", "灵露", Quality.COMMON, MaterialType.TCDB, UnlockStage.QI_EARLY, listOf("晨露溪", "日课活跃"), listOf("低阶丹药", "闭关加速")),
        MaterialSpec("ziye_lan", "紫叶兰", Quality.COMMON, MaterialType.HERB, UnlockStage.QI_EARLY, listOf("灵草坡", "坊市常货"), listOf("凝神丹", "续脉丹")),
        MaterialSpec("qingtong_kuang", "青铜矿", Quality.COMMON, MaterialType.ORE, UnlockStage.QI_EARLY, listOf("青石矿窟"), listOf("青木剑", "炼器日课")),
        MaterialSpec("chitie_kuang", "赤铁矿", Quality.COMMON, MaterialType.ORE, UnlockStage.QI_EARLY, listOf("青石矿窟"), listOf("赤焰刀", "低阶炼器")),
        MaterialSpec("shedan", "蛇胆", Quality.COMMON, MaterialType.MONSTER, UnlockStage.QI_EARLY, listOf("妖兽巢穴"), listOf("续脉丹", "低阶丹药")),
        MaterialSpec("chouwen_mu", "赤纹木", Quality.SPIRIT, MaterialType.HERB, UnlockStage.QI_MIDDLE, listOf("古木残阵"), listOf("玄铁护符", "宗门委托")),
        MaterialSpec("baisui_zhi", "百岁芝", Quality.SPIRIT, MaterialType.HERB, UnlockStage.QI_MIDDLE, listOf("灵谷稀有点", "坊市珍品"), listOf("护脉丹", "宗门药园")),
        MaterialSpec("hantie_shi", "寒铁石", Quality.SPIRIT, MaterialType.ORE, UnlockStage.QI_MIDDLE, listOf("青石矿窟"), listOf("铁壁甲", "护身法器")),
        MaterialSpec("hantan_shui", "寒潭水", Quality.SPIRIT, MaterialType.TCDB, UnlockStage.QI_LATE, listOf("寒潭水府", "坊市珍品"), listOf("聚灵丹", "破障丹")),
        MaterialSpec("yaolang_ya", "妖狼牙", Quality.SPIRIT, MaterialType.MONSTER, UnlockStage.QI_LATE, listOf("妖兽巢穴", "妖气事件"), listOf("破妖符", "斩妖丹")),
        MaterialSpec("huowen_pi", "火纹皮", Quality.SPIRIT, MaterialType.MONSTER, UnlockStage.QI_LATE, listOf("赤焰虎君", "妖兽巢穴"), listOf("火纹甲", "斩妖丹")),
        MaterialSpec("hugu", "虎骨", Quality.SPIRIT, MaterialType.MONSTER, UnlockStage.QI_LATE, listOf("赤焰虎君"), listOf("破军丹", "炼体丹")),
        MaterialSpec("lingshi_yu", "灵玉", Quality.SPIRIT, MaterialType.TCDB, UnlockStage.QI_LATE, listOf("遗迹宝箱", "宗门商店"), listOf("聚灵玉佩", "离线收益构筑")),
        MaterialSpec("xing_sha", "星砂", Quality.MYSTIC, MaterialType.TCDB, UnlockStage.QI_PERFECTION, listOf("星砂遗迹", "秘境A级评级"), listOf("星砂飞剑", "功法升级")),
        MaterialSpec("qingmu_yaodan", "青木妖丹", Quality.MYSTIC, MaterialType.MONSTER, UnlockStage.QI_PERFECTION, listOf("青木妖王"), listOf("破妖丹", "突破材料")),
        MaterialSpec("hantan_zhu", "寒潭珠", Quality.MYSTIC, MaterialType.TCDB, UnlockStage.QI_PERFECTION, listOf("寒潭蛟影", "寒潭水府"), listOf("寒潭玉佩", "破障丹")),
        MaterialSpec("xuantiejing", "玄铁精", Quality.MYSTIC, MaterialType.ORE, UnlockStage.FOUNDATION_EARLY, listOf("矿脉深层", "宗门炼器坊"), listOf("筑基法宝", "筑基护甲")),
        MaterialSpec("shikui_he", "石魁核", Quality.MYSTIC, MaterialType.MONSTER, UnlockStage.FOUNDATION_EARLY, listOf("黑山石魁", "黑山裂隙"), listOf("玄岩盾", "宗门防务")),
        MaterialSpec("longlin_suipian", "龙鳞碎片", Quality.EARTH, MaterialType.MONSTER, UnlockStage.FOUNDATION_MIDDLE, listOf("寒潭蛟影", "精英秘境"), listOf("山河印", "护身法器")),
        MaterialSpec("dimai_shi", "地脉石", Quality.EARTH, MaterialType.TCDB, UnlockStage.FOUNDATION_MIDDLE, listOf("黑山石魁", "地脉奇遇"), listOf("山河印", "宗门建筑")),
        MaterialSpec("leiyu", "雷羽", Quality.EARTH, MaterialType.MONSTER, UnlockStage.FOUNDATION_MIDDLE, listOf("雷泽鸟王"), listOf("雷羽靴", "速度法器")),
        MaterialSpec("leiwen_jing", "雷纹晶", Quality.EARTH, MaterialType.TCDB, UnlockStage.FOUNDATION_MIDDLE, listOf("雷泽断崖", "雷泽鸟王"), listOf("紫霄雷珠", "高阶技能")),
        MaterialSpec("taixu_canye", "太虚残页", Quality.EARTH, MaterialType.GONGFA_MANUAL, UnlockStage.FOUNDATION_LATE, listOf("太虚镜台", "秘境S级评级"), listOf("太虚经", "功法突破")),
        MaterialSpec("baigu_ling", "白骨令", Quality.EARTH, MaterialType.AUX, UnlockStage.FOUNDATION_LATE, listOf("白骨妖将", "精英秘境"), listOf("白骨阵旗", "宗门战备")),
        MaterialSpec("youming_sha", "幽冥砂", Quality.EARTH, MaterialType.TCDB, UnlockStage.FOUNDATION_LATE, listOf("白骨妖将", "幽冥洞"), listOf("幽冥魂幡", "金丹前置")),
        MaterialSpec("mingge_suipian", "命格碎片", Quality.MYSTIC, MaterialType.AUX, UnlockStage.QI_PERFECTION, listOf("活跃宝箱", "周常", "秘境S级评级"), listOf("天命抽签", "逆天改命"), listOf(MaterialUse("天命重抽:重新随机先天命格", UseType.DIRECT_USE, 0), MaterialUse("道果强化:已有道果效果+5%", UseType.DIRECT_USE), MaterialUse("坊市出售:500灵石", UseType.MARKET_SELL, spiritStoneValue = 500))),
        MaterialSpec("yaowang_jinghua", "妖王精华", Quality.MYSTIC, MaterialType.MONSTER, UnlockStage.QI_LATE, listOf("妖王伤害档位", "妖王击杀"), listOf("法宝突破", "周常兑换"), listOf(MaterialUse("炼化:永久+2体魄", UseType.DIRECT_USE), MaterialUse("炼丹主料:炼体丹/破军丹", UseType.ALCHEMY_MAIN, 5), MaterialUse("灵兽喂养:灵兽经验+50", UseType.BEAST_FEED), MaterialUse("坊市出售:300灵石", UseType.MARKET_SELL, spiritStoneValue = 300))),
        MaterialSpec("zifu_canhun", "紫府残魂", Quality.HEAVEN, MaterialType.MONSTER, UnlockStage.GOLDEN_CORE_PREP, listOf("紫府魔影", "周常首领"), listOf("紫府魂幡", "高阶突破")),
        MaterialSpec("tianpin_cailiao", "天品材料", Quality.HEAVEN, MaterialType.TCDB, UnlockStage.GOLDEN_CORE_PREP, listOf("紫府魔影", "终局周常"), listOf("天品法宝", "金丹前置")),
        MaterialSpec("lingshou_quan", "灵兽圈", Quality.COMMON, MaterialType.AUX, UnlockStage.START, listOf("坊市常货"), listOf("灵兽捕捉"), listOf(MaterialUse("灵兽捕捉:基础捕捉道具，成功率+10%", UseType.BEAST_FEED), MaterialUse("坊市出售:50灵石", UseType.MARKET_SELL, spiritStoneValue = 50))),
        MaterialSpec("gaoji_lingshou_quan", "高级灵兽圈", Quality.SPIRIT, MaterialType.AUX, UnlockStage.QI_MIDDLE, listOf("坊市珍品"), listOf("灵兽捕捉"), listOf(MaterialUse("灵兽捕捉:高级捕捉道具，成功率+25%", UseType.BEAST_FEED), MaterialUse("坊市出售:200灵石", UseType.MARKET_SELL, spiritStoneValue = 200))),
        MaterialSpec("xianshou_quan", "仙兽圈", Quality.MYSTIC, MaterialType.AUX, UnlockStage.FOUNDATION_EARLY, listOf("坊市珍品", "秘境S级评级"), listOf("灵兽捕捉"), listOf(MaterialUse("灵兽捕捉:仙级捕捉道具，成功率+45%", UseType.BEAST_FEED), MaterialUse("坊市出售:500灵石", UseType.MARKET_SELL, spiritStoneValue = 500))),
    )


    /** Materials unlocked at or before the given stage, in catalogue order. */
    fun materialsForStage(stage: UnlockStage): List<MaterialSpec> =
        materials.filter { it.stage.order <= stage.order }

    /**
     * Holds 70 entries grouped by ascending stage: five per stage except one at START and four at
     * QI_MIDDLE. Effect text and numeric fields are set independently, and only the fields feed
     * the *Bonus getters; 火纹甲's text describes resistances, but its only stat is damageReduction
     * 0.05. 东岭套 is the one setPieceId shared by two entries, 青木剑 and 凝露玉佩.
     */
    val artifacts: List<ArtifactSpec> = listOf(
        // ── START ──
        ArtifactSpec("mu_jian", "木剑", Quality.COMMON,
            "攻伐法器", UnlockStage.START, "战力+30，入门法器", listOf("凝气草"),
            setPieceId = null, baseAtk = 30, sourceText = "初始传承"),
        // ── QI_EARLY ──
        ArtifactSpec("qingmu_jian", "青木剑", Quality.COMMON,
            "攻伐法器", UnlockStage.QI_EARLY, "战力+80，适合前期推图", listOf("青铜矿", "凝气草"),
            setPieceId = "东岭套", baseAtk = 80, baseSpirit = 15,
            sourceText = "东岭灵谷探索"),
        ArtifactSpec("ninglu_yupei", "凝露玉佩", Quality.COMMON,
            "辅助法器", UnlockStage.QI_EARLY, "离线收益+3%，闭关修为+2%", listOf("灵露", "紫叶兰"),
            setPieceId = "东岭套",
            sourceText = "晨露灵田采集"),
        ArtifactSpec("chitie_dao", "赤铁刀", Quality.COMMON,
            "攻伐法器", UnlockStage.QI_EARLY, "战力+70，前期利器", listOf("赤铁矿", "青铜矿"),
            baseAtk = 70, sourceText = "青石矿窟探索"),
        ArtifactSpec("qingtong_jia", "青铜甲", Quality.COMMON,
            "护身法器", UnlockStage.QI_EARLY, "气血+100，基础防护", listOf("青铜矿", "灵露"),
            baseHp = 100, sourceText = "青石矿窟探索"),
        ArtifactSpec("linglu_xiang", "灵露香", Quality.COMMON,
            "辅助法器", UnlockStage.QI_EARLY, "离线收益+2%，修为+10", listOf("灵露", "紫叶兰"),
            baseSpirit = 10, sourceText = "晨露灵田采集"),

        // ── QI_MIDDLE ──
        ArtifactSpec("tiebie_jia", "铁壁甲", Quality.SPIRIT,
            "护身法器", UnlockStage.QI_MIDDLE, "气血+180，秘境受伤降低", listOf("寒铁石", "赤纹木"),
            setPieceId = "青石套", baseHp = 180, baseDef = 20,
            sourceText = "青石矿窟探索"),
        ArtifactSpec("chiwen_huan", "赤纹环", Quality.SPIRIT,
            "辅助法器", UnlockStage.QI_MIDDLE, "灵力+30，修炼加速+3%", listOf("赤纹木", "百岁芝"),
            baseSpirit = 30, sourceText = "古木残阵探索"),
        ArtifactSpec("hantie_dun", "寒铁盾", Quality.SPIRIT,
            "护身法器", UnlockStage.QI_MIDDLE, "气血+200，防御+5%", listOf("寒铁石", "青铜矿"),
            baseHp = 200, damageReduction = 0.03, sourceText = "青石矿窟探索"),
        ArtifactSpec("chouwen_fu", "赤纹符", Quality.SPIRIT,
            "辅助法器", UnlockStage.QI_MIDDLE, "灵力+25，悟性+3", listOf("赤纹木", "灵露"),
            baseSpirit = 25, baseComprehension = 3,
            sourceText = "古木残阵探索"),

        // ── QI_LATE ──
        ArtifactSpec("huowen_jia", "火纹甲", Quality.SPIRIT,
            "护身法器", UnlockStage.QI_LATE, "妖王战受伤降低，火系抗性提高", listOf("火纹皮", "虎骨"),
            setPieceId = "斩妖套", damageReduction = 0.05,
            sourceText = "妖王掉落"),
        ArtifactSpec("yaolang_ci", "妖狼刺", Quality.SPIRIT,
            "攻伐法器", UnlockStage.QI_LATE, "战力+160，妖兽伤害+5%", listOf("妖狼牙", "寒铁石"),
            baseAtk = 160, sourceText = "妖王掉落"),
        ArtifactSpec("lingshi_pei", "灵石佩", Quality.SPIRIT,
            "辅助法器", UnlockStage.QI_LATE, "灵力+40，突破准备+3", listOf("灵玉", "寒潭水"),
            baseSpirit = 40, baseComprehension = 3,
            sourceText = "寒潭水府探索"),
        ArtifactSpec("huowen_zhou", "火纹舟", Quality.SPIRIT,
            "遁行法器", UnlockStage.QI_LATE, "速度+40，火系抗性+5%", listOf("火纹皮", "灵玉"),
            speed = 40, sourceText = "妖王掉落"),
        ArtifactSpec("hantan_bijian", "寒潭笔架", Quality.SPIRIT,
            "辅助法器", UnlockStage.QI_LATE, "悟性+5，灵力+30", listOf("寒潭水", "灵玉"),
            baseSpirit = 30, baseComprehension = 5,
            sourceText = "寒潭水府探索"),

        // ── QI_PERFECTION ──
        ArtifactSpec("xingsha_feijian", "星砂飞剑", Quality.MYSTIC,
            "攻伐法器", UnlockStage.QI_PERFECTION, "战力+420，秘境评级+4%",
            listOf("星砂", "玄铁精"), setPieceId = "星砂套",
            baseAtk = 420, baseSpirit = 24,
            sourceText = "星砂遗迹探索"),
        ArtifactSpec("hantan_yupei", "寒潭玉佩", Quality.MYSTIC,
            "辅助法器", UnlockStage.QI_PERFECTION, "突破准备+6，心魔风险降低",
            listOf("寒潭珠", "灵玉"), setPieceId = "寒潭套",
            baseComprehension = 6, sourceText = "寒潭水府探索"),
        ArtifactSpec("xingchen_jian", "星辰剑", Quality.MYSTIC,
            "攻伐法器", UnlockStage.QI_PERFECTION, "战力+380，暴击+3%",
            listOf("星砂", "寒潭珠"), baseAtk = 380, critRate = 0.03,
            sourceText = "星砂遗迹探索"),
        ArtifactSpec("qingmu_dun", "青木盾", Quality.MYSTIC,
            "护身法器", UnlockStage.QI_PERFECTION, "气血+450，木系抗性+8%",
            listOf("青木妖丹", "寒铁石"), baseHp = 450,
            sourceText = "妖王掉落"),
        ArtifactSpec("xingchen_xue", "星辰靴", Quality.MYSTIC,
            "遁行法器", UnlockStage.QI_PERFECTION, "速度+60，秘境评级+2%", listOf("星砂", "命格碎片"),
            speed = 60, sourceText = "星砂遗迹探索"),

        // ── FOUNDATION_EARLY ──
        ArtifactSpec("xuanyan_dun", "玄岩盾", Quality.MYSTIC,
            "护身法器", UnlockStage.FOUNDATION_EARLY, "气血+520，防御路线核心",
            listOf("石魁核", "玄铁精"), setPieceId = "黑山套",
            baseHp = 520, baseDef = 32, damageReduction = 0.08,
            sourceText = "黑山裂隙探索"),
        ArtifactSpec("xuantie_jian", "玄铁剑", Quality.MYSTIC,
            "攻伐法器", UnlockStage.FOUNDATION_EARLY, "战力+350，破防+5%",
            listOf("玄铁精", "石魁核"), baseAtk = 350,
            sourceText = "黑山裂隙探索"),
        ArtifactSpec("shikui_jia", "石魁甲", Quality.MYSTIC,
            "护身法器", UnlockStage.FOUNDATION_EARLY, "气血+600，土系抗性+8%",
            listOf("石魁核", "玄铁精"), baseHp = 600, damageReduction = 0.05,
            sourceText = "黑山裂隙探索"),
        ArtifactSpec("xuanling_pei", "玄灵佩", Quality.MYSTIC,
            "辅助法器", UnlockStage.FOUNDATION_EARLY, "灵力+60，悟性+5",
            listOf("玄铁精", "寒潭珠"), baseSpirit = 60, baseComprehension = 5,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("xuantie_lu", "玄铁履", Quality.MYSTIC,
            "遁行法器", UnlockStage.FOUNDATION_EARLY, "速度+70，筑基遁速+3%",
            listOf("玄铁精", "星砂"), speed = 70,
            sourceText = "黑山裂隙探索"),

        // ── FOUNDATION_MIDDLE ──
        ArtifactSpec("shanhe_yin", "山河印", Quality.EARTH,
            "本命法宝", UnlockStage.FOUNDATION_MIDDLE, "战力+950，宗门贡献+8%",
            listOf("地脉石", "龙鳞碎片"), setPieceId = "山河套",
            baseAtk = 950, baseSpirit = 38,
            sourceText = "黑山裂隙探索"),
        ArtifactSpec("leiyu_xue", "雷羽靴", Quality.EARTH,
            "遁行法器", UnlockStage.FOUNDATION_MIDDLE, "速度+120，妖王行动优势提高",
            listOf("雷羽", "雷纹晶"), setPieceId = "雷泽套",
            speed = 120, sourceText = "雷泽断崖探索"),
        ArtifactSpec("longlin_jia", "龙鳞甲", Quality.EARTH,
            "护身法器", UnlockStage.FOUNDATION_MIDDLE, "气血+1200，水系抗性+10%",
            listOf("龙鳞碎片", "地脉石"), baseHp = 1200, damageReduction = 0.08,
            sourceText = "寒潭水府探索"),
        ArtifactSpec("leiyu_shan", "雷羽扇", Quality.EARTH,
            "辅助法器", UnlockStage.FOUNDATION_MIDDLE, "灵力+80，雷系伤害+5%",
            listOf("雷羽", "雷纹晶"), baseSpirit = 80,
            sourceText = "雷泽断崖探索"),
        ArtifactSpec("dimai_xi", "地脉履", Quality.EARTH,
            "遁行法器", UnlockStage.FOUNDATION_MIDDLE, "速度+80，秘境评级+3%",
            listOf("地脉石", "雷纹晶"), speed = 80,
            sourceText = "黑山裂隙探索"),

        // ── FOUNDATION_LATE ──
        ArtifactSpec("youming_hunfan", "幽冥魂幡", Quality.EARTH,
            "攻伐法器", UnlockStage.FOUNDATION_LATE, "战力+1300，连战续航提升",
            listOf("幽冥砂", "白骨令"), setPieceId = "幽冥套",
            baseAtk = 1300, baseSpirit = 50,
            sourceText = "幽冥洞探索"),
        ArtifactSpec("taixu_jing", "太虚镜", Quality.EARTH,
            "辅助法器", UnlockStage.FOUNDATION_LATE, "悟性+15，突破准备+8",
            listOf("太虚残页", "命格碎片"), baseComprehension = 15,
            sourceText = "太虚镜台探索"),
        ArtifactSpec("baigu_qi", "白骨旗", Quality.EARTH,
            "攻伐法器", UnlockStage.FOUNDATION_LATE, "战力+1100，暗系伤害+8%",
            listOf("白骨令", "幽冥砂"), baseAtk = 1100,
            sourceText = "幽冥洞探索"),
        ArtifactSpec("youming_zhou", "幽冥舟", Quality.EARTH,
            "遁行法器", UnlockStage.FOUNDATION_LATE, "速度+100，暗系抗性+10%",
            listOf("幽冥砂", "白骨令"), speed = 100,
            sourceText = "幽冥洞探索"),
        ArtifactSpec("taixu_jia", "太虚甲", Quality.EARTH,
            "护身法器", UnlockStage.FOUNDATION_LATE, "气血+1800，全抗性+6%",
            listOf("太虚残页", "地脉石"), baseHp = 1800, damageReduction = 0.06,
            sourceText = "太虚镜台探索"),

        // ── GOLDEN_CORE_PREP ──
        ArtifactSpec("zixiao_leizhu", "紫霄雷珠", Quality.HEAVEN,
            "本命法宝", UnlockStage.GOLDEN_CORE_PREP, "战力+2200，妖王伤害+12%",
            listOf("雷纹晶", "紫府残魂", "天品材料"), setPieceId = "紫霄套",
            baseAtk = 2200, baseSpirit = 75, critRate = 0.12,
            sourceText = "紫府魔影掉落"),
        ArtifactSpec("zifu_hunfan", "紫府魂幡", Quality.HEAVEN,
            "攻伐法器", UnlockStage.GOLDEN_CORE_PREP, "战力+1800，魂系伤害+10%",
            listOf("紫府残魂", "天品材料"), baseAtk = 1800, baseSpirit = 60,
            sourceText = "紫府魔影掉落"),
        ArtifactSpec("zifu_yupei", "紫府玉佩", Quality.HEAVEN,
            "辅助法器", UnlockStage.GOLDEN_CORE_PREP, "灵力+120，悟性+20",
            listOf("紫府残魂", "天品材料"), baseSpirit = 120, baseComprehension = 20,
            sourceText = "紫府魔影掉落"),
        ArtifactSpec("tianpin_jia", "天品甲", Quality.HEAVEN,
            "护身法器", UnlockStage.GOLDEN_CORE_PREP, "气血+2500，全抗性+5%",
            listOf("天品材料", "紫府残魂"), baseHp = 2500, damageReduction = 0.1,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("zifu_xue", "紫府靴", Quality.HEAVEN,
            "遁行法器", UnlockStage.GOLDEN_CORE_PREP, "速度+130，金丹遁速+8%",
            listOf("紫府残魂", "天品材料"), speed = 130,
            sourceText = "紫府魔影掉落"),

        // ── GOLDEN_CORE ──
        ArtifactSpec("jindan_jian", "金丹剑", Quality.TRUE,
            "攻伐法器", UnlockStage.GOLDEN_CORE, "战力+1500，金丹加持+8%",
            listOf("龙鳞碎片", "太虚残页"), baseAtk = 1500,
            sourceText = "闭关悟道"),
        ArtifactSpec("jindan_dun", "金丹盾", Quality.TRUE,
            "护身法器", UnlockStage.GOLDEN_CORE, "气血+2000，防御+10%",
            listOf("地脉石", "龙鳞碎片"), baseHp = 2000, damageReduction = 0.1,
            sourceText = "坊市奇遇"),
        ArtifactSpec("jindan_lu", "金丹履", Quality.TRUE,
            "遁行法器", UnlockStage.GOLDEN_CORE, "速度+150，金丹加速+5%",
            listOf("太虚残页", "龙鳞碎片"), speed = 150,
            sourceText = "闭关悟道"),
        ArtifactSpec("jindan_yupei", "金丹玉佩", Quality.TRUE,
            "辅助法器", UnlockStage.GOLDEN_CORE, "灵力+100，悟性+15",
            listOf("龙鳞碎片", "灵玉"), baseSpirit = 100, baseComprehension = 15,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("jindan_benming", "金丹本命", Quality.TRUE,
            "本命法宝", UnlockStage.GOLDEN_CORE, "战力+1800，全属性+4%",
            listOf("龙鳞碎片", "太虚残页", "地脉石"), baseAtk = 1800, baseSpirit = 80,
            sourceText = "闭关悟道"),

        // ── NASCENT_SOUL ──
        ArtifactSpec("yuanying_jian", "元婴剑", Quality.TRUE,
            "攻伐法器", UnlockStage.NASCENT_SOUL, "战力+2500，元婴加持+10%",
            listOf("龙鳞碎片", "太虚残页"), baseAtk = 2500, critRate = 0.05,
            sourceText = "闭关悟道"),
        ArtifactSpec("yuanying_jia", "元婴甲", Quality.TRUE,
            "护身法器", UnlockStage.NASCENT_SOUL, "气血+3500，全抗性+8%",
            listOf("太虚残页", "紫府残魂"), baseHp = 3500, damageReduction = 0.08,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("yuanying_yupei", "元婴玉佩", Quality.TRUE,
            "辅助法器", UnlockStage.NASCENT_SOUL, "灵力+150，悟性+25",
            listOf("紫府残魂", "天品材料"), baseSpirit = 150, baseComprehension = 25,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("yuanying_xue", "元婴靴", Quality.TRUE,
            "遁行法器", UnlockStage.NASCENT_SOUL, "速度+200，元婴遁速+8%",
            listOf("龙鳞碎片", "紫府残魂"), speed = 200,
            sourceText = "坊市奇遇"),
        ArtifactSpec("yuanying_benming", "元婴本命", Quality.TRUE,
            "本命法宝", UnlockStage.NASCENT_SOUL, "战力+3000，全属性+5%",
            listOf("龙鳞碎片", "太虚残页", "紫府残魂"), baseAtk = 3000, baseSpirit = 100,
            sourceText = "闭关悟道"),

        // ── SPIRIT_TRANSFORM ──
        ArtifactSpec("huashen_jian", "化神剑", Quality.EARTH,
            "攻伐法器", UnlockStage.SPIRIT_TRANSFORM, "战力+4000，化神加持+12%",
            listOf("太虚残页", "紫府残魂"), baseAtk = 4000, critRate = 0.08,
            sourceText = "闭关悟道"),
        ArtifactSpec("huashen_jia", "化神甲", Quality.EARTH,
            "护身法器", UnlockStage.SPIRIT_TRANSFORM, "气血+5000，防御+12%",
            listOf("紫府残魂", "天品材料"), baseHp = 5000, damageReduction = 0.12,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("huashen_pei", "化神佩", Quality.EARTH,
            "辅助法器", UnlockStage.SPIRIT_TRANSFORM, "灵力+200，悟性+30",
            listOf("太虚残页", "紫府残魂"), baseSpirit = 200, baseComprehension = 30,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("huashen_xue", "化神靴", Quality.EARTH,
            "遁行法器", UnlockStage.SPIRIT_TRANSFORM, "速度+250，化神遁速+10%",
            listOf("紫府残魂", "天品材料"), speed = 250,
            sourceText = "坊市奇遇"),
        ArtifactSpec("huashen_benming", "化神本命", Quality.EARTH,
            "本命法宝", UnlockStage.SPIRIT_TRANSFORM, "战力+4500，全属性+6%",
            listOf("太虚残页", "紫府残魂", "天品材料"), baseAtk = 4500, baseSpirit = 180,
            sourceText = "闭关悟道"),

        // ── VOID_REFINING ──
        ArtifactSpec("lianxu_jian", "炼虚剑", Quality.HEAVEN,
            "攻伐法器", UnlockStage.VOID_REFINING, "战力+6000，炼虚加持+15%",
            listOf("紫府残魂", "天品材料"), baseAtk = 6000, critRate = 0.1,
            sourceText = "闭关悟道"),
        ArtifactSpec("lianxu_jia", "炼虚甲", Quality.HEAVEN,
            "护身法器", UnlockStage.VOID_REFINING, "气血+8000，全抗性+15%",
            listOf("紫府残魂", "天品材料"), baseHp = 8000, damageReduction = 0.15,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("lianxu_pei", "炼虚佩", Quality.HEAVEN,
            "辅助法器", UnlockStage.VOID_REFINING, "灵力+300，悟性+40",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseSpirit = 300, baseComprehension = 40,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("lianxu_xue", "炼虚靴", Quality.HEAVEN,
            "遁行法器", UnlockStage.VOID_REFINING, "速度+350，炼虚遁速+12%",
            listOf("紫府残魂", "天品材料"), speed = 350,
            sourceText = "坊市奇遇"),
        ArtifactSpec("lianxu_benming", "炼虚本命", Quality.HEAVEN,
            "本命法宝", UnlockStage.VOID_REFINING, "战力+7000，全属性+8%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 7000, baseSpirit = 250,
            sourceText = "闭关悟道"),

        // ── BODY_INTEGRATION ──
        ArtifactSpec("heti_jian", "合体剑", Quality.IMMORTAL,
            "攻伐法器", UnlockStage.BODY_INTEGRATION, "战力+10000，合体加持+18%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 10000, critRate = 0.12,
            sourceText = "闭关悟道"),
        ArtifactSpec("heti_jia", "合体甲", Quality.IMMORTAL,
            "护身法器", UnlockStage.BODY_INTEGRATION, "气血+15000，全抗性+18%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseHp = 15000, damageReduction = 0.18,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("heti_pei", "合体佩", Quality.IMMORTAL,
            "辅助法器", UnlockStage.BODY_INTEGRATION, "灵力+500，悟性+50",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseSpirit = 500, baseComprehension = 50,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("heti_xue", "合体靴", Quality.IMMORTAL,
            "遁行法器", UnlockStage.BODY_INTEGRATION, "速度+500，合体遁速+15%",
            listOf("紫府残魂", "天品材料", "命格碎片"), speed = 500,
            sourceText = "坊市奇遇"),
        ArtifactSpec("heti_benming", "合体本命", Quality.IMMORTAL,
            "本命法宝", UnlockStage.BODY_INTEGRATION, "战力+12000，全属性+10%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 12000, baseSpirit = 400,
            sourceText = "闭关悟道"),

        // ── GREAT_SUCCESS ──
        ArtifactSpec("dacheng_jian", "大乘剑", Quality.IMMORTAL,
            "攻伐法器", UnlockStage.GREAT_SUCCESS, "战力+18000，大乘加持+20%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 18000, critRate = 0.15,
            sourceText = "闭关悟道"),
        ArtifactSpec("dacheng_jia", "大乘甲", Quality.IMMORTAL,
            "护身法器", UnlockStage.GREAT_SUCCESS, "气血+25000，全抗性+20%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseHp = 25000, damageReduction = 0.2,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("dacheng_pei", "大乘佩", Quality.IMMORTAL,
            "辅助法器", UnlockStage.GREAT_SUCCESS, "灵力+800，悟性+60",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseSpirit = 800, baseComprehension = 60,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("dacheng_xue", "大乘靴", Quality.IMMORTAL,
            "遁行法器", UnlockStage.GREAT_SUCCESS, "速度+700，大乘遁速+18%",
            listOf("紫府残魂", "天品材料", "命格碎片"), speed = 700,
            sourceText = "坊市奇遇"),
        ArtifactSpec("dacheng_benming", "大乘本命", Quality.IMMORTAL,
            "本命法宝", UnlockStage.GREAT_SUCCESS, "战力+20000，全属性+12%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 20000, baseSpirit = 600,
            sourceText = "闭关悟道"),

        // ── TRIBULATION ──
        ArtifactSpec("dujie_jian", "渡劫剑", Quality.DIVINE,
            "攻伐法器", UnlockStage.TRIBULATION, "战力+35000，渡劫加持+25%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 35000, critRate = 0.18,
            sourceText = "闭关悟道"),
        ArtifactSpec("dujie_jia", "渡劫甲", Quality.DIVINE,
            "护身法器", UnlockStage.TRIBULATION, "气血+50000，全抗性+25%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseHp = 50000, damageReduction = 0.25,
            sourceText = "秘境S级奖励"),
        ArtifactSpec("dujie_pei", "渡劫佩", Quality.DIVINE,
            "辅助法器", UnlockStage.TRIBULATION, "灵力+1200，悟性+80",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseSpirit = 1200, baseComprehension = 80,
            sourceText = "宗门商店兑换"),
        ArtifactSpec("dujie_xue", "渡劫靴", Quality.DIVINE,
            "遁行法器", UnlockStage.TRIBULATION, "速度+1000，渡劫遁速+20%",
            listOf("紫府残魂", "天品材料", "命格碎片"), speed = 1000,
            sourceText = "坊市奇遇"),
        ArtifactSpec("dujie_benming", "渡劫本命", Quality.DIVINE,
            "本命法宝", UnlockStage.TRIBULATION, "战力+40000，全属性+15%",
            listOf("紫府残魂", "天品材料", "命格碎片"), baseAtk = 40000, baseSpirit = 1000,
            sourceText = "闭关悟道"),
    )

    /**
     * Grouped by ascending stage, with categories interleaved inside each group. Entries pass all
     * eight PillSpec arguments positionally in the order id, name, quality, category, stage,
     * effect, materials, discoverySource. Because effect and discoverySource are both String,
     * swapping them would still compile, so new entries must keep that order. Material names must
     * match MaterialSpec.name exactly; 破军丹's 妖王精华 is the ingredient that material's ALCHEMY_MAIN
     * route text also names.
     */
    val pills: List<PillSpec> = listOf(
        // ── START ──
        PillSpec("ningqi_dan", "凝气丹", Quality.COMMON, PillCategory.CULTIVATION,
            UnlockStage.START, "修为+20", listOf("凝气草"), "初始传承"),
        PillSpec("huqi_dan", "护气丹", Quality.COMMON, PillCategory.RECOVERY,
            UnlockStage.START, "气血恢复20", listOf("凝气草"), "初始传承"),
        PillSpec("yinlu_dan", "引路丹", Quality.COMMON, PillCategory.BREAKTHROUGH,
            UnlockStage.START, "突破准备+1", listOf("凝气草"), "初始传承"),

        // ── QI_EARLY ──
        PillSpec("chenlu_dan", "晨露丹", Quality.COMMON, PillCategory.CULTIVATION,
            UnlockStage.QI_EARLY, "修为+60", listOf("灵露", "凝气草"), "晨露灵田采集"),
        PillSpec("ningshen_dan", "凝神丹", Quality.COMMON, PillCategory.CULTIVATION,
            UnlockStage.QI_EARLY, "修为+40，悟性微增", listOf("紫叶兰", "灵露"), "晨露灵田采集"),
        PillSpec("qingxin_dan", "清心丹", Quality.COMMON, PillCategory.CULTIVATION,
            UnlockStage.QI_EARLY, "修为+50，心性+2", listOf("紫叶兰", "灵露"), "东岭灵谷探索"),
        PillSpec("xumai_dan", "续脉丹", Quality.COMMON, PillCategory.RECOVERY,
            UnlockStage.QI_EARLY, "气血恢复50", listOf("蛇胆", "灵露"), "初始传承"),
        PillSpec("xuming_dan", "续命丹", Quality.COMMON, PillCategory.RECOVERY,
            UnlockStage.QI_EARLY, "气血恢复120", listOf("蛇胆", "紫叶兰"), "东岭灵谷探索"),
        PillSpec("kaimai_dan", "开脉丹", Quality.COMMON, PillCategory.BREAKTHROUGH,
            UnlockStage.QI_EARLY, "突破准备+3", listOf("凝气草", "灵露"), "初始传承"),
        PillSpec("huwei_dan", "护卫丹", Quality.COMMON, PillCategory.COMBAT,
            UnlockStage.QI_EARLY, "当日防御+3%", listOf("青铜矿", "灵露"), "青石矿窟探索"),
        PillSpec("tanlu_dan", "探路丹", Quality.COMMON, PillCategory.EXPLORATION,
            UnlockStage.QI_EARLY, "秘境掉落+5%", listOf("灵露", "紫叶兰"), "东岭灵谷探索"),

        // ── QI_MIDDLE ──
        PillSpec("yangmai_dan", "养脉丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_MIDDLE, "修为+120，灵脉+5", listOf("赤纹木", "百岁芝"), "古木残阵探索"),
        PillSpec("jingti_dan", "净体丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_MIDDLE, "修为+100，体质+2", listOf("寒铁石", "百岁芝"), "青石矿窟探索"),
        PillSpec("juling_chudan", "聚灵初丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_MIDDLE, "修为+150", listOf("百岁芝", "赤纹木"), "东岭灵谷探索"),
        PillSpec("huichun_dan", "回春丹", Quality.SPIRIT, PillCategory.RECOVERY,
            UnlockStage.QI_MIDDLE, "气血恢复200", listOf("百岁芝", "凝气草"), "东岭灵谷探索"),
        PillSpec("baiyu_gao", "白玉膏", Quality.SPIRIT, PillCategory.RECOVERY,
            UnlockStage.QI_MIDDLE, "气血恢复600", listOf("百岁芝", "灵玉"), "古木残阵探索"),
        PillSpec("tongxuan_dan", "通玄丹", Quality.SPIRIT, PillCategory.BREAKTHROUGH,
            UnlockStage.QI_MIDDLE, "突破准备+6", listOf("寒潭水", "百岁芝"), "寒潭水府探索"),
        PillSpec("zhanyao_fudan", "斩妖辅丹", Quality.SPIRIT, PillCategory.COMBAT,
            UnlockStage.QI_MIDDLE, "当日妖王伤害+3%", listOf("妖狼牙", "赤纹木"), "妖王掉落"),
        PillSpec("linggu_dan", "灵谷丹", Quality.SPIRIT, PillCategory.EXPLORATION,
            UnlockStage.QI_MIDDLE, "秘境评级+3%", listOf("百岁芝", "赤纹木"), "东岭灵谷探索"),

        // ── QI_LATE ──
        PillSpec("juling_dan", "聚灵丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_LATE, "修为+240", listOf("寒潭水", "灵玉"), "寒潭水府探索"),
        PillSpec("peiyuan_dan", "培元丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_LATE, "修为+180，体质+3", listOf("百岁芝", "凝气草"), "古木残阵探索"),
        PillSpec("jingmai_dan", "净脉丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_LATE, "修为+200，灵脉+8", listOf("寒潭水", "妖王精华"), "寒潭水府探索"),
        PillSpec("xuanhu_dan", "玄护丹", Quality.SPIRIT, PillCategory.RECOVERY,
            UnlockStage.QI_LATE, "气血恢复400，灵力恢复80", listOf("寒潭水", "灵玉"), "寒潭水府探索"),
        PillSpec("pozhong_dan", "破重丹", Quality.SPIRIT, PillCategory.BREAKTHROUGH,
            UnlockStage.QI_LATE, "突破准备+5", listOf("寒潭水", "妖狼牙"), "寒潭水府探索"),
        PillSpec("zhan_yao_dan", "斩妖丹", Quality.SPIRIT, PillCategory.COMBAT,
            UnlockStage.QI_LATE, "当日妖王伤害+5%", listOf("妖狼牙", "妖王精华"), "妖王掉落"),
        PillSpec("tiebi_dan", "铁壁丹", Quality.SPIRIT, PillCategory.COMBAT,
            UnlockStage.QI_LATE, "当日防御+8%，受伤降低", listOf("寒铁石", "赤纹木"), "青石矿窟探索"),
        PillSpec("huoyan_dan", "火眼丹", Quality.SPIRIT, PillCategory.COMBAT,
            UnlockStage.QI_LATE, "当日暴击+4%", listOf("火纹皮", "妖狼牙"), "妖王掉落"),
        PillSpec("xunbao_dan", "寻宝丹", Quality.SPIRIT, PillCategory.EXPLORATION,
            UnlockStage.QI_LATE, "秘境掉落+10%", listOf("灵玉", "百岁芝"), "坊市奇遇"),
        PillSpec("liti_dan", "炼体丹", Quality.SPIRIT, PillCategory.CULTIVATION,
            UnlockStage.QI_LATE, "体质+5", listOf("虎骨", "赤纹木"), "妖王掉落"),

        // ── QI_PERFECTION ──
        PillSpec("tongmai_dan", "通脉丹", Quality.MYSTIC, PillCategory.CULTIVATION,
            UnlockStage.QI_PERFECTION, "修为+500，灵力+100", listOf("寒潭珠", "星砂"), "星砂遗迹探索"),
        PillSpec("ningzhen_dan", "凝真丹", Quality.MYSTIC, PillCategory.CULTIVATION,
            UnlockStage.QI_PERFECTION, "修为+450，灵力+80", listOf("星砂", "寒潭珠"), "星砂遗迹探索"),
        PillSpec("guiyuan_dan", "归元丹", Quality.MYSTIC, PillCategory.RECOVERY,
            UnlockStage.QI_PERFECTION, "气血恢复800，灵力恢复200", listOf("寒潭珠", "星砂"), "寒潭水府探索"),
        PillSpec("huxin_dan", "护心丹", Quality.MYSTIC, PillCategory.RECOVERY,
            UnlockStage.QI_PERFECTION, "气血恢复600", listOf("寒潭珠", "命格碎片"), "寒潭水府探索"),
        PillSpec("pozhang_dan", "破障丹", Quality.MYSTIC, PillCategory.BREAKTHROUGH,
            UnlockStage.QI_PERFECTION, "突破准备+12", listOf("寒潭珠", "星砂"), "星砂遗迹探索"),
        PillSpec("poyao_dan", "破妖丹", Quality.MYSTIC, PillCategory.COMBAT,
            UnlockStage.QI_PERFECTION, "当日妖王伤害+8%", listOf("青木妖丹", "星砂"), "妖王掉落"),
        PillSpec("zhenyao_dan", "镇妖丹", Quality.MYSTIC, PillCategory.COMBAT,
            UnlockStage.QI_PERFECTION, "当日妖王伤害+6%，防御+3%", listOf("青木妖丹", "星砂"), "妖王掉落"),
        PillSpec("xingchen_dan", "星辰丹", Quality.MYSTIC, PillCategory.EXPLORATION,
            UnlockStage.QI_PERFECTION, "秘境评级+5%，掉落+5%", listOf("星砂", "命格碎片"), "星砂遗迹探索"),

        // ── FOUNDATION_EARLY ──
        PillSpec("xuanling_dan", "玄灵丹", Quality.MYSTIC, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_EARLY, "修为+800", listOf("玄铁精", "寒潭珠"), "黑山裂隙探索"),
        PillSpec("gengu_dan", "根骨丹", Quality.MYSTIC, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_EARLY, "体质+6，灵力+150", listOf("玄铁精", "石魁核"), "黑山裂隙探索"),
        PillSpec("jiuzhuan_huisheng_dan", "九转回生丹", Quality.MYSTIC, PillCategory.RECOVERY,
            UnlockStage.FOUNDATION_EARLY, "气血恢复1500，灵力恢复500", listOf("玄铁精", "寒潭珠"), "黑山裂隙探索"),
        PillSpec("zhujian_dan", "筑基引丹", Quality.MYSTIC, PillCategory.BREAKTHROUGH,
            UnlockStage.FOUNDATION_EARLY, "突破准备+7", listOf("玄铁精", "寒潭珠"), "黑山裂隙探索"),
        PillSpec("fengshen_dan", "风神丹", Quality.MYSTIC, PillCategory.COMBAT,
            UnlockStage.FOUNDATION_EARLY, "当日速度+15%，闪避+5%", listOf("星砂", "玄铁精"), "星砂遗迹探索"),
        PillSpec("pochen_dan", "破尘丹", Quality.MYSTIC, PillCategory.COMBAT,
            UnlockStage.FOUNDATION_EARLY, "当日攻击+8%，速度+5%", listOf("石魁核", "星砂"), "黑山裂隙探索"),
        PillSpec("tianyan_dan", "天眼丹", Quality.MYSTIC, PillCategory.EXPLORATION,
            UnlockStage.FOUNDATION_EARLY, "秘境评级+8%", listOf("星砂", "寒潭珠"), "星砂遗迹探索"),
        PillSpec("gongxian_dan", "贡献丹", Quality.SPIRIT, PillCategory.SECT,
            UnlockStage.FOUNDATION_EARLY, "宗门贡献+50", listOf("百岁芝", "灵玉"), "宗门商店兑换"),
        PillSpec("yanshou_dan", "延寿丹", Quality.MYSTIC, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_EARLY, "延寿50年", listOf("百岁芝", "寒潭水", "灵玉"), "古木残阵探索"),
        PillSpec("mingxin_dan", "明心丹", Quality.MYSTIC, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_EARLY, "悟性+8", listOf("寒潭珠", "星砂"), "星砂遗迹探索"),

        // ── FOUNDATION_MIDDLE ──
        PillSpec("zhenyuan_dan", "镇元丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_MIDDLE, "修为+600", listOf("地脉石", "雷纹晶"), "雷泽断崖探索"),
        PillSpec("lingmai_dan", "灵脉丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_MIDDLE, "灵脉+10，修为+400", listOf("雷纹晶", "龙鳞碎片"), "雷泽断崖探索"),
        PillSpec("xuanwu_dan", "玄武丹", Quality.EARTH, PillCategory.RECOVERY,
            UnlockStage.FOUNDATION_MIDDLE, "气血恢复1200，灵力恢复300", listOf("地脉石", "龙鳞碎片"), "黑山裂隙探索"),
        PillSpec("zhuji_dan", "筑基丹", Quality.SPIRIT, PillCategory.BREAKTHROUGH,
            UnlockStage.FOUNDATION_MIDDLE, "筑基期突破丹药，突破准备+8", listOf("百岁芝", "寒潭水"), "宗门商店兑换"),
        PillSpec("leiyin_dan", "雷引丹", Quality.EARTH, PillCategory.COMBAT,
            UnlockStage.FOUNDATION_MIDDLE, "当日妖王伤害+10%", listOf("雷羽", "雷纹晶"), "雷泽断崖探索"),
        PillSpec("leiting_dan", "雷霆丹", Quality.EARTH, PillCategory.COMBAT,
            UnlockStage.FOUNDATION_MIDDLE, "当日暴击+6%，雷系伤害+5%", listOf("雷羽", "雷纹晶"), "雷泽断崖探索"),
        PillSpec("difu_dan", "地府丹", Quality.EARTH, PillCategory.EXPLORATION,
            UnlockStage.FOUNDATION_MIDDLE, "当日秘境评级+5%", listOf("地脉石", "石魁核"), "黑山裂隙探索"),
        PillSpec("youlong_dan", "游龙丹", Quality.EARTH, PillCategory.EXPLORATION,
            UnlockStage.FOUNDATION_MIDDLE, "秘境评级+6%，速度+8%", listOf("雷羽", "地脉石"), "雷泽断崖探索"),
        PillSpec("zongmen_gongxian_dan", "宗门贡献丹", Quality.EARTH, PillCategory.SECT,
            UnlockStage.FOUNDATION_MIDDLE, "宗门贡献+80，声望+10", listOf("地脉石", "龙鳞碎片"), "宗门商店兑换"),

        // ── FOUNDATION_LATE ──
        PillSpec("taiqing_dan", "太清丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_LATE, "修为+1200", listOf("太虚残页", "地脉石", "灵玉"), "太虚镜台探索"),
        PillSpec("xuanyin_dan", "玄阴丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_LATE, "修为+1000，阴属性+5", listOf("太虚残页", "幽冥砂"), "太虚镜台探索"),
        PillSpec("mingxin_zhen_dan", "明心真丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_LATE, "悟性+12，心性+8", listOf("太虚残页", "白骨令"), "太虚镜台探索"),
        PillSpec("tianxin_dan", "天心丹", Quality.TRUE, PillCategory.RECOVERY,
            UnlockStage.FOUNDATION_LATE, "气血恢复5000，灵力恢复1500", listOf("龙鳞碎片", "太虚残页"), "太虚镜台探索"),
        PillSpec("dujie_dan", "渡劫丹", Quality.EARTH, PillCategory.BREAKTHROUGH,
            UnlockStage.FOUNDATION_LATE, "突破准备+30", listOf("太虚残页", "龙鳞碎片", "地脉石"), "太虚镜台探索"),
        PillSpec("kuangbao_dan", "狂暴丹", Quality.TRUE, PillCategory.COMBAT,
            UnlockStage.FOUNDATION_LATE, "当日攻击+12%，防御-5%", listOf("虎骨", "火纹皮"), "妖王掉落"),
        PillSpec("youming_dan", "幽冥丹", Quality.EARTH, PillCategory.COMBAT,
            UnlockStage.FOUNDATION_LATE, "当日攻击+10%，暗系伤害+8%", listOf("幽冥砂", "白骨令"), "幽冥洞探索"),
        PillSpec("mingyan_dan", "明眼丹", Quality.EARTH, PillCategory.EXPLORATION,
            UnlockStage.FOUNDATION_LATE, "秘境评级+7%，掉落+5%", listOf("太虚残页", "命格碎片"), "太虚镜台探索"),
        PillSpec("zongmen_dan", "宗门丹", Quality.MYSTIC, PillCategory.SECT,
            UnlockStage.FOUNDATION_LATE, "宗门贡献+120，声望+20", listOf("寒潭珠", "星砂"), "宗门商店兑换"),
        PillSpec("zongmen_zhen_dan", "宗门真丹", Quality.EARTH, PillCategory.SECT,
            UnlockStage.FOUNDATION_LATE, "宗门贡献+200，建筑产出+3%", listOf("太虚残页", "地脉石"), "宗门商店兑换"),
        PillSpec("yanshou_zhen_dan", "延寿真丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_LATE, "延寿80年", listOf("太虚残页", "百岁芝"), "太虚镜台探索"),
        PillSpec("juling_zhen_dan", "聚灵真丹", Quality.TRUE, PillCategory.CULTIVATION,
            UnlockStage.FOUNDATION_LATE, "灵识+10", listOf("龙鳞碎片", "地脉石"), "黑山裂隙探索"),

        // ── GOLDEN_CORE_PREP ──
        PillSpec("zifu_yangqi_dan", "紫府养气丹", Quality.HEAVEN, PillCategory.CULTIVATION,
            UnlockStage.GOLDEN_CORE_PREP, "修为+1500", listOf("紫府残魂", "天品材料"), "紫府魔影掉落"),
        PillSpec("zifu_huixin_dan", "紫府回心丹", Quality.HEAVEN, PillCategory.RECOVERY,
            UnlockStage.GOLDEN_CORE_PREP, "气血恢复5000，灵力恢复1500", listOf("紫府残魂", "灵玉"), "紫府魔影掉落"),
        PillSpec("zifu_dan", "紫府丹", Quality.HEAVEN, PillCategory.BREAKTHROUGH,
            UnlockStage.GOLDEN_CORE_PREP, "金丹前置突破材料", listOf("紫府残魂", "天品材料", "命格碎片"), "紫府魔影掉落"),
        PillSpec("zifu_leidian_dan", "紫府雷殿丹", Quality.HEAVEN, PillCategory.COMBAT,
            UnlockStage.GOLDEN_CORE_PREP, "当日攻击+12%，暴击+5%", listOf("紫府残魂", "天品材料"), "紫府魔影掉落"),
        PillSpec("zifu_tanxun_dan", "紫府探寻丹", Quality.HEAVEN, PillCategory.EXPLORATION,
            UnlockStage.GOLDEN_CORE_PREP, "秘境评级+10%，掉落+6%", listOf("天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("zifu_zongmen_dan", "紫府宗门丹", Quality.HEAVEN, PillCategory.SECT,
            UnlockStage.GOLDEN_CORE_PREP, "宗门贡献+500，声望+50", listOf("紫府残魂", "天品材料"), "宗门商店兑换"),

        // ── GOLDEN_CORE ──
        PillSpec("jindan_yangshen_dan", "金丹养神丹", Quality.TRUE, PillCategory.CULTIVATION,
            UnlockStage.GOLDEN_CORE, "修为+1800，神识+10", listOf("龙鳞碎片", "太虚残页"), "闭关悟道"),
        PillSpec("wuxing_lingye", "五行灵液", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.GOLDEN_CORE, "全属性+5%", listOf("地脉石", "太虚残页", "灵玉"), "闭关悟道"),
        PillSpec("huixin_dan", "回心丹", Quality.TRUE, PillCategory.RECOVERY,
            UnlockStage.GOLDEN_CORE, "气血恢复3000，灵力恢复800", listOf("龙鳞碎片", "地脉石"), "秘境S级奖励"),
        PillSpec("jindan_yin", "金丹引", Quality.MYSTIC, PillCategory.BREAKTHROUGH,
            UnlockStage.GOLDEN_CORE, "金丹期突破丹药，突破准备+15", listOf("星砂", "玄铁精", "寒潭珠"), "闭关悟道"),
        PillSpec("pojun_dan", "破军丹", Quality.TRUE, PillCategory.COMBAT,
            UnlockStage.GOLDEN_CORE, "当日妖王伤害+12%，暴击率+3%", listOf("龙鳞碎片", "妖王精华"), "妖王掉落"),
        PillSpec("jindan_huwei_dan", "金丹护位丹", Quality.TRUE, PillCategory.COMBAT,
            UnlockStage.GOLDEN_CORE, "当日防御+10%，受伤降低5%", listOf("地脉石", "龙鳞碎片"), "坊市奇遇"),
        PillSpec("lingxuan_dan", "灵玄丹", Quality.TRUE, PillCategory.EXPLORATION,
            UnlockStage.GOLDEN_CORE, "秘境评级+12%，掉落+8%", listOf("龙鳞碎片", "星砂"), "秘境S级奖励"),
        PillSpec("tianmeng_dan", "天盟丹", Quality.EARTH, PillCategory.SECT,
            UnlockStage.GOLDEN_CORE, "宗门贡献+300，建筑产出+5%", listOf("地脉石", "太虚残页"), "宗门商店兑换"),

        // ── NASCENT_SOUL ──
        PillSpec("tianyuan_dan", "天元丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.NASCENT_SOUL, "修为+2500", listOf("龙鳞碎片", "太虚残页", "灵玉"), "闭关悟道"),
        PillSpec("yuanying_yangyuan_dan", "元婴养元丹", Quality.TRUE, PillCategory.CULTIVATION,
            UnlockStage.NASCENT_SOUL, "修为+2200，全属性+2%", listOf("龙鳞碎片", "太虚残页"), "闭关悟道"),
        PillSpec("taiyi_dan", "太乙丹", Quality.EARTH, PillCategory.RECOVERY,
            UnlockStage.NASCENT_SOUL, "气血恢复10000，灵力恢复3000", listOf("太虚残页", "地脉石", "灵玉"), "秘境S级奖励"),
        PillSpec("yuanying_huichun_dan", "元婴回春丹", Quality.TRUE, PillCategory.RECOVERY,
            UnlockStage.NASCENT_SOUL, "气血恢复8000，灵力恢复2500", listOf("太虚残页", "紫府残魂"), "坊市奇遇"),
        PillSpec("yuanying_guo", "元婴果", Quality.TRUE, PillCategory.BREAKTHROUGH,
            UnlockStage.NASCENT_SOUL, "元婴期突破丹药，突破准备+20", listOf("龙鳞碎片", "地脉石"), "闭关悟道"),
        PillSpec("tianhuo_dan", "天火丹", Quality.EARTH, PillCategory.COMBAT,
            UnlockStage.NASCENT_SOUL, "当日妖王伤害+15%，火系伤害+5%", listOf("太虚残页", "龙鳞碎片"), "坊市奇遇"),
        PillSpec("yuanying_tansuo_dan", "元婴探索丹", Quality.TRUE, PillCategory.EXPLORATION,
            UnlockStage.NASCENT_SOUL, "秘境评级+10%，掉落+8%", listOf("龙鳞碎片", "紫府残魂"), "秘境S级奖励"),
        PillSpec("yuanying_zongmen_dan", "元婴宗门丹", Quality.TRUE, PillCategory.SECT,
            UnlockStage.NASCENT_SOUL, "宗门贡献+500，建筑产出+8%", listOf("地脉石", "紫府残魂"), "宗门商店兑换"),
        PillSpec("changsheng_dan", "长生丹", Quality.HEAVEN, PillCategory.CULTIVATION,
            UnlockStage.NASCENT_SOUL, "延寿200年", listOf("太虚残页", "紫府残魂", "灵玉"), "闭关悟道"),
        PillSpec("yuanying_yanshou_dan", "元婴延寿丹", Quality.TRUE, PillCategory.CULTIVATION,
            UnlockStage.NASCENT_SOUL, "延寿150年", listOf("太虚残页", "紫府残魂"), "闭关悟道"),

        // ── SPIRIT_TRANSFORM ──
        PillSpec("huashen_lu", "化神露", Quality.TRUE, PillCategory.CULTIVATION,
            UnlockStage.SPIRIT_TRANSFORM, "修为+800", listOf("太虚残页", "地脉石", "灵玉"), "闭关悟道"),
        PillSpec("huashen_zhen_dan", "化神真丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.SPIRIT_TRANSFORM, "修为+3500，神识+15", listOf("太虚残页", "紫府残魂"), "闭关悟道"),
        PillSpec("zaohua_dan", "造化丹", Quality.HEAVEN, PillCategory.RECOVERY,
            UnlockStage.SPIRIT_TRANSFORM, "气血恢复50000，灵力恢复15000", listOf("紫府残魂", "天品材料"), "秘境S级奖励"),
        PillSpec("zaohua_huichun_dan", "造化回春丹", Quality.EARTH, PillCategory.RECOVERY,
            UnlockStage.SPIRIT_TRANSFORM, "气血恢复35000，灵力恢复10000", listOf("太虚残页", "紫府残魂", "灵玉"), "秘境S级奖励"),
        PillSpec("huashen_huxin_dan", "化神护心丹", Quality.EARTH, PillCategory.RECOVERY,
            UnlockStage.SPIRIT_TRANSFORM, "气血恢复25000，灵力恢复8000", listOf("紫府残魂", "天品材料"), "秘境S级奖励"),
        PillSpec("huashen_posui_dan", "化神破碎丹", Quality.EARTH, PillCategory.BREAKTHROUGH,
            UnlockStage.SPIRIT_TRANSFORM, "突破准备+22", listOf("太虚残页", "紫府残魂", "龙鳞碎片"), "闭关悟道"),
        PillSpec("wushuang_dan", "无双丹", Quality.HEAVEN, PillCategory.COMBAT,
            UnlockStage.SPIRIT_TRANSFORM, "当日妖王伤害+20%，全属性+5%", listOf("紫府残魂", "天品材料"), "秘境S级奖励"),
        PillSpec("xukong_dan", "虚空丹", Quality.HEAVEN, PillCategory.EXPLORATION,
            UnlockStage.SPIRIT_TRANSFORM, "秘境评级+18%，稀有掉落+12%", listOf("紫府残魂", "太虚残页"), "秘境S级奖励"),
        PillSpec("huashen_zongmen_dan", "化神宗门丹", Quality.EARTH, PillCategory.SECT,
            UnlockStage.SPIRIT_TRANSFORM, "宗门贡献+800，声望+80", listOf("紫府残魂", "天品材料"), "宗门商店兑换"),

        // ── VOID_REFINING ──
        PillSpec("hundun_zhen_dan", "混沌真丹", Quality.HEAVEN, PillCategory.CULTIVATION,
            UnlockStage.VOID_REFINING, "修为+8000", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("lianxu_yangshen_dan", "炼虚养神丹", Quality.HEAVEN, PillCategory.CULTIVATION,
            UnlockStage.VOID_REFINING, "修为+6000，神识+20", listOf("紫府残魂", "天品材料"), "闭关悟道"),
        PillSpec("hundun_dan", "混沌丹", Quality.IMMORTAL, PillCategory.RECOVERY,
            UnlockStage.VOID_REFINING, "气血恢复200000，灵力恢复60000", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("lianxu_san", "炼虚散", Quality.EARTH, PillCategory.BREAKTHROUGH,
            UnlockStage.VOID_REFINING, "炼虚期突破丹药，突破准备+25", listOf("太虚残页", "幽冥砂", "地脉石"), "太虚镜台探索"),
        PillSpec("miechen_dan", "灭尘丹", Quality.IMMORTAL, PillCategory.COMBAT,
            UnlockStage.VOID_REFINING, "当日妖王伤害+25%，暴击伤害+15%", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("tianji_dan", "天机丹", Quality.IMMORTAL, PillCategory.EXPLORATION,
            UnlockStage.VOID_REFINING, "秘境评级+25%，保底S级", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("lianxu_zongmen_dan", "炼虚宗门丹", Quality.HEAVEN, PillCategory.SECT,
            UnlockStage.VOID_REFINING, "宗门贡献+1000，全建筑+5%", listOf("紫府残魂", "天品材料"), "宗门商店兑换"),
        PillSpec("buxiu_dan", "不朽丹", Quality.IMMORTAL, PillCategory.CULTIVATION,
            UnlockStage.VOID_REFINING, "延寿500年", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),

        // ── BODY_INTEGRATION ──
        PillSpec("heti_dan", "合体丹", Quality.EARTH, PillCategory.CULTIVATION,
            UnlockStage.BODY_INTEGRATION, "修为+2000", listOf("紫府残魂", "天品材料"), "闭关悟道"),
        PillSpec("heti_yangyuan_dan", "合体养元丹", Quality.IMMORTAL, PillCategory.CULTIVATION,
            UnlockStage.BODY_INTEGRATION, "修为+5000，全属性+3%", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("tiandao_dan", "天道丹", Quality.DIVINE, PillCategory.RECOVERY,
            UnlockStage.BODY_INTEGRATION, "气血恢复全满，灵力恢复全满", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("heti_huichun_dan", "合体回春丹", Quality.IMMORTAL, PillCategory.RECOVERY,
            UnlockStage.BODY_INTEGRATION, "气血恢复80000，灵力恢复25000", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("heti_posui_dan", "合体破碎丹", Quality.IMMORTAL, PillCategory.BREAKTHROUGH,
            UnlockStage.BODY_INTEGRATION, "突破准备+28", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("heti_zhan_dan", "合体战丹", Quality.IMMORTAL, PillCategory.COMBAT,
            UnlockStage.BODY_INTEGRATION, "当日攻击+18%，暴击+8%", listOf("紫府残魂", "天品材料", "命格碎片"), "坊市奇遇"),
        PillSpec("heti_tansuo_dan", "合体探索丹", Quality.IMMORTAL, PillCategory.EXPLORATION,
            UnlockStage.BODY_INTEGRATION, "秘境评级+15%，保底A级", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("heti_zongmen_dan", "合体宗门丹", Quality.IMMORTAL, PillCategory.SECT,
            UnlockStage.BODY_INTEGRATION, "宗门贡献+1500，声望+120", listOf("紫府残魂", "天品材料", "命格碎片"), "宗门商店兑换"),
        PillSpec("heti_yanshou_dan", "合体延寿丹", Quality.IMMORTAL, PillCategory.CULTIVATION,
            UnlockStage.BODY_INTEGRATION, "延寿300年", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),

        // ── GREAT_SUCCESS ──
        PillSpec("tiandao_xiandan", "天道仙丹", Quality.IMMORTAL, PillCategory.CULTIVATION,
            UnlockStage.GREAT_SUCCESS, "修为+30000", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("dacheng_yangshen_dan", "大乘养神丹", Quality.IMMORTAL, PillCategory.CULTIVATION,
            UnlockStage.GREAT_SUCCESS, "修为+15000，全属性+5%", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("dacheng_huichun_dan", "大乘回春丹", Quality.IMMORTAL, PillCategory.RECOVERY,
            UnlockStage.GREAT_SUCCESS, "气血恢复150000，灵力恢复50000", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("dacheng_jindan", "大乘金丹", Quality.HEAVEN, PillCategory.BREAKTHROUGH,
            UnlockStage.GREAT_SUCCESS, "大乘期突破丹药，突破准备+35", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("tianzun_dan", "天尊丹", Quality.DIVINE, PillCategory.COMBAT,
            UnlockStage.GREAT_SUCCESS, "当日妖王伤害+30%，无视防御10%", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("dacheng_tansuo_dan", "大乘探索丹", Quality.IMMORTAL, PillCategory.EXPLORATION,
            UnlockStage.GREAT_SUCCESS, "秘境评级+20%，保底S级", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("dacheng_zongmen_dan", "大乘宗门丹", Quality.IMMORTAL, PillCategory.SECT,
            UnlockStage.GREAT_SUCCESS, "宗门贡献+2000，声望+200", listOf("紫府残魂", "天品材料", "命格碎片"), "宗门商店兑换"),
        PillSpec("dacheng_yanshou_dan", "大乘延寿丹", Quality.IMMORTAL, PillCategory.CULTIVATION,
            UnlockStage.GREAT_SUCCESS, "延寿400年", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),

        // ── TRIBULATION ──
        PillSpec("chuangshi_dan", "创世丹", Quality.DIVINE, PillCategory.CULTIVATION,
            UnlockStage.TRIBULATION, "修为+100000", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("dujie_yangyuan_dan", "渡劫养元丹", Quality.DIVINE, PillCategory.CULTIVATION,
            UnlockStage.TRIBULATION, "修为+50000，全属性+8%", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("dujie_huichun_dan", "渡劫回春丹", Quality.DIVINE, PillCategory.RECOVERY,
            UnlockStage.TRIBULATION, "气血恢复500000，灵力恢复全满", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("dujie_xiandan", "渡劫仙丹", Quality.IMMORTAL, PillCategory.BREAKTHROUGH,
            UnlockStage.TRIBULATION, "渡劫期突破丹药，突破准备+40", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
        PillSpec("dujie_zhan_dan", "渡劫战丹", Quality.DIVINE, PillCategory.COMBAT,
            UnlockStage.TRIBULATION, "当日攻击+25%，暴击+12%，无视防御5%", listOf("紫府残魂", "天品材料", "命格碎片"), "坊市奇遇"),
        PillSpec("dujie_tansuo_dan", "渡劫探索丹", Quality.DIVINE, PillCategory.EXPLORATION,
            UnlockStage.TRIBULATION, "秘境评级+30%，保底SS级", listOf("紫府残魂", "天品材料", "命格碎片"), "秘境S级奖励"),
        PillSpec("dujie_zongmen_dan", "渡劫宗门丹", Quality.DIVINE, PillCategory.SECT,
            UnlockStage.TRIBULATION, "宗门贡献+3000，全建筑+10%", listOf("紫府残魂", "天品材料", "命格碎片"), "宗门商店兑换"),
        PillSpec("dujie_yanshou_dan", "渡劫延寿丹", Quality.DIVINE, PillCategory.CULTIVATION,
            UnlockStage.TRIBULATION, "延寿800年", listOf("紫府残魂", "天品材料", "命格碎片"), "闭关悟道"),
    )

    // ── Boss ──

    val bosses: List<BossSpec> = listOf(
        BossSpec("miasma_spider", "瘴林蛛母", Quality.SPIRIT, UnlockStage.QI_MIDDLE,
            RealmType.LIAN_QI, "毒", "早期异常状态检验", 3000L,
            listOf("灵露", "引妖符")),
        BossSpec("qingmu_yaowang", "青木妖王", Quality.SPIRIT, UnlockStage.QI_LATE,
            RealmType.LIAN_QI, "木", "第一只妖王，测试基础战力", 4500L,
            listOf("青木妖丹", "妖王精华")),
        BossSpec("chiyan_hujun", "赤焰虎君", Quality.SPIRIT, UnlockStage.QI_LATE,
            RealmType.LIAN_QI, "火", "攻击检验", 6000L,
            listOf("虎骨", "火纹皮")),
        BossSpec("hantan_jiaoying", "寒潭蛟影", Quality.MYSTIC, UnlockStage.QI_PERFECTION,
            RealmType.ZHU_JI, "水", "生存检验", 78000L,
            listOf("龙鳞碎片", "寒潭珠")),
        BossSpec("heishan_shikui", "黑山石魁", Quality.MYSTIC, UnlockStage.FOUNDATION_EARLY,
            RealmType.ZHU_JI, "土", "防御检验", 92000L,
            listOf("地脉石", "石魁核")),
        BossSpec("leize_niaowang", "雷泽鸟王", Quality.EARTH, UnlockStage.FOUNDATION_MIDDLE,
            RealmType.ZHU_JI, "雷", "速度和暴击检验", 118000L,
            listOf("雷羽", "雷纹晶")),
        BossSpec("baigu_yaojiang", "白骨妖将", Quality.EARTH, UnlockStage.FOUNDATION_LATE,
            RealmType.JIN_DAN, "阴", "综合检验", 146000L,
            listOf("白骨令", "幽冥砂")),
        BossSpec("zifu_moying", "紫府魔影", Quality.HEAVEN, UnlockStage.GOLDEN_CORE_PREP,
            RealmType.JIN_DAN, "魔", "长线挑战", 186000L,
            listOf("紫府残魂", "天品材料")),
        BossSpec("yuanling_yaozun", "元灵妖尊", Quality.HEAVEN, UnlockStage.NASCENT_SOUL,
            RealmType.YUAN_YING, "阴", "元婴大妖", 380000L,
            listOf("妖尊内丹", "元灵精华")),
        BossSpec("tianhuo_luan", "天火鸾", Quality.IMMORTAL, UnlockStage.SPIRIT_TRANSFORM,
            RealmType.HUA_SHEN, "火", "化神妖禽", 780000L,
            listOf("天火羽", "鸾血精华")),
        BossSpec("xuankong_shou", "虚空兽", Quality.IMMORTAL, UnlockStage.VOID_REFINING,
            RealmType.LIAN_XU, "雷", "炼虚异兽", 1600000L,
            listOf("虚空碎片", "时空砂")),
        BossSpec("huntian_mozun", "混天魔尊", Quality.DIVINE, UnlockStage.BODY_INTEGRATION,
            RealmType.HE_TI, "魔", "合体魔头", 3200000L,
            listOf("魔尊残魂", "混天珠")),
        BossSpec("tianji_shou", "天机兽", Quality.DIVINE, UnlockStage.GREAT_SUCCESS,
            RealmType.DA_CHENG, "金", "大乘神兽", 6500000L,
            listOf("天机碎片", "道韵精华")),
        BossSpec("jiutian_longwang", "九天龙王", Quality.DIVINE, UnlockStage.TRIBULATION,
            RealmType.DU_JIE, "水", "渡劫龙帝", 13000000L,
            listOf("龙帝鳞", "天道碎片")),
    )

    // ── 地下城 ──

    val dungeons: List<DungeonSpec> = listOf(
        DungeonSpec("dongling_linggu", "东岭灵谷", UnlockStage.START, RealmType.LIAN_QI,
            listOf("凝气草", "赤纹木"), "普通妖兽群战，S评级需在3回合内消灭精英妖兽，新手练习场所"),
        DungeonSpec("chenlu_lingtian", "晨露灵田", UnlockStage.QI_EARLY, RealmType.LIAN_QI,
            listOf("灵露", "凝气草"), "气血消耗极低，灵草掉落稳定，适合材料积累期每日刷取"),
        DungeonSpec("qingshi_kuangku", "青石矿窟", UnlockStage.QI_MIDDLE, RealmType.LIAN_QI,
            listOf("青铜矿", "寒铁石"), "每层强力地煞守护，击杀消耗大量气血，携带回复丹可大幅提升评级"),
        DungeonSpec("gumu_canzhen", "古木残阵", UnlockStage.QI_LATE, RealmType.LIAN_QI,
            listOf("赤纹木", "太虚残页"), "遭遇古阵节点时须选择破阵或绕行，选择错误触发追加妖兽波次，影响最终评级"),
        DungeonSpec("hantan_shuifu", "寒潭水府", UnlockStage.QI_PERFECTION, RealmType.ZHU_JI,
            listOf("寒潭珠", "龙鳞碎片"), "持续冰霜环境每层扣除灵力，寒抗法器可显著降低消耗，灵力耗尽则强制退场"),
        DungeonSpec("xingsha_yiji", "星砂遗迹", UnlockStage.QI_PERFECTION, RealmType.ZHU_JI,
            listOf("星砂", "太虚残页"), "全程不受伤可触发星阵共鸣，S评级奖励翻倍；受伤一次则共鸣中断"),
        DungeonSpec("heishan_liexi", "黑山裂隙", UnlockStage.FOUNDATION_EARLY, RealmType.ZHU_JI,
            listOf("石魁核", "地脉石"), "岩崩机制每隔两回合对全体造成固定伤害，防御不足将被强制退场"),
        DungeonSpec("leize_duanya", "雷泽断崖", UnlockStage.FOUNDATION_MIDDLE, RealmType.ZHU_JI,
            listOf("雷羽", "雷纹晶"), "限时机制：每层须在规定回合内清怪，超时触发雷劫叠加伤害，速度法器可降低超时风险"),
        DungeonSpec("taixu_jingtai", "太虚镜台", UnlockStage.FOUNDATION_LATE, RealmType.JIN_DAN,
            listOf("太虚残页", "命格碎片"), "镜像分身机制：有概率遭遇自身镜像，击败可得稀有丹方，失败则气血归零直接退场"),
        DungeonSpec("youming_dong", "幽冥洞", UnlockStage.FOUNDATION_LATE, RealmType.JIN_DAN,
            listOf("幽冥砂", "白骨令"), "五波精英妖将连战，无间歇且每波战力递增30%，须全程保留足够气血应对最终Boss"),
    )
}
