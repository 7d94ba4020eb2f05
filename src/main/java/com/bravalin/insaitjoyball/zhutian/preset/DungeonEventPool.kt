/*
 * Holds a fixed catalogue of dungeon events, each with a type, up to a few choices and a reward
 * text, and draws one at random. Events are kept in one read-only list built when the object is
 * first used. A draw either picks from that whole list or filters it by event type. The random
 * source can be passed in, so a caller can supply a fixed value to get a repeatable pick. Nothing
 * here changes state, so repeated calls share only the unchanging catalogue.
 */
package com.bravalin.insaitjoyball.zhutian.preset

/**
 * A singleton, so the list below is built once and shared by every caller of randomEvent.
 */
object DungeonEventPool {
    /**
     * Plain data holder: description and reward are text only, and choices defaults to empty,
     * though every entry in the catalogue below supplies three. The reward string summarises what
     * the event may give; nothing in this object parses it.
     */
    data class DungeonEvent(
        val description: String,
        val eventType: DungeonEventType,
        val choices: List<EventChoice> = emptyList(),
        val reward: String = ""
    )

    /**
     * Pairs the text of one option with the text of its result. The outcome is only a string here,
     * and nothing in this object applies any effect from it.
     */
    data class EventChoice(
        val text: String,
        val outcome: String
    )

    /**
     * Each constant carries a Chinese display name in label. Several constants (for example
     * MYSTERY, DANGER, POISON_FOG, SPIRIT_GARDEN) have no matching entry in events, so filtering
     * by them gives an empty pool.
     */
    enum class DungeonEventType(val label: String) {
        /**
         * The trailing comma after the last constant is allowed by Kotlin and has no effect on the
         * enum.
         */
        TREASURE("宝箱"), TRAP("陷阱"), NPC_ENCOUNTER("修士遭遇"), SPIRIT_TIDE("灵气潮汐"),
        INNER_DEMON("心魔试炼"), SPIRIT_BEAST("灵兽出没"), ENVIRONMENTAL("环境变化"),
        MYSTERY("神秘事件"), CULTIVATION_CHANCE("修炼机缘"), DANGER("危险降临"),
        IMMORTAL_WORDS("仙人遗言"), ANCIENT_ARRAY("古阵触发"), SPIRIT_SPRING("灵泉涌现"),
        POISON_FOG("毒雾弥漫"), ILLUSION_MAZE("幻象迷阵"),
        HEAVENLY_TREASURE("天降异宝"), DEMON_BEAST_SIEGE("妖兽围攻"), DAO_HEART_TRIAL("道心考验"),
        SERENDIPITY("机缘巧合"), ANCIENT_LEGACY("上古传承"), SPIRIT_VEIN("灵石矿脉"),
        MYSTERIOUS_MERCHANT("神秘商人"), IMPRISONED_BY_SEAL("禁制封困"),
        SPACETIME_RIFT("时空裂缝"), SPIRIT_GARDEN("灵药园"), ANCIENT_CAVE("古修洞府"),
        SWORD_INTENT("剑意残留"), ARRAY_REMNANT("阵法残局"), DEMON_KING_REMAINS("妖王遗骸"),
        IMMORTAL_FRAGMENT("仙器碎片"),
    }

