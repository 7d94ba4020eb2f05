package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality

/**
 * This is a Kotlin object, so these tables are built once, on first access, and shared for the
 * life of the process.
 */
object SinglePlayerContentCatalog {

    /**
     * The label is the player-facing text and is separate from the constant name. Reordering the
     * constants changes their ordinal() values, so add new ones at the end if any ordinal is
     * stored.
     */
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

    /**
     * Ids are snake_case keys and every shown entry has a distinct one; nothing here rejects a
     * duplicate. Entries are not in unlock-stage order: the capture rings at the end go back to
     * START and QI_MIDDLE. Only five entries pass an explicit MaterialUse list; the rest take the
     * constructor's default for that argument.
     */
    private val materials = listOf(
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
        MaterialSpec("mingge_suipian", "命格碎片", Quality.MYSTIC, MaterialType.AUX, UnlockStage.QI_PERFECTION, listOf("活跃宝箱", "周常", "秘境S级评级"), listOf("天命抽签", "逆天改命"), listOf(MaterialUse("天命重抽:重新随机先天命格", UseType.DIRECT_USE, 0), MaterialUse("道果强化:已有道果效果+5%", UseType.DIRECT_USE), MaterialUse("坊市出售:500灵石", UseType.MARKET_SELL, priceSpirit = 500))),
        MaterialSpec("yaowang_jinghua", "妖王精华", Quality.MYSTIC, MaterialType.MONSTER, UnlockStage.QI_LATE, listOf("妖王伤害档位", "妖王击杀"), listOf("法宝突破", "周常兑换"), listOf(MaterialUse("炼化:永久+2体魄", UseType.DIRECT_USE), MaterialUse("炼丹主料:炼体丹/破军丹", UseType.ALCHEMY_MAIN, 5), MaterialUse("灵兽喂养:灵兽经验+50", UseType.BEAST_FEED), MaterialUse("坊市出售:300灵石", UseType.MARKET_SELL, priceSpirit = 300))),
        MaterialSpec("zifu_canhun", "紫府残魂", Quality.HEAVEN, MaterialType.MONSTER, UnlockStage.GOLDEN_CORE_PREP, listOf("紫府魔影", "周常首领"), listOf("紫府魂幡", "高阶突破")),
        MaterialSpec("tianpin_cailiao", "天品材料", Quality.HEAVEN, MaterialType.TCDB, UnlockStage.GOLDEN_CORE_PREP, listOf("紫府魔影", "终局周常"), listOf("天品法宝", "金丹前置")),
        MaterialSpec("lingshou_quan", "灵兽圈", Quality.COMMON, MaterialType.AUX, UnlockStage.START, listOf("坊市常货"), listOf("灵兽捕捉"), listOf(MaterialUse("灵兽捕捉:基础捕捉道具，成功率+10%", UseType.BEAST_FEED), MaterialUse("坊市出售:50灵石", UseType.MARKET_SELL, priceSpirit = 50))),
        MaterialSpec("gaoji_lingshou_quan", "高级灵兽圈", Quality.SPIRIT, MaterialType.AUX, UnlockStage.QI_MIDDLE, listOf("坊市珍品"), listOf("灵兽捕捉"), listOf(MaterialUse("灵兽捕捉:高级捕捉道具，成功率+25%", UseType.BEAST_FEED), MaterialUse("坊市出售:200灵石", UseType.MARKET_SELL, priceSpirit = 200))),
        MaterialSpec("xianshou_quan", "仙兽圈", Quality.MYSTIC, MaterialType.AUX, UnlockStage.FOUNDATION_EARLY, listOf("坊市珍品", "秘境S级评级"), listOf("灵兽捕捉"), listOf(MaterialUse("灵兽捕捉:仙级捕捉道具，成功率+45%", UseType.BEAST_FEED), MaterialUse("坊市出售:500灵石", UseType.MARKET_SELL, priceSpirit = 500))),
    )

    /**
     * These lists are private, like materials, so code outside this object never reads them
     * directly.
     */
    private val artifacts: List<ArtifactSpec>

    private val pills: List<PillSpec>

    private val bosses: List<BossSpec>

    private val dungeons: List<DungeonSpec>
}
