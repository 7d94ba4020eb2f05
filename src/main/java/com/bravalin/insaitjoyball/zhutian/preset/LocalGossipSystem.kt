/*
 * Builds flavour rumour messages for NPCs entirely in memory, either by filling randomly chosen
 * templates with random picks from fixed name pools or by wrapping text passed in by game events.
 * The object keeps one mutable pool shared by every caller, along with the time of the last
 * automatic refill. Newest entries normally sit at index 0, and the pool is trimmed to 100 from
 * the tail. The read methods refill the pool with five messages when more than five minutes have
 * passed, then return a shuffled sample.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import kotlin.random.Random

/**
 * 本地传音系统
 * 本地生成NPC传音，增加游戏氛围
 * 
 * 传音类型：
 * 1. 修士传音 - 关于玩家或其他NPC的消息
 * 2. 秘境传音 - 秘境探索相关消息
 * 3. Boss传音 - Boss出现或被击败的消息
 * 4. 坊市传音 - 交易相关消息
 * 5. 天命传音 - 天命抽取相关消息
 * 6. 成就传音 - 成就完成相关消息
 */
object LocalGossipSystem {
    
    // 传音消息类型
    enum class GossipType {
        SYSTEM,      // 系统消息
        CULTIVATOR,  // 修士传闻
        DUNGEON,     // 秘境传闻
        BOSS,        // Boss传闻
        TRADE,       // 交易传闻
        FATE,        // 天命传闻
        ACHIEVEMENT  // 成就传闻
    }
    
    // 传音消息
    data class GossipMessage(
        val id: String,
        val sender: String,
        val content: String,
        val timestamp: Long,
        val type: GossipType
    )
    
    // NPC名字池
    private val npcNames = listOf(
        "无名散修",
        "云游道人",
        "坊市小贩",
        "猎妖修士",
        "炼丹学徒",
        "剑阁弟子",
        "阵法师",
        "灵草园丁",
        "执事长老",
        "外门弟子"
    )
    
    // 秘境名字池
    private val dungeonNames = listOf(
        "青木林",
        "玄铁墓穴",
        "清水河",
        "烈焰谷",
        "冰心湖",
        "九幽深渊",
        "天禄森林",
        "轩辕古墓"
    )
    
    // Boss名字池
    private val bossNames = listOf(
        "妖狼王",
        "烈火麒麟",
        "寒冰蛟龙",
        "幽冥鬼王",
        "雷霆帝君",
        "星主",
        "道祖",
        "天帝"
    )
    
    // 地名池
    private val areaNames = listOf(
        "东岭灵谷",
        "灵秀山谷",
        "金丹峰",
        "元婴高原",
        "化神道场",
        "炼虚星域",
        "合体圣地",
        "大乘王座",
        "渡劫试炼"
    )
    
    // 境界名池
    private val realmNames = listOf(
        "炼气", "筑基", "金丹", "元婴", "化神", "炼虚", "合体", "大乘", "渡劫"
    )
    
    // 天命名池
    private val fateNames = listOf(
        "先天道体",
        "混沌之体",
        "真龙之血",
        "天机命格",
        "紫微帝命",
        "天道眷顾",
        "万法归宗",
        "天命轮回"
    )
    
    // 物品名池
    private val itemNames = listOf(
        "玄铁精", "灵芝", "妖丹碎片", "冰晶", "火蜥蜴鳞",
        "星辰精铁", "龙鳞", "混沌之晶"
    )
    
    // 成就名池
    private val achievementNames = listOf(
        "首战告捷", "初窥天道", "一方霸主", "飞升在即",
        "证道长生", "屠龙勇士", "万法归宗", "天命所归"
    )
    
    // 事件名池
    private val eventNames = listOf(
        "宗门大比", "秘境试炼", "天材地宝争夺", "妖王讨伐",
        "论道大会", "炼丹大赛", "炼器盛典"
    )
    