    /**
     * Holds 28 events, and order matters: events.first() (the old chest, TREASURE) is what
     * randomEvent returns when a filter finds nothing. SPIRIT_BEAST has five entries,
     * ENVIRONMENTAL, INNER_DEMON, TREASURE and ANCIENT_LEGACY two each, and every other type used
     * here has one. An unfiltered draw therefore lands on a spirit-beast event about 5 times in
     * 28.
     */
    val events: List<DungeonEvent> = listOf(
        DungeonEvent("你在石壁夹缝中发现一只古旧宝箱，箱面符文仍在缓缓流转。", DungeonEventType.TREASURE, listOf(EventChoice("研究符文后开箱", "你避开反噬，获得一份秘境材料。"), EventChoice("以灵力强行破禁", "禁制破碎，但经脉受到轻微震荡。"), EventChoice("记录位置后离开", "你保留体力，继续深入秘境。")), "材料、灵石或丹药"),
        DungeonEvent("脚下阵纹忽然亮起，数道剑气从裂缝中迸出。", DungeonEventType.TRAP, listOf(EventChoice("寻找阵眼", "你耗费时间破阵，秘境评级小幅提升。"), EventChoice("护体硬闯", "你穿过剑阵，但损失部分气血。"), EventChoice("绕路而行", "你避开危险，但错过阵中宝物。")), "阵法残页"),
        DungeonEvent("一位白发散修坐在青石上，似乎已等待有缘人许久。", DungeonEventType.NPC_ENCOUNTER, listOf(EventChoice("上前行礼请教", "散修指点你的破绽，获得少量悟性。"), EventChoice("交换丹药材料", "你以材料换来一条秘境线索。"), EventChoice("保持距离观察", "对方化作灵光消散，只留下一缕残念。")), "悟性、线索或材料"),
        DungeonEvent("浓郁灵气如潮水涌来，四周草木在片刻间抽枝开花。", DungeonEventType.SPIRIT_TIDE, listOf(EventChoice("就地修炼", "修为明显增长，但行动节奏放慢。"), EventChoice("采集凝露", "你获得一批灵露与药草。"), EventChoice("寻找潮汐源头", "你发现隐藏区域的入口。")), "修为或灵草"),
        DungeonEvent("识海中忽然浮现失败、寿元耗尽和道途断绝的幻象。", DungeonEventType.INNER_DEMON, listOf(EventChoice("紧守灵台", "心魔退散，道心更稳。"), EventChoice("主动直面执念", "你险胜心魔，获得更多感悟。"), EventChoice("服用清心丹压制", "风险降低，但消耗一份资源。")), "道心与突破准备"),
        DungeonEvent("一头披鳞灵兽挡住去路，身后似乎护着一株成熟灵药。", DungeonEventType.SPIRIT_BEAST, listOf(EventChoice("正面挑战", "你击退灵兽，夺得守护材料。"), EventChoice("以灵食安抚", "灵兽让开道路，你安全采药。"), EventChoice("快速撤离", "你避免受伤，但没有获得额外收益。")), "妖兽材料或灵药"),
        DungeonEvent("一对碧绿眼瞳从密林深处注视着你，树枝沙沙作响，灵兽正悄然逼近。", DungeonEventType.SPIRIT_BEAST, listOf(EventChoice("迎战灵兽", "与野生灵兽展开较量。"), EventChoice("释放善意", "尝试以灵力沟通。"), EventChoice("隐匿撤离", "悄悄退开避免冲突。")), "灵兽材料"),
        DungeonEvent("空中传来尖锐的鸣叫声，一只飞行灵兽盘旋而下，盯上了你的灵气。", DungeonEventType.SPIRIT_BEAST, listOf(EventChoice("迎战灵兽", "与飞行灵兽正面交锋。"), EventChoice("以灵食引诱", "用灵食分散其注意力。"), EventChoice("寻找掩体", "躲入石缝避开攻击。")), "灵兽材料"),
        DungeonEvent("地面突然塌陷，一只地底灵兽破土而出，震得四周石壁隆隆作响。", DungeonEventType.SPIRIT_BEAST, listOf(EventChoice("迎战灵兽", "与地底灵兽一决高下。"), EventChoice("以灵石安抚", "投喂灵石平息其怒火。"), EventChoice("攀上石壁", "利用地形优势撤离。")), "灵兽材料"),
        DungeonEvent("水潭中泛起涟漪，一只水系灵兽浮出水面，好奇地打量着你。", DungeonEventType.SPIRIT_BEAST, listOf(EventChoice("迎战灵兽", "与水系灵兽战斗。"), EventChoice("以灵泉交换", "用灵泉换取和平。"), EventChoice("静观其变", "保持距离观察动向。")), "灵兽材料"),
        DungeonEvent("秘境空间开始扭曲，通道像水面倒影一样折叠。", DungeonEventType.ENVIRONMENTAL, listOf(EventChoice("以神识探路", "你找到稳定节点，避开空间乱流。"), EventChoice("等待空间平复", "你安全脱困，但秘境进度降低。"), EventChoice("凭直觉突进", "你闯入隐藏岔路，同时承担更高风险。")), "隐藏区域"),
        DungeonEvent("一座残破石碑刻着半篇功诀，字迹被岁月磨损。", DungeonEventType.ANCIENT_LEGACY, listOf(EventChoice("静心参悟", "你获得功法经验。"), EventChoice("拓印石碑", "你带走残篇，稍后可在背包整理。"), EventChoice("以灵力补全缺字", "石碑短暂复苏，显示隐藏口诀。")), "功法残页"),
        DungeonEvent("四周景象扭曲变幻，真假难辨，虚实交错之间似有大道隐现。", DungeonEventType.ENVIRONMENTAL, listOf(
            EventChoice("破幻而行", "你以道心破除幻象，感悟大增，但幻境反噬也更为猛烈。"),
            EventChoice("随缘而行", "你顺其自然，在幻境中安然前行，修为略有增长。"),
            EventChoice("原地打坐", "你静心观幻，从中参悟虚实之道。")
        ), "感悟、修为"),
        DungeonEvent("一道虚影浮现眼前，正是另一个自己，目光冷厉，似要论道争心。", DungeonEventType.INNER_DEMON, listOf(
            EventChoice("正面论道", "你与心魔激辩大道，险胜之后感悟大进，但道心亦受震荡。"),
            EventChoice("以力破之", "你以修为强行镇压，心魔退散，修为亦有精进。"),
            EventChoice("承认不足", "你坦然面对自身缺陷，心魔化作一缕清风散去。")
        ), "感悟、修为"),
        DungeonEvent("一片灵气氤氲的药园出现在眼前，各色灵草灵药生机盎然。", DungeonEventType.TREASURE, listOf(
            EventChoice("采摘灵药", "你小心采摘数株灵草，收获颇丰。"),
            EventChoice("全部收割", "你大肆收割药园，灵草满载而归，但似乎触发了什么禁制。"),
            EventChoice("留种不采", "你只取一叶留种，感悟草木生长之道。")
        ), "灵草材料"),
        DungeonEvent("发现一处上古修士留下的洞府，石门半掩，内有微光流转。", DungeonEventType.ANCIENT_LEGACY, listOf(
            EventChoice("参悟壁画", "洞壁上古修壁画蕴含大道，你静心参悟，修为与感悟齐增。"),
            EventChoice("搜寻宝物", "你翻遍洞府各处，获得不少材料与灵石，但惊动了残留禁制。"),
            EventChoice("恭敬祭拜", "你诚心祭拜前辈遗骸，冥冥中得其庇佑。")
        ), "修为、感悟、材料、灵石"),
        DungeonEvent("天际忽然裂开一道金色缝隙，仙气弥漫，似乎通往更高层次的空间。", DungeonEventType.SPACETIME_RIFT, listOf(
            EventChoice("踏入裂缝", "你进入了一处仙域碎片，获得大量修为与感悟。"),
            EventChoice("以法阵稳定裂缝", "你稳定了裂缝，从中抽取到珍贵的时空材料。"),
            EventChoice("远离裂缝", "裂缝中传来恐怖气息，你明智地远离了危险。")
        ), "修为、时空材料"),
        DungeonEvent("发现一块仙器碎片，散发着惊人的灵力波动，四周空间微微扭曲。", DungeonEventType.IMMORTAL_FRAGMENT, listOf(
            EventChoice("尝试炼化", "你以神识炼化碎片，获得仙器之力加持。"),
            EventChoice("封印保存", "你将碎片封印，日后可用来炼制法宝。"),
            EventChoice("出售给宗门", "你将碎片交给宗门，获得大量贡献。")
        ), "仙器碎片、贡献"),
        DungeonEvent("妖王遗骸横陈于此，虽已死去万年，骸骨仍散发着恐怖威压。", DungeonEventType.DEMON_KING_REMAINS, listOf(
            EventChoice("采集妖王骨髓", "你获得珍贵的妖王材料，但受到残余妖气侵蚀。"),
            EventChoice("参悟妖王大道", "你从妖王遗骸中感悟到一丝大道真意。"),
            EventChoice("超度妖王残魂", "你净化了妖王残魂，获得善业。")
        ), "妖王材料、感悟、善业"),
        DungeonEvent("前方出现一座古阵残局，阵中灵力仍在流转，似乎等待有缘人续阵。", DungeonEventType.ARRAY_REMNANT, listOf(
            EventChoice("尝试续阵", "你以阵法知识续上残阵，阵法启动，获得阵法奖励。"),
            EventChoice("拆解阵法", "你拆解阵法获取阵纹材料。"),
            EventChoice("绕过阵法", "你绕路前行，错过阵法机缘。")
        ), "阵法材料、阵法经验"),
        DungeonEvent("一道凌厉剑意从石壁中透出，似乎有上古剑修曾在此留下剑道传承。", DungeonEventType.SWORD_INTENT, listOf(
            EventChoice("以剑意对抗", "你与剑意交锋，胜出后获得剑道感悟。"),
            EventChoice("静心参悟", "你盘坐参悟剑意，修为与感悟均有提升。"),
            EventChoice("以法力压制", "你压制剑意，获得石壁中的隐藏宝物。")
        ), "剑道感悟、宝物"),
        DungeonEvent("一位蒙面商人从暗处现身，兜售着来路不明的珍稀物品。", DungeonEventType.MYSTERIOUS_MERCHANT, listOf(
            EventChoice("购买物品", "你花费灵石购买了稀有物品，但来路不明。"),
            EventChoice("交换情报", "你以情报换取了商人的秘境地图。"),
            EventChoice("警惕离开", "你保持警惕，拒绝了交易。")
        ), "稀有物品、秘境地图"),
        DungeonEvent("你被困在一道禁制之中，灵力运转不畅，需要找到破禁之法。", DungeonEventType.IMPRISONED_BY_SEAL, listOf(
            EventChoice("以蛮力破禁", "你强行冲破禁制，但消耗大量灵力。"),
            EventChoice("寻找禁制弱点", "你耐心寻找，找到破绽成功脱困。"),
            EventChoice("等待禁制自然消散", "你静候时机，禁制缓缓消散，但浪费了时间。")
        ), "脱困"),
        DungeonEvent("天降异宝！一颗散发着七彩光芒的宝珠从天而降，落在你面前。", DungeonEventType.HEAVENLY_TREASURE, listOf(
            EventChoice("立即收取", "你收取异宝，但引来其他修士觊觎。"),
            EventChoice("布置阵法后收取", "你谨慎布阵后收取，安全获得异宝。"),
            EventChoice("观察后决定", "你仔细观察异宝，发现其中暗藏玄机。")
        ), "异宝"),
        DungeonEvent("妖兽围攻！大量妖兽从四面八方涌来，你需要突围。", DungeonEventType.DEMON_BEAST_SIEGE, listOf(
            EventChoice("正面突围", "你以武力杀出重围，获得大量妖兽材料。"),
            EventChoice("以阵法困敌", "你布阵困住妖兽，从容脱困。"),
            EventChoice("隐匿遁走", "你以隐匿之术悄然离开，避免战斗。")
        ), "妖兽材料"),
        DungeonEvent("道心考验！天地间忽然降下一道无形之力，直击你的道心。", DungeonEventType.DAO_HEART_TRIAL, listOf(
            EventChoice("坚守道心", "你守住道心，获得道心提升。"),
            EventChoice("以悟性化解", "你以悟性参透考验，获得更多感悟。"),
            EventChoice("借助外力抵抗", "你借助丹药法宝抵抗，虽然通过但收获减少。")
        ), "道心提升、感悟"),
        DungeonEvent("机缘巧合！你无意间踏入一处隐秘之地，发现了一位上古大能的闭关之所。", DungeonEventType.SERENDIPITY, listOf(
            EventChoice("参悟大能遗法", "你从大能遗法中获得深厚感悟。"),
            EventChoice("搜刮宝物", "你搜刮了闭关之所，获得大量珍宝。"),
            EventChoice("传承大能衣钵", "你获得大能的完整传承，修为大增。")
        ), "传承、感悟、珍宝"),
        DungeonEvent("发现一处灵石矿脉，灵气充沛，矿脉中蕴含大量灵石。", DungeonEventType.SPIRIT_VEIN, listOf(
            EventChoice("开采灵石", "你开采了大量灵石，但矿脉开始崩塌。"),
            EventChoice("标记后通知宗门", "你标记矿脉位置，通知宗门来开采，获得贡献。"),
            EventChoice("在矿脉中修炼", "你在灵气充沛处修炼，修为大增。")
        ), "灵石、贡献、修为")
    )

    /**
     * rng is expected to return values in [0, 1), like Math.random(). Passing a lambda that
     * returns a constant makes the result repeatable, for example { 0.0 } always gives the first
     * event of the pool.
     */
    fun randomEvent(type: DungeonEventType? = null, rng: () -> Double = { Math.random() }): DungeonEvent {
        // A null type means no filter. The filtered pool keeps the catalogue order, so index 0 is
        // the first matching event.
        val pool = if (type == null) events else events.filter { it.eventType == type }
        // coerceIn keeps the index in range even if rng returns 1.0 or a negative value. For a
        // pool of 5: 0.5 gives 2.5, which toInt truncates to 2; 1.0 is clamped to 0.999999, giving
        // 4.999995 and index 4; -0.3 is clamped to 0.0, giving index 0. For a type with no events,
        // the empty pool falls back to the chest event instead of indexing into an empty list.
        return if (pool.isEmpty()) events.first() else pool[(rng().coerceIn(0.0, 0.999999) * pool.size).toInt()]
    }
}
