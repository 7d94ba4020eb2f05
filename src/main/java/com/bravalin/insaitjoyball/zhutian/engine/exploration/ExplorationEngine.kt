/*
 * Generates random exploration encounters for map nodes and settles the player's pick among each
 * encounter's choices. generateEventForNode first checks that the player's realm meets the node's
 * requirement. It then rolls an event type from weighted odds and hands off to one of the
 * type-specific builders. Each builder scales fixed reward and penalty amounts by the node's realm
 * tier. resolveChoice must be given an event made here and the id of one of its choices; it rolls
 * success against a realm-adjusted rate and returns either a scaled reward or the unscaled
 * penalty. The object holds no fields, so the only shared inputs are kotlin.random.Random and the
 * system clock.
 */
package com.bravalin.insaitjoyball.zhutian.engine.exploration

import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import kotlin.random.Random

/**
 * A stateless singleton, so calls from any thread need no setup, and results differ between calls
 * only through the global Random and the clock.
 */
object ExplorationEngine {

    /**
     * 生成指定节点的探索事件
     */
    fun generateEventForNode(node: MapData.MapNode, playerRealm: RealmType): ExplorationEvent? {
        // Returns null when the node requires a higher realm order than the player has, so callers
        // must handle a missing event. Equal orders pass.
        if (node.realmRequirement.order > playerRealm.order) return null

        // The type is rolled once per call, so calling again on the same node can produce a
        // different kind of event.
        val eventType = rollEventType(node)
        // Base difficulty is (order + 1) * 2 plus 0, 1 or 2, because nextInt's upper bound is
        // exclusive. For example, order 0 gives 2 to 4 and order 2 gives 6 to 8; the boss and
        // secret builders add a further bonus on top.
        val difficulty = (node.realmRequirement.order + 1) * 2 + Random.nextInt(0, 3)

        // The when has no else branch, so adding a value to ExplorationEventType stops compilation
        // until a builder is wired in here.
        return when (eventType) {
            ExplorationEventType.COMBAT -> generateCombatEvent(node, difficulty)
            ExplorationEventType.TREASURE -> generateTreasureEvent(node, difficulty)
            ExplorationEventType.GATHERING -> generateGatheringEvent(node, difficulty)
            ExplorationEventType.PUZZLE -> generatePuzzleEvent(node, difficulty)
            ExplorationEventType.NPC_ENCOUNTER -> generateNPCEncounterEvent(node, difficulty)
            ExplorationEventType.DANGER -> generateDangerEvent(node, difficulty)
            ExplorationEventType.REST -> generateRestEvent(node, difficulty)
            ExplorationEventType.BOSS -> generateBossEvent(node, difficulty)
            ExplorationEventType.SECRET -> generateSecretEvent(node, difficulty)
            ExplorationEventType.SPIRIT_BEAST -> generateSpiritBeastEvent(node, difficulty, playerRealm)
        }
    }

    // ==================== 随机事件类型 ====================