    // 传音模板
    data class GossipTemplate(
        val template: String,
        val type: GossipType,
        val weights: Int = 1
    )
    
    /**
     * The type stored in each template, not the heading above it, becomes the message type. For
     * example, the boss-kill line under the cultivator heading is tagged BOSS.
     */
    private val templates = listOf(
        // 修士传闻
        GossipTemplate("{name} 成功突破 {realm}，踏入修行新境界。", GossipType.CULTIVATOR),
        GossipTemplate("听闻 {name} 在 {dungeon} 中获得珍贵材料。", GossipType.CULTIVATOR),
        GossipTemplate("{name} 历经艰辛，终于击杀 {boss}，威名远扬！", GossipType.BOSS),
        
        // 秘境传闻
        GossipTemplate("{dungeon} 最近出现异常，似乎有大机缘即将出世。", GossipType.DUNGEON),
        GossipTemplate("{boss} 再次现身，{area} 修士人心惶惶。", GossipType.BOSS),
        
        // 坊市传闻
        GossipTemplate("坊市最近 {item} 价格飞涨，囤货的修士赚大了。", GossipType.TRADE),
        
        // 天命传闻
        GossipTemplate("{name} 抽得天命 {fate}，修行如有神助。", GossipType.FATE),
        
        // 系统消息
        GossipTemplate("【公告】{event} 已开始，请各位修士积极参与。", GossipType.SYSTEM),
        
        // 成就传闻
        GossipTemplate("{name} 完成成就【{achievement}】，令人敬佩。", GossipType.ACHIEVEMENT)
    )
    
    // 上次自动补充传音池的时间
    private var lastGeneratedTime: Long = 0
    /**
     * addGossip and the timed refill insert at the front and keep the size at most 100.
     * generateInitialGossips appends at the end and does not apply that cap.
     */
    private val gossipPool = mutableListOf<GossipMessage>()
    
    /**
     * 生成随机传音
     */
    fun generateGossip(): GossipMessage {
        // templates.random() picks each template with equal chance using Kotlin's default Random.
        val template = templates.random()
        val content = fillTemplate(template.template)
        
        // The id is the current millis followed by a number from 0 to 999, joined as text. For
        // example, 12345 and 42 give "1234542". The sender is drawn separately from any {name} in
        // the content, so the two can differ.
        return GossipMessage(
            id = System.currentTimeMillis().toString() + Random.nextInt(1000),
            sender = npcNames.random(),
            content = content,
            timestamp = System.currentTimeMillis(),
            type = template.type
        )
    }
    
    /**
     * 生成初始传音池
     */
    fun generateInitialGossips(count: Int = 20): List<GossipMessage> {
        // This only tops the pool up. With 5 entries and count 20, it appends 15 and returns the
        // first 20. With 30 entries, nothing is generated. lastGeneratedTime is left at its value,
        // so the next read still refreshes.
        if (gossipPool.size < count) {
            val toGenerate = count - gossipPool.size
            repeat(toGenerate) {
                gossipPool.add(generateGossip())
            }
        }
        return gossipPool.take(count)
    }
    
    /**
     * 获取最近的传音
     */
    fun getRecentGossips(count: Int = 10): List<GossipMessage> {
        refreshPoolIfNeeded()
        // The sample comes back in random order, not newest first. On the very first read of an
        // empty pool, the refresh supplies just 5 entries, so at most 5 are returned.
        return gossipPool.shuffled().take(count.coerceAtMost(gossipPool.size))
    }
    
    /**
     * 获取指定类型的传音
     */
    fun getGossipsByType(type: GossipType, count: Int = 10): List<GossipMessage> {
        refreshPoolIfNeeded()
        // Filtering happens before take, so fewer than count messages, or none, come back when the
        // pool holds few of that type.
        return gossipPool.filter { it.type == type }.shuffled().take(count)
    }
    
