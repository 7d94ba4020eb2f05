/*
 * Runs a lightning-tribulation battle for the active cultivator and exposes its progress to the UI
 * through LiveData. startTribulation loads player stats and the realm's TribulationConfig, then
 * starts a chain of coroutines in startThunderStrikes. Each link in that chain handles one strike
 * and launches the next. The chain stops when a wave is cleared, when the battle succeeds, or when
 * HP reaches zero. startNextWave, retryWithPill and reviveByAd restart it. All of these share the
 * private HP fields and the currentWave/currentStrike counters.
 */
package com.bravalin.insaitjoyball.zhutian.ui.screen

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bravalin.insaitjoyball.zhutian.data.database.AppDatabase
import com.bravalin.insaitjoyball.zhutian.data.model.RealmType
import com.bravalin.insaitjoyball.zhutian.data.repository.CultivatorRepository
import com.bravalin.insaitjoyball.zhutian.engine.attribute.AttributeCalculator
import com.bravalin.insaitjoyball.zhutian.engine.attribute.ComputedAttributes
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.TribulationConfig
import com.bravalin.insaitjoyball.zhutian.engine.cultivation.TribulationEngine
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TribulationViewModel(application: Application) : AndroidViewModel(application) {

    private val cultivatorRepository = CultivatorRepository(AppDatabase.getInstance(application).cultivatorDao())
    /**
     * Holds a per-day revive-ad counter, stored under a key that ends with the date.
     */
    private val adPrefs = application.getSharedPreferences("tribulation_ad", Context.MODE_PRIVATE)

    /** 今日渡劫复活广告已观看次数 */
    fun getTribulationReviveAdUsedToday(): Int {
        // The key uses the local yyyyMMdd date with a US locale, so each new day reads a fresh key
        // whose count starts at 0.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        return adPrefs.getInt("tribulation_revive_ad_$today", 0)
    }

    /**
     * Allows one revive per day. For example, 0 used gives 1 remaining, and 1 or more used gives
     * 0.
     */
    fun getTribulationReviveAdRemaining(): Int = (1 - getTribulationReviveAdUsedToday()).coerceAtLeast(0)

    private var playerName = "修士"
    private var playerMaxHp = 100
    /**
     * This is the working HP that strikes and heals change; playerHp only mirrors it for the UI.
     */
    private var playerCurrentHp = 100
    private var playerWillpower = 10
    private var playerDamageReduction = 0.0
    /**
     * Stays null until startTribulation finds a config; while it is null, startThunderStrikes
     * returns without striking.
     */
    private var tribulationConfig: TribulationConfig? = null

    private var targetRealm: RealmType = RealmType.JIN_DAN

    // ========== LiveData ==========

    val battleState = MutableLiveData(TribulationBattleState.PREPARING)
    /**
     * These 1-based counters are both UI state and the only loop state the strike chain reads, so
     * writes to them steer the battle.
     */
    val currentWave = MutableLiveData(1)
    val totalWaves = MutableLiveData(1)
    val currentStrike = MutableLiveData(1)
    val totalStrikes = MutableLiveData(3)
    val playerHp = MutableLiveData(0)
    val playerMaxHpLive = MutableLiveData(0)
    val battleLogs = MutableLiveData<List<String>>(emptyList())
    val turnMessage = MutableLiveData("")
    val playerNameLiveData = MutableLiveData("修士")
    val error = MutableLiveData<String>()
    val totalDamageTaken = MutableLiveData(0)
    val targetRealmLiveData = MutableLiveData<RealmType?>(null)
    val lastStrikeDamage = MutableLiveData(0)
    /**
     * True only during the 800 ms charge before a strike lands.
     */
    val isThunderStriking = MutableLiveData(false)

    // 上一道天雷结算前的血量（用于计算续命丹治疗量）
    private var hpBeforeLastStrike = 100

    // ========== 开始渡劫 ==========

    fun startTribulation(realm: RealmType) {
        targetRealm = realm
        targetRealmLiveData.value = realm
        val config = TribulationEngine.getConfig(realm)
        // A realm with no config only sets error; battleState is left unchanged.
        if (config == null) {
            error.value = "此境界无需渡劫"
            return
        }
        tribulationConfig = config

        totalWaves.value = config.waves
        currentWave.value = 1

        // viewModelScope runs on the main thread, so LiveData.value can be assigned directly here
        // and in the other coroutines.
        viewModelScope.launch {
            try {
                loadPlayerData()
                playerMaxHpLive.value = playerMaxHp
                playerHp.value = playerCurrentHp
                playerNameLiveData.value = playerName

                // 设置每波雷数
                val totalStrikesCount = when (realm) {
                    // Sets the strikes per wave; any realm not listed gets 3.
                    RealmType.JIN_DAN -> 3
                    RealmType.YUAN_YING -> 4
                    RealmType.HUA_SHEN -> 5
                    RealmType.LIAN_XU -> 5
                    RealmType.HE_TI -> 6
                    RealmType.DA_CHENG -> 7
                    RealmType.DU_JIE -> 9
                    else -> 3
                }
                totalStrikes.value = totalStrikesCount
                currentStrike.value = 1

                // Replaces the whole log, so logs from an earlier attempt are cleared.
                battleLogs.value = listOf(
                    "【天劫降临】${playerName}渡${realm.label}天劫！共${config.waves}波劫雷，每波${totalStrikesCount}道天雷"
                )

                battleState.value = TribulationBattleState.STRIKING
                delay(1000)
                // Starts its own coroutine; this one ends after the call.
                startThunderStrikes()

            } catch (e: Exception) {
                error.value = "天劫启动失败：${e.message}"
                battleState.value = TribulationBattleState.FAILURE
            }
        }
    }

    // ========== 天雷轰击循环 ==========

    private fun startThunderStrikes() {
        // Handles exactly one strike, then calls itself to launch a new coroutine for the next
        // one. Wave and strike numbers are re-read from LiveData each time.
        viewModelScope.launch {
            val config = tribulationConfig ?: return@launch
            val wave = currentWave.value ?: 1
            val total = totalWaves.value ?: 1
            val strike = currentStrike.value ?: 1
            val maxStrikes = totalStrikes.value ?: 3

            // A guard for a wave count past the total; a normal finish goes through onWaveCleared
            // instead.
            if (wave > total) {
                battleState.value = TribulationBattleState.SUCCESS
                addLog("══ 天劫渡过！大道可期！══")
                return@launch
            }

            // The call after a wave's last strike ends here. onWaveCleared then halts the chain
            // until startNextWave runs.
            if (strike > maxStrikes) {
                onWaveCleared()
                return@launch
            }

            isThunderStriking.value = true
            turnMessage.value = "第${wave}波 · 第${strike}道天雷降临！"

            delay(800) // 天雷蓄力

            val rawDamage = calculateThunderDamage(config, wave, strike)

            // 应用减伤
            val effectiveDamage = (rawDamage * (1.0 - playerDamageReduction)).toInt().coerceAtLeast(1)
            val reduction = rawDamage - effectiveDamage

            // Saved before subtracting, so the pill and ad revives heal from the HP the player had
            // before the fatal strike.
            hpBeforeLastStrike = playerCurrentHp
            playerCurrentHp = (playerCurrentHp - effectiveDamage).coerceAtLeast(0)
            playerHp.value = playerCurrentHp
            lastStrikeDamage.value = effectiveDamage

            val totalDmg = (totalDamageTaken.value ?: 0) + effectiveDamage
            totalDamageTaken.value = totalDmg

            addLog("⚡ 天雷劈下！造成${effectiveDamage}点伤害（减免${reduction}）")
            isThunderStriking.value = false
            battleState.value = TribulationBattleState.STRIKE_HIT

            // Gives the UI time to show STRIKE_HIT before the knockout check.
            delay(1200)

            // FAILURE ends the chain; only retryWithPill or reviveByAd resume it.
            if (playerCurrentHp <= 0) {
                addLog("${playerName}被天雷击倒！")
                battleState.value = TribulationBattleState.FAILURE
                return@launch
            }

            // 下一道
            currentStrike.value = strike + 1
            battleState.value = TribulationBattleState.STRIKING
            startThunderStrikes()
        }
    }

    /**
     * The random factor is in [0.85, 1.15). For example, damagePerWave 300 at wave 2, strike 3,
     * with random 1.0 gives 300 × 1.4 × 1.4 / 3 = 196. The division is always by 3 whatever the
     * strike count, and the floor is 5.
     */
    private fun calculateThunderDamage(config: TribulationConfig, wave: Int, strike: Int): Int {
        val base = config.damagePerWave.toDouble()
        val waveMult = 1.0 + (wave - 1) * 0.4   // 每波伤害 +40%
        val strikeMult = 1.0 + (strike - 1) * 0.20 // 每道天雷递增 20%
        val random = 0.85 + Random.nextDouble() * 0.3
        // 均分到每根天雷
        return (base * waveMult * strikeMult * random / 3.0).toInt().coerceAtLeast(5)
    }

    private fun onWaveCleared() {
        val wave = currentWave.value ?: 1
        val total = totalWaves.value ?: 1

        // Reaching the last wave means success. Otherwise WAVE_CLEARED waits for the UI to call
        // startNextWave.
        if (wave >= total) {
            battleState.value = TribulationBattleState.SUCCESS
            addLog("══ 天劫渡过！大道可期！══")
        } else {
            battleState.value = TribulationBattleState.WAVE_CLEARED
            addLog("第${wave}波劫雷已散！准备迎接下一波！")
        }
    }

    /**
     * Does not check battleState; it advances the wave whenever it is called.
     */
    fun startNextWave() {
        val newWave = (currentWave.value ?: 1) + 1
        currentWave.value = newWave
        currentStrike.value = 1

        // 波间恢复 20% 最大气血
        val healAmount = (playerMaxHp * 0.2).toInt()
        playerCurrentHp = (playerCurrentHp + healAmount).coerceAtMost(playerMaxHp)
        playerHp.value = playerCurrentHp
        addLog("劫雷间歇，恢复${healAmount}气血")

        battleState.value = TribulationBattleState.STRIKING
        addLog("── 第${newWave}波劫雷降临！──")

        viewModelScope.launch {
            delay(1000)
            startThunderStrikes()
        }
    }

    // ========== 放弃渡劫 ==========

    fun giveUpTribulation() {
        // Only changes the stored cultivator and the UI cache; battleState and the battle fields
        // are not touched. With 1000 stones, 50 lifespan and 1000 exp, the result is 800 stones,
        // 40 lifespan (never below 1) and 500 exp.
        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator() ?: return@launch
                // 损失 20% 灵石
                val newStones = (cultivator.spiritStones * 0.8).toLong().coerceAtLeast(0)
                // 损失 10 寿元
                val newLifespan = (cultivator.lifespan - 10).coerceAtLeast(1)
                // 损失部分修为（50%）
                val newCurrentExp = (cultivator.cultivationExp * 0.5).toLong().coerceAtLeast(0)

                val updated = cultivator.copy(
                    spiritStones = newStones,
                    lifespan = newLifespan,
                    cultivationProgress = cultivator.cultivationProgress.copy(cultivationExp = newCurrentExp),
                    updatedAt = System.currentTimeMillis()
                )
                cultivatorRepository.saveCultivator(updated)

                // 同步 UI 缓存
                val uiPrefs = getApplication<Application>().getSharedPreferences("cultivator", Context.MODE_PRIVATE)
                // The same three values are written to the "cultivator" preferences. commit()
                // writes synchronously on this coroutine's thread.
                uiPrefs.edit()
                    .putInt("lifespan", newLifespan)
                    .putLong("spirit_stones", newStones)
                    .putLong("cultivation_exp", newCurrentExp)
                    .commit()
            } catch (_: Exception) {}
        }
    }

    // ========== 使用续命丹 ==========

    fun retryWithPill() {
        // 续命丹消耗：(境界序号 + 1) × 3000 灵石
        val pillCost = ((targetRealm.order.coerceAtLeast(0) + 1) * 3000L).coerceAtLeast(3000L)

        // Costs (order + 1) × 3000 stones, with a negative order counted as 0. For example, order
        // 2 costs 9000.
        viewModelScope.launch {
            try {
                val cultivator = cultivatorRepository.getActiveCultivator()
                // With no cultivator or too few stones, the battle ends as FAILURE and no heal is
                // given.
                if (cultivator == null || cultivator.spiritStones < pillCost) {
                    addLog("灵石不足，续命丹需要${pillCost}灵石")
                    battleState.value = TribulationBattleState.FAILURE
                    return@launch
                }
                // 扣除灵石
                val updated = cultivator.copy(
                    spiritStones = (cultivator.spiritStones - pillCost).coerceAtLeast(0),
                    updatedAt = System.currentTimeMillis()
                )
                cultivatorRepository.saveCultivator(updated)
                getApplication<Application>().getSharedPreferences("cultivator", Context.MODE_PRIVATE)
                    .edit().putLong("spirit_stones", updated.spiritStones).commit()
            } catch (_: Exception) {}

            // 续命丹：恢复最大气血的50%
            val wave = currentWave.value ?: 1
            val strike = currentStrike.value ?: 1
            val healAmount = (playerMaxHp * 0.5).toInt()
            // 在上一道天雷前的血量基础上 +50% 最大气血
            playerCurrentHp = (hpBeforeLastStrike + healAmount).coerceAtMost(playerMaxHp)
            playerHp.value = playerCurrentHp
            addLog("服用续命丹，恢复至${playerCurrentHp}气血（击倒前${hpBeforeLastStrike}+治疗${healAmount}），消耗${pillCost}灵石")

            // 续命丹：减1道天雷（本道天雷自动扛住），直接进行下一道
            val nextStrike = strike + 1
            // Skips the strike that knocked the player down. If that was the wave's last strike,
            // the next call goes straight to onWaveCleared.
            currentStrike.value = nextStrike
            battleState.value = TribulationBattleState.STRIKING
            addLog("── 第${wave}波劫雷继续！第${nextStrike}道天雷将至 ──")

            delay(1000)
            startThunderStrikes()
        }
    }

    // ========== 辅助 ==========

    private fun addLog(msg: String) {
        val current = battleLogs.value ?: emptyList()
        // Builds a new list so that observers receive a new value rather than a changed one.
        battleLogs.value = current + msg
    }

    /**
     * Chooses between three sources: computed attributes, raw attributes when the calculation
     * throws, and fixed defaults when there is no active cultivator. Each path resets current HP
     * and pre-strike HP to max.
     */
    private suspend fun loadPlayerData() {
        val cultivator = cultivatorRepository.getActiveCultivator()
        if (cultivator != null) {
            // 使用 AttributeCalculator 计算最终属性
            val computed: ComputedAttributes? = try {
                AttributeCalculator().calculateFromCultivator(
                    cultivator, context = getApplication()
                )
            } catch (e: Exception) {
                Log.e("TribulationScreen", "属性计算失败", e)
                null
            }

            playerName = cultivator.name
            playerNameLiveData.value = playerName

            if (computed != null) {
                // 气血 = vitality * 10
                playerMaxHp = computed.final.vitality * 10
                playerCurrentHp = playerMaxHp
                hpBeforeLastStrike = playerMaxHp
                playerWillpower = computed.final.willpower
                // 减伤系数，上限 60%
                playerDamageReduction = computed.final.damageReduction.coerceIn(0.0, 0.60)
            } else {
                // 回退：直接从属性计算
                val stats = cultivator.attributes
                // The fallback uses base attributes and applies no damage reduction.
                playerMaxHp = stats.vitality * 10
                playerCurrentHp = playerMaxHp
                hpBeforeLastStrike = playerMaxHp
                playerWillpower = stats.willpower
                playerDamageReduction = 0.0
            }
        } else {
            playerMaxHp = 100
            playerCurrentHp = 100
            hpBeforeLastStrike = 100
            playerWillpower = 10
            playerDamageReduction = 0.0
        }
    }

    /**
     * 仙缘护体：广告复活
     * 每日1次，在上一道天雷前的气血基础上恢复最大气血的 50%
     * @return true=复活成功，false=今日已用完
     */
    fun reviveByAd(): Boolean {
        // Once the daily revive has been used, this returns false with no change to HP or state.
        if (getTribulationReviveAdUsedToday() >= 1) return false

        val healAmount = (playerMaxHp * 0.5).toInt()
        // 在上一道天雷前的血量基础上 +50% 最大气血
        playerCurrentHp = (hpBeforeLastStrike + healAmount).coerceAtMost(playerMaxHp)
        playerHp.value = playerCurrentHp

        val wave = currentWave.value ?: 1
        val strike = currentStrike.value ?: 1

        // 与续命丹效果相同：直接跳到下一道天雷（减1道雷劫）
        val nextStrike = strike + 1
        currentStrike.value = nextStrike
        battleState.value = TribulationBattleState.STRIKING

        addLog("仙缘护体！恢复${healAmount}气血，继续第${wave}波劫雷第${nextStrike}道！")

        // Resumes the strike chain after 1 s; the daily count is recorded before that delay ends.
        viewModelScope.launch {
            delay(1000)
            startThunderStrikes()
        }

        // 记录为今日已使用
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        // apply() writes asynchronously. The count is re-read here, so it becomes 1 after the
        // first use.
        adPrefs.edit().putInt("tribulation_revive_ad_$today", getTribulationReviveAdUsedToday() + 1).apply()
        return true
    }
}
