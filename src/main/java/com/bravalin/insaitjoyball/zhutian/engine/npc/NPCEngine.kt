/*
 * Randomly builds NPCs and applies their social rules, drawing names, descriptions, dao titles and
 * dialog from NPCPool. generateNPC rolls realm, stage, personality, skills and techniques, then
 * names the NPC through the private full-name builder. The favorability helpers return deltas and
 * map scores to relationship labels, and getNPCAction turns personality into a weighted random
 * action. The only mutable state is the id counter.
 */
package com.bravalin.insaitjoyball.zhutian.engine.npc

import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.random.Random

/** NPC生成引擎 — 姓名生成 + 好感度 + AI行为 */
object NPCEngine {

    /**
     * Added to each id so that NPCs created in the same millisecond still get different ids.
     */
    private var npcCounter = 0

    fun generateNPC(playerRealm: RealmType): NPC {
        // Shifts the player's order by -1, 0 or +1 and clamps it to a valid entry index, so order
        // 0 with a roll of -1 stays at index 0.
        val typeIdx = (playerRealm.order + Random.nextInt(-1, 2)).coerceIn(0, RealmType.entries.size - 1)
        val type = RealmType.entries[typeIdx]
        val stage = RealmStage.entries[Random.nextInt(RealmStage.entries.size)]
        val isMale = Random.nextBoolean()
        val personality = NPCPersonality.entries[Random.nextInt(NPCPersonality.entries.size)]
        val greetings = when (personality) {
            NPCPersonality.RIGHTEOUS -> NPCPool.righteousDescriptions
            NPCPersonality.EVIL -> NPCPool.evilDescriptions
            NPCPersonality.NEUTRAL -> NPCPool.neutralDescriptions
        }
        val greeting = greetings[Random.nextInt(greetings.size)]

        val skills = when (type) {
            RealmType.LIAN_QI -> listOf("灵气弹", "护体灵光", "清风掌")
            RealmType.ZHU_JI -> listOf("筑基剑诀", "灵盾术", "破灵击")
            RealmType.JIN_DAN -> listOf("金丹剑气", "丹火焚天", "灵力护盾")
            RealmType.YUAN_YING -> listOf("元神出窍", "婴灵斩", "虚空步")
            RealmType.HUA_SHEN -> listOf("化身万千", "神识冲击", "天地法相")
            RealmType.LIAN_XU -> listOf("炼虚大法", "虚空裂斩", "混沌之力")
            RealmType.HE_TI -> listOf("合体神通", "天地合一", "万法归宗")
            RealmType.DA_CHENG -> listOf("大乘神威", "天道轮回", "万法皆空")
            RealmType.DU_JIE -> listOf("渡劫天威", "天劫之力", "不朽金身")
        }
        // The upper bound of nextInt is exclusive, so each NPC gets one or two of its realm's
        // three skills.
        val selectedSkills = skills.shuffled().take(Random.nextInt(1, 3))
        val techs = listOf("基础吐纳术", "五行归元功", "太初心经", "玄天剑诀", "混元功", "无极真经", "太虚道经", "天罡正气诀")
        // Takes 0 or 1 technique, so this list may be empty.
        val selectedTechs = techs.shuffled().take(Random.nextInt(0, 2))

        // The counter is bumped before the id reads it, so the first NPC ends in _1. Starting
        // favorability below falls in -10..19, and the relationship always starts as STRANGER.
        npcCounter++
        return NPC(
            id = "npc_${System.currentTimeMillis()}_$npcCounter",
            name = generateNPCFullName(type, isMale),
            realm = type,
            realmStage = stage,
            personality = personality,
            favorability = Random.nextInt(-10, 20),
            relationship = NPCRelationship.STRANGER,
            skills = selectedSkills,
            techniques = selectedTechs,
            lastInteractionTime = System.currentTimeMillis(),
            isAlive = true,
            gender = isMale,
        )
    }

    /** 生成姓名（姓 + 随机男名或女名） */
    fun generateNPCName(): String {
        // Uses the same draw as the private builder, but with its own gender roll and no dao
        // title.
        val surname = NPCPool.surnames[Random.nextInt(NPCPool.surnames.size)]
        val isMale = Random.nextBoolean()
        val given = if (isMale) {
            NPCPool.maleGivenNames[Random.nextInt(NPCPool.maleGivenNames.size)]
        } else {
            NPCPool.femaleGivenNames[Random.nextInt(NPCPool.femaleGivenNames.size)]
        }
        return surname + given
    }

    /** 根据境界生成完整道号 */
    fun generateNPCFullName(realm: RealmType): String = generateNPCFullName(realm, Random.nextBoolean())

    /**
     * isMale is passed in so the name matches the gender stored on the NPC.
     */
    private fun generateNPCFullName(realm: RealmType, isMale: Boolean): String {
        val surname = NPCPool.surnames[Random.nextInt(NPCPool.surnames.size)]
        val given = if (isMale) {
            NPCPool.maleGivenNames[Random.nextInt(NPCPool.maleGivenNames.size)]
        } else {
            NPCPool.femaleGivenNames[Random.nextInt(NPCPool.femaleGivenNames.size)]
        }
        // Tiers are checked from the highest. JIN_DAN and above get name·daohao(title),
        // ZHU_JI-level realms get name·daohao, and lower realms get the plain name.
        return when {
            realm.order >= RealmType.JIN_DAN.order -> "$surname$given·${NPCPool.randomDaoHao()}(${NPCPool.getRealmTitle(realm)})"
            realm.order >= RealmType.ZHU_JI.order -> "$surname$given·${NPCPool.randomDaoHao()}"
            else -> "$surname$given"
        }
    }

