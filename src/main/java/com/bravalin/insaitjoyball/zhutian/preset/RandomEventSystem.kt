/*
 * Keeps a fixed table of random events, each with a trigger chance, an optional minimum realm and
 * weighted outcomes that carry stat effects. A caller first passes the current realm to rollEvent,
 * which filters the table by realm and gives each remaining event one chance in table order. If an
 * event fires, the caller passes it to rollOutcome, which picks one outcome by weight. The object
 * holds no mutable state and draws from the default kotlin.random.Random. Nothing here applies the
 * effects; the chosen outcome is only returned.
 */
package com.bravalin.insaitjoyball.zhutian.preset

import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import kotlin.random.Random

object RandomEventSystem {

    /**
     * Category tag only; neither roll function reads it, so it does not change how likely an event
     * is to fire.
     */
    enum class EventType { CULTIVATION, COMBAT, DISCOVERY, TRADE, MYSTERY, DANGER }

    /**
     * Tells the receiver how to read EventEffect.value; the same number means experience, years of
     * lifespan, stones or a count depending on this type.
     */
    enum class EffectType { CULTIVATION_EXP, LIFESPAN, SPIRIT_STONES, COMPREHENSION, ITEM, BUFF, DEBUFF, INSTANT_DEATH }

    /**
     * probability is this outcome's share within its event, and rollOutcome adds these shares in
     * list order, so the order of outcomes decides which roll ranges map to which outcome.
     */
    data class EventOutcome(
        val probability: Float,
        val title: String,
        val description: String,
        val effects: List<EventEffect>,
    )

    /**
     * value is signed: negative numbers mark losses, as in the tribulation outcomes, and
     * description is the display text shown next to it.
     */
    data class EventEffect(
        val type: EffectType,
        val value: Int,
        val description: String,
    )

    /**
     * A null realmRequirement makes the event available at every realm; triggerChance is the
     * chance of firing on a single check inside rollEvent.
     */
    data class RandomEvent(
        val id: String,
        val name: String,
        val description: String,
        val type: EventType,
        val realmRequirement: RealmType?,
        val triggerChance: Float,
        val outcomes: List<EventOutcome>,
    )