    /**
     * 将传音添加到池首
     */
    fun addGossip(message: GossipMessage) {
        // Each call grows the pool by one, so removing a single tail entry is enough to stay at
        // 100.
        gossipPool.add(0, message)
        if (gossipPool.size > 100) {
            gossipPool.removeAt(gossipPool.size - 1)
        }
    }
    
    /**
     * 生成战斗相关传音
     */
    fun generateBattleGossip(isWin: Boolean, opponentName: String, opponentRealm: String): GossipMessage {
        // The realm and name are joined with no separator, and the player side is left anonymous
        // in both outcomes.
        val template = if (isWin) {
            "某修士在斗法场击败了${opponentRealm}${opponentName}，实力不凡！"
        } else {
            "${opponentRealm}${opponentName} 在斗法场击败某修士，技高一筹！"
        }
        return newMessage(template, GossipType.CULTIVATOR)
    }
    
    /**
     * 生成秘境通关传音
     */
    fun generateDungeonClearGossip(dungeonName: String, floor: Int): GossipMessage {
        // floor is interpolated as given, with no range check.
        return newMessage("有修士深入${dungeonName}第${floor}层，满载而归。", GossipType.DUNGEON)
    }
    
    /**
     * 生成Boss击败传音
     */
    fun generateBossDefeatGossip(bossName: String, areaName: String): GossipMessage {
        return newMessage("惊天消息：${bossName}被击杀，${areaName}恢复安宁。", GossipType.BOSS)
    }
    
    /**
     * 生成突破传音
     */
    fun generateBreakthroughGossip(realm: String): GossipMessage {
        return newMessage("天降异象！有修士成功突破${realm}，天劫已过！", GossipType.CULTIVATOR)
    }
    
    /**
     * 生成成就传音
     */
    fun generateAchievementGossip(achievement: String): GossipMessage {
        return newMessage("某修士完成成就【$achievement】，令人敬佩。", GossipType.ACHIEVEMENT)
    }
    
    /**
     * 刷新传音池（如果太久没生成）
     */
    private fun refreshPoolIfNeeded() {
        val now = System.currentTimeMillis()
        // 300000 ms is five minutes. Because lastGeneratedTime starts at 0, the first read always
        // refills. Refills happen only when getRecentGossips or getGossipsByType is called.
        if (now - lastGeneratedTime > 300000) { // 5分钟刷新一次
            // Exactly five messages are added per refresh, whatever count the caller asked for.
            repeat(5) {
                // These go to the front, so the trim below drops the oldest entries from the tail.
                gossipPool.add(0, generateGossip())
            }
            // 保持池大小
            while (gossipPool.size > 100) {
                gossipPool.removeAt(gossipPool.size - 1)
            }
            // The timer restarts at the refresh, not at every read, so reads inside the window
            // never add messages.
            lastGeneratedTime = now
        }
    }
    
    // 辅助函数
    private fun newMessage(content: String, type: GossipType): GossipMessage {
        // The content is used verbatim and not passed through fillTemplate, so braces in caller
        // text stay literal.
        return GossipMessage(
            id = System.currentTimeMillis().toString() + Random.nextInt(1000),
            sender = npcNames.random(),
            content = content,
            timestamp = System.currentTimeMillis(),
            type = type
        )
    }
    
    /**
     * Each replace draws one random value and substitutes it for every occurrence of that
     * placeholder. Repeated placeholders therefore share a value, and any placeholder not listed
     * here is left in the text.
     */
    private fun fillTemplate(template: String): String {
        return template
            .replace("{name}", npcNames.random())
            .replace("{dungeon}", dungeonNames.random())
            .replace("{boss}", bossNames.random())
            .replace("{area}", areaNames.random())
            .replace("{realm}", realmNames.random())
            .replace("{fate}", fateNames.random())
            .replace("{item}", itemNames.random())
            .replace("{achievement}", achievementNames.random())
            .replace("{event}", eventNames.random())
    }
}
