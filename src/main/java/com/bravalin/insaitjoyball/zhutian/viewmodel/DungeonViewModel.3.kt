package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DungeonViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var cultivatorRepository: CultivatorRepository
    private lateinit var itemRepository: ItemRepository

    val dungeonState = MutableLiveData<DungeonState>()
    private var dungeonPlayerUnit: com.bravalin.insaitjoyball.zhutian.engine.battle.Unit? = null
    private var dungeonEnemyUnit: com.bravalin.insaitjoyball.zhutian.engine.battle.Unit? = null

    // -------------------------------------------
    // Dungeon Battle Set-up for UI Interaction
    // -------------------------------------------

    private fun startDungeonBattle(state: DungeonState, enemy: DungeonEnemyInfo) {
        viewModelScope.launch {
             val activeCultivator = cultivatorRepository.getActiveCultivator()
             val attributes = activeCultivator?.let {
                 // Any failure in the loadout or calculation yields null, so every stat below uses
                 // its fallback derived from the dungeon state.
                 runCatching {
                     val (equippedCultivator, modifiers) = itemRepository.getAttributeEquipmentLoadout(it)
                     AttributeCalculator().calculateFromCultivatorData(
                         cultivator = equippedCultivator,
                         skills = itemRepository.getCombinedSkillModels(it),
                         techniques = itemRepository.getCombinedTechniqueModels(it),
                         equipmentModifiers = modifiers
                     )
                 }.getOrNull()
            }?.final

            // Without computed attributes, derive the player's stats from the dungeon state
            val playerDef = com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes(
                vitality = attributes?.vitality ?: (state.playerMaxHp / 10).coerceAtLeast(20),
                spirit = attributes?.spirit ?: (state.playerAttack / 2).coerceAtLeast(20),
                wisdom = attributes?.wisdom ?: state.playerAttack.coerceAtLeast(20),
                speed = attributes?.speed ?: (25 + state.realm.order * 10),
                willpower = attributes?.willpower ?: state.playerDefense.coerceAtLeast(12),
                critRate = attributes?.critRate ?: 0.08,
                critDamage = attributes?.critDamage ?: 1.5,
                damageReduction = attributes?.damageReduction ?: 0.04,
                hitRate = attributes?.hitRate ?: 0.95,
                dodgeRate = attributes?.dodgeRate ?: 0.04
            )

            // This is fetched separately from the attribute calculation, so a failure here only
            // leaves the player without skills.
            val playerSkills = try {
                activeCultivator?.let { itemRepository.getCombinedSkillModels(it) } ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            val beastSaveData = com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler.loadPlayerBattleData(getApplication())

            val playerUnit = com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler.assemblePlayerUnit(
                maxHp = state.playerMaxHp.coerceAtLeast(1), maxMp = state.playerMaxMp.coerceAtLeast(40),
                attributes = playerDef, skills = playerSkills, battleRealm = activeCultivator?.realm ?: state.realm,
                beasts = beastSaveData.beasts, bonded = beastSaveData.bondedArtifacts,
                formations = beastSaveData.activeFormations, beastPassives = beastSaveData.beastPassiveBonus
            )

            // Only a partial HP carries over: with maxHp 500 and playerHp 320 the unit takes 180
            // damage. A playerHp of 0 or at least maxHp starts the battle at full health.
            if (state.playerHp in 1 until playerUnit.maxHp) playerUnit.takeDamage(playerUnit.maxHp - state.playerHp)

            // A non-positive maxHp falls back to the enemy's current hp, and the result is then
            // floored at 1.
            val enemyMaxHpTarget = enemy.maxHp.takeIf { it > 0 } ?: enemy.hp
            val enemyUnit = com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler.assembleEnemyUnit(
                id = "dungeon_enemy",
                name = enemy.name,
                maxHp = enemyMaxHpTarget.coerceAtLeast(1),
                maxMp = (enemy.attack * 5).coerceAtLeast(20),
                attributes = com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes(
                    vitality = (enemyMaxHpTarget / 10).coerceAtLeast(10),
                    spirit = enemy.attack.coerceAtLeast(10),
                    wisdom = enemy.defense.coerceAtLeast(8),
                    speed = 18 + state.realm.order * 6 + if (enemy.isBoss) 8 else 0,
                    willpower = enemy.defense.coerceAtLeast(8),
                    critRate = if (enemy.isBoss) 0.14 else 0.08, critDamage = 1.5, damageReduction = 0.0,
                    hitRate = 0.9, dodgeRate = if (enemy.isBoss) 0.06 else 0.03
                ),
                skillKeywords = if (enemy.isBoss) listOf("镇压", "妖焰") else listOf("撕咬", "毒雾"),
                abilityKey = if (enemy.isBoss) "demon" else "none", isBoss = enemy.isBoss
            )

            // Both units are stored before the state is published because startDungeonRound reads
            // them back and returns early if either is null.
            dungeonPlayerUnit = playerUnit
            dungeonEnemyUnit = enemyUnit

            dungeonState.value = state.copy(
                playerHp = playerUnit.currentHp,
                playerMaxHp = playerUnit.maxHp,
                playerMp = playerUnit.currentMp,
                playerMaxMp = playerUnit.maxMp,
                selectedCombatEnemy = enemy.copy(hp = enemyUnit.currentHp, maxHp = enemyUnit.maxHp),
                battleRound = 0, playerTurn = false, playerActionSkills = emptyList(),
                logs = state.logs + "遭遇${enemy.name}，进入手动战斗。"
            )
            startDungeonRound()
        }
    }

    private suspend fun startDungeonRound() {
        val attacker = dungeonPlayerUnit
        val defender = dungeonEnemyUnit
        val state = dungeonState.value
        // If either unit or the state is missing, no round starts and nothing is published.
        if (attacker == null || defender == null || state == null) return

        // The round is resolved off the main thread. The LiveData writes below run after returning
        // to viewModelScope's main dispatcher, which setValue requires.
        withContext(Dispatchers.Default) {
            resolveDungeonRound(attacker, defender)
        }

        // The state was read before the round was resolved, so this copy only advances the round
        // counter and log and leaves the HP and MP fields unchanged.
        val round = state.battleRound + 1
        dungeonState.value = state.copy(
                battleRound = round,
                logs = state.logs + "第${round}回合")
        presentDungeonPlayerTurn()
    }

    private fun presentDungeonPlayerTurn() {
        val state = dungeonState.value ?: return
        val player = dungeonPlayerUnit ?: return
        val skillChoices = player.abilities.abilities.map {
            com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonSkillChoice(it.id, it.name,
                it.cost,
                it.cooldown,
                it.currentCooldown,
                it.baseDamage,
                it.element,
                it.canUse() && player.currentMp >= it.cost)
        }
        val nextState = state.copy(playerTurn = true,
            playerActionSkills = skillChoices,
            battleMessage = "请选择技能。")
        dungeonState.value = nextState
    }
}