    /**
     * Order matters: rollEvent stops at the first event that fires, so entries near the top are
     * checked first and later ones fire slightly less often than their own triggerChance suggests.
     */
    private val events = listOf(
        // ── Cultivation ──────────────────────────────────────────────
        RandomEvent(
            id = "epiphany",
            name = "顿悟",
            description = "修炼途中忽有灵光一闪。",
            type = EventType.CULTIVATION,
            realmRequirement = null,
            triggerChance = 0.05f,
            outcomes = listOf(
                EventOutcome(
                    probability = 0.7f,
                    title = "小悟",
                    description = "略有感悟，修为增长。",
                    effects = listOf(
                        EventEffect(EffectType.CULTIVATION_EXP, 500, "修为+500"),
                    ),
                ),
                EventOutcome(
                    probability = 0.3f,
                    title = "大悟",
                    description = "茅塞顿开，感悟提升。",
                    effects = listOf(
                        EventEffect(EffectType.COMPREHENSION, 30, "感悟+30"),
                    ),
                ),
            ),
        ),

        // ── Trade ────────────────────────────────────────────────────
        RandomEvent(
            id = "wandering_trader",
            name = "游商到访",
            description = "神秘商人带来少见材料。",
            type = EventType.TRADE,
            realmRequirement = null,
            triggerChance = 0.08f,
            outcomes = listOf(
                EventOutcome(
                    probability = 1.0f,
                    title = "小赚",
                    description = "购得便宜材料。",
                    effects = listOf(
                        EventEffect(EffectType.SPIRIT_STONES, 100, "灵石+100"),
                    ),
                ),
            ),
        ),

        // ── Discovery ────────────────────────────────────────────────
        RandomEvent(
            id = "spirit_tide",
            name = "灵气潮汐",
            description = "天地灵气短时上涨。",
            type = EventType.DISCOVERY,
            realmRequirement = RealmType.LIAN_QI,
            triggerChance = 0.08f,
            outcomes = listOf(
                EventOutcome(
                    probability = 1.0f,
                    title = "吸纳灵气",
                    description = "闭关效率提升。",
                    effects = listOf(
                        EventEffect(EffectType.BUFF, 1, "闭关加成"),
                    ),
                ),
            ),
        ),

        // ── Danger: Heavenly Tribulation Warning ─────────────────────
        RandomEvent(
            id = "heavenly_tribulation_warning",
            name = "天劫预警",
            description = "天际乌云密布，雷声隐隐……",
            type = EventType.DANGER,
            realmRequirement = null,
            triggerChance = 0.05f,
            outcomes = listOf(
                EventOutcome(
                    probability = 0.5f,
                    title = "闭关抵御",
                    description = "以修为硬抗天劫，虽损寿元却有所感悟。",
                    effects = listOf(
                        EventEffect(EffectType.CULTIVATION_EXP, -500, "修为-5%"),
                        EventEffect(EffectType.LIFESPAN, -10, "寿元-10"),
                        EventEffect(EffectType.COMPREHENSION, 15, "感悟+15"),
                    ),
                ),
                EventOutcome(
                    probability = 0.5f,
                    title = "外出避劫",
                    description = "散尽灵石化解劫难。",
                    effects = listOf(
                        EventEffect(EffectType.SPIRIT_STONES, -100, "灵石-100"),
                        EventEffect(EffectType.CULTIVATION_EXP, 50, "修为+50"),
                    ),
                ),
            ),
        ),

        // ── Discovery: Immortal Fortune ──────────────────────────────
        RandomEvent(
            id = "immortal_fortune",
            name = "仙缘际会",
            description = "一道金光从天而降……",
            type = EventType.DISCOVERY,
            realmRequirement = null,
            triggerChance = 0.03f,
            outcomes = listOf(
                EventOutcome(
                    probability = 0.5f,
                    title = "追踪金光",
                    description = "循光而去，获得随机材料。",
                    effects = listOf(
                        EventEffect(EffectType.ITEM, 1, "获得随机材料"),
                    ),
                ),
                EventOutcome(
                    probability = 0.5f,
                    title = "静观其变",
                    description = "静坐感悟天地之机。",
                    effects = listOf(
                        EventEffect(EffectType.COMPREHENSION, 10, "感悟+10"),
                    ),
                ),
            ),
        ),

        // ── Combat: Beast Invasion ───────────────────────────────────
        RandomEvent(
            id = "beast_invasion",
            name = "妖兽入侵",
            description = "远方传来兽吼……",
            type = EventType.COMBAT,
            realmRequirement = null,
            triggerChance = 0.06f,
            outcomes = listOf(
                EventOutcome(
                    probability = 0.5f,
                    title = "正面迎战",
                    description = "与妖兽激战，有所收获。",
                    effects = listOf(
                        EventEffect(EffectType.CULTIVATION_EXP, 100, "修为+100"),
                        EventEffect(EffectType.SPIRIT_STONES, 50, "灵石+50"),
                        EventEffect(EffectType.LIFESPAN, -5, "10%概率损失寿元"),
                    ),
                ),
                EventOutcome(
                    probability = 0.5f,
                    title = "闭门不出",
                    description = "紧守洞府，安然无恙。",
                    effects = emptyList(),
                ),
            ),
        ),

        // ── Cultivation: Spirit Vein ─────────────────────────────────
        RandomEvent(
            id = "spirit_vein_discovery",
            name = "灵脉发现",
            description = "感应到地下灵脉波动……",
            type = EventType.CULTIVATION,
            realmRequirement = RealmType.ZHU_JI,
            triggerChance = 0.04f,
            outcomes = listOf(
                EventOutcome(
                    probability = 0.5f,
                    title = "开采灵脉",
                    description = "全力开采，收获颇丰。",
                    effects = listOf(
                        EventEffect(EffectType.SPIRIT_STONES, 200, "灵石+200"),
                        EventEffect(EffectType.CULTIVATION_EXP, 80, "修为+80"),
                    ),
                ),
                EventOutcome(
                    probability = 0.5f,
                    title = "引导灵气",
                    description = "引导灵脉灵气入体，感悟提升。",
                    effects = listOf(
                        EventEffect(EffectType.COMPREHENSION, 20, "感悟+20"),
                        EventEffect(EffectType.CULTIVATION_EXP, 40, "修为+40"),
                    ),
                ),
            ),
        ),
    )

    /**
     * Keeps events whose required realm's order is at or below the given realm's order, plus all
     * events with no requirement.
     */
    fun getAvailableEvents(realm: RealmType): List<RandomEvent> =
        events.filter { event ->
            event.realmRequirement == null || event.realmRequirement.order <= realm.order
        }

    /**
     * Gives each available event one independent check and returns the first that passes, so at
     * most one event comes back per call. For example, epiphany (0.05) is checked before the
     * trader (0.08), so the trader fires with chance 0.95 × 0.08 = 0.076. Returns null when every
     * check fails; the chance of that is the product of (1 − triggerChance) over all available
     * events.
     */
    fun rollEvent(realm: RealmType): RandomEvent? {
        val available = getAvailableEvents(realm)
        for (event in available) {
            // nextFloat is in [0, 1), so a triggerChance of 0 never fires and 1.0 always fires.
            if (Random.nextFloat() < event.triggerChance) {
                return event
            }
        }
        return null
    }

    /**
     * Walks the outcomes and adds up their probabilities until the running sum reaches the roll.
     * For epiphany, a roll of 0.75 passes the first sum of 0.7 and stops at 1.0, so it returns the
     * second outcome. A roll of 0.7 or less returns the first outcome.
     */
    fun rollOutcome(event: RandomEvent): EventOutcome {
        val roll = Random.nextFloat()
        var cumulative = 0f
        for (outcome in event.outcomes) {
            cumulative += outcome.probability
            // Using <= means a roll exactly equal to a running sum picks the outcome that just
            // reached it.
            if (roll <= cumulative) return outcome
        }
        // Reached only when the probabilities add up to less than the roll, for example through
        // float rounding or shares that sum below 1. last() throws on an empty list, so every
        // event needs at least one outcome.
        return event.outcomes.last()
    }
}