    fun getRealmTitle(realm: RealmType): String = NPCPool.getRealmTitle(realm)

    /** 好感度变化 */
    fun calculateFavorabilityChange(currentFavor: Int, action: String): Int {
        // Returns only the change, not the new score. Unknown actions give 0.
        val base = when (action) {
            "dual_cultivation" -> 25
            "gift_large" -> 15
            "insult" -> -20
            "praise" -> 8
            "trade" -> 3
            "gift_small" -> 5
            "battle_win" -> 3
            "battle_lose" -> -5
            else -> 0
        }
        // 高好感度时变化减缓，低好感度时变化放大
        val multiplier = when {
            currentFavor > 50 -> 0.8f  // 高好感度难以继续提升
            currentFavor < -50 -> 1.2f // 低好感度敌意加深
            else -> 1.0f
        }
        // The result is truncated toward zero. At favor 70, battle_win gives 3×0.8=2.4→2. At -60,
        // insult gives -20×1.2=-24.
        return (base * multiplier).toInt()
    }

    /** 关系判定 — 五级关系 */
    fun getRelationshipFromFavor(favor: Int): String = when {
        // At -60 the result is ENEMY and at -59 it is STRANGER. At 19 it is ACQUAINTANCE, at 20
        // FRIEND, and at 60 DAO_PARTNER.
        favor <= -60 -> NPCRelationship.ENEMY.label
        favor <= -20 -> NPCRelationship.STRANGER.label
        favor < 20 -> NPCRelationship.ACQUAINTANCE.label
        favor < 60 -> NPCRelationship.FRIEND.label
        else -> NPCRelationship.DAO_PARTNER.label
    }

    /**
     * Checks the stored relationship rather than the score-derived label, so favorability 80 alone
     * is not enough.
     */
    fun canBecomeDaoPartner(npc: NPC): Boolean =
        npc.favorability >= 80 && npc.relationship == NPCRelationship.FRIEND

    /**
     * A player at order 1 needs an NPC of order 3 or higher.
     */
    fun canBecomeMaster(npc: NPC, playerRealm: RealmType): Boolean =
        npc.realm.order >= playerRealm.order + 2 && npc.favorability >= 60

    /** NPC AI行为决策 — 基于性格的加权随机选择 */
    fun getNPCAction(npc: NPC): NPCAction {
        // The roll lies in [0, 1). Each map's weights sum to 1, and mapOf keeps insertion order,
        // so earlier actions cover the low end of the range.
        val dice = Random.nextFloat()
        val actionWeights = when (npc.personality) {
            NPCPersonality.RIGHTEOUS -> mapOf("visit" to 0.3f, "teach" to 0.25f, "trade" to 0.2f, "challenge" to 0.15f, "request_gift" to 0.1f)
            NPCPersonality.EVIL -> mapOf("challenge" to 0.35f, "request_gift" to 0.25f, "trade" to 0.2f, "visit" to 0.1f, "teach" to 0.1f)
            NPCPersonality.NEUTRAL -> mapOf("trade" to 0.3f, "visit" to 0.25f, "challenge" to 0.2f, "request_gift" to 0.15f, "teach" to 0.1f)
        }
        var cumulative = 0f
        for ((action, weight) in actionWeights) {
            cumulative += weight
            // Picks the first action whose running total reaches the roll. For RIGHTEOUS, a roll
            // of 0.4 passes visit (0.3) and lands on teach (0.55).
            if (dice <= cumulative) {
                val dialog = NPCPool.getDialogForAction(action)
                val greeting = dialog.greetings[Random.nextInt(dialog.greetings.size)]
                val effect = when (action) {
                    "challenge" -> "切磋后好感度+3"
                    "trade" -> "交易后好感度+3"
                    "teach" -> "学习后好感度+8"
                    "visit" -> "好感度+2"
                    "request_gift" -> "赠礼后好感度+5"
                    else -> ""
                }
                // The effect text only describes a change. Favorability is not altered here.
                return NPCAction(action, greeting, effect)
            }
        }
        // Reached only if float rounding leaves the total just below the roll.
        return NPCAction("visit", "道友有礼了。", "好感度+2")
    }

    fun getPersonalityDescription(npc: NPC): String {
        val greetings = when (npc.personality) {
            NPCPersonality.RIGHTEOUS -> NPCPool.righteousDescriptions
            NPCPersonality.EVIL -> NPCPool.evilDescriptions
            NPCPersonality.NEUTRAL -> NPCPool.neutralDescriptions
        }
        // The index comes from the id's hash, so the same NPC always gets the same description.
        return greetings[Math.abs(npc.id.hashCode()) % greetings.size]
    }
}
