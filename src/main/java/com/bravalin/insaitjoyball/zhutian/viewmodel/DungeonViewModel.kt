/*
 * Runs a single grid-dungeon run for the active cultivator, from entry to settlement, and exposes
 * it to the UI as one DungeonState in LiveData. selectDungeon builds a 5x5 map and derives the
 * run's combat stats. moveTo then spends awareness and sends each entered cell to loot, an event
 * or a battle; the LOOTING phase waits for continueFromLoot before the map resumes. A battle is
 * either rolled at once by fightWithStrategy or played turn by turn through the two battle-unit
 * fields, and a spirit-beast battle can end in a capture. finishRun rates the run and adds rating
 * loot, and settleDungeon writes the totals to the database and several SharedPreferences files.
 */
package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.ConsumableType
import com.bravalin.insaitjoyball.zhutian.data.model.EffectConfig
import com.bravalin.insaitjoyball.zhutian.data.model.EffectTrigger
import com.bravalin.insaitjoyball.zhutian.data.model.EffectType
import com.bravalin.insaitjoyball.zhutian.data.model.EquipmentSlot
import com.bravalin.insaitjoyball.zhutian.data.model.Item
import com.bravalin.insaitjoyball.zhutian.data.model.ItemType
import com.bravalin.insaitjoyball.zhutian.data.model.MaterialType
import com.bravalin.insaitjoyball.zhutian.data.model.Quality
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.ItemRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.RecipeDiscoveryRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeastPool
import com.bravalin.insaitjoyball.zhutian.engine.npc.NPCEngine
import com.bravalin.insaitjoyball.zhutian.engine.resource.MapData
import com.bravalin.insaitjoyball.zhutian.preset.DungeonEventPool
import com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog
import com.bravalin.insaitjoyball.zhutian.progress.OfflineProgress
import com.bravalin.insaitjoyball.zhutian.progress.UnlockRules
import com.bravalin.insaitjoyball.zhutian.ui.screen.FormationFragment
import com.bravalin.insaitjoyball.zhutian.ui.screen.QuestViewModel
import com.bravalin.insaitjoyball.zhutian.util.JsonHelper
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DungeonViewModel(application: Application) : AndroidViewModel(application) {
    private val database = AppDatabase.getInstance(application)
    private val cultivatorRepository = CultivatorRepository(database.cultivatorDao())
    private val inventoryRepository = InventoryRepository(
        database.inventoryDao(),
        database.cultivatorDao(),
        database
    )
    private val itemRepository = ItemRepository(
        itemDefDao = database.itemDefinitionDao(),
        playerSkillDao = database.playerSkillDao(),
        playerTechniqueDao = database.playerTechniqueDao(),
        playerInventoryDao = database.playerInventoryDao()
    )
    /**
     * Holds the daily and weekly counters. getEffectiveLimit reads them, and settleDungeon
     * increments "dungeon_runs" and the rating counters.
     */
    private val progressTracker = OfflineProgress(application)
    /**
     * Stores one ad-refill counter per calendar day under the key "dungeon_ad_yyyyMMdd", so each
     * new day starts at zero without any cleanup.
     */
    private val adPrefs = application.getSharedPreferences("ad_progress", 0)
    /**
     * The same "dungeon" preferences file that checkDailyLimit and incrementDailyUse open by name.
     * Through this handle, finishRun reads the artifact-collection flag and sets the
     * explore-completed flag.
     */
    private val dungeonPrefs = application.getSharedPreferences("dungeon", 0)
    /**
     * Game-event log kept as one string set per day. writeGossip appends to it.
     */
    private val gossipPrefs = application.getSharedPreferences("world_chat", 0)
    private val recipeDiscovery = RecipeDiscoveryRepository(application)
    /**
     * Gives the unlock stage whose order limits which recipes settleDungeon can discover.
     */
    private val unlockRules = UnlockRules(application)

    /**
     * The single state the screen renders. Its phase decides which public actions do anything;
     * most actions return early unless the phase matches.
     */
    val dungeonState = MutableLiveData(DungeonState())

    /**
     * Filled asynchronously by loadDungeonNodes. It stays empty until the active cultivator has
     * been read.
     */
    val dungeonNodes = MutableLiveData<List<MapData.MapNode>>(emptyList())

    /**
     * One-shot notice for discoveries and encounters. A settlement can write it several times, and
     * the last write is what observers end with; clearRecipeDiscoveryMessage resets it to null.
     */
    val recipeDiscoveryMessage = MutableLiveData<String?>(null)

    // Private state
    private var dailyUseCount: Int = 0
    /**
     * dailyUseCount mirrors the "count" value in the "dungeon" preferences for today. baseLimit is
     * the floor of the daily run limit, before the bonuses added in getEffectiveLimit.
     */
    private val baseLimit: Int = 8

    // Fighting context
    private var dungeonPlayerUnit: Unit? = null
    /**
     * These units exist only while a manual battle runs. Each turn reads and mutates them, and
     * finishDungeonBattle or a capture outcome sets both back to null.
     */
    private var dungeonEnemyUnit: Unit? = null

    // Set once a settlement is being written, and cleared when a new run starts
    private var settlementStarted = false

    /**
     * dungeonState is already initialized at this point, so checkDailyLimit can copy daily-limit
     * numbers into it. Loading the nodes runs in a coroutine and finishes later.
     */
    init {
        loadDungeonNodes()
        checkDailyLimit()
    }

    /**
     * The limit is 8, plus one when today's activity points reach 60, plus one when this week's
     * dungeon runs reach 10. It is therefore always between 8 and 10.
     */
    private fun getEffectiveLimit(): Int {
        var limit = baseLimit
        if (progressTracker.getDaily("activity_points") >= 60) limit += 1
        if (progressTracker.getWeekly("dungeon_runs") >= 10) limit += 1
        return limit
    }

    // ── Dungeon selection ─────────────────────

    fun selectDungeon(nodeId: String) {
        // This check uses the in-memory count loaded by checkDailyLimit. A denied entry only
        // changes the message and leaves the phase untouched.
        if (dailyUseCount >= getEffectiveLimit()) {
            dungeonState.value = dungeonState.value?.copy(
                message = "今日秘境探索次数已用完（${getEffectiveLimit()}次/日）"
            )
            return
        }

        // An unknown node id returns without any message.
        val node = MapData.getNode(nodeId) ?: return
        val dungeonName = node.name

        // The state is replaced only after the cultivator has been read. Until then the previous
        // state remains on screen.
        viewModelScope.launch {
            val c = cultivatorRepository.getActiveCultivator()
            if (c == null) {
                dungeonState.value =
                    dungeonState.value?.copy(message = "没有当前角色，无法进入秘境。")
                return@launch
            }

            // If any step of the equipment-aware attribute calculation throws, the run falls back
            // to the cultivator's stored attributes.
            val calculatedAttrs = runCatching {
                val (loadoutCultivator, equipments) = itemRepository.getAttributeEquipmentLoadout(c)
                AttributeCalculator().calculateFromCultivatorData(
                    cultivator = loadoutCultivator,
                    skills = itemRepository.getCombinedSkillModels(c),
                    techniques = itemRepository.getCombinedTechniqueModels(c),
                    extraArtifacts = equipments,
                )
            }.getOrNull()
            val attrs = calculatedAttrs?.final ?: c.attributes

            // Example: stored maxHp 100, vitality 15, spirit 10, wisdom 12, willpower 9, realm
            // order 1 gives max HP max(100,150,120)=150, resource max(40,80)=80, attack
            // max(20,10*2+12+12)=44 and defense max(8,15+9+8)=32.
            val calculatedPlayerMaxHp = maxOf(c.maxHp, attrs.vitality * 10, 120)
            val calculatedPlayerMaxResource = maxOf(40, attrs.spirit * 8)
            val calculatedPlayerAttack = maxOf(20, attrs.spirit * 2 + attrs.wisdom + c.realm.order * 12)
            val calculatedPlayerDefense = maxOf(8, attrs.vitality + attrs.willpower + c.realm.order * 8)
            // Awareness budget for the run. With wisdom 12 and realm order 1 it is 12/8+10+1 = 12,
            // and it is clamped to 8..22.
            val calculatedSteps = (attrs.wisdom / 8 + 10 + c.realm.order).coerceIn(8, 22)

            // 生成可探索的地图格局
            val generatedGrid = generateDungeonGrid(dungeonName)

            // The run is counted only after an active cultivator was found, so a failed start does
            // not use up a daily entry.
            incrementDailyUse()

            // Cleared here so that settleDungeon can write the new run once it reaches SETTLED.
            settlementStarted = false
            // A completely new DungeonState drops everything from the previous run. The entrance
            // is marked visited and its orthogonal neighbours are revealed, so the first moves are
            // available at once.
            dungeonState.value = DungeonState(
                phase = DungeonPhase.MAP,
                nodeId = nodeId,
                nodeName = dungeonName,
                realm = node.realmRequirement,
                // The starting cell is entered immediately
                cells = revealAround(generatedGrid, "0_0").map { cell ->
                    if (cell.id == "0_0") cell.copy(visited = true) else cell
                },
                currentCellId = "0_0",
                awareness = calculatedSteps,
                maxAwareness = calculatedSteps,
                playerHp = calculatedPlayerMaxHp,
                playerMaxHp = calculatedPlayerMaxHp,
                playerMp = calculatedPlayerMaxResource,
                playerMaxMp = calculatedPlayerMaxResource,
                playerAttack = calculatedPlayerAttack,
                playerDefense = calculatedPlayerDefense,
                dailyLimit = getEffectiveLimit(),
                dailyUsed = dailyUseCount,
                message = "你踏入${dungeonName}，神识铺开，秘境地形逐渐显现。",
                logs = listOf("进入${dungeonName}。"),
            )
        }
    }

    /** Resumes the running manual battle, or starts a new one if the battle units don't match the current enemy. */
    fun ensureManualBattleStarted() {
        // The phase and enemy checks keep this from opening a battle while the player is on the
        // map or in an event.
        val state = dungeonState.value ?: return
        val enemy = state.currentEnemy ?: return
        if (state.phase != DungeonPhase.BATTLE) return
        // The existing units are reused only if they exist, their enemy has the same name as the
        // current one, and it is alive. Any other case builds fresh units from the current state.
        if (dungeonPlayerUnit != null && dungeonEnemyUnit?.name == enemy.name && dungeonEnemyUnit?.isAlive == true) {
            presentDungeonPlayerTurn()
        } else {
            startDungeonBattle(state, enemy)
        }
    }

    /**
     * Moves exactly one orthogonal step and handles the entered cell. Only cells reached for the
     * first time raise the explored count.
     */
    fun moveTo(cellId: String) {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.MAP) return
        val target = state.cells.firstOrNull { it.id == cellId } ?: return
        val current = state.cells.firstOrNull { it.id == state.currentCellId } ?: return
        // The target must be orthogonally adjacent, revealed and not yet cleared, so a resolved
        // cell cannot be entered a second time. Entering the start cell again is free.
        if (!isAdjacent(current, target) || !target.revealed || target.cleared) {
            dungeonState.value = state.copy(message = "只能前往相邻且已显露的格子。")
            return
        }

        // Awareness cost of entering the target cell, reduced by active blessings
        val baseThreat = when (target.type) {
            DungeonCellType.START -> 0
            DungeonCellType.SEAL -> 2
            DungeonCellType.MONSTER -> 2
            DungeonCellType.ELITE -> 3
            DungeonCellType.BOSS -> 3
            else -> 1
        }
        // Each blessing's awarenessBonus lowers the cost of every move. Example: entering an ELITE
        // cell costs 3; with one blessing of bonus 1 it costs 2, and the cost never drops below 0.
        val blessingMitigation = state.temporaryBlessings.sumOf { it.awarenessBonus }
        val threat = (baseThreat - blessingMitigation).coerceAtLeast(0)
        // If awareness is below the cost, nothing changes except the message. The player can still
        // move to cheaper cells.
        if (state.awareness < threat) {
            dungeonState.value = state.copy(message = "神识不足，无法继续深入。可从出口撤离或挑战已显露目标。")
            return
        }

        // visited is set at once, while cleared is set only when the cell's content has been
        // resolved, either by clearCurrentCell or by continueFromLoot.
        val updatedCells = state.cells.map {
            if (it.id == cellId) it.copy(visited = true) else it
        }
        // The explored bonus checks target.visited from before this move, so entering the same
        // uncleared cell again adds nothing.
        var next = state.copy(
            cells = updatedCells,
            currentCellId = cellId,
            awareness = (state.awareness - threat).coerceAtLeast(0),
            message = "你来到${target.title}。",
            stats = state.stats.copy(
                explored = state.stats.explored + if (target.visited) 0 else 1
            )
        )
        // Each branch publishes its own state. START publishes the moved state unchanged; the
        // others add their content first.
        when (target.type) {
            DungeonCellType.START -> dungeonState.value = next
            // The exit cell is marked cleared in the returned copy and the run ends as an escape,
            // which costs 15 rating points in finishRun unless the boss has died.
            DungeonCellType.EXIT -> {
                next = clearCellData(next)
                dungeonState.value = finishRun(next, escaped = true, message = "你从出口撤离，保留本次已获得的收获。")
            }
            // An empty cell gives 12 exp per realm factor and is cleared at once, so the map phase
            // continues.
            DungeonCellType.EMPTY -> {
                val exp = realmFactor(next) * 12
                next = next.copy(
                    runExp = next.runExp + exp,
                    logs = next.logs + "穿过${target.title}，修为略有精进。"
                )
                clearCurrentCell(next, "幽径灵气入体，修为+$exp。")
            }
            // Resource loot goes straight into the run totals and is also kept as pendingLoot for
            // display. The cell stays uncleared until continueFromLoot marks it.
            DungeonCellType.RESOURCE -> {
                val loot = buildResourceLoot(next)
                next = next.copy(
                    phase = DungeonPhase.LOOTING,
                    runSpiritStones = next.runSpiritStones + loot.spiritStones,
                    runExp = next.runExp + loot.exp,
                    runComprehension = next.runComprehension + loot.comprehension,
                    runLootItems = next.runLootItems + loot.items,
                    pendingLoot = loot,
                    stats = next.stats.copy(
                        resourcesCollected = next.stats.resourcesCollected + 1
                    ),
                    logs = next.logs + "采集${target.title}，收获${loot.items.size}份灵材。"
                )
                // The phase is set again here together with the message, which replaces the
                // "arrived" text.
                dungeonState.value = next.copy(
                    phase = DungeonPhase.LOOTING,
                    message = "此处灵材丰茂，已记入本次秘境收获，结算后进入背包。"
                )
            }
            // A monster, elite or boss cell only prepares the enemy and switches to BATTLE. The
            // fight starts when the UI calls ensureManualBattleStarted or fightWithStrategy.
            DungeonCellType.MONSTER, DungeonCellType.ELITE, DungeonCellType.BOSS -> {
                next = next.copy(
                    phase = DungeonPhase.BATTLE,
                    currentEnemy = buildEnemyForCell(target, next),
                    message = "敌影逼近，选择战斗策略。"
                )
                dungeonState.value = next
            }
            // Seal and merchant cells get fixed option sets, while an event cell draws a random
            // event. Everything is resolved later in chooseEvent.
            DungeonCellType.EVENT, DungeonCellType.SEAL, DungeonCellType.MERCHANT -> {
                next = next.copy(
                    phase = DungeonPhase.EVENT,
                    currentEvent = buildEventForCell(target, next),
                    message = target.description
                )
                dungeonState.value = next
            }
        }
    }

    /**
     * Resolves the chosen option of the current event cell. A spirit-beast fight is the only
     * option that does not clear the cell here.
     */
    fun chooseEvent(optionId: String) {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.EVENT) return
        val cell = state.cells.firstOrNull { it.id == state.currentCellId } ?: return
        // The option's position in the list becomes the index passed to resolveEvent. An unknown
        // id gives -1, which is raised to 0, and a missing event also gives 0, so those cases
        // resolve as the first option.
        val eventChoiceIndex = state.currentEvent?.options?.indexOfFirst { it.id == optionId }?.coerceAtLeast(0) ?: 0
        // Fighting a beast turns the event into a battle with a fresh capture counter. The beast
        // is kept as pendingSpiritBeast for tryCaptureBeast.
        if (optionId == "fight_beast") {
            val beast = state.currentEvent?.spiritBeast
            if (beast != null) {
                val enemy = buildEnemyForSpiritBeast(beast, state)
                dungeonState.value = state.copy(
                    phase = DungeonPhase.BATTLE,
                    currentEnemy = enemy,
                    currentEvent = null,
                    beastCaptureAttempts = 0,
                    pendingSpiritBeast = beast,
                    message = "${beast.name}出现！将其打至残血后可使用灵兽圈捕捉。",
                    logs = state.logs + "遭遇野生${beast.name}！进入战斗。"
                )
                return
            }
        }
        // For an event with a beast, the "leave_beast" option (index 1) still ends up in
        // resolveEvent's beast branch, which only logs the retreat.
        val result = resolveEvent(cell.type, eventChoiceIndex, state)
        // HP is clamped to at least 1, so an event can hurt but never kill. Example: 100 HP minus
        // 12% of a 500 max HP leaves 40, and a loss larger than the current HP leaves 1.
        var next = state.copy(
            playerHp = (state.playerHp + result.hpChange).coerceIn(1, state.playerMaxHp),
            awareness = (state.awareness + result.awarenessChange).coerceIn(0, state.maxAwareness),
            bossThreat = (state.bossThreat + result.bossThreatChange).coerceAtLeast(0),
            runSpiritStones = state.runSpiritStones + result.loot.spiritStones,
            runExp = state.runExp + result.loot.exp,
            runComprehension = state.runComprehension + result.loot.comprehension,
            runLootItems = state.runLootItems + result.loot.items,
            temporaryBlessings = state.temporaryBlessings + result.blessing,
            pendingLoot = if (result.loot.hasAnyReward()) result.loot else null,
            stats = state.stats.copy(
                eventsResolved = state.stats.eventsResolved + 1,
                sealsBroken = state.stats.sealsBroken + if (cell.type == DungeonCellType.SEAL) 1 else 0
            ),
            logs = state.logs + result.log
        )
        // Only an outcome with some reward stops in LOOTING. Otherwise the player is back on the
        // map right away.
        next = next.copy(
            phase = if (result.loot.hasAnyReward()) {
                DungeonPhase.LOOTING
            } else {
                DungeonPhase.MAP
            },
            currentEvent = null,
            message = result.message
        )
        // The cell is cleared and its neighbours are revealed even when the phase is LOOTING.
        // continueFromLoot then only repeats the marking.
        clearCurrentCell(next, result.message)
    }

    // -------------------------------------------
    // Dungeon Battle Set-up for UI Interaction
    // -------------------------------------------

    private fun startDungeonBattle(state: DungeonState, enemy: DungeonEnemyInfo) {
        // Builds both battle units from the current dungeon state and stores them in the unit
        // fields, then runs the first round.
        viewModelScope.launch {
             val activeCultivator = cultivatorRepository.getActiveCultivator()
             val attributes = activeCultivator?.let {
                 runCatching {
                     val (equippedCultivator, modifiers) = itemRepository.getAttributeEquipmentLoadout(it)
                     AttributeCalculator().calculateFromCultivatorData(
                         cultivator = equippedCultivator,
                         skills = itemRepository.getCombinedSkillModels(it),
                         techniques = itemRepository.getCombinedTechniqueModels(it),
                         extraArtifacts = modifiers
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

            // A failure while loading skills leaves the player with no skills rather than
            // cancelling the battle.
            val playerSkills = try {
                activeCultivator?.let { itemRepository.getCombinedSkillModels(it) } ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
            // Loads the beasts, bonded artifacts, active formations and beast passive bonus from
            // save data and passes them to the player unit, so they join every dungeon battle.
            val beastSaveData = com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler.loadPlayerBattleData(getApplication())

            // The unit starts from the run's max HP and MP. The MP base passed in is at least 40,
            // whatever the state holds.
            val playerUnit = com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler.assemblePlayerUnit(
                baseHp = state.playerMaxHp.coerceAtLeast(1), baseMp = state.playerMaxMp.coerceAtLeast(40),
                baseAttrs = playerDef, playerSkills = playerSkills, playerRealm = activeCultivator?.realm ?: state.realm,
                beasts = beastSaveData.beasts, bondedArtifacts = beastSaveData.bondedArtifacts,
                activeFormations = beastSaveData.activeFormations, beastPassiveBonus = beastSaveData.beastPassiveBonus
            )

            // The assembled unit starts at full HP. Damage is applied to bring it down to the HP
            // carried in the dungeon state, e.g. max 500 and state HP 320 means 180 damage. HP of
            // 0 or above the unit's max is left at the unit's full value.
            if (state.playerHp in 1 until playerUnit.maxHp) playerUnit.takeDamage(playerUnit.maxHp - state.playerHp)

            // A maxHp of 0 or less falls back to the current hp, so the unit always gets a
            // positive pool.
            val enemyMaxHpTarget = enemy.maxHp.takeIf { it > 0 } ?: enemy.hp
            // Enemy attributes come from the three dungeon numbers. Example: HP 175, attack 27,
            // defense 17 gives vitality 17, spirit 27, wisdom and willpower 17, and MP
            // max(135,20)=135.
            val enemyUnit = com.bravalin.insaitjoyball.zhutian.engine.battle.BattleAssembler.assembleEnemyUnit(
                id = "dungeon_enemy",
                name = enemy.name,
                hp = enemyMaxHpTarget.coerceAtLeast(1),
                mp = (enemy.attack * 5).coerceAtLeast(20),
                attrs = com.bravalin.insaitjoyball.zhutian.engine.battle.Attributes(
                    vitality = (enemyMaxHpTarget / 10).coerceAtLeast(10),
                    spirit = enemy.attack.coerceAtLeast(10),
                    wisdom = enemy.defense.coerceAtLeast(8),
                    speed = 18 + state.realm.order * 6 + if (enemy.isBoss) 8 else 0,
                    willpower = enemy.defense.coerceAtLeast(8),
                    critRate = if (enemy.isBoss) 0.14 else 0.08, critDamage = 1.5, damageReduction = 0.0,
                    hitRate = 0.9, dodgeRate = if (enemy.isBoss) 0.06 else 0.03
                ),
                skillIds = if (enemy.isBoss) listOf("镇压", "妖焰") else listOf("撕咬", "毒雾"),
                isDemon = enemy.isBoss
            )

            // These must be set before startDungeonRound, which returns at once if either unit is
            // missing.
            dungeonPlayerUnit = playerUnit
            dungeonEnemyUnit = enemyUnit

            dungeonState.value = state.copy(
                playerHp = playerUnit.currentHp,
                playerMaxHp = playerUnit.maxHp,
                playerMp = playerUnit.currentMp,
                playerMaxMp = playerUnit.maxMp,
                currentEnemy = enemy.copy(hp = enemyUnit.currentHp, maxHp = enemyUnit.maxHp),
                battleRound = 0, waitingForPlayer = false, availableSkills = emptyList(),
                logs = state.logs + "遭遇${enemy.name}，进入手动战斗。"
            )
            // The state published just above has battleRound 0 and waitingForPlayer false, so the
            // first round starts from a clean turn.
            startDungeonRound()
        }
    }

    /**
     * Advances one round: the shared units are handed to tickDungeonRound on Dispatchers.Default,
     * and then the player is offered their turn.
     */
    internal suspend fun startDungeonRound() {
        val attacker = dungeonPlayerUnit
        val defender = dungeonEnemyUnit
        val state = dungeonState.value
        if (attacker == null || defender == null || state == null) return

        // The tick runs off the main thread. The units it mutates are read again afterwards by
        // presentDungeonPlayerTurn.
        withContext(Dispatchers.Default) {
            tickDungeonRound(attacker, defender)
        }

        // The round number and log come from the state read before the tick, so anything published
        // in between is replaced by this copy.
        val round = state.battleRound + 1
        dungeonState.value = state.copy(
                battleRound = round,
                logs = state.logs + "第${round}回合")
        // Always ends with the player choosing again, whatever the tick did.
        presentDungeonPlayerTurn()
    }

    /**
     * Builds the skill choices from the player unit and opens input. A skill is usable only if the
     * unit allows it and current MP covers its cost.
     */
    internal fun presentDungeonPlayerTurn() {
        val state = dungeonState.value ?: return
        val player = dungeonPlayerUnit ?: return
        val skillChoices = player.abilities.getAbilities().map {
            com.bravalin.insaitjoyball.zhutian.viewmodel.DungeonSkillChoice(it.id, it.name,
                it.cost,
                it.cooldown,
                it.currentCooldown,
                it.baseDamage,
                it.element,
                it.canUse() && player.currentMp >= it.cost)
        }
        val nextState = state.copy(waitingForPlayer = true,
            availableSkills = skillChoices,
            message = "请选择技能。")
        dungeonState.value = nextState
    }

    /**
     * Input closes before the skill runs, so a second tap is ignored until
     * presentDungeonPlayerTurn sets waitingForPlayer again.
     */
    fun chooseBattleSkill(skillId: String) {
        val playerUnit = dungeonPlayerUnit ?: return
        val enemyUnit = dungeonEnemyUnit ?: return
        val currentState = dungeonState.value ?: return
        // Only accepted in BATTLE while input is open.
        if (currentState.phase != DungeonPhase.BATTLE || !currentState.waitingForPlayer) return
        dungeonState.value = currentState.copy(waitingForPlayer = false, availableSkills = emptyList(), message = "")

        // runBattleSkill receives the state as it was before the input-lock copy was published.
        viewModelScope.launch {
            runBattleSkill(playerUnit, skillId, currentState, enemyUnit)
        }
    }

    /**
     * Runs the enemy's action off the main thread and then copies HP and MP back into the dungeon
     * state with a log line.
     */
    internal suspend fun executeDungeonEnemyTurn() {
        val playerUnit = dungeonPlayerUnit ?: return
        val enemyUnit = dungeonEnemyUnit ?: return
        var actionName = ""
        withContext(Dispatchers.Default) {
            // A mutable holder is passed to executeDungeonEnemySkill, which may set its element to
            // the name of the action used; a null element becomes an empty string.
            actionName = kotlin.jvm.internal.Ref.ObjectRef<String>().also { executeDungeonEnemySkill(enemyUnit, playerUnit, it) }.element.orEmpty()
        }
        // A blank name is logged as a normal attack.
        val usedName = actionName.ifBlank { "普通攻击" }
        updateDungeonBattleState("${enemyUnit.name}使用$usedName。")
    }

    /**
     * Copies the units' HP and MP into the state, clamped at 0, and appends a log line. The
     * enemy's maxHp is refreshed as well, so the capture HP ratio follows the unit.
     */
    internal fun updateDungeonBattleState(log: String) {
        val state = dungeonState.value ?: return
        val playerUnit = dungeonPlayerUnit ?: return
        val enemyUnit = dungeonEnemyUnit ?: return
        dungeonState.value = state.copy(
            playerHp = playerUnit.currentHp.coerceAtLeast(0),
            playerMp = playerUnit.currentMp.coerceAtLeast(0),
            currentEnemy = state.currentEnemy?.copy(
                hp = enemyUnit.currentHp.coerceAtLeast(0),
                maxHp = enemyUnit.maxHp
            ),
            logs = state.logs + log
        )
    }

    /**
     * Ends a manual battle. The units are cleared first, so the next battle always assembles new
     * ones.
     */
    internal fun finishDungeonBattle(won: Boolean) {
        val state = dungeonState.value ?: return
        val enemy = state.currentEnemy ?: return
        val playerUnit = dungeonPlayerUnit
        dungeonPlayerUnit = null
        dungeonEnemyUnit = null
        // A win also needs the player unit to exist and be alive; every other case counts as a
        // defeat and ends the run.
        if (won && playerUnit != null && playerUnit.currentHp > 0) {
            // A spirit beast gives its own fixed loot. Other enemies use battle loot that scales
            // with elite and boss status.
            val loot = if (enemy.isSpiritBeast) {
                buildSpiritBeastLoot(state)
            } else {
                buildBattleLoot(state, enemy)
            }
            // A boss gives no blessing choices, so continueFromLoot goes straight on to its
            // bossKilled check.
            val blessings = generateBlessingChoices(enemy.isBoss)
            // Boss threat rises by 2 after an elite (name contains "精英"), by 1 after other
            // non-boss enemies, and not at all after the boss. Beast kills count as resolved
            // events, not monster kills.
            val battleWon = state.copy(
                phase = DungeonPhase.LOOTING,
                playerHp = playerUnit.currentHp.coerceAtLeast(1),
                playerMp = playerUnit.currentMp.coerceAtLeast(0),
                runSpiritStones = state.runSpiritStones + loot.spiritStones,
                runExp = state.runExp + loot.exp,
                runComprehension = state.runComprehension + loot.comprehension,
                runLootItems = state.runLootItems + loot.items,
                bossThreat = if (enemy.isBoss) state.bossThreat else state.bossThreat + if (enemy.name.contains("精英")) 2 else 1,
                currentEnemy = null,
                waitingForPlayer = false,
                availableSkills = emptyList(),
                pendingLoot = loot.copy(blessingChoices = blessings),
                stats = state.stats.copy(
                    monsterKills = state.stats.monsterKills + if (!enemy.isBoss && !enemy.isSpiritBeast) 1 else 0,
                    eliteKills = state.stats.eliteKills + if (enemy.name.contains("精英")) 1 else 0,
                    bossKilled = state.stats.bossKilled || enemy.isBoss,
                    eventsResolved = state.stats.eventsResolved + if (enemy.isSpiritBeast) 1 else 0
                ),
                logs = state.logs + if (enemy.isSpiritBeast) "击败野生${enemy.name}，获得灵兽材料。" else "击败${enemy.name}。",
                message = if (enemy.isSpiritBeast) "击败${enemy.name}，获得灵兽材料。" else "击败${enemy.name}，获得战利品，并可选择一项临时机缘。"
            )
            // Clearing the cell also reveals its neighbours while the phase stays LOOTING.
            clearCurrentCell(battleWon, battleWon.message)
        } else {
            // The run ends as a failed escape, and finishRun still adds rating loot to what was
            // gathered.
            dungeonState.value = finishRun(
                state = state.copy(
                    playerHp = playerUnit?.currentHp?.coerceAtLeast(0) ?: 0,
                    waitingForPlayer = false,
                    availableSkills = emptyList(),
                    logs = state.logs + "败给${enemy.name}。"
                ),
                escaped = false,
                message = "你败给了${enemy.name}，只能带着部分收获撤出秘境。"
            )
        }
    }

    /**
     * Resolves a battle in one roll, without battle units. Blessings scale attack and defense, the
     * strategy trades attack against defense, and boss threat changes the enemy's strength.
     */
    fun fightWithStrategy(strategy: String) {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.BATTLE) return
        val enemy = state.currentEnemy ?: return
        val blessingAttack = state.temporaryBlessings.sumOf { it.attackBonus }
        val blessingDefense = state.temporaryBlessings.sumOf { it.defenseBonus }
        val blessingBossWeakness = state.temporaryBlessings.sumOf { it.bossWeakness }
        // burst raises attack by 25% but scales defense by 0.75; guard lowers attack to 85% and
        // scales defense by 1.35.
        val strategyRate = when (strategy) {
            "burst" -> 1.25
            "guard" -> 0.85
            else -> 1.0
        }
        val enemyStrategyRate = when (strategy) {
            "burst" -> 0.75
            "guard" -> 1.35
            else -> 1.0
        }
        val playerAttack = (state.playerAttack * (1.0 + blessingAttack) * strategyRate).toInt()
        val playerDefense = (state.playerDefense * (1.0 + blessingDefense) * enemyStrategyRate).toInt()
        // For a boss, each threat point adds 12 to the compared power and each bossWeakness point
        // removes 18. Example: power 937, threat 4 and one weakness blessing of 2 gives 937+48-36
        // = 949.
        val enemyHp = (enemy.power + if (enemy.isBoss) state.bossThreat * 12 - blessingBossWeakness * 18 else 0).coerceAtLeast(1)
        // Win chance grows with how far the player's combined strength exceeds the enemy's power
        val win = (((playerAttack * 1.25 + playerDefense * 0.90 + state.awareness * 8 + state.playerHp / 6).toInt() - enemyHp) / (enemyHp * 2.20) + 0.35)
            .coerceIn(0.12, 0.92)
        // Example: attack 100, defense 60, awareness 10, HP 300 against power 400 sums to 309;
        // (309-400)/880 + 0.35 ≈ 0.25, which lies inside the 0.12..0.92 clamp.
        val won = Random.nextDouble() <= win
        // A win costs less HP than a loss and each has a floor. Example: enemy attack 27, defense
        // 32 with the balanced strategy gives max(189-64, 54)*0.9 = 112 on a win and max(324-32,
        // 108) = 292 on a loss.
        val damageTaken = if (won) {
            ((enemy.attack * 7 - playerDefense * 2).coerceAtLeast(enemy.attack * 2) * when (strategy) {
                "guard" -> 0.65
                "burst" -> 1.15
                else -> 0.90
            }).toInt()
        } else {
            ((enemy.attack * 12 - playerDefense).coerceAtLeast(enemy.attack * 4) * when (strategy) {
                "guard" -> 0.85
                "burst" -> 1.25
                else -> 1.0
            }).toInt()
        }
        // A roll that wins but leaves 0 HP still goes to the defeat branch below.
        val hpAfter = (state.playerHp - damageTaken).coerceAtLeast(0)
        val log = "以${strategyLabel(strategy)}迎战${enemy.name}，胜率${(win * 100).toInt()}%，${if (won) "获胜" else "败退"}，气血-$damageTaken。"
        // Unlike finishDungeonBattle, every non-boss kill here counts as a monster kill.
        if (won && hpAfter > 0) {
            val loot = buildBattleLoot(state, enemy)
            val blessings = generateBlessingChoices(enemy.isBoss)
            val next = state.copy(
                phase = DungeonPhase.LOOTING,
                playerHp = hpAfter,
                runSpiritStones = state.runSpiritStones + loot.spiritStones,
                runExp = state.runExp + loot.exp,
                runComprehension = state.runComprehension + loot.comprehension,
                runLootItems = state.runLootItems + loot.items,
                currentEnemy = null,
                pendingLoot = loot.copy(blessingChoices = blessings),
                bossThreat = if (enemy.isBoss) state.bossThreat else state.bossThreat + if (enemy.name.contains("精英")) 2 else 1,
                stats = state.stats.copy(
                    monsterKills = state.stats.monsterKills + if (!enemy.isBoss) 1 else 0,
                    eliteKills = state.stats.eliteKills + if (enemy.name.contains("精英")) 1 else 0,
                    bossKilled = state.stats.bossKilled || enemy.isBoss
                ),
                logs = state.logs + log,
                message = "击败${enemy.name}，获得战利品，并可选择一项临时机缘。"
            )
            clearCurrentCell(next, next.message)
        } else {
            // A loss keeps the damaged HP and ends the run without the escape penalty.
            dungeonState.value = finishRun(
                state = state.copy(playerHp = hpAfter, logs = state.logs + log),
                escaped = false,
                message = "你败于${enemy.name}，只能带着部分收获撤出秘境。"
            )
        }
    }

    /**
     * Takes one of the offered blessings and clears the offer, which unblocks continueFromLoot.
     */
    fun chooseBlessing(blessingId: String) {
        val state = dungeonState.value ?: return
        val loot = state.pendingLoot ?: return
        val blessing = loot.blessingChoices.firstOrNull { it.id == blessingId } ?: return
        // Only blessings whose id starts with "sense_" restore 2 awareness on pickup, up to the
        // maximum. The "sense_" prefix comes from generateBlessingChoices.
        dungeonState.value = state.copy(
            awareness = if (blessing.id.startsWith("sense_")) (state.awareness + 2).coerceAtMost(state.maxAwareness) else state.awareness,
            temporaryBlessings = state.temporaryBlessings + blessing,
            pendingLoot = loot.copy(blessingChoices = emptyList()),
            logs = state.logs + "获得临时机缘：${blessing.name}。",
            message = "临时机缘「${blessing.name}」已生效，仅限本次秘境。"
        )
    }

    /**
     * Leaves LOOTING. It refuses while blessing choices are open and ends the run once the boss is
     * dead.
     */
    fun continueFromLoot() {
        val state = dungeonState.value ?: return
        if (state.phase != DungeonPhase.LOOTING) return
        val unchosenBlessing = state.pendingLoot?.blessingChoices?.isNotEmpty() == true
        if (unchosenBlessing) {
            dungeonState.value = state.copy(message = "先选择一项临时机缘。")
            return
        }
        // Killing the boss ends the run here, counted as not escaped, so there is no escape
        // penalty.
        if (state.stats.bossKilled) {
            dungeonState.value = finishRun(state.copy(pendingLoot = null), escaped = false, message = "首领已灭，秘境开始崩解。")
            return
        }
        // Marks the cell as cleared and reveals its neighbours. This repeats harmlessly when
        // clearCurrentCell has already done it.
        val cleared = state.cells.map { cell ->
            if (cell.id == state.currentCellId) cell.copy(cleared = true, visited = true) else cell
        }
        val revealed = revealAround(cleared, state.currentCellId)
        dungeonState.value = state.copy(
            cells = revealed,
            phase = DungeonPhase.MAP,
            pendingLoot = null,
            message = "收获已记入本次秘境，继续选择路线。"
        )
    }

    companion object {
        /**
         * Number of ad refills allowed per day.
         */
        private const val DUNGEON_AD_MAX = 2
    }



    /**
     * Can be called in any phase and always ends the run as an escape.
     */
    fun escapeDungeon() {
        val state = dungeonState.value ?: return
        dungeonState.value = finishRun(state, escaped = true, "你主动撤离秘境，保留已获得的收获。")
    }

    /**
     * Writes a SETTLED run into persistent storage once. The flag blocks repeated calls until
     * selectDungeon starts a new run.
     */
    fun settleDungeon() {
        val state = dungeonState.value ?: return
        // The flag is set before the coroutine starts, so a quick second call is already rejected.
        if (state.phase != DungeonPhase.SETTLED || settlementStarted) return
        settlementStarted = true

        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            if (cultivator == null) {
                // Reset so that settlement can be tried again once a cultivator exists.
                settlementStarted = false
                dungeonState.value = state.copy(message = "没有当前角色，结算失败。")
                return@launch
            }
            // HP is clamped to 1..maxHp, exp is capped at expCap, and comprehension stops at 999.
            // Any surplus above these caps is dropped.
            val nextStones = (cultivator.spiritStones + state.runSpiritStones).coerceAtLeast(0)
            val updated = cultivator.copy(
                hp = state.playerHp.coerceIn(1, cultivator.maxHp),
                spiritStones = nextStones,
                cultivationProgress = cultivator.cultivationProgress.copy(
                    cultivationExp = minOf(
                        cultivator.cultivationProgress.cultivationExp + state.runExp,
                        cultivator.cultivationProgress.expCap
                    ),
                    comprehensionInsight = (cultivator.cultivationProgress.comprehensionInsight + state.runComprehension).coerceAtMost(999)
                )
            )
            // Items are added one by one after the cultivator is saved.
            cultivatorRepository.saveCultivator(updated)
            state.runLootItems.forEach { item ->
                inventoryRepository.addItem(cultivator.id, item)
            }

            // 记录日常与每周进度
            progressTracker.incrementDaily("dungeon_runs")
            // Settlement counts toward this weekly counter, which getEffectiveLimit reads. From
            // ten settled runs in a week, each later day allows one more entry.
            progressTracker.incrementWeekly("dungeon_runs")
            if (state.rating == "S") progressTracker.incrementWeekly("dungeon_s_ratings")
            if (state.rating == "A") progressTracker.incrementWeekly("dungeon_a_ratings")

            // 日常任务进度追踪
            QuestViewModel.reportProgress(getApplication(), "dungeon", 1)
            // Each settlement reports one dungeon and one battle to quest progress, whatever
            // happened in the run.
            QuestViewModel.reportProgress(getApplication(), "battle", 1)

            // A missing rating is written as C.
            writeGossip(
                "dungeon",
                "${cultivator.name} 探索${state.nodeName}，评级${state.rating ?: "C"}，带回${state.runLootItems.size}件秘境收获。"
            )

            // 秘境发现丹方/器方（概率）
            val discoveryChance = when (state.rating) {
                "S" -> 0.6
                "A" -> 0.35
                "B" -> 0.15
                else -> 0.05
            }
            // Chance by rating: S 60%, A 35%, B 15%, any other 5%. A discovery then picks pill or
            // artifact with equal odds.
            if (kotlin.random.Random.nextDouble() < discoveryChance) {
                // The stage order sets which recipes can be found. A null result from the
                // discovery call means no message.
                val stageOrder = unlockRules.currentStage(cultivator).order
                val discovered = if (kotlin.random.Random.nextBoolean()) {
                    // 发现丹方
                    recipeDiscovery.discoverRandomPillRecipe(stageOrder)?.let { recipeId ->
                        val spec = com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.pills.find { it.id == recipeId }
                        "发现丹方：${spec?.name ?: recipeId}！"
                    }
                } else {
                    // 发现器方
                    recipeDiscovery.discoverRandomArtifactRecipe(stageOrder)?.let { recipeId ->
                        val spec = com.bravalin.insaitjoyball.zhutian.preset.SinglePlayerContentCatalog.artifacts.find { it.id == recipeId }
                        "发现器方：${spec?.name ?: recipeId}！"
                    }
                }
                // Shows the catalog name, or the raw recipe id when the catalog has no matching
                // entry.
                discovered?.let { recipeDiscoveryMessage.value = it }
            }

            // 秘境掉落残卷（基于评级概率）
            val fragmentChance = when (state.rating) {
                "S" -> 0.40
                "A" -> 0.25
                "B" -> 0.10
                else -> 0.05
            }
            // Fragment chance by rating: S 40%, A 25%, B 10%, any other 5%. Only formations at or
            // below the cultivator's realm can drop.
            if (kotlin.random.Random.nextDouble() < fragmentChance) {
                val currentRealm = cultivator.realm
                val droppableFormations = com.bravalin.insaitjoyball.zhutian.engine.formation.FormationPool.allFormations
                    .filter { it.requiredRealm.order <= currentRealm.order }
                if (droppableFormations.isNotEmpty()) {
                    val formation = droppableFormations.random()
                    // Fragments are kept as one JSON list in "formation_data" under
                    // "formation_fragments".
                    val prefs = getApplication<Application>().getSharedPreferences("formation_data", Application.MODE_PRIVATE)
                    // A missing value, a null parse result or a parse error all start an empty
                    // list. The list saved below then holds only the entries written from now on.
                    val fragments = try {
                        JsonHelper.gson.fromJson<MutableList<FormationFragment>>(
                            prefs.getString("formation_fragments", null),
                            object : com.google.gson.reflect.TypeToken<MutableList<FormationFragment>>() {}.type
                        ) ?: mutableListOf()
                    } catch (e: Exception) { mutableListOf<FormationFragment>() }
                    // A formation already in the list gains one count and keeps its stored
                    // requirement.
                    val existing = fragments.find { it.formationId == formation.id }
                    if (existing != null) {
                        fragments[fragments.indexOf(existing)] = existing.copy(count = existing.count + 1)
                    } else {
                        // The fragment count needed depends on the id prefix: 3 for ju_ling, 5 for
                        // hu_shan or suo_ling, 8 for liang_yi, 10 for any other.
                        val required = when {
                            formation.id.startsWith("ju_ling") -> 3
                            formation.id.startsWith("hu_shan") || formation.id.startsWith("suo_ling") -> 5
                            formation.id.startsWith("liang_yi") -> 8
                            else -> 10
                        }
                        fragments.add(FormationFragment(formation.id, 1, required))
                    }
                    // apply writes to disk asynchronously, and the list in memory is already the
                    // new one.
                    prefs.edit().putString("formation_fragments", JsonHelper.gson.toJson(fragments)).apply()
                    // May be replaced by the NPC message published at the end.
                    recipeDiscoveryMessage.value = "获得${formation.name}残卷+1"
                }
            }

            // NPC邂逅触发（概率，基于评级）
            val npcChance = when (state.rating) {
                "S" -> 0.45
                "A" -> 0.25
                "B" -> 0.10
                else -> 0.04
            }
            var merchantEncounter: String? = null
            // Encounter chance by rating: S 45%, A 25%, B 10%, any other 4%. Any exception in this
            // block skips the encounter and leaves settlement untouched.
            if (kotlin.random.Random.nextDouble() < npcChance) {
                try {
                    val npc = NPCEngine.generateNPC(cultivator.realm)
                    val action = NPCEngine.getNPCAction(npc)
                    // 写入社交状态
                    val prefs = getApplication<Application>().getSharedPreferences("social_state", Application.MODE_PRIVATE)
                    // NPC snapshot stored in "social_state". The same object is written into both
                    // the NPC list and the encounter record.
                    val npcJson = org.json.JSONObject().apply {
                        put("id", npc.id)
                        put("name", npc.name)
                        put("realm", npc.realm.name)
                        put("realmStage", npc.realmStage.name)
                        put("personality", npc.personality.name)
                        put("favorability", npc.favorability)
                        put("relationship", npc.relationship.name)
                        put("lastInteractionTime", npc.lastInteractionTime)
                    }
                    // 新NPC置于列表最前，最多保留20条
                    val npcArray = try {
                        // The newest entry goes first and at most 19 older ones follow, so the
                        // stored list holds at most 20. If the stored text fails to parse, the
                        // list holds only the new entry.
                        val existing = org.json.JSONArray(prefs.getString("npc_list", "[]") ?: "[]")
                        val newArray = org.json.JSONArray()
                        newArray.put(npcJson)
                        for (i in 0 until minOf(existing.length(), 19)) newArray.put(existing.getJSONObject(i))
                        newArray
                    } catch (e: Exception) {
                        org.json.JSONArray().apply { put(npcJson) }
                    }
                    // 写入遇到记录
                    val encounterJson = org.json.JSONObject().apply {
                        put("npc", npcJson)
                        put("action", org.json.JSONObject().apply {
                            put("type", action.type)
                            put("description", action.description)
                            put("effect", action.effect)
                        })
                        put("timestamp", System.currentTimeMillis())
                    }
                    // Encounter records follow the same newest-first rule with a limit of 20.
                    val encounterArray = try {
                        val existing = org.json.JSONArray(prefs.getString("encounter_list", "[]") ?: "[]")
                        val newArray = org.json.JSONArray()
                        newArray.put(encounterJson)
                        for (i in 0 until minOf(existing.length(), 19)) newArray.put(existing.getJSONObject(i))
                        newArray
                    } catch (e: Exception) {
                        org.json.JSONArray().apply { put(encounterJson) }
                    }
                    // Both lists are saved in one edit.
                    prefs.edit()
                        .putString("npc_list", npcArray.toString())
                        .putString("encounter_list", encounterArray.toString())
                        .apply()
                    // Only set once both lists have been saved.
                    merchantEncounter = "秘境奇遇：邂逅${npc.name}（${npc.realm.label}），已记入社交录"
                } catch (e: Exception) {
                    // NPC遇到失败不影响结算
                }
            }

            // Uses the snapshot taken when settlement started, so the phase stays SETTLED with
            // only the message changed.
            dungeonState.value = state.copy(
                message = "结算完毕：灵石、修为、悟性和物品均已写入角色与背包。"
            )
            // Posted after the state update, so this message replaces any discovery or fragment
            // notice set earlier.
            if (merchantEncounter != null) {
                recipeDiscoveryMessage.value = merchantEncounter
            }
        }
    }

    /**
     * Returns to node selection with a blank state and refreshes the node list. Only the daily
     * counters are carried over.
     */
    fun resetDungeon() {
        dungeonState.value = DungeonState(dailyLimit = getEffectiveLimit(), dailyUsed = dailyUseCount)
        loadDungeonNodes()
    }

    fun clearRecipeDiscoveryMessage() {
        recipeDiscoveryMessage.value = null
    }

    /**
     * Reads today's key, so the count falls back to 0 when the date changes.
     */
    fun getDungeonAdUsedToday(): Int {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return adPrefs.getInt("dungeon_ad_$today", 0)
    }

    /**
     * Never negative, even if the stored count exceeds the maximum.
     */
    fun getDungeonAdRemaining(): Int = (DUNGEON_AD_MAX - getDungeonAdUsedToday()).coerceAtLeast(0)

    /**
     * Returns false once today's count reaches 2. Otherwise two runs are taken off today's count,
     * floored at 0, and the refill is recorded.
     */
    fun refillDungeonByAd(): Boolean {
        val used = getDungeonAdUsedToday()
        if (used >= 2) return false
        // Example: 9 used becomes 7, and 1 used becomes 0. The result is stored in
        // "dungeon"/"count", which checkDailyLimit reads on the next start.
        dailyUseCount = (dailyUseCount - 2).coerceAtLeast(0)
        getApplication<Application>().getSharedPreferences("dungeon", 0)
            .edit().putInt("count", dailyUseCount).apply()
        dungeonState.value = dungeonState.value?.copy(
            dailyUsed = dailyUseCount,
            message = "仙缘降临！秘境次数+2"
        )
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // Reads today's count again, after the state update, and stores it plus one.
        adPrefs.edit().putInt("dungeon_ad_$today", getDungeonAdUsedToday() + 1).apply()
        return true
    }

    /**
     * Lists only nodes that have a dungeon and whose realm requirement the cultivator meets.
     * Without an active cultivator it uses LIAN_QI.
     */
    private fun loadDungeonNodes() {
        viewModelScope.launch {
            val cultivator = cultivatorRepository.getActiveCultivator()
            val realm = cultivator?.realm ?: RealmType.LIAN_QI
            dungeonNodes.value = MapData.nodes.filter { it.hasDungeon && it.realmRequirement.order <= realm.order }
        }
    }

    /**
     * Day rollover: if the stored date differs from today, the count restarts at 0 and today's
     * date is saved.
     */
    private fun checkDailyLimit() {
        val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val prefs = getApplication<Application>().getSharedPreferences("dungeon", 0)
        val lastDate = prefs.getString("date", "") ?: ""
        // An empty stored date never equals a formatted date, so the first launch also starts at
        // 0.
        dailyUseCount = if (lastDate == today) prefs.getInt("count", 0) else 0
        if (lastDate != today) prefs.edit().putString("date", today).putInt("count", 0).apply()
        // Publishes the limit and usage so the selection screen can show them before any run.
        dungeonState.value = dungeonState.value?.copy(dailyLimit = getEffectiveLimit(), dailyUsed = dailyUseCount)
    }

    /**
     * Persists right away, so the limit holds across restarts on the same day.
     */
    private fun incrementDailyUse() {
        dailyUseCount++
        getApplication<Application>().getSharedPreferences("dungeon", 0).edit().putInt("count", dailyUseCount).apply()
    }

    /**
     * Builds 25 cells with ids "x_y", row by row. The entrance 0_0, the boss 4_4 and the exit 4_3
     * next to it are fixed; every other cell takes the next entry from a shuffled pool.
     */
    private fun generateDungeonGrid(nodeName: String): List<DungeonCell> {
        // Entrance, boss and exit have fixed positions; every other cell draws from the shuffled pool.
        val special = mapOf("0_0" to DungeonCellType.START, "4_4" to DungeonCellType.BOSS, "4_3" to DungeonCellType.EXIT)
        // The pool has exactly 22 entries, one per non-fixed cell: 4 resource, 3 event, 1
        // merchant, 4 monster, 2 elite, 2 seal and 6 empty. A change to its size must keep 22
        // entries, or removeFirst fails or leaves entries unused.
        val pool = mutableListOf(
            DungeonCellType.RESOURCE, DungeonCellType.RESOURCE, DungeonCellType.RESOURCE, DungeonCellType.RESOURCE,
            DungeonCellType.EVENT, DungeonCellType.EVENT, DungeonCellType.EVENT, DungeonCellType.MERCHANT,
            DungeonCellType.MONSTER, DungeonCellType.MONSTER, DungeonCellType.MONSTER, DungeonCellType.MONSTER,
            DungeonCellType.ELITE, DungeonCellType.ELITE, DungeonCellType.SEAL, DungeonCellType.SEAL,
            DungeonCellType.EMPTY, DungeonCellType.EMPTY, DungeonCellType.EMPTY, DungeonCellType.EMPTY,
            DungeonCellType.EMPTY, DungeonCellType.EMPTY
        ).shuffled().toMutableList()
        val result = mutableListOf<DungeonCell>()
        for (y in 0 until 5) {
            for (x in 0 until 5) {
                val id = "${x}_$y"
                val type = special[id] ?: pool.removeFirst()
                val copy = cellCopy(nodeName, type)
                // Only the entrance starts revealed. selectDungeon then reveals its neighbours.
                result.add(DungeonCell(id, x, y, type, copy.first, copy.second, revealed = id == "0_0"))
            }
        }
        return result
    }

    /**
     * Returns a title and description per type. Only the resource text uses the node name.
     */
    private fun cellCopy(nodeName: String, type: DungeonCellType): Pair<String, String> = when (type) {
        DungeonCellType.START -> "秘境入口" to "回望入口，雾气如门。"
        DungeonCellType.EMPTY -> "幽暗岔路" to "灵雾翻涌，适合稳步推进。"
        DungeonCellType.RESOURCE -> "灵材丰地" to "${nodeName}中灵草矿脉汇聚于此。"
        DungeonCellType.EVENT -> "机缘异象" to "此处气机异常，似有选择等待。"
        DungeonCellType.MONSTER -> "妖兽巢穴" to "妖气盘踞，击败守卫可得材料。"
        DungeonCellType.ELITE -> "精英妖影" to "强敌镇守，风险与收获都更高。"
        DungeonCellType.SEAL -> "古老封印" to "封印背后可能是宝物，也可能是灾厄。"
        DungeonCellType.MERCHANT -> "秘境商人" to "来历不明的商人守在暗处。"
        DungeonCellType.BOSS -> "秘境核心" to "首领据守核心，前面的选择会影响它的强弱。"
        DungeonCellType.EXIT -> "撤离出口" to "从此处撤离可保留已获得的秘境收获。"
    }

    /**
     * Reveals the center and every cell at Manhattan distance 1, so at most five cells. An unknown
     * center id returns the list unchanged.
     */
    private fun revealAround(cells: List<DungeonCell>, centerId: String): List<DungeonCell> {
        val center = cells.firstOrNull { it.id == centerId } ?: return cells
        return cells.map { cell ->
            if (abs(cell.x - center.x) + abs(cell.y - center.y) <= 1) cell.copy(revealed = true) else cell
        }
    }

    /**
     * Distance must be exactly 1, so the same cell and diagonal cells are not adjacent.
     */
    private fun isAdjacent(a: DungeonCell, b: DungeonCell): Boolean =
        abs(a.x - b.x) + abs(a.y - b.y) == 1

    /**
     * Publishing form: marks the current cell visited and cleared, reveals around it, and sets the
     * message on the given state.
     */
    private fun clearCurrentCell(state: DungeonState, message: String) {
        val cells = state.cells.map { cell ->
            if (cell.id == state.currentCellId) cell.copy(visited = true, cleared = true) else cell
        }
        val discovered = revealAround(cells, state.currentCellId)
        dungeonState.value = state.copy(cells = discovered, message = message)
    }

    /**
     * Same marking as clearCurrentCell, but it returns the state so the caller can change it
     * further before publishing.
     */
    private fun clearCellData(state: DungeonState): DungeonState {
        val cells = state.cells.map { cell ->
            if (cell.id == state.currentCellId) cell.copy(visited = true, cleared = true) else cell
        }
        return state.copy(cells = revealAround(cells, state.currentCellId))
    }

    /**
     * Loot scales with the realm factor, and each lootBonus point adds one item. Example: realm
     * order 2 with one loot blessing gives 2+1+1 = 4 items; boss threat above 8 raises the
     * preferred quality to MYSTIC.
     */
    private fun buildResourceLoot(state: DungeonState): DungeonLootBundle {
        val factor = realmFactor(state)
        val herbBonus = state.temporaryBlessings.sumOf { it.lootBonus }
        val count = (2 + state.realm.order / 2 + herbBonus).coerceAtLeast(1)
        return DungeonLootBundle(
            title = "采集灵材",
            spiritStones = 18 * factor,
            exp = 20 * factor,
            items = generateMaterials(state, count, if (state.bossThreat > 8) Quality.MYSTIC else Quality.SPIRIT)
        )
    }

    /**
     * Elites double every amount, and the boss multiplies by 4 and adds an artifact. Item counts:
     * normal 2, elite 3, boss 5.
     */
    private fun buildBattleLoot(state: DungeonState, enemy: DungeonEnemyInfo): DungeonLootBundle {
        val factor = realmFactor(state)
        val multiplier = if (enemy.name.contains("精英")) 2 else 1
        val bossBonus = if (enemy.isBoss) 4 else 1
        val count = multiplier + bossBonus
        return DungeonLootBundle(
            title = "战斗战利品",
            spiritStones = 45 * factor * multiplier * bossBonus,
            exp = 35 * factor * multiplier * bossBonus,
            items = generateMaterials(state, count, if (enemy.isBoss) Quality.TRUE else Quality.SPIRIT) + if (enemy.isBoss) listOf(createDungeonArtifact(state)) else emptyList()
        )
    }

    /**
     * Fixed loot for beasts, 3 SPIRIT-preferred materials, scaled only by the realm factor.
     */
    private fun buildSpiritBeastLoot(state: DungeonState): DungeonLootBundle {
        val factor = realmFactor(state)
        return DungeonLootBundle(
            title = "灵兽战利品",
            spiritStones = 60 * factor,
            exp = 50 * factor,
            items = generateMaterials(state, 3, Quality.SPIRIT)
        )
    }

    /**
     * Boss threat only affects the boss. Example at factor 1: a monster has 175 HP, 27 attack and
     * 17 defense, power 43+216+85 = 344; a boss with threat 4 has 669 HP, 70 attack and 42
     * defense, power 167+560+210 = 937.
     */
    private fun buildEnemyForCell(cell: DungeonCell, state: DungeonState): DungeonEnemyInfo {
        val factor = realmFactor(state)
        val isElite = cell.type == DungeonCellType.ELITE
        val isBoss = cell.type == DungeonCellType.BOSS
        val bossExtra = if (isBoss) state.bossThreat else 0
        val baseHp = 120 + factor * 55 + bossExtra * 12
        val hp = baseHp * when {
            isBoss -> 3
            isElite -> 2
            else -> 1
        }
        val attack = (18 + factor * 9 + bossExtra * 2) * if (isBoss) 2 else 1
        val defense = (10 + factor * 7 + bossExtra) * if (isBoss) 2 else 1
        // Elite names start with "精英". buildBattleLoot, the kill stats and the boss-threat rise
        // find elites by this prefix.
        val name = when {
            isBoss -> "${state.nodeName}核心妖主"
            isElite -> "精英${listOf("石魈", "玄蛇", "赤虎", "幽狼").random()}"
            else -> listOf("雾妖", "岩兽", "毒蟒", "灵猿").random()
        }
        // power is used only by fightWithStrategy. The manual battle uses hp, attack and defense.
        return DungeonEnemyInfo(
            name = name,
            maxHp = hp,
            hp = hp,
            attack = attack,
            defense = defense,
            power = hp / 4 + attack * 8 + defense * 5,
            isBoss = isBoss,
            description = if (isBoss) "首领受到当前Boss威胁影响：${bossExtra}。" else cell.description
        )
    }

    /**
     * Adds realm scaling to the beast's own stats with floors of 100 HP, 15 attack and 8 defense,
     * and marks the enemy as a spirit beast for the loot and capture paths.
     */
    private fun buildEnemyForSpiritBeast(beast: SpiritBeast, state: DungeonState): DungeonEnemyInfo {
        val factor = realmFactor(state)
        val hp = (beast.hp + factor * 20).coerceAtLeast(100)
        val attack = (beast.attack + factor * 5).coerceAtLeast(15)
        val defense = (beast.defense + factor * 3).coerceAtLeast(8)
        return DungeonEnemyInfo(
            name = beast.name,
            maxHp = hp,
            hp = hp,
            attack = attack,
            defense = defense,
            power = attack * 6 + defense * 4 + hp / 3,
            isBoss = false,
            isSpiritBeast = true,
            spiritBeastId = beast.id,
            description = "${beast.element.label}属性灵兽，捕捉难度${beast.captureDifficulty}。技能：${beast.skills.joinToString("、")}"
        )
    }

    /**
     * The option ids built here are what chooseEvent matches on, and their order fixes the index
     * resolveEvent receives.
     */
    private fun buildEventForCell(cell: DungeonCell, state: DungeonState): DungeonEventState {
        return when (cell.type) {
            // Option order matters: careful is index 0, break is 1, leave is 2.
            DungeonCellType.SEAL -> DungeonEventState(
                title = "古老封印",
                description = "封印符纹明灭不定，强行破开会提升首领威胁，但也可能获得稀有奖励。",
                options = listOf(
                    DungeonEventOption("careful", "细查阵眼", "神识-1", "削弱Boss并获得感悟"),
                    DungeonEventOption("break", "强行破封", "气血-12%", "高奖励，Boss威胁上升"),
                    DungeonEventOption("leave", "绕过封印", "无", "安全离开，回复神识")
                )
            )
            // Option order matters: buy is index 0, map is 1, ignore is 2.
            DungeonCellType.MERCHANT -> DungeonEventState(
                title = "秘境商人",
                description = "商人摆出几只封灵匣，里面有丹药、地图与未知残片。",
                options = listOf(
                    DungeonEventOption("buy", "购买封灵匣", "灵石-80", "获得丹药或材料"),
                    DungeonEventOption("map", "交换路线情报", "神识-1", "揭露周围并削弱Boss"),
                    DungeonEventOption("ignore", "警惕离开", "无", "安全通过")
                )
            )
            else -> {
                // Plain event cells draw from the preset pool, and only its spirit-beast type can
                // turn into a beast encounter.
                val event = DungeonEventPool.randomEvent()
                // A spirit beast event picks a wild beast no higher than the player's realm,
                // preferring the same realm most of the time.
                val spiritBeast = if (event.eventType == DungeonEventPool.DungeonEventType.SPIRIT_BEAST) {
                    // With no beast at or below the player's realm, the event falls back to its
                    // normal choices.
                    val candidates = SpiritBeastPool.allBeasts.filter { it.realm.order <= state.realm.order }
                    if (candidates.isNotEmpty()) {
                        val sameRealm = candidates.filter { it.realm.order == state.realm.order }
                        // With same-realm beasts present, 70% of draws come from them and the rest
                        // from all candidates.
                        val selected = if (sameRealm.isNotEmpty() && Random.nextFloat() < 0.7f) {
                            sameRealm.random()
                        } else {
                            candidates.random()
                        }
                        // Each wild copy gets a fresh id from the time and a random number, so a
                        // beast captured later does not share the template's id.
                        selected.copy(
                            id = "wild_${System.currentTimeMillis()}_${Random.nextInt(10000)}",
                            isCaptured = false
                        )
                    } else null
                } else null
                // A beast offers only fight or leave, with the ids that chooseEvent and
                // resolveEvent check for.
                val options = if (spiritBeast != null) {
                    listOf(
                        DungeonEventOption("fight_beast", "正面战斗", "无", "与${spiritBeast.name}战斗，可尝试捕捉"),
                        DungeonEventOption("leave_beast", "悄悄离开", "无", "安全离开")
                    )
                } else {
                    // At most three choices are kept, numbered event_0 to event_2, and the second
                    // is labelled as risky. An event with no choices gets one neutral option.
                    event.choices.take(3).mapIndexed { index, choice ->
                        DungeonEventOption("event_$index", choice.text, if (index == 1) "风险" else "无", choice.outcome)
                    }.ifEmpty {
                        listOf(DungeonEventOption("event_0", "继续深入", "无", "离开此处"))
                    }
                }
                DungeonEventState(
                    title = event.eventType.label,
                    description = if (spiritBeast != null) {
                        "在${state.nodeName}发现了一只野生${spiritBeast.name}！${spiritBeast.name}散发着${spiritBeast.element.label}的气息，极为罕见！"
                    } else event.description,
                    options = options,
                    spiritBeast = spiritBeast
                )
            }
        }
    }

    /**
     * Maps cell type and option index to the outcome. An index it does not list uses the last
     * branch of its group.
     */
    private fun resolveEvent(
        cellType: DungeonCellType,
        optionIndex: Int,
        state: DungeonState
    ): EventResult {
        val factor = realmFactor(state)
        return when (cellType) {
            DungeonCellType.SEAL -> when (optionIndex) {
                // Careful inspection costs 1 awareness, lowers boss threat by 2 and adds a
                // boss-weakness blessing, which lowers the boss's power in fightWithStrategy.
                0 -> EventResult("你找出封印阵眼，Boss弱点暴露。", "破解封印阵眼，Boss威胁-2。", awarenessChange = -1, bossThreatChange = -2, loot = DungeonLootBundle(exp = factor * 25, comprehension = 2), blessing = listOf(bossWeaknessBlessing()))
                // Breaking the seal costs 12% of max HP (a 500 max HP loses 60), raises boss
                // threat by 3 and gives TRUE-preferred materials.
                1 -> EventResult("封印破碎，珍稀材料涌出，但核心妖主被惊动。", "强行破封，Boss威胁+3。", hpChange = -(state.playerMaxHp * 0.12).toInt(), bossThreatChange = 3, loot = DungeonLootBundle(spiritStones = factor * 80, items = generateMaterials(state, 3, Quality.TRUE)))
                else -> EventResult("你绕过封印，神识稍稍恢复。", "绕过封印，神识+2。", awarenessChange = 2)
            }
            // The merchant's map option adds a blessing that lowers every later move cost by 1.
            DungeonCellType.MERCHANT -> when (optionIndex) {
                0 -> EventResult("你购得封灵匣，里面有可入背包的丹药。", "购买秘境封灵匣。", loot = DungeonLootBundle(items = listOf(createDungeonPill(state))))
                1 -> EventResult("商人指给你一条安全路线，首领气机弱了几分。", "交换秘境路线情报，Boss威胁-1。", awarenessChange = -1, bossThreatChange = -1, blessing = listOf(DungeonBlessing("merchant_map", "残图指路", "移动神识消耗-1", awarenessBonus = 1)))
                else -> EventResult("你没有与商人交易，安全离开。", "离开秘境商人。")
            }
            else -> {
                // A beast event only reaches this method through its leave option, and that always
                // means a quiet retreat.
                val beast = state.currentEvent?.spiritBeast
                if (beast != null) {
                    EventResult("你悄悄退开，${beast.name}没有发现你。", "离开野生${beast.name}的区域。")
                } else {
                    // Generic events: 0 is a safe reward, 1 trades 8% of max HP and 1 boss threat
                    // for more loot, and any other index restores awareness and adds a defense
                    // blessing.
                    when (optionIndex) {
                        0 -> EventResult("你谨慎处理机缘，获得稳定收益。", "处理奇遇，获得稳定收益。", loot = DungeonLootBundle(exp = factor * 30, comprehension = 2, items = generateMaterials(state, 1, Quality.SPIRIT)))
                        1 -> EventResult("你冒险深入机缘核心，收获更高，Boss威胁也随之上升。", "冒险处理奇遇，Boss威胁+1。", hpChange = -(state.playerMaxHp * 0.08).toInt(), bossThreatChange = 1, loot = DungeonLootBundle(spiritStones = factor * 60, exp = factor * 40, items = generateMaterials(state, 2, Quality.MYSTIC)))
                        else -> EventResult("你以守为进，恢复神识并获得临时护体灵纹。", "保守处理奇遇，获得护体灵纹。", awarenessChange = 2, blessing = listOf(DungeonBlessing("guard_mark_${System.currentTimeMillis()}", "护体灵纹", "本次秘境减伤+12%", defenseBonus = 0.12)))
                    }
                }
            }
        }
    }

    // ==================== 灵兽捕捉 ====================

    /**
     * 尝试捕捉灵兽
     *
     * 捕捉概率计算：
     * 1. 基础概率：100%（实际使用时经过概率判定）
     * 2. 灵兽捕捉难度影响：难度越高，基础捕捉率越低
     * 3. 敌人血量越低，捕捉率越高
     * 4. 灵兽圈品质影响：仙兽圈 > 高级灵兽圈 > 灵兽圈
     * 5. 玩家境界优势：比灵兽高越多，捕捉率越高
     *
     * 最终概率：0.15（极低底线）~ 0.95
     * 最多 3 次机会，用尽后灵兽逃走。
     */
    fun tryCaptureBeast() {
        // Checks run in order and each failure returns with a message: enemy present, pending
        // beast present, beast battle awaiting input, HP at most 30%, fewer than 3 attempts.
        val state = dungeonState.value ?: return
        val enemy = state.currentEnemy

        if (enemy == null) {
            dungeonState.value = state.copy(
                waitingForPlayer = false,
                message = "错误：无敌人信息"
            )
            return
        }

        val pendingBeast = state.pendingSpiritBeast
        if (pendingBeast == null) {
            dungeonState.value = state.copy(
                waitingForPlayer = false,
                message = "错误：灵兽数据丢失，请重新遭遇"
            )
            return
        }

        // ── 前置条件检查 ──

        // 1. 必须在战斗阶段
        if (!enemy.isSpiritBeast || state.phase != DungeonPhase.BATTLE || !state.waitingForPlayer) {
            // Input is closed here as well, so a capture tried at the wrong moment also blocks
            // skill choice.
            dungeonState.value = state.copy(
                waitingForPlayer = false,
                message = "当前无法捕捉"
            )
            return
        }

        // 2. 灵兽血量必须低于30%
        val hpRatio = if (enemy.maxHp > 0) enemy.hp.toDouble() / enemy.maxHp else 1.0
        // Example: 30 of 100 HP (exactly 0.3) may be captured, while 31 of 100 may not.
        if (hpRatio > 0.3) {
            dungeonState.value = state.copy(message = "灵兽气血尚足（需低于30%），无法捕捉")
            return
        }

        // 3. 捕捉次数限制（最多3次）
        if (state.beastCaptureAttempts >= 3) {
            // The attempt counter is reset to 0 only when a beast fight starts or a capture ends.
            dungeonState.value = state.copy(message = "捕捉次数已用完（最多3次）")
            return
        }

        // 4. 检查捕捉道具（从数据库查询玩家拥有的道具）
        // The lookup runs off the main thread; input stays held until it finishes.
        dungeonState.value = state.copy(waitingForPlayer = false)
        // Everything after this point uses the state read at the start of this call, not the
        // input-locked state published just above.
        viewModelScope.launch {
        // Lookup errors are logged and treated as having no capture item.
        val bestCaptureItem = try {
            withContext(Dispatchers.IO) { getBestCaptureItem() }
        } catch (e: Exception) {
            android.util.Log.e("DungeonVM", "获取捕捉道具失败", e)
            null
        }

        if (bestCaptureItem == null) {
            dungeonState.value = state.copy(message = "没有捕捉道具，请先从坊市购买灵兽圈/高级灵兽圈/仙兽圈")
            return@launch
        }

        // 5. 从数据库消耗捕捉道具（1个）
        val consumed = consumeCaptureItemFromInventory(bestCaptureItem)
        if (!consumed) {
            dungeonState.value = state.copy(message = "捕捉道具使用失败")
            return@launch
        }

        // ── 概率计算 ──

        // 基础概率：100%，难度惩罚后不低于 0.15
        var baseChance = 1.0

        // 难度惩罚：每级难度 -8%
        baseChance -= pendingBeast.captureDifficulty * 0.08

        // Example: difficulty 5 gives 1-0.40 = 0.60, and difficulty 11 or more is held at the 0.15
        // floor.
        val difficultyFactor = baseChance.coerceAtLeast(0.15)

        // 血量加成：血越少越容易
        val hpBonus = (1.0 - hpRatio) * 0.35

        // 道具加成：仙兽圈 > 高级灵兽圈 > 灵兽圈
        val itemBonus = getCaptureItemBonus(bestCaptureItem)

        // 境界加成：每高一个境界+15%
        val realmBonus = if (state.realm.order > pendingBeast.realm.order) {
            (state.realm.order - pendingBeast.realm.order) * 0.15
        } else 0.0

        // 最终概率
        val finalChance = (difficultyFactor + hpBonus + itemBonus + realmBonus).coerceAtMost(0.95)
        // Example: difficulty 10 gives 0.20; HP ratio 0.3 adds 0.245; a basic ring adds 0.10, and
        // one realm above the beast adds 0.15, for 0.695. Higher sums are capped at 0.95.
        val success = Random.nextDouble() < finalChance
        val newAttempts = state.beastCaptureAttempts + 1

        // On success the beast is saved to preferences first, then the battle state is dropped and
        // the map resumes.
        if (success) {
            // ✅ 捕捉成功
            val capturedBeast = pendingBeast.copy(isCaptured = true)

            // 保存捕捉到的灵兽
            saveCapturedBeast(capturedBeast)

            // Published first so that the clear below can read it back as the latest state.
            dungeonState.value = state.copy(
                phase = DungeonPhase.MAP,
                currentEnemy = null,
                waitingForPlayer = false,
                beastCaptureAttempts = 0,
                pendingSpiritBeast = null,
                message = "成功捕捉${pendingBeast.name}！灵兽已加入你的队伍。",
                logs = state.logs + "使用${bestCaptureItem}成功捕捉${pendingBeast.name}！（成功率${(finalChance * 100).toInt()}%）"
            )

            // 清除当前格子和当前单元，并记一次已解决事件
            val cell = state.cells.find { it.id == state.currentCellId }
            // The resolved-event count comes from the stats read at the start, plus one.
            if (cell != null) {
                val stateAfter = dungeonState.value!!
                clearCurrentCell(
                    stateAfter.copy(
                        stats = state.stats.copy(eventsResolved = state.stats.eventsResolved + 1)
                    ),
                    "成功捕捉${pendingBeast.name}！"
                )
            }
            // Cleared so the next battle assembles new units.
            dungeonPlayerUnit = null
            dungeonEnemyUnit = null

        } else {
            // ❌ 捕捉失败
            dungeonState.value = state.copy(
                beastCaptureAttempts = newAttempts,
                logs = state.logs + "使用${bestCaptureItem}捕捉${pendingBeast.name}失败（成功率${(finalChance * 100).toInt()}%），${pendingBeast.name}发起反击！"
            )

            // After the third failure no enemy turn is launched; the beast escapes and the battle ends.
            if (newAttempts >= 3) {
                // 最多3次机会用完 → 灵兽逃走
                val state2 = dungeonState.value!!
                // The cell is marked cleared, so moveTo will not let the player return to the
                // escaped beast.
                clearCurrentCell(
                    state2.copy(
                        phase = DungeonPhase.MAP,
                        currentEnemy = null,
                        waitingForPlayer = false,
                        availableSkills = emptyList(),
                        beastCaptureAttempts = 0,
                        pendingSpiritBeast = null
                    ),
                    "捕捉次数已用完！${pendingBeast.name}逃入秘境深处。"
                )
                // Units are dropped once the beast has escaped.
                dungeonPlayerUnit = null
                dungeonEnemyUnit = null
            } else {
                // 灵兽反击，继续战斗
                viewModelScope.launch {
                    // Attempts left: the beast acts at once, and the state keeps the higher
                    // attempt count for the next try.
                    executeDungeonEnemyTurn()
                }
            }
        }
        }
    }

    /**
     * 从数据库获取最佳可用捕捉道具
     * 优先级：仙兽圈 > 高级灵兽圈 > 灵兽圈
     */
    private fun getBestCaptureItem(): String? {
        // Blocks the calling thread while reading. tryCaptureBeast calls it on Dispatchers.IO for
        // that reason.
        val cultivator = kotlinx.coroutines.runBlocking {
            cultivatorRepository.getActiveCultivator()
        } ?: return null

        // Checks the rings from strongest to weakest and returns the first one owned, so the best
        // ring is always spent.
        return kotlinx.coroutines.runBlocking {
            when {
                inventoryRepository.hasItemByName(cultivator.id, "仙兽圈") -> "仙兽圈"
                inventoryRepository.hasItemByName(cultivator.id, "高级灵兽圈") -> "高级灵兽圈"
                inventoryRepository.hasItemByName(cultivator.id, "灵兽圈") -> "灵兽圈"
                else -> null
            }
        }
    }

    /**
     * 捕捉道具概率加成
     */
    private fun getCaptureItemBonus(itemName: String): Double {
        // Flat bonus added to the capture chance. An unknown name adds nothing.
        return when (itemName) {
            "灵兽圈" -> 0.10
            "高级灵兽圈" -> 0.25
            "仙兽圈" -> 0.45
            else -> 0.0
        }
    }

    /**
     * 从数据库消耗捕捉道具
     */
    private fun consumeCaptureItemFromInventory(itemName: String): Boolean {
        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator()
                if (cultivator != null) {
                    inventoryRepository.consumeItemByName(cultivator.id, itemName, 1)
                }
            } catch (e: Exception) {
                // 静默失败：不影响主流程
            }
        }
        return true
    }

    /**
     * Offers three of four blessings in random order, and bosses offer none. Ids get a nanoTime
     * suffix, and the "sense_" prefix is what chooseBlessing checks for.
     */
    private fun generateBlessingChoices(isBoss: Boolean): List<DungeonBlessing> {
        if (isBoss) return emptyList()
        return listOf(
            DungeonBlessing("atk_${System.nanoTime()}", "剑气残意", "本次秘境攻击+15%", attackBonus = 0.15),
            DungeonBlessing("def_${System.nanoTime()}", "护体灵纹", "本次秘境减伤+15%", defenseBonus = 0.15),
            DungeonBlessing("loot_${System.nanoTime()}", "探宝灵感", "后续资源奖励+1", lootBonus = 1),
            DungeonBlessing("sense_${System.nanoTime()}", "稳息诀", "立即回复2点神识，移动消耗-1", awarenessBonus = 1)
        ).shuffled().take(3)
    }

    /**
     * Its bossWeakness of 2 takes 36 from a boss's power in fightWithStrategy.
     */
    private fun bossWeaknessBlessing(): DungeonBlessing =
        DungeonBlessing("boss_weak_${System.nanoTime()}", "首领弱点", "Boss战力下降", bossWeakness = 2)

    /**
     * Picks count materials from the catalog for the realm's unlock stage. If that stage has no
     * materials, a fixed name list is used instead.
     */
    private fun generateMaterials(state: DungeonState, count: Int, preferred: Quality): List<Item> {
        val stage = stageForRealm(state.realm)
        val catalog = SinglePlayerContentCatalog.materialsForStage(stage)
        val fallbackNames = listOf("灵露", "凝气草", "青铜", "妖王精华", "命格碎片")
        return List(count) {
            // The spec is drawn again for each item, so repeated names are possible.
            val spec = catalog.randomOrNull()
            val materialName = spec?.name ?: fallbackNames.random()
            // Catalog items keep their category. Fallback names containing 碎片 or 精华 become AUX and
            // the rest TCDB.
            Item(
                name = materialName,
                type = ItemType.MATERIAL,
                quantity = 1,
                quality = rollDropQuality(spec?.quality ?: preferred, preferred),
                description = "${state.nodeName}秘境所得，可用于炼造或任务。",
                materialType = spec?.category ?: if (materialName.contains("碎片") || materialName.contains("精华")) MaterialType.AUX else MaterialType.TCDB
            )
        }
    }

    /**
     * Starts from the higher of the two qualities. Odds: 35% same, 28% one tier down, 20% two
     * down, 12% three down (never below 0) and 5% one up, capped at DIVINE.
     */
    private fun rollDropQuality(expectedQuality: Quality, preferred: Quality): Quality {
        val baseOrder = maxOf(expectedQuality.order, preferred.order)
        val roll = Random.nextDouble()
        val adjustedOrder = when {
            roll < 0.35 -> baseOrder
            roll < 0.63 -> (baseOrder - 1).coerceAtLeast(0)
            roll < 0.83 -> (baseOrder - 2).coerceAtLeast(0)
            roll < 0.95 -> (baseOrder - 3).coerceAtLeast(0)
            else -> (baseOrder + 1).coerceAtMost(Quality.DIVINE.order)
        }
        // If no entry has the computed order, the item gets COMMON.
        return Quality.entries.firstOrNull { it.order == adjustedOrder } ?: Quality.COMMON
    }

    /**
     * Pill granting 180 exp per realm factor on use. From ZHU_JI onward it is the stronger named
     * pill at SPIRIT quality.
     */
    private fun createDungeonPill(state: DungeonState): Item {
        val modifier = realmFactor(state)
        return Item(
            name = if (state.realm.order >= RealmType.ZHU_JI.order) "聚灵丹" else "凝气丹",
            type = ItemType.CONSUMABLE,
            quantity = 1,
            quality = if (state.realm.order >= RealmType.ZHU_JI.order) Quality.SPIRIT else Quality.COMMON,
            consumableType = ConsumableType.PILL,
            effects = listOf(
                EffectConfig(
                    type = EffectType.CONSUME_GAIN_CULTIVATION_EXP,
                    trigger = EffectTrigger.ON_CONSUME,
                    params = mapOf("value" to 180 * modifier)
                )
            ),
            description = "秘境封灵匣所得，服用后获得修为。"
        )
    }

    /**
     * Boss artifact: 60% SPIRIT, 25% MYSTIC, and in the last 15% TRUE only when the state's rating
     * is S, otherwise MYSTIC.
     */
    private fun createDungeonArtifact(state: DungeonState): Item {
        val slot = listOf(EquipmentSlot.WEAPON, EquipmentSlot.ARMOR, EquipmentSlot.ACCESSORY).random()
        val forcedQuality = Random.nextDouble()
        val quality = when {
            forcedQuality < 0.6 -> Quality.SPIRIT
            forcedQuality < 0.85 -> Quality.MYSTIC
            else -> if (state.rating == "S") Quality.TRUE else Quality.MYSTIC
        }
        // Weapons add spirit and other slots add vitality, flat 8 + 2 per realm order.
        val stat = if (slot == EquipmentSlot.WEAPON) "spirit" else "vitality"
        return Item(
            name = "${state.nodeName.take(2)}遗宝",
            type = ItemType.ARTIFACT,
            quantity = 1,
            quality = quality,
            slot = slot,
            effects = listOf(
                EffectConfig(
                    EffectType.STAT_MODIFIER,
                    EffectTrigger.ON_STAT_CALC,
                    mapOf("stat" to stat, "modType" to "flat", "value" to 8 + state.realm.order * 2)
                )
            ),
            description = "秘境首领掉落的法宝，可装备或回收。"
        )
    }

    /**
     * Rates the run and adds rating loot. It never touches persistent totals, which settleDungeon
     * writes later.
     */
    private fun finishRun(state: DungeonState, escaped: Boolean, message: String): DungeonState {
        // Percentage of the 25 cells visited, using integer division. Example: 10 visited cells
        // give 40.
        val exploredRate = state.cells.count { it.visited } * 100 / state.cells.size.coerceAtLeast(1)
        // Example: 40 explored + 1 elite (8) + 2 events (8) + 1 resource (3) + 5 awareness (10) -
        // 15 for escaping without the boss = 54, which rates B.
        val score = exploredRate +
            state.stats.eliteKills * 8 +
            state.stats.eventsResolved * 4 +
            state.stats.resourcesCollected * 3 +
            (if (state.stats.bossKilled) 35 else 0) + state.awareness * 2 - (if (escaped && !state.stats.bossKilled) 15 else 0)
        // Thresholds: 100 for S, 75 for A, 50 for B, anything lower C.
        val rating = when {
            score >= 100 -> "S"
            score >= 75 -> "A"
            score >= 50 -> "B"
            else -> "C"
        }
        // 有待完成的法宝收集时，结算即点亮探索完成标记
        if (dungeonPrefs.getBoolean("pending_collect_for_artifact", false)) {
            dungeonPrefs.edit().putBoolean("last_explore_completed", true).apply()
        }

        // Rating loot: S gives 160 per factor, 8 comprehension and 3 TRUE-preferred materials; A
        // gives 100, 5 and 2 MYSTIC; B gives 60 and one SPIRIT; C gives 25 and no items.
        val loot = when (rating) {
            "S" -> DungeonLootBundle(
                spiritStones = 160 * realmFactor(state),
                exp = 160 * realmFactor(state),
                comprehension = 8,
                items = generateMaterials(state, 3, Quality.TRUE)
            )
            "A" -> DungeonLootBundle(
                spiritStones = 100 * realmFactor(state),
                exp = 100 * realmFactor(state),
                comprehension = 5,
                items = generateMaterials(state, 2, Quality.MYSTIC)
            )
            "B" -> DungeonLootBundle(
                spiritStones = 60 * realmFactor(state),
                exp = 60 * realmFactor(state),
                items = generateMaterials(state, 1, Quality.SPIRIT)
            )
            else -> DungeonLootBundle(
                spiritStones = 25 * realmFactor(state),
                exp = 25 * realmFactor(state)
            )
        }

        // message is set in a second copy, after the settlement fields are filled in.
        return state.copy(
            phase = DungeonPhase.SETTLED,
            rating = rating,
            currentEnemy = null,
            currentEvent = null,
            pendingLoot = null,
            runSpiritStones = state.runSpiritStones + loot.spiritStones,
            runExp = state.runExp + loot.exp,
            runComprehension = state.runComprehension + loot.comprehension,
            runLootItems = state.runLootItems + loot.items,
            stats = state.stats.copy(escaped = escaped),
            logs = state.logs + "秘境结算评级：$rating。"
        ).copy(message = message)
    }

    /**
     * Realm order plus one, so even the lowest order gives a factor of at least 1 for loot and
     * enemy scaling.
     */
    private fun realmFactor(state: DungeonState): Int = state.realm.order + 1

    /**
     * Text used in fightWithStrategy's log. Any strategy other than burst or guard shows as the
     * balanced label.
     */
    private fun strategyLabel(strategy: String): String = when (strategy) {
        "burst" -> "全力爆发"
        "guard" -> "护体周旋"
        else -> "稳扎稳打"
    }

    /**
     * True when any one field is non-zero. chooseEvent uses it to pick LOOTING or MAP.
     */
    private fun DungeonLootBundle.hasAnyReward(): Boolean =
        spiritStones != 0 || exp != 0 || comprehension != 0 || items.isNotEmpty()

    private fun maxQuality(first: Quality, second: Quality): Quality =
        if (first.order >= second.order) first else second

    /**
     * Each realm maps to one catalog stage for material drops. The lowest realm uses the late Qi
     * stage.
     */
    private fun stageForRealm(realm: RealmType): SinglePlayerContentCatalog.UnlockStage = when (realm) {
        RealmType.LIAN_QI -> SinglePlayerContentCatalog.UnlockStage.QI_LATE
        RealmType.ZHU_JI -> SinglePlayerContentCatalog.UnlockStage.FOUNDATION_LATE
        RealmType.JIN_DAN -> SinglePlayerContentCatalog.UnlockStage.GOLDEN_CORE
        RealmType.YUAN_YING -> SinglePlayerContentCatalog.UnlockStage.NASCENT_SOUL
        RealmType.HUA_SHEN -> SinglePlayerContentCatalog.UnlockStage.SPIRIT_TRANSFORM
        RealmType.LIAN_XU -> SinglePlayerContentCatalog.UnlockStage.VOID_REFINING
        RealmType.HE_TI -> SinglePlayerContentCatalog.UnlockStage.BODY_INTEGRATION
        RealmType.DA_CHENG -> SinglePlayerContentCatalog.UnlockStage.GREAT_SUCCESS
        RealmType.DU_JIE -> SinglePlayerContentCatalog.UnlockStage.TRIBULATION
    }

    /**
     * Outcome of one event choice. Every change defaults to none, so each branch sets only what it
     * affects.
     */
    private data class EventResult(
        val message: String,
        val log: String,
        val hpChange: Int = 0,
        val awarenessChange: Int = 0,
        val bossThreatChange: Int = 0,
        val loot: DungeonLootBundle = DungeonLootBundle(),
        val blessing: List<DungeonBlessing> = emptyList()
    )

    // 灵兽捕获保存到SharedPreferences
    private fun saveCapturedBeast(beast: com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast) {
        /**
         * Captured beasts are stored as one JSON list in "spirit_beast" under "captured_beasts".
         * Any failure is logged and the capture still counts in the dungeon state.
         */
        try {
            val prefs = getApplication<android.app.Application>().getSharedPreferences("spirit_beast", android.content.Context.MODE_PRIVATE)
            val existing = prefs.getString("captured_beasts", null)
            val type = object : TypeToken<MutableList<SpiritBeast>>() {}.type
            // Stored text that fails to parse is replaced by a list holding only the new beast.
            val beasts: MutableList<SpiritBeast> = if (existing != null) {
                try { JsonHelper.gson.fromJson(existing, type) ?: mutableListOf() } catch (e: Exception) { mutableListOf() }
            } else mutableListOf()
            // Appended without checking for duplicates. Wild ids are unique per encounter.
            beasts.add(beast)
            prefs.edit().putString("captured_beasts", JsonHelper.gson.toJson(beasts)).apply()
            android.util.Log.d("DungeonVM", "灵兽捕捉成功: ${beast.name} (${beast.id})")
        } catch (e: Exception) {
            android.util.Log.e("DungeonVM", "保存捕获灵兽失败", e)
        }
    }

    /**
     * Appends an entry of the form "timestamp:type:description" to the set for the current day.
     */
    private fun writeGossip(type: String, description: String) {
        val timestamp = System.currentTimeMillis()
        // The day key uses the default locale, while the ad and daily-limit keys use Locale.US.
        val dateKey = "game_events_" + java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date(timestamp))
        // The set from getStringSet is copied before changes, since SharedPreferences does not
        // allow editing the returned instance.
        val currentSet = gossipPrefs.getStringSet(dateKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        currentSet.add("$timestamp:$type:$description")
        gossipPrefs.edit().putStringSet(dateKey, currentSet).apply()
    }
}
