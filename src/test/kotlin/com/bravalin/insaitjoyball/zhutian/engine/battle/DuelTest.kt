/*
 * Builds a player battle unit from a Cultivator by running AttributeCalculator and copying its
 * final stats into battle Attributes for BattleAssembler, then fights a faster wolf through
 * executeFullBattle with no beasts. The checks cover turn order, where speed 50 beats 10, the
 * single round, the HP lost to the wolf's one hit, and the order and wording of the two damage log
 * lines.
 */
package com.bravalin.insaitjoyball.zhutian.engine.battle

import com.bravalin.insaitjoyball.zhutian.data.model.Cultivator
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.bravalin.insaitjoyball.zhutian.data.model.Attributes as CultivatorAttributes

class DuelTest {
    @Test
    fun fasterEnemyStrikesFirstAndThePlayerBuiltFromACultivatorKillsItInOneRound() {
        // Vitality 100 makes the player's basic attack outweigh the wolf's 150 HP, while speed 10
        // stays below the wolf's 50, so the wolf moves first.
        val cultivator = Cultivator(name = "林寒", maxHp = 300,
            attributes = CultivatorAttributes(vitality = 100, wisdom = 10, speed = 10, willpower = 10))
        // Empty equipment and technique lists leave the final stats coming from the cultivator
        // alone.
        val final = AttributeCalculator().calculateFromCultivatorData(cultivator, emptyList(), emptyList()).final
        val player = BattleAssembler.assemblePlayerUnit(
            baseHp = cultivator.maxHp, baseMp = cultivator.maxMp,
            baseAttrs = Attributes(vitality = final.vitality, spirit = final.spirit, wisdom = final.wisdom,
                speed = final.speed, willpower = final.willpower, critRate = final.critRate,
                critDamage = final.critDamage, hitRate = final.hitRate, dodgeRate = final.dodgeRate),
            playerSkills = emptyList(), playerRealm = cultivator.realm
        )
        val enemy = BattleAssembler.assembleEnemyUnit("wolf", "妖狼", hp = 150, mp = 0,
            attrs = Attributes(vitality = 40, speed = 50, willpower = 10, hitRate = 1.0))

        val result = BattleAssembler.executeFullBattle(player, enemy)

        // The wolf hits first for 40 + 40×0.5 − willpower×0.2; the player's basic attack
        // (vitality×1.2 + vitality×0.5 + wisdom×0.3 − 2) is more than the wolf's 150 HP.
        val wolfHit = (60 - player.attributes.getValue(AttributeType.WILLPOWER) * 0.2).toInt()
        assertEquals("player", result.winner)
        assertEquals("wolf", result.loser)
        // The wolf dies in the player's first reply, so the battle lasts one turn.
        assertEquals(1, result.turns)
        assertFalse(enemy.isAlive)
        assertEquals(player.maxHp - wolfHit, player.currentHp)
        val hits = result.logs.filter { it.startsWith("【伤害】") }
        // Exactly two damage lines: the wolf's hit first, then the player's killing blow.
        assertEquals(2, hits.size)
        assertTrue(hits[0], hits[0].startsWith("【伤害】妖狼") && hits[0].contains("造成 $wolfHit 点伤害"))
        assertTrue(hits[1], hits[1].startsWith("【伤害】玩家"))
    }
}