    private fun rollEventType(node: MapData.MapNode): ExplorationEventType {
        // 基础权重
        val weights = mutableMapOf(
            ExplorationEventType.COMBAT to 20,
            ExplorationEventType.TREASURE to 12,
            ExplorationEventType.GATHERING to 15,
            ExplorationEventType.PUZZLE to 8,
            ExplorationEventType.NPC_ENCOUNTER to 10,
            ExplorationEventType.DANGER to 8,
            ExplorationEventType.REST to 7,
            ExplorationEventType.SPIRIT_BEAST to 10
        )

        // 根据节点标签调整权重
        if (node.tags.contains("boss") || node.tags.contains("danger")) {
            // With no tags the eight base weights sum to 90. A "boss" or "danger" tag adds BOSS at
            // 15, so BOSS comes up with odds of 15/105; untagged nodes can never roll BOSS.
            weights[ExplorationEventType.BOSS] = 15
        }
        if (node.tags.contains("mystic") || node.tags.contains("ancient")) {
            // A "mystic" or "ancient" tag adds SECRET at 12. If both tag groups are present, the
            // total becomes 117.
            weights[ExplorationEventType.SECRET] = 12
        }

        // The total is recomputed after the tag adjustments, so the roll range always matches the
        // weights that are actually present.
        val totalWeight = weights.values.sum()
        // nextInt(total) yields 0 until total minus 1; a node that got no extra weights draws from
        // 0 to 89.
        var roll = Random.nextInt(totalWeight)
        // mutableMapOf keeps insertion order, so the walk visits COMBAT first and any added BOSS
        // or SECRET last. For example, a roll of 25 passes COMBAT (25 minus 20 leaves 5) and lands
        // on TREASURE (5 minus 12 gives -7).
        for ((type, weight) in weights) {
            roll -= weight
            // Subtracting each weight and stopping below zero picks each type with probability
            // weight divided by total.
            if (roll < 0) return type
        }
        // Because the roll is always below the total, the loop returns before reaching here; this
        // line only gives the function a return value on every path.
        return ExplorationEventType.COMBAT
    }

    // ==================== 各类事件生成 ====================

