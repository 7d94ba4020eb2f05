package com.bravalin.insaitjoyball.zhutian.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.data.repository.InventoryRepository
import com.bravalin.insaitjoyball.zhutian.engine.battle.Unit
import com.bravalin.insaitjoyball.zhutian.engine.beast.SpiritBeast
import kotlin.random.Random
import kotlinx.coroutines.launch

class DungeonViewModel(application: Application) : AndroidViewModel(application) {

    // ==================== LiveData ====================

    private val dungeonState = MutableLiveData(DungeonState())

    // ==================== 数据库依赖 ====================

    private lateinit var cultivatorRepository: CultivatorRepository
    private lateinit var inventoryRepository: InventoryRepository

    // ==================== 战斗单位 ====================

    private var dungeonPlayerUnit: Unit? = null
    private var dungeonEnemyUnit: Unit? = null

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
        val state = dungeonState.value ?: return
        val enemy = state.currentEnemy

        if (enemy == null) {
            dungeonState.value = state.copy(
                waitingForPlayer = false,
                battleLog = emptyList(),
                actionMessage = "错误：无敌人信息"
            )
            return
        }

        val pendingBeast = state.pendingSpiritBeast
        if (pendingBeast == null) {
            dungeonState.value = state.copy(
                waitingForPlayer = false,
                battleLog = emptyList(),
                actionMessage = "错误：灵兽数据丢失，请重新遭遇"
            )
            return
        }

        // ── 前置条件检查 ──

        // 1. 必须在战斗阶段
        if (!enemy.isSpiritBeast || state.phase != DungeonPhase.BATTLE || !state.waitingForPlayer) {
            dungeonState.value = state.copy(
                waitingForPlayer = false,
                battleLog = emptyList(),
                actionMessage = "当前无法捕捉"
            )
            return
        }

        // 2. 灵兽血量必须低于30%
        val hpRatio = if (enemy.maxHp > 0) enemy.hp.toDouble() / enemy.maxHp else 1.0
        if (hpRatio > 0.3) {
            // Unlike the errors above, this refusal keeps waitingForPlayer and the battle log, so
            // the player can still act this turn.
            dungeonState.value = state.copy(actionMessage = "灵兽气血尚足（需低于30%），无法捕捉")
            return
        }

        // 3. 捕捉次数限制（最多3次）
        if (state.beastCaptureAttempts >= 3) {
            dungeonState.value = state.copy(actionMessage = "捕捉次数已用完（最多3次）")
            return
        }

        // 4. 检查捕捉道具（从数据库查询玩家拥有的道具）
        val bestCaptureItem = try {
            getBestCaptureItem()
        } catch (e: Exception) {
            android.util.Log.e("DungeonVM", "获取捕捉道具失败", e)
            null
        }

        if (bestCaptureItem == null) {
            dungeonState.value = state.copy(actionMessage = "没有捕捉道具，请先从坊市购买灵兽圈/高级灵兽圈/仙兽圈")
            return
        }

        // 5. 从数据库消耗捕捉道具（1个）
        val consumed = consumeCaptureItemFromInventory(bestCaptureItem)
        if (!consumed) {
            dungeonState.value = state.copy(actionMessage = "捕捉道具使用失败")
            return
        }

        // ── 概率计算 ──

        // 基础概率：100%，难度惩罚后不低于 0.15
        var baseChance = 1.0

        // 难度惩罚：每级难度 -8%
        baseChance -= pendingBeast.captureDifficulty * 0.08

        // Only the difficulty part has the 0.15 floor. Example: difficulty 12 gives 1 − 0.96 =
        // 0.04, raised to 0.15.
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
        val success = Random.nextDouble() < finalChance
        val newAttempts = state.beastCaptureAttempts + 1

        if (success) {
            // ✅ 捕捉成功
            val capturedBeast = pendingBeast.copy(isCaptured = true)

            // 保存捕捉到的灵兽
            saveCapturedBeast(capturedBeast)

            dungeonState.value = state.copy(
                phase = DungeonPhase.MAP,
                currentEnemy = null,
                waitingForPlayer = false,
                battleLog = emptyList(),
                beastCaptureAttempts = 0,
                pendingSpiritBeast = null,
                actionMessage = "成功捕捉${pendingBeast.name}！灵兽已加入你的队伍。",
                logs = state.logs + "使用${bestCaptureItem}成功捕捉${pendingBeast.name}！（成功率${(finalChance * 100).toInt()}%）"
            )

            // 清除当前格子和当前单元，并记一次已解决事件
            val cell = state.cells.find { it.id == state.currentCellId }
            if (cell != null) {
                // Builds on the state just written (MAP phase, enemy cleared), but eventsResolved
                // is counted from the stats taken before the capture.
                val stateAfter = dungeonState.value!!
                clearCurrentCell(
                    stateAfter.copy(
                        stats = state.stats.copy(eventsResolved = state.stats.eventsResolved + 1)
                    ),
                    "成功捕捉${pendingBeast.name}！"
                )
            }
            // Drops both battle units so a later encounter starts fresh.
            dungeonPlayerUnit = null
            dungeonEnemyUnit = null

        } else {
            // ❌ 捕捉失败
            dungeonState.value = state.copy(
                beastCaptureAttempts = newAttempts,
                logs = state.logs + "使用${bestCaptureItem}捕捉${pendingBeast.name}失败（成功率${(finalChance * 100).toInt()}%），${pendingBeast.name}发起反击！"
            )

            // After the third failure no enemy turn is launched; only the message changes.
            if (newAttempts >= 3) {
                // 最多3次机会用完 → 灵兽逃走
                val state2 = dungeonState.value!!
                dungeonState.value = state2.copy(
                    actionMessage = "捕捉次数已用完！${pendingBeast.name}逃入秘境深处。"
                )
            } else {
                // 灵兽反击，继续战斗
                viewModelScope.launch {
                    executeDungeonEnemyTurn()
                }
            }
        }
    }

    /**
     * 从数据库获取最佳可用捕捉道具
     * 优先级：仙兽圈 > 高级灵兽圈 > 灵兽圈
     */
    private fun getBestCaptureItem(): String? {
        val cultivator = kotlinx.coroutines.runBlocking {
            cultivatorRepository.getActiveCultivator()
        } ?: return null

        return kotlinx.coroutines.runBlocking {
            // The first match wins, so checking from strongest to weakest picks the best ring the
            // cultivator holds.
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
        // Names outside the three rings add no bonus.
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
}
