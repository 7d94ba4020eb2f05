/*
 * Checks battle rules on small units made by the unit helper, each armed with a BasicAttack.
 * damageOf runs one ability on its own EventBus and collects every DamageDealtEvent in the order
 * published, so multi-hit skills can be checked hit by hit. The tests cover buff expiry across
 * BattleEngine rounds, the ice-then-fire reaction, crit and defend modifiers, freeze ending in
 * both the assembler battle and the plain engine, the hp and mp round trip through AttributeSet,
 * and a cross-system influence value.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.ElementType
import com.bravalin.insaitjoyball.zhutian.data.model.RealmStage
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastSpecies
import com.bravalin.insaitjoyball.zhutian.engine.effect.BuffEffectHandler
import com.bravalin.insaitjoyball.zhutian.engine.effect.EffectContext
import com.bravalin.insaitjoyball.zhutian.engine.effect.SystemCrossInfluence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BattleRulesTest {
    // No crit, sure hit, no dodge: damage follows from the stats alone.
    private fun unit(id: String, hp: Int, attrs: Attributes = Attributes(hitRate = 1.0)) =
        Unit(id, id, hp, 0, attrs).apply { abilities.addAbility(BasicAttack(baseDamage = 10)) }

    /**
     * The subscription is made before execute, so every hit the ability publishes is caught, and
     * in order.
     */
    private fun damageOf(caster: Unit, target: Unit, ability: Ability): List<DamageDealtEvent> {
        val bus = EventBus()
        val hits = mutableListOf<DamageDealtEvent>()
        bus.subscribe<DamageDealtEvent> { hits.add(it) }
        ability.execute(caster, target, bus)
        return hits
    }

    @Test
    fun buffAppliedForTwoRoundsExpiresAtTheStartOfTheSecondRound() {
        val player = unit("p", 1000)
        val enemy = unit("e", 1000)
        // The buff is applied outside the battle, with duration 2, before the engine starts
        // counting rounds.
        BuffEffectHandler().handle(EffectContext(player, player,
            EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "attack_up", "duration" to 2))))
        assertTrue(player.buffs.hasBuff("attack_up"))

        val engine = BattleEngine(player, enemy)
        var round = 0
        var expiredIn = -1
        // The round handler stores the current round, so the expiry handler can record which round
        // the buff ran out in.
        engine.eventBus.subscribe<RoundStartEvent> { round = it.round }
        engine.eventBus.subscribe<BuffExpiredEvent> { if (it.buffId == "attack_up") expiredIn = round }
        engine.execute()

        // Duration 2 runs out at round 2, not after two full rounds.
        assertEquals(2, expiredIn)
        assertFalse(player.buffs.hasBuff("attack_up"))
    }

    @Test
    fun iceThenFireInOneSkillTriggersTheReactionOnTheSecondHit() {
        val caster = unit("p", 100)
        val target = unit("e", 10_000)
        // Both effects are DAMAGE with the skill's base 100: the first is ice and the second fire.
        val skill = ActiveSkill("s", "冰火", cost = 0, cooldown = 0, baseDamage = 100, effects = listOf(
            EffectConfig(EffectType.DAMAGE, params = mapOf("element" to "冰")),
            EffectConfig(EffectType.DAMAGE, params = mapOf("element" to "火"))
        ))

        // 蒸发: ×1.5 on the fire hit that follows ice.
        assertEquals(listOf(100, 150), damageOf(caster, target, skill).map { it.amount })
        // 100 + 150 = 250 taken from 10 000.
        assertEquals(10_000 - 250, target.currentHp)
        // The same element twice gives no reaction.
        assertEquals(null, ElementReactionSystem.checkReaction("火", "火"))
    }

    @Test
    fun criticalHitMultipliesByCritDamageAndDefendHalves() {
        val target = unit("e", 1000)
        // critRate 1.0 makes the crit certain and critDamage 2.0 doubles base 40 to 80.
        val critter = unit("p", 100, Attributes(critRate = 1.0, critDamage = 2.0, hitRate = 1.0))
        val crit = damageOf(critter, target, BasicAttack(baseDamage = 40)).single()
        assertTrue(crit.isCrit)
        assertEquals(80, crit.amount)

        // A defend buff with one round left is enough to halve the next hit.
        target.buffs.addBuff(BuffInstance("d", "defend", "defend", remainingDuration = 1))
        // The default attributes give no crit, so 40 halved by defend is 20.
        val plain = damageOf(unit("q", 100), target, BasicAttack(baseDamage = 40)).single()
        assertFalse(plain.isCrit)
        assertEquals(20, plain.amount)
    }

    @Test
    fun aFrozenEnemyActsAgainOnceTheFreezeExpires() {
        // An assisting beast makes it the multi-unit battle; without one the duel engine (arena, spar) runs it.
        val beast = SpiritBeast("b", "灵狐", SpiritBeastSpecies.FOX, ElementType.FIRE, RealmType.LIAN_QI, RealmStage.EARLY,
            100, 1, 1, 1, emptyList(), loyalty = 50, experience = 0, isCaptured = true, captureDifficulty = 0)
        val battles = listOf<(Unit, Unit) -> kotlin.Unit>(
            { p, e -> BattleAssembler.executeFullBattle(p, e, listOf(beast)) },
            { p, e -> BattleEngine(p, e).execute() },
        )
        // Each runner gets fresh units, so the freeze and damage from one run do not carry into
        // the next.
        for (fight in battles) {
            val player = unit("player", 100_000)
            val enemy = unit("e", 1_000_000)
            // The freeze is applied with a throwaway bus before the fight, so the fight starts
            // with the enemy already unable to act.
            ActiveSkill("ice", "冰封", cost = 0, cooldown = 0, effects = listOf(
                EffectConfig(EffectType.ADD_BUFF, params = mapOf("buffId" to "freeze"))
            )).execute(player, enemy, EventBus())
            assertTrue(enemy.tags.hasTag("status.control.no_action"))
            fight(player, enemy)
            assertFalse(enemy.tags.hasTag("status.control.no_action"))
            // The player losing HP shows the enemy acted again once the freeze was gone.
            assertTrue(player.currentHp < player.maxHp)
        }
    }

    @Test
    fun hpAndMpGoThroughAnAttributeSet() {
        // vitality 40 must not override the explicit hp 800 and mp 300 on the way through
        // AttributeSet and back.
        val back = AttributeSet(Attributes(vitality = 40, hp = 800, mp = 300)).toAttributes()
        assertEquals(800, back.hp)
        assertEquals(300, back.mp)
    }

    @Test
    fun elementDamageOfTheRootsIsCountedOnTheFiveElements() {
        val roots = mapOf(SystemCrossInfluence.System.SPIRITUAL_ROOT to true)
        // With the spiritual root system active, the five elements system's element_damage total
        // is 1.1.
        assertEquals(1.1, SystemCrossInfluence.calculateTotalInfluence(SystemCrossInfluence.System.FIVE_ELEMENTS, roots, "element_damage"), 1e-9)
    }
}