    private fun generateCombatEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        // The tier is order plus 1, so the lowest realm still multiplies amounts by 1 rather than
        // 0. At order 2, "fight" yields 600 and 150 on success and costs 300, 60 and 150 on
        // failure.
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_combat_${node.id}",
            type = ExplorationEventType.COMBAT,
            name = "${node.name}的妖兽",
            description = "在${node.name}遇到了凶猛的妖兽，需要战斗！",
            choices = listOf(
                ExplorationChoice("fight", "正面迎战", 0.7,
                    ExplorationReward(200L * realmTier, 50 * realmTier,
                        Quality.SPIRIT, "monster", 5, 5),
                    ExplorationPenalty(100 * realmTier, 20 * realmTier, 50L * realmTier, 0)),
                ExplorationChoice("ambush", "偷袭", 0.5,
                    ExplorationReward(300L * realmTier, 80 * realmTier,
                        Quality.MYSTIC, "monster", 8, 3),
                    ExplorationPenalty(150 * realmTier, 30 * realmTier, 80L * realmTier, 0)),
                ExplorationChoice("flee", "绕路避开", 0.9,
                    ExplorationReward(50L * realmTier, 10 * realmTier, null, null, 2, 0),
                    ExplorationPenalty(20 * realmTier, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * "open" pays more than "inspect" but succeeds less often, and its failure also carries a -5
     * in the penalty's last slot. "leave" has a listed rate of 1.0, yet resolveChoice clamps every
     * rate to at most 0.95, so it can still fail about 5% of the time.
     */
    private fun generateTreasureEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_treasure_${node.id}",
            type = ExplorationEventType.TREASURE,
            name = "${node.name}的宝箱",
            description = "发现一个散发着灵光的宝箱！",
            choices = listOf(
                ExplorationChoice("open", "直接打开", 0.6,
                    ExplorationReward(150L * realmTier, 100 * realmTier,
                        Quality.MYSTIC, "treasure", 5, 5),
                    ExplorationPenalty(50 * realmTier, 0, 0L, -5)),
                ExplorationChoice("inspect", "仔细检查后打开", 0.85,
                    ExplorationReward(100L * realmTier, 60 * realmTier,
                        Quality.SPIRIT, "treasure", 3, 3),
                    ExplorationPenalty(20 * realmTier, 0, 0L, 0)),
                ExplorationChoice("leave", "放弃宝箱", 1.0,
                    ExplorationReward(0L, 0, null, null, 0, 10),
                    ExplorationPenalty(0, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * "share" trades lower material rewards for 15 in the reward's last slot. "deep_gather" is the
     * only choice here whose penalty fills its second and third amounts.
     */
    private fun generateGatheringEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_gather_${node.id}",
            type = ExplorationEventType.GATHERING,
            name = "${node.name}的灵材",
            description = "发现了一片灵材丰富的区域。",
            choices = listOf(
                ExplorationChoice("gather", "采集灵材", 0.8,
                    ExplorationReward(80L * realmTier, 30 * realmTier,
                        Quality.SPIRIT, "material", 3, 0),
                    ExplorationPenalty(10 * realmTier, 0, 0L, 0)),
                ExplorationChoice("deep_gather", "深入采集稀有灵材", 0.5,
                    ExplorationReward(200L * realmTier, 80 * realmTier,
                        Quality.TRUE, "material", 8, 0),
                    ExplorationPenalty(80 * realmTier, 20 * realmTier, 30L * realmTier, 0)),
                ExplorationChoice("share", "标记后分享给宗门", 0.9,
                    ExplorationReward(50L * realmTier, 20 * realmTier,
                        Quality.COMMON, "material", 2, 15),
                    ExplorationPenalty(0, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * "meditate" has an all-zero penalty, so failing it costs nothing. "skip" has zeros on both
     * sides, making its outcome matter only through the success flag and the message.
     */
    private fun generatePuzzleEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_puzzle_${node.id}",
            type = ExplorationEventType.PUZZLE,
            name = "${node.name}的谜题",
            description = "发现了一个古老的谜题阵法，需要智慧来破解。",
            choices = listOf(
                ExplorationChoice("solve", "尝试破解", 0.4,
                    ExplorationReward(300L * realmTier, 50 * realmTier,
                        Quality.TRUE, "technique", 15, 5),
                    ExplorationPenalty(30 * realmTier, 0, 20L * realmTier, 0)),
                ExplorationChoice("meditate", "静坐参悟", 0.65,
                    ExplorationReward(150L * realmTier, 20 * realmTier,
                        Quality.MYSTIC, "manual", 10, 3),
                    ExplorationPenalty(0, 0, 0L, 0)),
                ExplorationChoice("skip", "放弃谜题", 1.0,
                    ExplorationReward(0L, 0, null, null, 0, 0),
                    ExplorationPenalty(0, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * "trade" pays 0 in the reward's second amount but charges 50 * tier in the penalty's second
     * amount on failure. "ignore" rewards -5 in the last slot even on success.
     */
    private fun generateNPCEncounterEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_npc_${node.id}",
            type = ExplorationEventType.NPC_ENCOUNTER,
            name = "${node.name}的奇遇",
            description = "遇到了一位神秘的修士，似乎有重要的事情。",
            choices = listOf(
                ExplorationChoice("help", "帮助对方", 0.7,
                    ExplorationReward(100L * realmTier, 80 * realmTier,
                        Quality.SPIRIT, "technique", 5, 20),
                    ExplorationPenalty(50 * realmTier, 30 * realmTier, 0L, -10)),
                ExplorationChoice("trade", "与其交易", 0.85,
                    ExplorationReward(50L * realmTier, 0,
                        Quality.MYSTIC, "item", 2, 0),
                    ExplorationPenalty(0, 50 * realmTier, 0L, 0)),
                ExplorationChoice("ignore", "无视离开", 1.0,
                    ExplorationReward(0L, 0, null, null, 0, -5),
                    ExplorationPenalty(0, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * The rates fall as rewards rise: 0.35 for the EARTH-quality "face", 0.6 for "careful" and
     * 0.95 for "retreat". After the realm bonus, "retreat" is already at the 0.95 cap.
     */
    private fun generateDangerEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_danger_${node.id}",
            type = ExplorationEventType.DANGER,
            name = "${node.name}的危机",
            description = "前方传来危险的气息，需要谨慎应对！",
            choices = listOf(
                ExplorationChoice("face", "直面危险", 0.35,
                    ExplorationReward(500L * realmTier, 200 * realmTier,
                        Quality.EARTH, "rare", 20, 10),
                    ExplorationPenalty(200 * realmTier, 100 * realmTier,
                        100L * realmTier, -10)),
                ExplorationChoice("careful", "小心前进", 0.6,
                    ExplorationReward(200L * realmTier, 80 * realmTier,
                        Quality.TRUE, "material", 10, 5),
                    ExplorationPenalty(80 * realmTier, 30 * realmTier, 30L * realmTier, 0)),
                ExplorationChoice("retreat", "撤退", 0.95,
                    ExplorationReward(20L * realmTier, 0, null, null, 0, 0),
                    ExplorationPenalty(10 * realmTier, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * None of the three choices carries a penalty, so a failed roll here returns a zeroed
     * ExplorationPenalty instead of a real cost.
     */
    private fun generateRestEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_rest_${node.id}",
            type = ExplorationEventType.REST,
            name = "${node.name}的休憩点",
            description = "发现一处安全的休憩之地，可以恢复体力。",
            choices = listOf(
                ExplorationChoice("rest", "休息恢复", 1.0,
                    ExplorationReward(50L * realmTier, 0, null, null, 5, 0),
                    ExplorationPenalty(0, 0, 0L, 0)),
                ExplorationChoice("meditate", "打坐修炼", 0.9,
                    ExplorationReward(100L * realmTier, 0, null, null, 10, 0),
                    ExplorationPenalty(0, 0, 0L, 0)),
                ExplorationChoice("explore", "继续探索", 0.7,
                    ExplorationReward(80L * realmTier, 30 * realmTier,
                        Quality.SPIRIT, "material", 3, 0),
                    ExplorationPenalty(30 * realmTier, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    /**
     * Reported difficulty is the rolled base plus 5. At order 0 that gives 7 to 9, so bosses
     * always outrank ordinary events generated at the same node.
     */
    private fun generateBossEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_boss_${node.id}",
            type = ExplorationEventType.BOSS,
            name = "${node.name}的守护者",
            description = "前方出现了一位强大的守护者！",
            choices = listOf(
                ExplorationChoice("challenge", "挑战守护者", 0.3,
                    ExplorationReward(1000L * realmTier, 500 * realmTier,
                        Quality.HEAVEN, "boss_drop", 30, 20),
                    ExplorationPenalty(300 * realmTier, 200 * realmTier,
                        200L * realmTier, -15)),
                ExplorationChoice("team", "召唤灵兽协助", 0.5,
                    ExplorationReward(600L * realmTier, 300 * realmTier,
                        Quality.EARTH, "boss_drop", 20, 10),
                    ExplorationPenalty(150 * realmTier, 100 * realmTier,
                        80L * realmTier, -5)),
                ExplorationChoice("avoid", "悄悄绕过", 0.8,
                    ExplorationReward(50L * realmTier, 0, null, null, 0, 0),
                    ExplorationPenalty(20 * realmTier, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty + 5
        )
    }

    /**
     * Adds 3 to the rolled difficulty. "seal" pays 25 in the reward's last slot at a listed rate
     * of 1.0, which the 0.95 cap in resolveChoice still limits.
     */
    private fun generateSecretEvent(node: MapData.MapNode, difficulty: Int): ExplorationEvent {
        val realmTier = node.realmRequirement.order + 1
        return ExplorationEvent(
            id = "exp_secret_${node.id}",
            type = ExplorationEventType.SECRET,
            name = "${node.name}的秘境入口",
            description = "发现了一处隐藏的秘境入口，散发着古老的气息！",
            choices = listOf(
                ExplorationChoice("enter", "进入秘境", 0.4,
                    ExplorationReward(800L * realmTier, 300 * realmTier,
                        Quality.HEAVEN, "secret", 25, 15),
                    ExplorationPenalty(200 * realmTier, 100 * realmTier,
                        100L * realmTier, -10)),
                ExplorationChoice("prepare", "做好充分准备后进入", 0.65,
                    ExplorationReward(500L * realmTier, 200 * realmTier,
                        Quality.EARTH, "secret", 15, 10),
                    ExplorationPenalty(80 * realmTier, 30 * realmTier, 30L * realmTier, 0)),
                ExplorationChoice("seal", "封印入口", 1.0,
                    ExplorationReward(100L * realmTier, 50 * realmTier, null, null, 5, 25),
                    ExplorationPenalty(0, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty + 3
        )
    }

    // ==================== 灵兽捕捉事件 ====================

    private fun generateSpiritBeastEvent(node: MapData.MapNode, difficulty: Int, playerRealm: RealmType): ExplorationEvent {
        // The rewards scale with the node's tier, while the beast pool below is filtered by the
        // player's realm. A strong player on a low node can therefore meet a high-realm beast that
        // still gives low-tier rewards.
        val realmTier = node.realmRequirement.order + 1
        val availableBeasts = SpiritBeastPool.allBeasts
            .filter { it.realm.order <= playerRealm.order }

        // When no beast is at or below the player's realm, a COMBAT event is returned, so callers
        // may get a different type than the one rolled.
        if (availableBeasts.isEmpty()) {
            // 后备：生成战斗事件
            return generateCombatEvent(node, difficulty)
        }

        // 70%概率优先选择与节点境界相同的灵兽
        val targetBeasts = availableBeasts.filter { it.realm.order == node.realmRequirement.order }
        // If same-realm beasts exist, there is a 70% pick from them; otherwise the pick comes from
        // the whole eligible pool, which can include those same beasts. With no same-realm beasts
        // the 70% check is skipped and the full pool is always used.
        val beast = if (targetBeasts.isNotEmpty() && Random.nextFloat() < 0.7f) {
            targetBeasts.random()
        } else {
            availableBeasts.random()
        }

        // 基于捕捉难度和境界压制计算捕捉率
        val baseCaptureRate = when (beast.captureDifficulty) {
            in 1..3 -> 0.60
            in 4..5 -> 0.45
            in 6..7 -> 0.30
            in 8..9 -> 0.20
            else -> 0.10
        }
        // Adds 0.15 for each realm order the player has over the beast. For example, capture
        // difficulty 5 gives 0.45, and two orders over adds 0.30, for 0.75.
        val realmBonus = if (playerRealm.order > beast.realm.order) 0.15 * (playerRealm.order - beast.realm.order) else 0.0
        // The cap keeps capture at most 0.85 here. resolveChoice then adds its own node-based
        // bonus and clamps to 0.95, so a difficulty-10 beast at parity starts at 0.10.
        val captureRate = (baseCaptureRate + realmBonus).coerceAtMost(0.85)

        // 复制灵兽原型并赋予新的野生ID
        val spawnedBeast = beast.copy(
            id = "wild_${System.currentTimeMillis()}_${Random.nextInt(10000)}",
            isCaptured = false
        )

        // The id here includes the current time, unlike the other builders whose ids depend only
        // on the node. Events generated in different milliseconds on the same node therefore get
        // different ids.
        return ExplorationEvent(
            id = "exp_beast_${node.id}_${System.currentTimeMillis()}",
            type = ExplorationEventType.SPIRIT_BEAST,
            name = "野生${beast.name}",
            description = "在${node.name}发现了一只野生${beast.name}！${beast.name}散发着${beast.element.label}的气息，极为罕见！",
            choices = listOf(
                ExplorationChoice("capture", "使用灵兽圈捕捉", captureRate,
                    ExplorationReward(100L * realmTier, 20 * realmTier,
                        null, null, 5, 10, spawnedBeast),
                    ExplorationPenalty(30 * realmTier, 0, 0L, -5)),
                ExplorationChoice("fight", "正面战斗", 0.65,
                    ExplorationReward(300L * realmTier, 80 * realmTier,
                        Quality.SPIRIT, "beast_drop", 10, 5),
                    ExplorationPenalty(150 * realmTier, 20 * realmTier, 50L * realmTier, 0)),
                ExplorationChoice("ambush", "偷袭", 0.4,
                    ExplorationReward(500L * realmTier, 150 * realmTier,
                        Quality.MYSTIC, "beast_drop", 15, 3),
                    ExplorationPenalty(200 * realmTier, 50 * realmTier,
                        80L * realmTier, -3)),
                ExplorationChoice("flee", "悄悄离开", 0.95,
                    ExplorationReward(20L * realmTier, 5 * realmTier, null, null, 0, 0),
                    ExplorationPenalty(0, 0, 0L, 0))
            ),
            minRealm = node.realmRequirement,
            difficulty = difficulty
        )
    }

    // ==================== 选择结果计算 ====================

    fun resolveChoice(
        event: ExplorationEvent,
        choiceId: String,
        playerRealm: RealmType
    ): ExplorationResult {
        // An unknown choice id gives a failed result with neither reward nor penalty, rather than
        // throwing.
        val choice = event.choices.find { it.id == choiceId }
            ?: return ExplorationResult(false, null, null, "无效选择")

        // 计算实际成功率：基础成功率 + 境界加成
        val realmDiff = maxOf(0, playerRealm.order - event.minRealm.order)
        // Each realm order the player has above the event's minimum adds 0.1. A player below the
        // minimum gets 0, because maxOf floors the difference.
        val realmBonus = realmDiff * 0.1
        // The clamp means no choice ever succeeds more than 95% or less than 5% of the time. For
        // example, a 0.9 choice with a 0.2 bonus lands at 0.95.
        val finalSuccessRate = (choice.successRate + realmBonus).coerceIn(0.05, 0.95)

        // nextDouble returns a value from 0 up to but not including 1, so success happens with
        // probability finalSuccessRate.
        val roll = Random.nextDouble()
        // The comparison is strict, which keeps the chance exactly at the clamped rate.
        val success = roll < finalSuccessRate

        return if (success) {
            // Only exp and spiritStones are multiplied by 1 plus the bonus; quality, item category
            // and the other fields, including any beast, are copied unchanged. For example, a
            // bonus of 0.2 turns 600 exp into 720, and truncation toward zero drops any fraction.
            ExplorationResult(
                true,
                choice.successReward.copy(
                    exp = (choice.successReward.exp * (1.0 + realmBonus)).toLong(),
                    spiritStones = (choice.successReward.spiritStones * (1.0 + realmBonus)).toInt()
                ),
                null,
                "成功！获得了丰厚的奖励。"
            )
        } else {
            // Penalties are returned exactly as the builder set them, with no realm scaling.
            ExplorationResult(
                false,
                null,
                choice.failurePenalty,
                "失败！遭受了损失。"
            )
        }
    }

    // ==================== 体力消耗计算 ====================

    fun calculateExplorationStaminaCost(playerRealm: RealmType): Int {
        // The branches are checked from the highest realm down, so the first threshold the player
        // meets sets the cost. Anything below ZHU_JI costs 2.
        return when {
            // The cost rises in steps from 2 to 15 across nine bands that depend only on the
            // player's realm.
            playerRealm.order >= RealmType.DU_JIE.order -> 15
            playerRealm.order >= RealmType.DA_CHENG.order -> 12
            playerRealm.order >= RealmType.HE_TI.order -> 10
            playerRealm.order >= RealmType.LIAN_XU.order -> 8
            playerRealm.order >= RealmType.HUA_SHEN.order -> 6
            playerRealm.order >= RealmType.YUAN_YING.order -> 5
            playerRealm.order >= RealmType.JIN_DAN.order -> 4
            playerRealm.order >= RealmType.ZHU_JI.order -> 3
            else -> 2
        }
    }

    /**
     * Maximum stamina grows by 10 per realm order from a base of 50; order 3, for example, gives
     * 80.
     */
    fun maxExplorationStamina(playerRealm: RealmType): Int {
        // The result is not tied to the tiers above, so how many explorations a full pool buys
        // depends on how the two functions line up for a given realm.
        return 50 + (playerRealm.order * 10)
    }
}
