package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.SectDisciple
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleLoot
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleResult
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleSkill
import com.bravalin.insaitjoyball.zhutian.engine.battle.SectBattleUnit
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import kotlin.random.Random

class SectViewModel(application: Application) : AndroidViewModel(application) {

    private val cultivatorRepository = CultivatorRepository(application)
    private val inventoryRepository = InventoryRepository(application)
    private val prefs: SharedPreferences = application.getSharedPreferences("zhutian_prefs", Context.MODE_PRIVATE)

    // ——门派数据 ——
    private val _disciples = MutableLiveData<List<SectDisciple>>(emptyList())

    // ── 协同袭敌战斗 ──
    private val _battleResult = MutableLiveData<SectBattleResult?>()

    private val _isInBattle = MutableLiveData<Boolean>(false)

    // 详细战斗状态（供 UI 显示）
    private val _sectBattlePlayerHp = MutableLiveData<Int>(0)
    private val _sectBattlePlayerMp = MutableLiveData<Int>(0)
    private val _sectBattleEnemyHp = MutableLiveData<Int>(0)

    private val _sectBattleLogs = MutableLiveData<List<String>>(emptyList())
    private val _sectBattleWaitingForPlayer = MutableLiveData<Boolean>(false)
    private val _sectBattleAvailableSkills = MutableLiveData<List<SkillChoice>>(emptyList())
    private val _sectBattleDiscipleStatus = MutableLiveData<List<DiscipleBattleStatus>>(emptyList())

    // 内部战斗状态
    private var sectBattlePlayerUnit: Unit? = null
    private var sectBattleEnemyUnit: Unit? = null
    internal var sectBattleDiscipleUnits: List<SectBattleUnit> = emptyList()
    internal var sectBattleEnemyMinions: List<SectBattleUnit> = emptyList()

    private var sectBattleTargetId: String = ""
    private var sectBattleRoundNum = 0

    internal fun executeSectBattleMinionAction(minion: SectBattleUnit) {
        // Without a player unit the minion takes no action.
        val playerUnit = sectBattlePlayerUnit ?: return
        // A skill is usable when canUse() passes and the minion has enough MP for its cost.
        val availableSkills = minion.skills.filter { it.canUse() && minion.currentMp >= it.cost }
        // When any skill is usable, the minion uses one 60% of the time; otherwise it falls back
        // to a normal attack.
        val chosenSkill: SectBattleSkill? = if (availableSkills.isNotEmpty() && kotlin.random.Random.nextDouble() < 0.6) {
            availableSkills.random()
        } else null

        if (chosenSkill != null && minion.currentMp >= chosenSkill.cost) {
            minion.consumeMp(chosenSkill.cost)
            chosenSkill.currentCooldown = chosenSkill.cooldown
            val dmg = calculateSectBattleDamage(minion, chosenSkill.baseDamage)
            // 随机目标：玩家或弟子
            val aliveDisciples = sectBattleDiscipleUnits.filter { it.isAlive() }
            // A living player is always hit when no disciple is alive; otherwise the player and a
            // random living disciple each have a 50% chance. If the player is down, a living
            // disciple is hit, and if nobody is alive the action does nothing.
            if (playerUnit.isAlive() && (aliveDisciples.isEmpty() || kotlin.random.Random.nextDouble() < 0.5)) {
                playerUnit.takeDamage(dmg.coerceAtLeast(1))
                addSectBattleLog("${minion.name}使用${chosenSkill.name}，对${playerUnit.name}造成${dmg}点伤害。")
            } else if (aliveDisciples.isNotEmpty()) {
                val target = aliveDisciples.random()
                val dealt = target.takeDamage(dmg.coerceAtLeast(1))
                addSectBattleLog("${minion.name}使用${chosenSkill.name}，对${target.name}造成${dealt}点伤害。")
            }
        } else {
            // The normal attack is 40% of spirit, truncated, with a floor of 3. For example,
            // spirit 20 gives 8 and spirit 5 gives 3.
            val baseAtk = (minion.attributes.spirit * 0.4).toInt().coerceAtLeast(3)
            // 随机目标
            val aliveDisciples = sectBattleDiscipleUnits.filter { it.isAlive() }
            if (playerUnit.isAlive() && (aliveDisciples.isEmpty() || kotlin.random.Random.nextDouble() < 0.5)) {
                playerUnit.takeDamage(baseAtk.coerceAtLeast(1))
                addSectBattleLog("${minion.name}普通攻击${playerUnit.name}，造成${baseAtk}点伤害。")
            } else if (aliveDisciples.isNotEmpty()) {
                val target = aliveDisciples.random()
                val dealt = target.takeDamage(baseAtk.coerceAtLeast(1))
                addSectBattleLog("${minion.name}普通攻击${target.name}，造成${dealt}点伤害。")
            }
        }
    }

