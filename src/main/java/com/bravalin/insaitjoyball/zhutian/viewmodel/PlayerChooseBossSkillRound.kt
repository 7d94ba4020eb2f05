package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.util.Log
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.engine.battle.EventBus
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun WorldBossViewModel.playerChooseBossSkillRound(
    player: Unit,
    skillId: String,
    opponent: Unit,
) {
    try {
        val ability = player.abilities.getAbilityById(skillId)
        // If the skill is unusable or MP is too low, the choice is shown again without spending a
        // round.
        if (ability != null && ability.canUse() && player.currentMp >= ability.cost) {
            // ★ 境界压制保底伤害
            val hpBefore = opponent.currentHp
            // ★ 在后台线程执行技能
            withContext(Dispatchers.Default) {
                ability.execute(player, opponent, EventBus())
            }
            // This is negative if execute healed the boss; the top-up then counts from zero.
            val rawDamage = hpBefore - opponent.currentHp
            val minDmgRatio = when (playerRealm) {
                RealmType.LIAN_QI -> 0.008
                RealmType.ZHU_JI -> 0.006
                RealmType.JIN_DAN -> 0.005
                RealmType.YUAN_YING -> 0.004
                RealmType.HUA_SHEN -> 0.003
                else -> 0.002
            }
            val realmFloor = (playerRealm.order * 15 + 15)
            // The floor is the larger of maxHp×ratio and order×15+15, and at least 1; e.g. maxHp
            // 50000 at 0.004 gives 200, which beats order 3's 60.
            val minDamage = maxOf(1, maxOf((opponent.maxHp * minDmgRatio).toInt(), realmFloor))
            // There is no top-up once the boss is already dead.
            if (rawDamage < minDamage && opponent.isAlive) {
                val bonus = minDamage - rawDamage.coerceAtLeast(0)
                opponent.takeDamage(bonus)
                addBossLog("境界压制，保底造成${bonus}点额外伤害。")
            }
            addBossLog("${player.name}使用${ability.name}。")
            player.consumeMp(ability.cost)
            // Cooldown is set after use, so zero-cooldown skills stay usable every round.
            if (ability.cooldown > 0) ability.currentCooldown = ability.cooldown

            // 更新血蓝显示，同时检查胜负
            updateBossBattleHpMp()
            if (!opponent.isAlive) {
                addBossLog("${opponent.name}被击败！")
                finishBossBattle(true)
                return
            }
            // 精灵自动攻击
            executeBossBeastAutoAttack()
            if (!opponent.isAlive) {
                addBossLog("${opponent.name}被击败！")
                finishBossBattle(true)
                return
            }
            // 双速模型：仅同速或玩家更快时敌人回合
            if (playerSpeed >= opponentSpeed) {
                executeBossEnemyTurn()
                if (!player.isAlive) {
                    addBossLog("${player.name}被击败！")
                    finishBossBattle(false)
                    return
                }
            }
        } else {
            // 技能不可用，重新出现选择
            presentBossPlayerTurn()
            return
        }
        if (!player.isAlive || !opponent.isAlive) return
        delay(400)
        startBossBattleRound()
    } catch (e: Exception) {
        Log.e("WorldBossVM", "技能执行异常", e)
        addBossLog("技能执行异常：${e.message?.take(20) ?: "未知"}")
        // If either side is dead the battle ends; the player wins only while still alive.
        if (!player.isAlive || !opponent.isAlive) { finishBossBattle(!player.isAlive); return }
        delay(300)
        startBossBattleRound()
    }
}