    private fun calculateSectBattleDamage(attacker: SectBattleUnit, baseDamage: Int): Int {
        val isCrit = kotlin.random.Random.nextDouble() < attacker.attributes.critRate
        val multiplier = if (isCrit) attacker.attributes.critDamage else 1.0
        // The multiplier lies in [0.9, 1.1). For example, base 50 with a 1.5 crit and a variance
        // of 1.0 gives 75, and the result is never below 1.
        val variance = 0.9 + kotlin.random.Random.nextDouble() * 0.2 // ±10%
        val total = (baseDamage * multiplier * variance).toInt()
        return total.coerceAtLeast(1)
    }

    private suspend fun finishSectBattle(playerWon: Boolean, isDraw: Boolean = false) {
        // Player input is closed first so no skill can be chosen while the battle is being
        // settled.
        _sectBattleWaitingForPlayer.value = false
        _sectBattleAvailableSkills.value = emptyList()

        val cultivator = cultivatorRepository.getActiveCultivator()
        val targetId = sectBattleTargetId

        if (playerWon) {
            addSectBattleLog("══ 大获全胜！══")
            // 发放战利品（按目标区分）
            if (cultivator != null) {
                val reward = cultivator
                // Any target id not listed falls back to 100 stones (and 10 prestige below).
                val newStones = reward.spiritStones + when (targetId) {
                    "raid_1" -> 200
                    "raid_2" -> 500
                    "raid_3" -> 1000
                    "raid_4" -> 2000
                    else -> 100
                }
                cultivatorRepository.saveCultivator(reward.copy(spiritStones = newStones))
                // 门派声望
                val newPrestige = prefs.getInt("prestige", 0) + when (targetId) {
                    "raid_1" -> 20
                    "raid_2" -> 50
                    "raid_3" -> 100
                    "raid_4" -> 200
                    else -> 10
                }
                prefs.edit().putInt("prestige", newPrestige).apply()
                // 偶尔掉落丹药
                if (targetId == "raid_2" && kotlin.random.Random.nextDouble() < 0.3) {
                    inventoryRepository.addItem(cultivator.id, Item(
                        name = "金丹引",
                        type = ItemType.CONSUMABLE,
                        quantity = 1,
                        consumableType = ConsumableType.PILL,
                        quality = Quality.MYSTIC,
                        description = "宗门讨伐战利品。",
                    ))
                }
                loadSectInfo()
            }
        } else {
            if (isDraw) {
                addSectBattleLog("══ 僵持不下，暂时撤退 ══")
            } else {
                addSectBattleLog("══ 惜败而归 ══")
            }
        }

        // 弟子状态同步
        val updatedDisciples = _disciples.value?.toMutableList() ?: mutableListOf()
        // Only disciples that fought and fell are changed; the others keep their stored state.
        for (i in updatedDisciples.indices) {
            val d = updatedDisciples[i]
            val sectD = sectBattleDiscipleUnits.find { it.id == d.id }
            if (sectD != null && !sectD.isAlive()) {
                updatedDisciples[i] = d.copy(isInjured = false)
            }
        }
        saveDisciples(updatedDisciples)

        _battleResult.value = SectBattleResult(
            win = playerWon && !isDraw,
            rounds = sectBattleRoundNum,
            logs = _sectBattleLogs.value ?: emptyList(),
            playerDeaths = sectBattleDiscipleUnits.count { !it.isAlive() },
            enemyDeaths = (if (sectBattleEnemyUnit != null && !sectBattleEnemyUnit!!.isAlive()) 1 else 0) + sectBattleEnemyMinions.count { !it.isAlive() },
            loot = SectBattleLoot(
                spiritStones = if (playerWon && !isDraw) when (targetId) {
                    "raid_1" -> 200; "raid_2" -> 500; "raid_3" -> 1000; "raid_4" -> 2000; else -> 100
                } else 0,
                prestige = if (playerWon && !isDraw) when (targetId) {
                    "raid_1" -> 20; "raid_2" -> 50; "raid_3" -> 100; "raid_4" -> 200; else -> 10
                } else 0,
                items = emptyList(),
            ),
        )
        // Cleared last, after the result has been posted.
        _isInBattle.value = false
    }

    internal fun updateSectBattleStates() {
        // Nothing is published until both player and enemy units exist.
        val pu = sectBattlePlayerUnit ?: return
        val eu = sectBattleEnemyUnit ?: return
        // HP and MP are clamped to 0 for display, while disciple status passes the raw currentHp.
        _sectBattlePlayerHp.value = pu.currentHp.coerceAtLeast(0)
        _sectBattlePlayerMp.value = pu.currentMp.coerceAtLeast(0)
        _sectBattleEnemyHp.value = eu.currentHp.coerceAtLeast(0)

        _sectBattleDiscipleStatus.value = sectBattleDiscipleUnits.map { u ->
            DiscipleBattleStatus(u.name, "", u.currentHp, u.maxHp, u.isAlive())
        }
    }

    internal fun addSectBattleLog(msg: String) {
        // Builds a new list so observers receive a new value. Setting value must happen on the
        // main thread.
        _sectBattleLogs.value = (_sectBattleLogs.value ?: emptyList()) + msg
    }
}
